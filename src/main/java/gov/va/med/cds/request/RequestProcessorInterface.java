package gov.va.med.cds.request;

import org.dom4j.Document;

/**
 * Entry point into CDS. 
 * 
 *  The input String "requestXML" represents the request xml.
 *  
 *  The response is returned as an XML Document.
 * 
 */
public interface RequestProcessorInterface {
	
	/**
	 * Processes an input xml String and returns a value 
	 * 
	 * @param templateId the read template's id
	 * @return the response XML Document
	 */
	Document readClinicalData(final String templateId, final String filterRequest, final String filterId, final String requestId);
	
	/**
	 * Processes an input document represented by a String. 
	 * 
	 * @param requestXML
	 * @return
	 */
	Document createClinicalData(final String requestXML, final String templateId, final String requestId);
	
	/**
	 * Processes an input document represented by a String. 
	 * 
	 * @param requestXML
	 * @return
	 */
	Document updateClinicalData(final String requestXML, final String templateId, final String requestId);
	
	
	/**
	 * Processes an input document represented by a String. 
	 * 
	 * @param requestXML
	 * @return
	 */
	Document createOrUpdateClinicalData(final String requestXML, final String templateId, final String requestId);
	
	/**
	 * Processes an input document represented by a String. 
	 * 
	 * @param requestXML
	 * @return
	 */
	Document appendClinicalData(final String requestXML, final String templateId, final String requestId);
	
	/**
	 * Processes an input document represented by a String. 
	 * 
	 * @param requestXML
	 * @return
	 */
	Document deleteClinicalData(final String requestXML, final String templateId, final String requestId);
}

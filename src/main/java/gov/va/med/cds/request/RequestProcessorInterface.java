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
	 * @param requestXML input string
	 * @return the response XML Document
	 */
	Document readClinicalData(final String requestXML, final String sourceIP, final String target, final String requestId);
	
	/**
	 * Processes an input document represented by a String. 
	 * 
	 * @param requestXML
	 * @return
	 */
	Document createClinicalData(final String requestXML, final String sourceIP, final String target);
	
	/**
	 * Processes an input document represented by a String. 
	 * 
	 * @param requestXML
	 * @return
	 */
	Document updateClinicalData(final String requestXML, final String sourceIP, final String target);
	
	
	/**
	 * Processes an input document represented by a String. 
	 * 
	 * @param requestXML
	 * @return
	 */
	Document createOrUpdateClinicalData(final String requestXML, final String sourceIP, final String target);
	
	/**
	 * Processes an input document represented by a String. 
	 * 
	 * @param requestXML
	 * @return
	 */
	Document appendClinicalData(final String requestXML, final String sourceIP, final String target);
	
	/**
	 * Processes an input document represented by a String. 
	 * 
	 * @param requestXML
	 * @return
	 */
	Document deleteClinicalData(final String requestXML, final String sourceIP, final String target);
}

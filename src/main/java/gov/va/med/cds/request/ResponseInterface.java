package gov.va.med.cds.request;

import java.io.Serializable;

/**
 * Response Interface defines how the response data will be captured.
 *
 */
public interface ResponseInterface extends Serializable{
	
	/**
	 * Method getResponseXml
	 * @return the response XML
	 */
	String getResponseXml();
	
	/**
	 * Method setResponseXML
	 * @param xml to be set as responseXml for the Response Data
	 * 	 */
	void setResponseXml(final String xml);
}

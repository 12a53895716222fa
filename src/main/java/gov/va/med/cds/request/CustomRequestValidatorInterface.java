package gov.va.med.cds.request;

import org.xml.sax.SAXException;

/**
 * Interface CustomRequestValidatorInterface 
 * 
 *
 */
public interface CustomRequestValidatorInterface {

	/**
	 * Builds the custom vaidation message.
	 *
	 * @param aWriteRequest the a write request
	 * @param e the exception
	 */
	public void buildCustomVaidationMessage(WriteRequestInterface aWriteRequest, SAXException e);
}

package gov.va.med.cds.request;

import org.dom4j.Document;

/**
 * Validates the XML response from CDS 
 * or an external repository to verify it 
 * matches the Templates published schema.
 * 
 * 
 *
 */
public interface ResponseValidatorInterface {

    /**
     * Verifies the response XML is valid.  That is, if there is data in the 
     * clinical document, it matches the schema for the specified templateId.
     * 
     * @param responseXML
     * @param templateId
     */
    void validateReadResponse(Document responseXML, String templateId);
}

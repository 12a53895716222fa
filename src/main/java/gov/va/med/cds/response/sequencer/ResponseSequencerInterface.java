package gov.va.med.cds.response.sequencer;

import org.dom4j.Document;

/**
 * Both overloads take the same template id and validation flag. In ResponseSchemaSequencer the
 * String form parses the text and delegates to the Document form.
 */
public interface ResponseSequencerInterface {
	/**
	 * Sequences the given XML string in accordance with the template schema
	 * @param templateId Id of the template whose schema, of the response, is to be used to 
	 * sequence the document. 
	 * @param sourceXml Response xml string
	 * @param validateReadResponse Indicates whether output of the sequenced document is to be 
	 * validated against the template as a final step
	 * @return Document Sequenced document
	 */
	Document sequence(final String templateId, final String sourceXml,
			final boolean validateReadResponse);
	
	/**
	 * Sequences the given XML document in accordance with the template schema
	 * @param templateId Id of the template whose schema, of the response, is to be used to 
	 * sequence the document. 
	 * @param sourceDoc Document to be sequenced
	 * @param validateReadResponse Indicates whether output of the sequenced document is to be 
	 * validated against the template as a final step
	 * @return Document Sequenced document
	 */
	Document sequence(final String templateId, final Document sourceDoc,
			final boolean validateReadResponse);

}

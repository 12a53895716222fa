package gov.va.med.cds.response;

import gov.va.med.cds.filter.CdsFilterInterface;

import org.dom4j.Document;

/**
 * Builds the response document that carries the requested patient and its identifiers.
 */
public interface PatientIdentifierDocumentBuilderInterface {
	/**
	 * Creates a response document holding the patient and the identifiers of the given filter.
	 * @param aCdsFilter the read filter, with its patient identifiers resolved
	 * @param aTemplateId VHIM template ID of the request
	 * @param aRequestId request id of the request
	 * @return Document the patient identifier document
	 */
	Document createPatientWithIdentifiersDocument(CdsFilterInterface aCdsFilter, String aTemplateId,
			String aRequestId);
}

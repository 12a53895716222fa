package gov.va.med.cds.clinicaldata.vhim400;

import org.dom4j.Document;

/**
 * Builds the empty CDS clinical data response documents that error responses are filled into.
 */
public interface ClinicalDataResponseInterface
{
	/**
	 * Builds an empty clinical data document with the template id, the request id and a patient
	 * section.
	 */
	public Document buildEmptyClinicalDocument(String aTemplateId, String aRequestId);

	/**
	 * Builds an empty clinical data document with the template id and the request id, without a
	 * patient section.
	 */
	public Document buildEmptyClinicalDocumentWithoutPatient(String aTemplateId, String aRequestId);
}

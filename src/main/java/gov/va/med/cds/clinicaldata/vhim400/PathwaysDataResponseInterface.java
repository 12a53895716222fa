package gov.va.med.cds.clinicaldata.vhim400;

import org.dom4j.Document;

/**
 * Builds the empty Pathways response documents that error responses of VistA templates are
 * filled into.
 */
public interface PathwaysDataResponseInterface
{
	/**
	 * Builds an empty Pathways document with the template id, the request id and a patient
	 * section.
	 */
	public Document buildEmptyPathwaysDocumentWithPatient(String aTemplateId, String aRequestId);

	/**
	 * Builds an empty Pathways document with the template id and the request id, without a
	 * patient section.
	 */
	public Document buildEmptyPathwaysDocumentWithoutPatient(String aTemplateId, String aRequestId);
}

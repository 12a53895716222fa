package gov.va.med.cds.internal;

import java.util.List;

import org.dom4j.Document;

/**
 * Synchronous entry points for reading and writing clinical data by template and request id.
 */
public interface ClinicalDataServiceSynchronousInternalInterface 
{
	/**
	 * Returns the documents produced by reading with the given filter.
	 */
	public abstract List<Document> readClinicalData(String aFilterRequest,
			String aFilterId, String aTemplateId, String aRequestId);

	/**
	 * Creates records and returns a single write response document. writeClinicalData is the
	 * list-returning variant.
	 */
	public abstract org.dom4j.Document createClinicalData(
			String aCreateRequest, String aTemplateId, String aRequestId);

	/**  
	 * Performs a create 
	 * @param aCreateRequest
	 * @param aTemplateId
	 * @param aRequestId
	 */
	public abstract List<Document> writeClinicalData(
			String aCreateRequest, String aTemplateId, String aRequestId);

	/**  
	 * Performs an update to an existing record.
	 * @param anUpdateRequest
	 * @param aTemplateId
	 * @param aRequestId
	 */
	public abstract org.dom4j.Document updateClinicalData(
			String anUpdateRequest, String aTemplateId, String aRequestId);

	/**  
	 * Performs a delete of an existing record.
	 * @param aDeleteRequest
	 * @param aTemplateId
	 * @param aRequestId
	 */
	public abstract org.dom4j.Document deleteClinicalData(
			String aDeleteRequest, String aTemplateId, String aRequestId);

	/**  
	 * Performs an append to an existing record.
	 * @param anAppendRequest
	 * @param aTemplateId
	 * @param aRequestId
	 */
	public abstract org.dom4j.Document appendClinicalData(
			String anAppendRequest, String aTemplateId, String aRequestId);

}

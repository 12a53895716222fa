package gov.va.med.cds.transaction;

import gov.va.med.cds.clinicaldata.Operation;
import gov.va.med.cds.filter.CdsFilterInterface;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Runs the reads and writes of a request against the persistence managers of its template.
 */
public interface TransactionManagerInterface
{
	/**
	 * Reads the clinical data the filter selects.
	 * @return the response documents read; the list is mutable.
	 */
	public List<Document> performReadOnClinicalData(String aTemplateId, String aRequestId, CdsFilterInterface aCdsFilter);

	/**
	 * Performs the operation on the clinical data of the document in the HDR database.
	 * @return the record identifier elements of the written records.
	 */
	public List<Element> performCUADOnClinicalData(Operation anOperation, Document aClinicalDataDocument, String aTemplateId,
			String aRequestId);

	/**
	 * Performs the operation on the clinical data of the document in VistA.
	 * @return the response documents of the write.
	 */
	public List<Document> performCUADVistAData(Operation anOperation, Document aClinicalDataDocument, String aTemplateId,
			String aRequestId);
}

/*
 * Answers a write. On success, each identifier element is copied into the root of the empty
 * document from the injected clinicalDataResponse. On failure, the ExceptionHandler builds the
 * whole error document.
 */
package gov.va.med.cds.response;

import gov.va.med.cds.clinicaldata.vhim400.ClinicalDataResponseInterface;
import gov.va.med.cds.exceptionframework.ExceptionHandler;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Answers a write: the empty response document of the template holding the written record
 * identifiers, or the error document built by the ExceptionHandler.
 */
public class WriteResponseGenerator implements WriteResponseGeneratorInterface
{
	private ClinicalDataResponseInterface clinicalDataResponse;

	@Override
	public Document generateSuccessfulWriteResponse(String aTemplateId, String aRequestId, List<Element> aCreatedRecordIdentifiers)
	{
		Document response = clinicalDataResponse.buildEmptyClinicalDocumentWithoutPatient(aTemplateId, aRequestId);
		for (Element recordIdentifier : aCreatedRecordIdentifiers)
		{
			// The clone is added because dom4j rejects adding an element that still belongs to
			// another parent; the caller's element stays where it is.
			response.getRootElement().add((Element) recordIdentifier.clone());
		}
		return response;
	}

	@Override
	public Document generateWriteErrorResponse(String aTemplateId, String aRequestId, Exception anException,
			Document aClinicalDataDocument, String anAppName)
	{
		// The error document comes entirely from the handler, built from the exception, template
		// id, request id and application name.
		return ExceptionHandler.handleException(anException, aTemplateId, aRequestId, anAppName);
	}

	public void setClinicalDataResponse(ClinicalDataResponseInterface aClinicalDataResponse)
	{
		this.clinicalDataResponse = aClinicalDataResponse;
	}
}

package gov.va.med.cds.response;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Builds the response documents answered for create, update, delete and append requests.
 */
public interface WriteResponseGeneratorInterface {
	/**
	 * Generates the response for a successful write.
	 * @param aTemplateId VHIM template ID of the request
	 * @param aRequestId request id of the request
	 * @param aCreatedRecordIdentifiers the identifiers of the records written
	 * @return Document the write success response
	 */
	Document generateSuccessfulWriteResponse(String aTemplateId, String aRequestId,
			List<Element> aCreatedRecordIdentifiers);

	/**
	 * Generates the error response for a failed write.
	 * @param aTemplateId VHIM template ID of the request
	 * @param aRequestId request id of the request
	 * @param anException the failure
	 * @param aClinicalDataDocument the parsed request, or null if the failure came before parsing
	 * @param anAppName name of the application the error response is built for
	 * @return Document the write error response
	 */
	Document generateWriteErrorResponse(String aTemplateId, String aRequestId, Exception anException,
			Document aClinicalDataDocument, String anAppName);
}

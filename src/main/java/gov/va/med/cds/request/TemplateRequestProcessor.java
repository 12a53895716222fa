/*
 * Validates and routes clinical data read and write requests, returning a dom4j Document that is
 * either the response or an error document instead of throwing. A read checks its parameters and
 * the filter XML, fetches responses through the delegating service, then aggregates, sequences and
 * optionally organizes them with components looked up by template id, and transforms to FHIR when
 * the filter asks for it. Filter ids listed in the multiple-ICN map are split into single-ICN
 * reads and merged. Writes run a smaller validation and hand the request to the delegating
 * service. All collaborators arrive through setters before use.
 */
package gov.va.med.cds.request;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.exceptionframework.ExceptionHandler;
import gov.va.med.cds.filter.FilterValidatorInterface;
import gov.va.med.cds.filter.MultipleIcnFilterHelper;
import gov.va.med.cds.internal.ClinicalDataServiceSynchronousInternalInterface;
import gov.va.med.cds.template.TemplateHelperInterface;
import gov.va.med.cds.xml.transform.XsltHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.springframework.util.StringUtils;
import org.xml.sax.SAXException;

public class TemplateRequestProcessor implements RequestProcessorInterface, ResponseValidatorMBeanInterface {

	/**
	 * The read-side limits, counted in characters, are fixed here. Only the limit for create,
	 * update, append and delete request bodies can change, through the field that starts at
	 * MAX_CUAD_REQUEST_LENGTH.
	 */
	private final static int MAX_TEMPLATE_ID_LENGTH = 128;
	private final static int MAX_CUAD_REQUEST_LENGTH = 10000000;
	private final static int MAX_FILTER_REQUEST_LENGTH = 10000;
	private final static int MAX_FILTER_ID_LENGTH = 128;
	private final static int MAX_REQUEST_ID_LENGTH = 256;
	/**
	 * Each name ends in a space so that appended names stay apart. For example, a blank template
	 * id and a blank request id give the message text "TemplateId RequestId ".
	 */
	private static final String TEMPLATE_ID_PARAMETER_NAME = "TemplateId ";
	private static final String CUAD_REQUEST_PARAMETER_NAME = "CUADRequestXML ";
	private static final String FILTER_REQUEST_PARAMETER_NAME = "FilterRequestXML ";
	private static final String FILTER_ID_PARAMETER_NAME = "FilterId ";
	private static final String REQUEST_ID_PARAMETER_NAME = "RequestId ";
	private static final String PAYLOAD_TYPE_TAG = "payloadType";
	private static final String FHIR_NAME = "FHIR";

	/**
	 * Performs the actual reads and writes; every public operation calls it only after validation
	 * has passed.
	 */
	private ClinicalDataServiceSynchronousInternalInterface delegatingClinicalDataServiceSynchronousInternal = null;
	private TemplateHelperInterface templateHelper;
	private FilterValidatorInterface filterManager;
	private XsltHelper xsltHelperFHIR;
	/**
	 * Handed to the response sequencer on every read; false unless set.
	 */
	private boolean validateReadResponseXML = false;
	/**
	 * Template ids whose create requests take the aggregated write path; createClinicalData checks
	 * membership with contains on each call.
	 */
	private List<String> vistaCreateTemplateIdsList;
	private int maxCuadRequestLength = MAX_CUAD_REQUEST_LENGTH;
	/**
	 * Maps filter ids to a flag; while this map is null no request takes the multiple-ICN path.
	 */
	private Map<String, Boolean> multipleIcnFilter;
	private MultipleIcnFilterHelper multipleIcnFilterHelper;

	/**
	 * The checks run in this order so the later checks can call length and indexOf without meeting
	 * null. The first check that fails throws, and the remaining checks are skipped.
	 */
	private void validateReadParameters(String aTemplateId, String aFilterId,
			String aFilterRequest, String aRequestId) {
		checkForNullReadParameters(aTemplateId, aFilterId, aFilterRequest, aRequestId);
		checkReadParameterLengths(aTemplateId, aFilterId, aFilterRequest, aRequestId);
		checkForCRLFInReadParameter(aTemplateId, aFilterId, aRequestId);
	}

	
	/**
	 * Collects the name of every parameter that is null, empty or whitespace only, then throws
	 * once, so the message lists all blank parameters rather than only the first.
	 */
	private void checkForNullReadParameters(String aTemplateId,
			String aFilterId, String aFilterRequest, String aRequestId) {
		StringBuilder nullParams = new StringBuilder();
		if (!StringUtils.hasText(aTemplateId)) {
			nullParams.append(TEMPLATE_ID_PARAMETER_NAME);			
		}
		if (!StringUtils.hasText(aFilterId)) {
			nullParams.append(FILTER_ID_PARAMETER_NAME);			
		}
		if (!StringUtils.hasText(aFilterRequest)) {
			nullParams.append(FILTER_REQUEST_PARAMETER_NAME);			
		}
		if (!StringUtils.hasText(aRequestId)) {
			nullParams.append(REQUEST_ID_PARAMETER_NAME);			
		}
		if (nullParams.length() > 0) {
			throw new ValidationException(ErrorCodeEnum.READ_REQUEST_INPUT_PARAMETERS_NULL, nullParams.toString());
		}
		
	}
	
	/**
	 * Assumes the null check has passed. For example, a 129-character template id and a
	 * 300-character request id both exceed their limits of 128 and 256, giving "TemplateId
	 * RequestId ".
	 */
	private void checkReadParameterLengths(String aTemplateId,
			String aFilterId, String aFilterRequest, String aRequestId) {
		StringBuilder tooLongParams = new StringBuilder();
		if (aTemplateId.length() > MAX_TEMPLATE_ID_LENGTH) {
			tooLongParams.append(TEMPLATE_ID_PARAMETER_NAME);			
		}
		if (aFilterId.length() > MAX_FILTER_ID_LENGTH) {
			tooLongParams.append(FILTER_ID_PARAMETER_NAME);			
		}
		if (aFilterRequest.length() > MAX_FILTER_REQUEST_LENGTH) {
			tooLongParams.append(FILTER_REQUEST_PARAMETER_NAME);			
		}
		if (aRequestId.length() > MAX_REQUEST_ID_LENGTH) {
			tooLongParams.append(REQUEST_ID_PARAMETER_NAME);			
		}
		if (tooLongParams.length() > 0) {
			throw new ValidationException(ErrorCodeEnum.READ_REQUEST_PARAMETERS_LENGTH_INVALID, tooLongParams.toString());
		}
		
	}
	/**
	 * Rejects a carriage return or line feed in the three id parameters; the filter request XML is
	 * not scanned.
	 */
	private void checkForCRLFInReadParameter(String aTemplateId,
											String aFilterId, String aRequestId) {
	
		StringBuilder paramsWithCRLF = new StringBuilder();
		if (aTemplateId.indexOf("\n") > -1 || aTemplateId.indexOf("\r") > -1) {
			paramsWithCRLF.append(TEMPLATE_ID_PARAMETER_NAME);					
		}
		if (aFilterId.indexOf("\n") > -1 || aFilterId.indexOf("\r") > -1) {
			paramsWithCRLF.append(FILTER_ID_PARAMETER_NAME);			
		}
		if (aRequestId.indexOf("\n") > -1 || aRequestId.indexOf("\r") > -1) {
			paramsWithCRLF.append(REQUEST_ID_PARAMETER_NAME);			
		}
		if (paramsWithCRLF.length() > 0) {
			throw new ValidationException(ErrorCodeEnum.READ_REQUEST_PARAMETER_CONTAINS_CRLF, paramsWithCRLF.toString());
		}
			
	}

	/**
	 * Uses the same three-step order as the read checks, applied to the request body, template id
	 * and request id of every write operation.
	 */
	private void validateCUADParameters(String aCUADRequest,
			String aTemplateId, String aRequestId) {
		checkForNullCUADParameters(aCUADRequest, aTemplateId, aRequestId);
		checkCUADParameterLengths(aCUADRequest, aTemplateId, aRequestId);
		checkForCRLFInCUADParameter(aTemplateId, aRequestId);
	}
	
	private void checkForNullCUADParameters(String aCUADRequest,
			String aTemplateId, String aRequestId) {
		StringBuilder nullParams = new StringBuilder();
		if (!StringUtils.hasText(aCUADRequest)) {
			nullParams.append(CUAD_REQUEST_PARAMETER_NAME);			
		}
		if (!StringUtils.hasText(aTemplateId)) {
			nullParams.append(TEMPLATE_ID_PARAMETER_NAME);			
		}
		if (!StringUtils.hasText(aRequestId)) {
			nullParams.append(REQUEST_ID_PARAMETER_NAME);			
		}
		
		if (nullParams.length() > 0) {
			throw new ValidationException(ErrorCodeEnum.WRITE_REQUEST_INPUT_PARAMETERS_NULL, nullParams.toString());
		}
		
	}

	private void checkCUADParameterLengths(String aCUADRequest,
			String aTemplateId, String aRequestId) {
		StringBuilder tooLongParams = new StringBuilder();
		// Compares against the settable field rather than the constant, so configuration can
		// replace the default of 10,000,000 characters.
		if (aCUADRequest.length() > maxCuadRequestLength) {
			tooLongParams.append(CUAD_REQUEST_PARAMETER_NAME);			
		}
		if (aTemplateId.length() > MAX_TEMPLATE_ID_LENGTH) {
			tooLongParams.append(TEMPLATE_ID_PARAMETER_NAME);			
		}
		if (aRequestId.length() > MAX_REQUEST_ID_LENGTH) {
			tooLongParams.append(REQUEST_ID_PARAMETER_NAME);			
		}
		
		if (tooLongParams.length() > 0) {
			throw new ValidationException(ErrorCodeEnum.WRITE_REQUEST_PARAMETERS_LENGTH_INVALID, tooLongParams.toString());
		}
		
	}



	/**
	 * Only the two ids are scanned, so the request body may contain line breaks.
	 */
	private void checkForCRLFInCUADParameter(String aTemplateId,
			String aRequestId) {
		StringBuilder paramsWithCRLF = new StringBuilder();
		if (aTemplateId.indexOf("\n") > -1 || aTemplateId.indexOf("\r") > -1) {
			paramsWithCRLF.append(TEMPLATE_ID_PARAMETER_NAME);					
		}
		if (aRequestId.indexOf("\n") > -1 || aRequestId.indexOf("\r") > -1) {
			paramsWithCRLF.append(REQUEST_ID_PARAMETER_NAME);			
		}
		if (paramsWithCRLF.length() > 0) {
			throw new ValidationException(ErrorCodeEnum.WRITE_REQUEST_PARAMETER_CONTAINS_CRLF, paramsWithCRLF.toString());
		}
			
	}


	/**
	 * Retrieves the clinical data indicated in the filter request and
	 * aggregates the response
	 * 
	 * @param aTemplateId
	 * @param aFilterRequest
	 * @param aFilterId
	 * @param aRequestId
	 * @return Document containing the aggregated response, or an error
	 *         document
	 */
	public Document readClinicalData(String aTemplateId, String aFilterRequest, String aFilterId,
			String aRequestId) {
		
	  boolean isMultipleIcnFilter = false;
	  Document responseDocument = null; 
		List<String> singleIcnFilterList = null;
		List<Document> multipleIcnFilterResponseDocuments = null;
    try {
			//Check if the filter obtained from request is a multiple-icn filter
			if(null != multipleIcnFilter && null != multipleIcnFilter.get(aFilterId))
			{
				isMultipleIcnFilter = true;
				multipleIcnFilterResponseDocuments = new ArrayList<Document>();
			}
			//If yes, convert to list of individual single-icn filters
			if(isMultipleIcnFilter)
			{
				// The helper splits the one request into one filter per ICN, and each filter is
				// then validated and read on its own below.
				singleIcnFilterList = multipleIcnFilterHelper.convertMultipleIcnFilterToSingleIcnFilter(aFilterRequest);
				for(String aSingleIcnFilter: singleIcnFilterList)
				{
					// An exception for one ICN becomes that ICN's error document, so the remaining
					// ICNs are still read and the list keeps one entry per filter.
					try
					{
						responseDocument = readClinicalDataSingleIcn(aTemplateId, aSingleIcnFilter, aFilterId, aRequestId);
						multipleIcnFilterResponseDocuments.add(responseDocument);
					}
					catch(Exception e)
					{
						multipleIcnFilterResponseDocuments.add(multipleIcnFilterHelper.processException(e, aTemplateId, aSingleIcnFilter, aFilterId, aRequestId,
																															templateHelper.getApplicationName(aTemplateId)));
					}
				}
				// Merges the per-ICN documents, successes and errors alike; the list holds them in
				// the order the filters were read.
				responseDocument = multipleIcnFilterHelper.mergeMultipleIcnResonse(multipleIcnFilterResponseDocuments, aTemplateId);
			}
			else
			{
				responseDocument = readClinicalDataSingleIcn(aTemplateId, aFilterRequest, aFilterId, aRequestId);
			}
    } catch (Exception e) {
			responseDocument = processException(e, aTemplateId, aFilterRequest, aFilterId,
					aRequestId, templateHelper.getApplicationName(aTemplateId));
    }
		return responseDocument;
	}
	
	/**
	 * Retrieves the clinical data indicated in the request document and
	 * aggregates the response for a single ICN
	 * 
	 * @param aTemplateId
	 * @param aFilterRequest
	 * @param aFilterId
	 * @param aRequestId
	 */
	private Document readClinicalDataSingleIcn(String aTemplateId, String aFilterRequest, String aFilterId, 
			String aRequestId)
	{
    Document responseDocument;
    // Validation comes before the filter XML check, so the filter validator never receives a
    // blank, overlong or line-broken parameter.
    validateReadParameters(aTemplateId, aFilterId, aFilterRequest, aRequestId);
    filterManager.validateFilterXml(aFilterId, aFilterRequest);

    // The delegating service returns a list of documents, which the template's aggregator then
    // combines into one document.
    List<Document> readResponses = delegatingClinicalDataServiceSynchronousInternal
        .readClinicalData(aFilterRequest, aFilterId, aTemplateId, aRequestId);
    
    responseDocument = templateHelper.getResponseAggregator(aTemplateId).aggregateResponses(
    		readResponses);
    // The sequencer receives validateReadResponseXML, so that setting switches response validation
    // on or off for reads.
    responseDocument = templateHelper.getResponseSequencer(aTemplateId).sequence(
    		aTemplateId, responseDocument, validateReadResponseXML);
    // The organizer is optional for each template; when none is configured, the sequenced document
    // passes through unchanged.
    responseDocument = (templateHelper.getResponseOrganizer(aTemplateId) != null) ? templateHelper
			.getResponseOrganizer(aTemplateId).organize(aFilterRequest, responseDocument)
			: responseDocument;
    
    // This check parses the filter again. The transform runs last so it sees the final organized
    // document.
    if (isFHIRrequest(aFilterRequest))
		responseDocument = transformToFHIR(responseDocument, aTemplateId, aFilterRequest,
				aFilterId, aRequestId);
    
    return responseDocument;
	}

	
	private Document transformToFHIR(Document responseDocument, String aTemplateId, String aFilterRequest,
									String aFilterId,
									String aRequestId) {
		// The stylesheet key is the template id plus ".xsl", trimmed; for example, template id
		// "T1" gives "T1.xsl".
		String xsltKey = aTemplateId + ".xsl";
		try {
			responseDocument = xsltHelperFHIR.transformMessage(responseDocument.asXML(), xsltKey.trim());
		}
		catch(Exception e) {
			responseDocument = processException(e, aTemplateId, aFilterRequest,
					aFilterId, aRequestId, templateHelper.getApplicationName(aTemplateId));
		}
		return responseDocument;
	}
	
	
	private boolean isFHIRrequest(String aFilterRequest) {
		boolean result = false;
		// getDocument throws for a null, empty or unparseable filter rather than letting this
		// method return false.
		Document filterRequestDocument = getDocument(aFilterRequest);
		Element rootElement = filterRequestDocument.getRootElement();
		// The relative path selects a payloadType child of the root element. A missing element, or
		// any text other than FHIR in any letter case, means the request is not FHIR.
		Node payloadTypeElement = rootElement.selectSingleNode(PAYLOAD_TYPE_TAG);
		if (payloadTypeElement != null) {
			if (payloadTypeElement.getText().equalsIgnoreCase(FHIR_NAME)) {
				result = true;
			}
		}
		return result;
	}
	

	/**
	 * Used by the write operations, which have no filter; if the exception handler itself fails,
	 * null is returned.
	 */
	private Document processException(Exception anException, String aTemplateId,
			String aRequestId, String anAppName) {
		Document errorResponseDocument = null;
		try {
			errorResponseDocument = (ExceptionHandler.handleException(anException,
					aTemplateId, aRequestId, anAppName));
		} catch (Exception e) {
			//nothing to do at this point
		}
		return errorResponseDocument;
	}

	/**
	 * Used by reads. If the handler fails, the result is null. If only the FHIR step fails, the
	 * untransformed error document is returned, because the reassignment never happens.
	 */
	private Document processException(Exception anException, String aTemplateId, String aFilterRequest, String aFilterId,
									String aRequestId, String anAppName) {
		Document errorResponseDocument = null;
		try {
			errorResponseDocument = (ExceptionHandler.handleException(anException, aTemplateId,
																		aFilterRequest, aFilterId, aRequestId, anAppName));
			if (isFHIRrequest(aFilterRequest))
				errorResponseDocument = xsltHelperFHIR.transformMessage(errorResponseDocument.asXML(), (aTemplateId + ".xsl").trim());
		} catch (Exception e) {
			//nothing to do at this point
		}
		return errorResponseDocument;
	}

	
	/**
	 * Validates the create request and writes the clinical data, through
	 * the aggregated write path for the configured template ids or through
	 * the delegating service otherwise
	 * 
	 * @param aCreateRequest
	 * @param aTemplateId
	 * @param aRequestId
	 * @return Document containing the write response, or an error document
	 */
	public Document createClinicalData(String aCreateRequest, String aTemplateId,
			String aRequestId) {
		Document writeResponse = null;
		try {
			validateCUADParameters(aCreateRequest, aTemplateId, aRequestId);
			// Template ids in the configured list go through writeClinicalData, which aggregates
			// several responses; all other ids use the delegate's single create call.
			if (vistaCreateTemplateIdsList.contains(aTemplateId)) {
				writeResponse = writeClinicalData(aCreateRequest, aTemplateId, aRequestId);
			} else {
				writeResponse = delegatingClinicalDataServiceSynchronousInternal
						.createClinicalData(aCreateRequest, aTemplateId, aRequestId);

			}
		} catch (Exception e) {
			// Any exception, including a validation failure, becomes an error document built
			// without filter information.
			writeResponse = processException(e, aTemplateId, aRequestId, templateHelper.getApplicationName(aTemplateId));

		}
		return writeResponse;
	}

	/**
	 * Unlike the delegate's create call, its write call returns a list, which the template's
	 * aggregator combines into one document.
	 */
	private Document writeClinicalData(String aWritRequest, String aTemplateId, String aRequestId) {
		List<Document> createResponses = delegatingClinicalDataServiceSynchronousInternal
				.writeClinicalData(aWritRequest, aTemplateId, aRequestId);

		return templateHelper.getResponseAggregator(aTemplateId)
				.aggregateResponses(createResponses);
	}

	/**
	 * Validates the request and passes it to the delegating service's create
	 * operation
	 * 
	 * @param aCreateOrUpdateRequest
	 * @param aTemplateId
	 * @param aRequestId
	 * @return Document containing the write response, or an error document
	 */
	public Document createOrUpdateClinicalData(String aCreateOrUpdateRequest, String aTemplateId,
			String aRequestId) {
		Document writeResponse = null;
		try {
			validateCUADParameters(aCreateOrUpdateRequest, aTemplateId, aRequestId);
			// Calls the delegate's create operation directly, without the template-id list routing
			// that createClinicalData applies.
			writeResponse = delegatingClinicalDataServiceSynchronousInternal.createClinicalData(
					aCreateOrUpdateRequest, aTemplateId, aRequestId);
		} catch (Exception e) {
			writeResponse = processException(e, aTemplateId, aRequestId, templateHelper.getApplicationName(aTemplateId)); 

		}
		return writeResponse;
	}

	/**
	 * Validates the update request and passes it to the delegating service
	 * 
	 * @param anUpdateRequest
	 * @param aTemplateId
	 * @param aRequestId
	 * @return Document containing the write response, or an error document
	 */
	public Document updateClinicalData(String anUpdateRequest, String aTemplateId,
			String aRequestId) {
		Document writeResponse = null;
		try {
			validateCUADParameters(anUpdateRequest, aTemplateId, aRequestId);
			writeResponse = delegatingClinicalDataServiceSynchronousInternal
					.updateClinicalData(anUpdateRequest, aTemplateId, aRequestId);
		} catch (Exception e) {
			writeResponse = processException(e, aTemplateId, aRequestId, templateHelper.getApplicationName(aTemplateId));

		}
		return writeResponse;
	}

	/**
	 * Validates the append request and passes it to the delegating service
	 * 
	 * @param anAppendRequest
	 * @param aTemplateId
	 * @param aRequestId
	 * @return Document containing the write response, or an error document
	 */
	public Document appendClinicalData(String anAppendRequest, String aTemplateId,
			String aRequestId) {
		Document writeResponse = null;
		try {
			validateCUADParameters(anAppendRequest, aTemplateId, aRequestId);
			writeResponse = delegatingClinicalDataServiceSynchronousInternal
					.appendClinicalData(anAppendRequest, aTemplateId, aRequestId);
		} catch (Exception e) {
			writeResponse = processException(e, aTemplateId, aRequestId, templateHelper.getApplicationName(aTemplateId));

		}
		return writeResponse;
	}

	/**
	 * Validates the delete request and passes it to the delegating service
	 * 
	 * @param aDeleteRequest
	 * @param aTemplateId
	 * @param aRequestId
	 * @return Document containing the write response, or an error document
	 */
	public Document deleteClinicalData(String aDeleteRequest, String aTemplateId,
			String aRequestId) {
		Document writeResponse = null;
		try {
			validateCUADParameters(aDeleteRequest, aTemplateId, aRequestId);
			writeResponse = delegatingClinicalDataServiceSynchronousInternal
					.deleteClinicalData(aDeleteRequest, aTemplateId, aRequestId);
		} catch (Exception e) {
			writeResponse = processException(e, aTemplateId, aRequestId, templateHelper.getApplicationName(aTemplateId));

		}
		return writeResponse;

	}
	
	public void setFilterManager(FilterValidatorInterface aFilterManager) {
		this.filterManager = aFilterManager;
	}
	
	public void setXsltHelperFHIR(XsltHelper aXsltHelper) {
		xsltHelperFHIR = aXsltHelper;
	}

	public void setDelegatingClinicalDataServiceSynchronousInternal(
			ClinicalDataServiceSynchronousInternalInterface aDelegatingClinicalDataServiceSynchronousInternal) {
		this.delegatingClinicalDataServiceSynchronousInternal = aDelegatingClinicalDataServiceSynchronousInternal;
	}

	/**
	 * @param aTemplateHelper
	 *            the TemplateHelper object to set
	 */
	public void setTemplateHelper(TemplateHelperInterface aTemplateHelper) {
		this.templateHelper = aTemplateHelper;
	}

	public boolean isValidateReadResponseXML() {
		return validateReadResponseXML;
	}

	public void setValidateReadResponseXML(boolean aValidateReadResponseXML) {
		this.validateReadResponseXML = aValidateReadResponseXML;
	}

	public void setVistaCreateTemplateIdsList(List<String> aVistaCreateTemplateIdsList) {
		this.vistaCreateTemplateIdsList = aVistaCreateTemplateIdsList;
	}

	/**
	 * Affects only the write-operation length check; the read limits stay fixed.
	 */
	public void setMaxCuadRequestLength(int aMaxCuadRequestLength) {
		this.maxCuadRequestLength = aMaxCuadRequestLength;
	}

	public void setMultipleIcnFilter(Map<String, Boolean> multipleIcnFilter) {
		this.multipleIcnFilter = multipleIcnFilter;
	}

	public void setMultipleIcnFilterHelper(MultipleIcnFilterHelper multipleIcnFilterHelper) {
		this.multipleIcnFilterHelper = multipleIcnFilterHelper;
	}

	/**
	 * Throws IllegalArgumentException, not ValidationException, for null or empty input. Parse
	 * failures become a ValidationException carrying FILTER_PARSER_DOM_EXCEPTION.
	 */
	public Document getDocument(String aFilterRequest) throws ValidationException {
		if (aFilterRequest == null || aFilterRequest.length() == 0)
			throw new IllegalArgumentException();
		Document document = null;
		try {
			// external entities are not resolved for caller supplied filters
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// A SAXException from any of these settings or from parsing is reported the same way
			// as a malformed document.
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = reader.read(new StringReader(aFilterRequest));
		} catch (DocumentException | SAXException e) {
			throw new ValidationException(ErrorCodeEnum.FILTER_PARSER_DOM_EXCEPTION);
		}
		return document;
	}
	
	
}

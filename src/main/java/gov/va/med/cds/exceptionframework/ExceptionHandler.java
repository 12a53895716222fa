package gov.va.med.cds.exceptionframework;

import gov.va.med.cds.clinicaldata.vhim400.ClinicalDataResponseInterface;
import gov.va.med.cds.clinicaldata.vhim400.PathwaysDataResponseInterface;
import gov.va.med.cds.exception.AbstractCdsBaseException;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.exception.InitializationException;
import gov.va.med.cds.exception.SystemException;
import gov.va.med.cds.request.ErrorSectionHelperInterface;
import gov.va.med.cds.template.TemplateHelperInterface;
import gov.va.med.cds.util.LogMessageUtil;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.StringUtils;
import org.xml.sax.SAXException;

/**
 * The Exception Handler is used to control the exception from the time it is identified to the point at
 * which it is handled. This means that there are criteria that are tested at the point of handling an
 * exception that would determine how the exception would be fielded. This determines if the exception
 * should generate an error response.
 *
 */
public class ExceptionHandler implements InitializingBean {
	private static final Log logger = LogFactory.getLog(ExceptionHandler.class);
	/**
	 * Recorded as the request id in the response and the log when the caller gives none.
	 */
	private static final String REQUEST_ID_NOT_SET = "request_id_not_set";
	private static final String CDS_RESPONSE_TEMPLATE_ID = "CdsResponse400";
	private static final String PATHWAYS_RESPONSE_TEMPLATE_ID = "PathwaysResponse400";

	

	/**
	 * All collaborators are static, shared by every instance and every static call, and set
	 * through the static setters; afterPropertiesSet checks only guaranteedLogger, templateHelper,
	 * clinicalDataResponse and pathwaysConfigurableResponseMap.
	 */
	private static String cdsAppName = null;
	private static String pathwaysAppName = null;
	private static ExceptionLoggerInterface guaranteedLogger = null;
	private static TemplateHelperInterface templateHelper = null;
	private static ClinicalDataResponseInterface clinicalDataResponse = null;
	private static PathwaysDataResponseInterface pathwaysDataResponse = null;
	private static Map<String, PathwaysDataResponseInterface> pathwaysConfigurableResponseMap = null;
	private static Map<String, String> pathwaysFilterTemplateMap = null;
	

	/**
	 * Handle the given exception.  If the exception is an abstract CDS exception then call the CDS exception handler 
	 * otherwise, convert the exception to a system exception and then pass this to the CDS exception handler.
	 * @param exception 
	 * @param templateId
	 * @param requestId
	 * @param applicationName
	 * @return
	 */
	public static Document handleException(
			Exception exception,
			String templateId,
			String requestId,
			String applicationName){		
		// No caller document, so one is always built from the template and application name.
		return handleExceptionInternal(null, exception, templateId, requestId, applicationName);
	}
	
	
	/**
	 * Handle the given exception.  If the exception is an abstract CDS exception then call the CDS exception handler 
	 * otherwise, convert the exception to a system exception and then pass this to the CDS exception handler.
	 * @param exception 
	 * @param templateId
	 * @param filterRequest
	 * @param filterId
	 * @param requestId
	 * @param applicationName
	 * @return
	 */
	public static Document handleException(
			Exception exception,
			String templateId,
			String filterRequest,
			String filterId,
			String requestId,
			String applicationName){
				// Always builds a new document; for pathways the template can come from the filter
				// id or the filter XML.
				return handleExceptionInternal(null, exception, templateId, filterRequest, filterId, requestId, applicationName);
	}
	
	
	

	/**
	 * Handle the given exception.  If the exception is an abstract CDS exception then call the CDS exception handler 
	 * otherwise, convert the exception to a system exception and then pass this to the CDS exception handler.
	 * @param clinicalDataDocument
	 * @param exception
	 * @param templateId
	 * @param requestId
	 * @param applicationName
	 * @return
	 */
	public static Document handleException(
			Document clinicalDataDocument,
			Exception exception,
			String templateId,
			String requestId,
			String applicationName){
		// Errors are added to the caller's document, unless the template has no error section
		// helper, in which case a default document replaces it.
		return handleExceptionInternal(clinicalDataDocument, exception, templateId, requestId, applicationName);
	}

	private static Document handleExceptionInternal(
			Document clinicalDataDocument,
			Exception exception,
			String templateId,
			String requestId,
			String applicationName){
		// A missing application name is taken from the template's configuration before the
		// template id is defaulted below.
		if(!StringUtils.hasText(applicationName)){
			applicationName = templateHelper.getApplicationName(templateId);
		}
		// With a name matching neither application, templateId stays empty and handleCdsException
		// throws InitializationException with TEMPLATE_ID_NULL.
		if(!StringUtils.hasText(templateId)){
			if(applicationName.equals(cdsAppName)){
				templateId = CDS_RESPONSE_TEMPLATE_ID;
			}else if(applicationName.equals(pathwaysAppName)){
				templateId = PATHWAYS_RESPONSE_TEMPLATE_ID;
			}
		}
		if(!StringUtils.hasText(requestId)){
			requestId = REQUEST_ID_NOT_SET;
		}
		// For a name matching neither application this yields null.
		if(clinicalDataDocument == null){
			clinicalDataDocument = createClinicalDataDocument(templateId, requestId, applicationName);
		}
		//Business/Application Level Exception if an instance of an AbstractCdsBaseException
		if(exception instanceof AbstractCdsBaseException){
			clinicalDataDocument = handleCdsException(
					(AbstractCdsBaseException)exception, clinicalDataDocument, templateId, requestId, applicationName);
		//Exception did not come from within the application business logic however it is still throwing an
		//exception so attempt to gracefully handle the error by converting it into a System Exception 
		//to then allow further processing of the exception.
		}else{
			// Non-CDS exceptions are wrapped so every error gets an error code, client message and
			// severity; a null message shows as the text "null".
			ErrorCodeEnum errorCodeEnum = ErrorCodeEnum.ROOT_CAUSE_MSG;
			String clientMessage = ExceptionUtil.formatMessage(errorCodeEnum.getClientMessage(), 
					"Non CDS exception occured in CDS Application: " + exception.getClass().getName() + 
					" The message is: " +
					exception.getMessage());
			//Create the system exception from the non-application exception 
			SystemException se = new SystemException(errorCodeEnum, exception, clientMessage);
			clinicalDataDocument = handleCdsException(se, clinicalDataDocument, templateId, requestId, applicationName);
		}
		
		return clinicalDataDocument;
	}

	private static Document handleExceptionInternal(
			Document aClinicalDataDocument,
			Exception anException,
			String aTemplateId,
			String aRequestXml,
			String aFilterId,
			String aRequestId,
			String anApplicationName) {
		
		if(!StringUtils.hasText(anApplicationName)){
			anApplicationName = cdsAppName;
		}
		// Pathways picks its template from the filter mapping; other names leave the template
		// empty.
		if(!StringUtils.hasText(aTemplateId)){
			if(anApplicationName.equals(cdsAppName)){
				aTemplateId = CDS_RESPONSE_TEMPLATE_ID;
			}else if(anApplicationName.equals(pathwaysAppName)){
				aTemplateId = getPathwaysTemplateId(
						aTemplateId, aRequestXml, aFilterId, aRequestId, anApplicationName);
			}
		}
		if(!StringUtils.hasText(aRequestId)){
			aRequestId = REQUEST_ID_NOT_SET;
		}
			// Get the error code of a CDS exception.
			ErrorCodeEnum errorCodeEnum = (anException instanceof AbstractCdsBaseException)
					? ((AbstractCdsBaseException) anException).getErrorCode() : null;
			// Only READ_REQUEST_INPUT_PARAMETERS_NULL builds the document from the request XML and
			// filter id; the document passed in is always replaced.
			if (ErrorCodeEnum.READ_REQUEST_INPUT_PARAMETERS_NULL.equals(errorCodeEnum)) {
				//build the document using the request XML and the filter id
				aClinicalDataDocument = createClinicalDataDocument(aTemplateId, aRequestXml, aFilterId, aRequestId, anApplicationName);
			}else{
				aClinicalDataDocument = createClinicalDataDocument(aTemplateId, aRequestId, anApplicationName);
			}

			//Business/Application Level Exception if an instance of an AbstractCdsBaseException
			if(anException instanceof AbstractCdsBaseException){
				aClinicalDataDocument = handleCdsException(
						(AbstractCdsBaseException)anException, aClinicalDataDocument, aTemplateId, aRequestId, anApplicationName);
				//Exception did not come from within the application business logic however it is still throwing an
				//exception so attempt to gracefully handle the error by converting it into a System Exception 
				//to then allow further processing of the exception.
			}else{
				errorCodeEnum = ErrorCodeEnum.ROOT_CAUSE_MSG;
				String clientMessage = ExceptionUtil.formatMessage(errorCodeEnum.getClientMessage(), 
						"Non CDS exception occured in CDS Application: " + anException.getClass().getName() + 
						" The message is: " +
						anException.getMessage());
				//Create the system exception from the non-application exception 
				SystemException se = new SystemException(errorCodeEnum, anException, clientMessage);
				aClinicalDataDocument = handleCdsException(se, aClinicalDataDocument, aTemplateId, aRequestId, anApplicationName);
			}
		
		return aClinicalDataDocument;
		
	}

	/**
	 * Resolution order is the given filter id, else the filterId read from the request XML, mapped
	 * through pathwaysFilterTemplateMap; no id or an unmapped id gives
	 * PATHWAYS_RESPONSE_TEMPLATE_ID. The incoming templateId is used only in the parse-error log.
	 */
	private static String getPathwaysTemplateId(
			String templateId,
			String requestXml,
			String filterId,
			String requestId,
			String applicationName) {
		
		if(!StringUtils.hasText(filterId)){
		    
		    if(StringUtils.hasText(requestXml)) {
		        filterId = getFilterIdFromXml(templateId, requestXml, requestId, applicationName);
		    }

			if (!StringUtils.hasText(filterId)) {
				// no filter id could be determined, so use the default pathways response template
				templateId = PATHWAYS_RESPONSE_TEMPLATE_ID;
			}else{
				templateId = pathwaysFilterTemplateMap.get(filterId);
			}
		}else{
			templateId = pathwaysFilterTemplateMap.get(filterId);
		}
		
		// Filter id "abc" absent from the map gives null here and so the default template.
		if(!StringUtils.hasText(templateId)){
			templateId = PATHWAYS_RESPONSE_TEMPLATE_ID;
		}

		return templateId;
	}
	
	/**
	 * Only logs; no response document is built, and the error code is always ROOT_CAUSE_MSG, even
	 * for a CDS exception.
	 */
	public static void logRootException(Exception exception, String templateId, String requestId, String applicationName){
		ErrorCodeEnum errorCodeEnum = ErrorCodeEnum.ROOT_CAUSE_MSG;
		String clientMessage = ExceptionUtil.formatMessage(errorCodeEnum.getClientMessage(), 
				"Non CDS exception occured in CDS Application: " + exception.getClass().getName() + 
				" The message is: " +
				exception.getMessage());
		//Create the system exception from the non-application exception 
		SystemException se = new SystemException(errorCodeEnum, exception, clientMessage);
		ExceptionInfo exceptionInfo = getExceptionInfo(se, clientMessage, errorCodeEnum, errorCodeEnum.getLoggingSeverity());
		getGuaranteedLogger().log(exceptionInfo, clientMessage, templateId, requestId, applicationName);
	}

	/**
	 * The document never has a patient section. Pathways uses the response configured for the
	 * template id, else the default pathwaysDataResponse; a name matching neither application
	 * returns null.
	 */
	private static Document createClinicalDataDocument(String templateId, String requestId, String applicationName){
		Document clinicalDataDocument = null;
		
		PathwaysDataResponseInterface pathwaysResponse = null;

		if(applicationName.equals(pathwaysAppName)){
			pathwaysResponse = getPathwaysConfigurableDataResponse(templateId);
			if (pathwaysResponse == null){
				pathwaysResponse = pathwaysDataResponse;
			}
			clinicalDataDocument = pathwaysResponse.buildEmptyPathwaysDocumentWithoutPatient(templateId, requestId);
		}else if(applicationName.equals(cdsAppName)){
			clinicalDataDocument = clinicalDataResponse.buildEmptyClinicalDocumentWithoutPatient(templateId, requestId);
		}
		return clinicalDataDocument;
	}
	
	/**
	 * This creates an empty pathways or clinical data document.  Unless the default response template is used,
	 * the document includes the patient section.
	 * @param templateId
	 * @param requestXml
	 * @param filterId
	 * @param requestId
	 * @param applicationName
	 * @return
	 */
	private static Document createClinicalDataDocument(
			String templateId,
			String requestXml,
			String filterId, 
			String requestId,
			String applicationName){
		Document clinicalDataDocument = null;		
		PathwaysDataResponseInterface pathwaysResponse = null;

		if(applicationName.equals(pathwaysAppName)){
			pathwaysResponse = getConfiguredPathwaysDataResponse(templateId, requestXml, filterId, requestId, applicationName);
			// The default templates get a document without the patient section; any other template
			// gets one with it.
			if(templateId.equals(PATHWAYS_RESPONSE_TEMPLATE_ID)){
				clinicalDataDocument = pathwaysResponse.buildEmptyPathwaysDocumentWithoutPatient(templateId, requestId);
			}else{
				clinicalDataDocument = pathwaysResponse.buildEmptyPathwaysDocumentWithPatient(templateId, requestId);
			}
		}else if(applicationName.equals(cdsAppName)){
			if(templateId.equals(CDS_RESPONSE_TEMPLATE_ID)){
				clinicalDataDocument = clinicalDataResponse.buildEmptyClinicalDocumentWithoutPatient(templateId, requestId);
			}else{
				clinicalDataDocument = clinicalDataResponse.buildEmptyClinicalDocument(templateId, requestId);
			}
		}
		return clinicalDataDocument;
	}

	/**
	 * This method takes the template id, filter xml, filter id, request id and application name to create the 
	 * appropriate PathwaysDataResponseInterface implementation.  The method attempts to extract the filter id 
	 * from a variety of locations based on the various parameters passed into the method.  If no configured
	 * implementation is found then the default implementation is returned.
	 * @param templateId
	 * @param requestXml
	 * @param filterId
	 * @param requestId
	 * @param applicationName
	 * @return
	 */
	private static PathwaysDataResponseInterface getConfiguredPathwaysDataResponse(
			String templateId, 
			String requestXml, 
			String filterId, 
			String requestId, 
			String applicationName) {
		
		// The lookup key is the template id for a non-default template; for the default template
		// it is the filter id given or read from the request XML. Anything not found falls back to
		// the default pathwaysDataResponse.
		PathwaysDataResponseInterface pathwaysResponse;
				
		if (templateId.equals(PATHWAYS_RESPONSE_TEMPLATE_ID)) {// the default pathways response template is in use
		    
		    if (!StringUtils.hasText(filterId)) {
		        if (!StringUtils.hasText(requestXml)) {
		            pathwaysResponse = pathwaysDataResponse; // returns pathwaysDataResponse, the default
		        } else {
		            filterId = getFilterIdFromXml(templateId, requestXml, requestId, applicationName); // gets filterId from filterXml
		            pathwaysResponse = getPathwaysConfigurableDataResponse(filterId);
		        }
	         }else {
	             pathwaysResponse = getPathwaysConfigurableDataResponse(filterId);
	         }
		}else{
			pathwaysResponse = getPathwaysConfigurableDataResponse(templateId); // gets pathwaysDataResponse configured for the template id
		}
		if (pathwaysResponse == null){
			pathwaysResponse = pathwaysDataResponse;
		}
		return pathwaysResponse;
	}
	
   /**
    * Method that gets filterId from filterXml using dom4j
    * @param templateId
    * @param requestXml
    * @param requestId
    * @param applicationName
    * @return filterId, or null if it cannot be read
    */
   private static String getFilterIdFromXml(
		   String templateId, 
		   String requestXml, 
		   String requestId, 
		   String applicationName){
       String filterId = null;
       SAXReader reader = new SAXReader();
       Document document = null;
       
       // do not resolve external entities or DTDs in the request XML
       try{
           // Turning off external entities and external DTD loading keeps parsing of request XML
           // from reading external files or URLs.
           reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
           reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
           reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
       }catch(SAXException e){
           // An unsupported feature is only logged; parsing then continues with the parser's own
           // settings.
           logger.warn("Unable to disable external entity resolution for the filter XML parser.", e);
       }
       
       // A parse failure is logged, not thrown, and the method returns null.
       try{
           document = reader.read(new ByteArrayInputStream(requestXml.getBytes()));
       }catch(DocumentException e){
			logger.fatal(LogMessageUtil.buildMessage(
			        templateId, requestId, applicationName, "Error parsing filter XML during the read request processing. "), e);
       }
       
       if (document != null) {// dom4j XPath is used  
           // Matches only a filterId child with no namespace directly under the root filter:filter
           // element.
           Node filterIdNode = document.selectSingleNode("/filter:filter/filterId");            
           if (filterIdNode != null) {
               // The text is used untrimmed, so whitespace around the id makes it a different map
               // key.
               filterId = filterIdNode.getText();
           }
       }
       return filterId;
   }

	private static Document handleCdsException(
			AbstractCdsBaseException cdsException, 
			Document clinicalDocument, 
			String templateId, 
			String requestId,
			String applicationName){
		//Create the ExceptionInfo from the caught exception and then build the error response
		ErrorCodeEnum errorCodeEnum = cdsException.getErrorCode();
		// Custom values fill the placeholders in the error code's client message.
		String clientMessage = ExceptionUtil.formatMessage(
				errorCodeEnum.getClientMessage(), cdsException.getCustomMsgValues());
		//If this exception contains a root cause, add the message from the root cause 
		//to the client message
		if(cdsException.getCause() != null){
			// "Bad input" with cause message "timeout" becomes "Bad input: timeout". For wrapped
			// non-CDS exceptions the cause message is already in the custom text, so it shows
			// twice.
			clientMessage = String.format("%s%s%s", clientMessage, ": ", cdsException.getCause().getMessage());
		}
		// The error is logged before the response is built, so it is recorded even if building the
		// error section throws.
		ExceptionInfo exceptionInfo = getExceptionInfo(cdsException, clientMessage, errorCodeEnum, errorCodeEnum.getLoggingSeverity());
		//Log the error using the guaranteed logger.
		getGuaranteedLogger().log(exceptionInfo, clientMessage, templateId, requestId, applicationName);

		
		//Ask the error section helper class to create the error section to 
		//be include as part of the response.  If no helper exists for the 
		//template, fall back to the default response template.
		ErrorSectionHelperInterface errorSectionHelper = getErrorSectionHelper(templateId);
		// The caller's document is dropped and a default document without patient is built, so the
		// document matches the default template whose helper writes the error section.
		if(errorSectionHelper == null){
			if(applicationName.equals(cdsAppName)){
				templateId = CDS_RESPONSE_TEMPLATE_ID;
			}else if(applicationName.equals(pathwaysAppName)){
				templateId = PATHWAYS_RESPONSE_TEMPLATE_ID;
			}
			clinicalDocument = createClinicalDataDocument(templateId, requestId, applicationName);
			errorSectionHelper = getErrorSectionHelper(templateId);
		}
		return errorSectionHelper.buildErrorSection(clinicalDocument, exceptionInfo, requestId);
	}

	/**
	 * An empty template id throws InitializationException with TEMPLATE_ID_NULL; a known id may
	 * still yield null, which handleCdsException treats as no helper.
	 */
	private static ErrorSectionHelperInterface getErrorSectionHelper(String templateId) {
		ErrorSectionHelperInterface errorSectionHelper = null;
		if(StringUtils.hasText(templateId)){
		errorSectionHelper = templateHelper.getErrorSectionHelper(templateId);
		}else{
			throw new InitializationException(ErrorCodeEnum.TEMPLATE_ID_NULL);
		}
		return errorSectionHelper;
	}

	/**
	 * The last value set wins for the whole class.
	 */
	public static void setGuaranteedLogger(
			ExceptionLoggerInterface guaranteedLogger) {
		ExceptionHandler.guaranteedLogger = guaranteedLogger;
	}

	public static void setTemplateHelper(
			TemplateHelperInterface templateHelper) {
		ExceptionHandler.templateHelper = templateHelper;
	}

	public static void setClinicalDataResponse(
			ClinicalDataResponseInterface clinicalDataResponse) {
		ExceptionHandler.clinicalDataResponse = clinicalDataResponse;
	}

	
	/**
	 * Build the ExceptionInfo object which is attached to the ErrorResponse object
	 * @param businessException  The exception that was caught.  This can be a system exception (wrapping an unknown exception)
	 * 							 or an abstract cds base exception 
	 * @param clientMessage	     The original or formatted client message
	 * @param errorCode			 The error code for this exception
	 * @param loggingSeverity    The logging severity for this error
	 * @return ExceptionInfo
	 */
	private static ExceptionInfo getExceptionInfo(
			Throwable businessException,
			String clientMessage, 
			ErrorCodeEnum errorCode, 
			LoggingSeverity loggingSeverity) {
		// Keeps the client message and the exception's own message separately, with the severity
		// the error code assigns.
		ExceptionInfo exceptionInfo = new ExceptionInfo();
		exceptionInfo.setClientMessage(clientMessage);
		exceptionInfo.setErrorCode(errorCode);
		exceptionInfo.setException(businessException);
		exceptionInfo.setExceptionMessage(businessException.getMessage());
		exceptionInfo.setLoggingSeverity(loggingSeverity);
		return exceptionInfo;
	}

	public static ExceptionLoggerInterface getGuaranteedLogger() {
		return guaranteedLogger;
	}

	/**
	 * Fails startup when a required collaborator is missing; the static setters must have run
	 * before this bean is initialized.
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		if(guaranteedLogger == null){
			throw new InitializationException(ErrorCodeEnum.GUARANTEED_LOGGER_NOT_CONFIGURED_AND_NULL);
		}		
		if(templateHelper == null){
			throw new InitializationException(ErrorCodeEnum.TEMPLATE_HELPER_CONFIGURATION_EXCEPTION, this.getClass().getName());		
		}
		if(clinicalDataResponse == null){
			throw new InitializationException(ErrorCodeEnum.MISSING_CLINICAL_DATA_RESPONSE_EXCEPTION, this.getClass().getName());				
		}
		if(pathwaysConfigurableResponseMap == null){
			throw new InitializationException(ErrorCodeEnum.MISSING_CONFIGURABLE_PATHWAYS_DATA_RESPONSE_MAP_EXCEPTION, this.getClass().getName());				
		}

	}
	
	
	/**
	 * Returns true if the given clinical data document has errors based on
	 * the template.
	 * @param clinicalDataDocument
	 * @param templateId
	 * @returns boolean.
	 */
	public static boolean hasErrors(
			Document clinicalDataDocument, String templateId){
		// Counts errors of every type in the document, using the helper for the given template.
		return templateHelper.getErrorSectionHelper(templateId).
				getErrorCount(ErrorSectionHelperInterface.ErrorType.ALL, clinicalDataDocument) > 0;
	}


	public static TemplateHelperInterface getTemplateHelper() {
		return templateHelper;
	}


	public static ClinicalDataResponseInterface getClinicalDataResponse() {
		return clinicalDataResponse;
	}

	/**
	 * Sets the cache of configured pathways data responses.
	 * @param pathwaysConfigurableResponseMap
	 */
	public static void setPathwaysConfigurableResponseMap(Map<String, PathwaysDataResponseInterface> pathwaysConfigurableResponseMap) {
		ExceptionHandler.pathwaysConfigurableResponseMap = pathwaysConfigurableResponseMap;
	}

	public static void setCdsAppName(String cdsAppName) {
		ExceptionHandler.cdsAppName = cdsAppName;
	}

	public static void setPathwaysAppName(String pathwaysAppName) {
		ExceptionHandler.pathwaysAppName = pathwaysAppName;
	}

	/**
	 * This map is queried with template ids and with filter ids; null means no configured
	 * response, and callers then use the default.
	 */
	private static PathwaysDataResponseInterface getPathwaysConfigurableDataResponse(String id){
        return pathwaysConfigurableResponseMap.get(id);
	}

	public static void setPathwaysDataResponse(PathwaysDataResponseInterface pathwaysDataResponse) {
		ExceptionHandler.pathwaysDataResponse = pathwaysDataResponse;
	}
	
	/**
	 * Sets the cache of pathways filter ids and their associated template ids.
	 * @param pathwaysFilterTemplateMap 
	 */
	public static void setPathwaysFilterTemplateMap(Map<String, String> pathwaysFilterTemplateMap) {
		ExceptionHandler.pathwaysFilterTemplateMap = pathwaysFilterTemplateMap;
	}
	
}

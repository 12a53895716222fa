/*
 * Serves synchronous reads and writes of clinical data by parsing XML request strings with dom4j
 * and passing them to collaborators injected through setters. A read parses the filter request,
 * resolves patient identifiers when the entry point filter is patient centric, builds a filter and
 * checks it against the read template's entry points, then runs the read through the transaction
 * manager and may put a patient identifier document first. Create, update, delete and append go
 * through doCUAD, and writeClinicalData goes through doVistaCreate. Both validate the raw text,
 * strip a template-specific namespace prefix, parse, add nested wrapper elements and detach listed
 * empty elements before calling the transaction manager, and both turn failures into error
 * response documents instead of throwing. Every setter-injected collaborator must be set before
 * use, because none has a default.
 */
package gov.va.med.cds.internal;

import gov.va.med.cds.clinicaldata.Operation;
import gov.va.med.cds.clinicaldata.TemplateMetaDataInterface;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.filter.CdsFilterFactoryInterface;
import gov.va.med.cds.filter.CdsFilterInterface;
import gov.va.med.cds.filter.FilterPatientResolverInterface;
import gov.va.med.cds.request.ValidationException;
import gov.va.med.cds.request.WriteRequestInterface;
import gov.va.med.cds.response.WriteResponseGeneratorInterface;
import gov.va.med.cds.template.TemplateHelperInterface;
import gov.va.med.cds.template.TemplateManager;
import gov.va.med.cds.template.TemplateWriteRequest;
import gov.va.med.cds.tfs.util.TemplateMetaDataHelper;
import gov.va.med.cds.transaction.TransactionManagerInterface;
import gov.va.med.cds.util.NestedElementWrapperUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Implements the ClinicalDataServiceSynchronousInternalInterface 
 * 
 *
 */
public class ClinicalDataServiceSynchronousInternal implements ClinicalDataServiceSynchronousInternalInterface 
{
	private Log logger = LogFactory.getLog(ClinicalDataServiceSynchronousInternal.class);
	/**
	 * Combined with a template's namespace value so that opening and closing tags can be matched
	 * as plain text before parsing.
	 */
	private static final String START_TAG = "<";
	private static final String END_TAG = "</";
	
	private TransactionManagerInterface transactionManager;
	private CdsFilterFactoryInterface filterFactory;
	private FilterPatientResolverInterface filterPatientResolver;
	private TemplateManager templateManager;
	private TemplateHelperInterface templateHelper;
	/**
	 * Defaults to true, so read results get a patient identifier document unless this is switched
	 * off through its setter.
	 */
	private boolean addPatientIdentifiers = true;
	/**
	 * Passed to the error response generator by doCUAD, while pathwaysAppName below is passed by
	 * doVistaCreate.
	 */
	private String cdsAppName;
	private String pathwaysAppName;
	/**
	 * Keyed by template id; the value is the text removed right after "<" and "</" in write
	 * requests for that template.
	 */
	private Map<String, String> namespacesMap;
	private NestedElementWrapperUtil nestedElementWrapperUtil;
	/**
	 * Keyed by template id; each list holds XPath expressions whose matching nodes are detached
	 * when their text is empty.
	 */
	private Map<String,List<String>> emptyElementListMap;

	@Override
	public List<Document> readClinicalData(String aFilterRequest, String aFilterId, String aTemplateId, String aRequestId) 
	{
		if (logger.isDebugEnabled())
		{
			logger.debug("Processing read request - filterid: " + aFilterId + ", templateId: " + aTemplateId + 
					", requestId: " + aRequestId);
		}
		
		// A parse failure here becomes a ValidationException carrying the raw filter text.
		Document filterRequestDocument = this.getDocument(aFilterRequest);
		
		// The resolver's returned document replaces the parsed one, so the filter factory below
		// sees the resolved identifiers.
		if (isPatientCentricRequest(filterRequestDocument)) {
			filterRequestDocument = 
					this.filterPatientResolver.resolveIdentifiersInFilter(aFilterId, filterRequestDocument);			
		}

		CdsFilterInterface cdsFilter = this.filterFactory.create(
				aFilterId, filterRequestDocument, aTemplateId, aRequestId);
		
		// reject a request for which no filter could be created
		if (cdsFilter==null) {
			throw new ValidationException(ErrorCodeEnum.READ_REQUEST_FILTER_XML_NULL);
		}
		
		// Runs after the filter exists because the check needs the filter's domain entry points.
		validateReadRequest( aTemplateId, aRequestId, cdsFilter );
		
		List<Document> results = this.transactionManager.performReadOnClinicalData(
				aTemplateId, aRequestId, cdsFilter);
		
		// now that the read of clinical data is complete, include the 
		// patient identifier document if necessary
		if (this.addPatientIdentifiers &&
				!cdsFilter.getEntryPointFilters().get(0).isSiteCentricFilter()) {
			// Only the first entry point filter decides this; a site-centric first filter gets no
			// patient identifier document.
			Document patientIdentifierDocument = 
					this.templateHelper.
						getPatientIdentifierDocumentBuilder(aTemplateId).
							createPatientWithIdentifiersDocument(cdsFilter, aTemplateId, aRequestId);
			
			// Index 0 puts the identifier document ahead of the clinical documents, so the list
			// returned by the transaction manager must allow insertion.
			results.add(0, patientIdentifierDocument);	
		}
		
		return results;
	}
	
	/**
	 * Checks each domain entry point of the filter, trimmed, against the entry points of the
	 * template that templateManager validates. For example, template entry points [A, B] with
	 * filter entry points [" B"] pass, while [C] throws with both lists in the error. A null
	 * filter, null entry points or an empty collection skip the loop and pass.
	 */
	private void validateReadRequest( String aTemplateId, String aRequestId, CdsFilterInterface aCdsFilter ) {
		TemplateMetaDataInterface templateMetaData = templateManager.validateReadTemplateId(aTemplateId);
		Collection<String> templateEntryPoints = TemplateMetaDataHelper.getEntryPoints( templateMetaData.getDomainEntryPoints() );
		Collection<String> domainEntryPoints = (aCdsFilter != null) ? aCdsFilter.getDomainEntryPoints() : null;
		if ( null != domainEntryPoints ) {
			for (String domainEntryPoint : domainEntryPoints) {
				if (!templateEntryPoints.contains( domainEntryPoint.trim() ))
				{
					throw new ValidationException(
							ErrorCodeEnum.REQUEST_TYPE_MISMATCH_TEMPLATE_ENTRYPOINT_FILTER_ENTRYPOINT,
							templateEntryPoints.toString(),
							domainEntryPoints.toString());
				}
			}
		}
	}
	
	/** (Non-Javadoc)
	 * @see gov.va.med.cds.internal.ClinicalDataServiceSynchronousInternalInterface.createClinicalData(String, String, String)
	 */
	@Override
	public org.dom4j.Document createClinicalData( String aCreateRequest, String aTemplateId, String aRequestId )
	{
		return this.doCUAD( Operation.Create, aCreateRequest, aTemplateId, aRequestId );
	}
	
	/** (Non-Javadoc)
	 * @see gov.va.med.cds.internal.ClinicalDataServiceSynchronousInternalInterface.updateClinicalData(String, String, String)
	 */
	@Override
	public org.dom4j.Document updateClinicalData( String anUpdateRequest, String aTemplateId, String aRequestId )
	{
		return doCUAD( Operation.Update, anUpdateRequest, aTemplateId, aRequestId );
	}
	
	/** (Non-Javadoc)
	 * @see gov.va.med.cds.internal.ClinicalDataServiceSynchronousInternalInterface.deleteClinicalData(String, String, String)
	 */
	@Override
	public org.dom4j.Document deleteClinicalData( String aDeleteRequest, String aTemplateId, String aRequestId )
	{
		return doCUAD( Operation.Delete, aDeleteRequest, aTemplateId, aRequestId );
	}
	
	/** (Non-Javadoc)
	 * @see gov.va.med.cds.internal.ClinicalDataServiceSynchronousInternalInterface.appendClinicalData(String, String, String)
	 */
	@Override
	public org.dom4j.Document appendClinicalData( String anAppendRequest, String aTemplateId, String aRequestId)
	{
		return doCUAD( Operation.Append, anAppendRequest, aTemplateId, aRequestId );		
	}

	/**  (Non-Javadoc)
	 * @see gov.va.med.cds.internal.ClinicalDataServiceSynchronousInternalInterface#writeClinicalData(String, String, String)
	 */
	@Override
	public List<Document> writeClinicalData( String aCreateRequest, String aTemplateId, String aRequestId )
	{
		// Unlike the other write calls, this one returns a list, because doVistaCreate passes
		// through the transaction manager's list of documents.
		return doVistaCreate( Operation.Create, aCreateRequest, aTemplateId, aRequestId );
	}
	
	/**
	 * The steps must run in order. Validation sees the raw request. Namespace stripping happens
	 * before parsing so the tree holds unprefixed tag names. Wrappers are added before empty
	 * elements are removed. Any Exception from these steps becomes an error response document, but
	 * a failure getting the response generator is not caught.
	 */
	public org.dom4j.Document doCUAD( Operation anOperation, String aClinicalData, String aTemplateId, String aRequestId) 
	{
		Document writeResultDocument = null;
		org.dom4j.Document clinicalDataDocument = null;
		// Fetched before the try so that the catch block can use it to build the error response.
		WriteResponseGeneratorInterface writeResponseGenerator = 
				this.templateHelper.getWriteResponseGenerator(aTemplateId);
		try
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Processing request " +  anOperation + " for - templateId: " + aTemplateId + ", requestId: " + aRequestId + ", request: " + aClinicalData);
			}
			this.validateCUADRequest(aClinicalData, aTemplateId, aRequestId, anOperation);
			aClinicalData = this.removeUnwantedNameSpaces(aClinicalData, aTemplateId);
			clinicalDataDocument = parseXml(aClinicalData);
			clinicalDataDocument = nestedElementWrapperUtil.addNestedElements(clinicalDataDocument, aTemplateId);
			clinicalDataDocument = removeEmptyElements(clinicalDataDocument, aTemplateId); 
			// The identifiers returned for the written records are what the success response
			// reports.
			List<org.dom4j.Element> createdRecordIdentifiers = 
					this.transactionManager.performCUADOnClinicalData(
							anOperation, clinicalDataDocument, aTemplateId, aRequestId);
			
			// use the created record identifiers to generate a write success response
			writeResultDocument = writeResponseGenerator.
					generateSuccessfulWriteResponse(aTemplateId, aRequestId, createdRecordIdentifiers);
		}
		catch (Exception e)
		{
			// clinicalDataDocument is still null when the failure came before parsing finished;
			// otherwise it holds the document as far as it was transformed.
			writeResultDocument = writeResponseGenerator.
					generateWriteErrorResponse(aTemplateId, aRequestId, e, clinicalDataDocument, cdsAppName);
		}
		return (writeResultDocument);
	}

	/**
	 * Does the same preprocessing as doCUAD, but on success returns the transaction manager's list
	 * unchanged. On any exception it returns a new list holding just one error response, built
	 * with pathwaysAppName.
	 */
	private List<Document> doVistaCreate(Operation anOperation, String aClinicalData, String aTemplateId, String aRequestId)
	{
		Document writeResultDocument = null;
		org.dom4j.Document clinicalDataDocument = null;
		List<Document> results = null;
		WriteResponseGeneratorInterface writeResponseGenerator =
				templateHelper.getWriteResponseGenerator(aTemplateId);
		try
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Processing request " +  anOperation + " for - templateId: " + aTemplateId + ", requestId: " + aRequestId + ", request: " + aClinicalData);
			}
			this.validateCUADRequest(aClinicalData, aTemplateId, aRequestId, anOperation);
			aClinicalData = removeUnwantedNameSpaces(aClinicalData, aTemplateId);
			clinicalDataDocument = parseXml(aClinicalData);
			clinicalDataDocument = nestedElementWrapperUtil.addNestedElements(clinicalDataDocument, aTemplateId);
			clinicalDataDocument = removeEmptyElements(clinicalDataDocument, aTemplateId);
			results =
					transactionManager.performCUADVistAData(anOperation, clinicalDataDocument, aTemplateId, aRequestId);
		}
		catch (Exception e)
		{
			// use the exception to generate a write error response
			writeResultDocument = writeResponseGenerator.
					generateWriteErrorResponse(aTemplateId, aRequestId, e, clinicalDataDocument, pathwaysAppName);
			results = new ArrayList<Document>();
			results.add(writeResultDocument);
		}
		return results;
	}

	/**
	 * Wraps the raw text and operation in a TemplateWriteRequest, tags it with the request and
	 * template ids, and lets templateManager validate it. Anything it throws is handled by the
	 * caller's catch block.
	 */
	private void validateCUADRequest(String aClinicalData, String aTemplateId,
			String aRequestId, Operation anOperation)
	{
		WriteRequestInterface cuadRequest = new TemplateWriteRequest(aClinicalData, anOperation);
		cuadRequest.setRequestId(aRequestId);
		cuadRequest.setTemplateId(aTemplateId);
		templateManager.validateWriteRequest(cuadRequest);
	}

	/**
	 * Turns a DocumentException into a ValidationException carrying the original text and the
	 * parser message, so readClinicalData declares no checked exception.
	 */
	private Document getDocument(String aFilterRequest)
	{
		Document filterRequestDocument = null;
		try
		{
			filterRequestDocument = parseXml(aFilterRequest);
		}
		catch (DocumentException e) 
		{
			throw new ValidationException(ErrorCodeEnum.FILTER_PARSER_DOM_EXCEPTION, 
					e, aFilterRequest, e.getMessage());
		}
		return filterRequestDocument;
	}

	/**
	 * Turns off external general entities, external parameter entities and external DTD loading
	 * before reading, so the parse does not resolve or fetch outside content. A SAXException from
	 * setFeature is rethrown as DocumentException, so callers handle a single exception type.
	 */
	private static Document parseXml(String aText) throws DocumentException
	{
		SAXReader reader = new SAXReader();
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException e)
		{
			throw new DocumentException(e.getMessage(), e);
		}
		return reader.read(new StringReader(aText));
	}
	
	/**
	 * Reads the isPatientCentric attribute of the root's entryPointFilter child, which must be
	 * present. A missing or empty attribute counts as true, "TRUE" in any case gives true, and any
	 * other value, such as "yes", gives false.
	 */
	private boolean isPatientCentricRequest(Document aFilterRequestDocument)
	{
		boolean returnValue = true;
		Element rootElement = aFilterRequestDocument.getRootElement();
		Element entryPointFilterElement = rootElement.element("entryPointFilter");
		String isPatientCentricStr = entryPointFilterElement.attributeValue("isPatientCentric");
		if ( isPatientCentricStr != null && isPatientCentricStr.length() > 0 ) {
			returnValue = Boolean.parseBoolean(isPatientCentricStr) == Boolean.TRUE;
		}
		return returnValue;
	}

	/**
	 * Does plain string replacement rather than XML-aware rewriting. With a map value of "ns2:",
	 * "<ns2:record>" becomes "<record>" and "</ns2:record>" becomes "</record>". Templates with no
	 * entry come back unchanged.
	 */
	private String removeUnwantedNameSpaces(String aClinicalData, String aTemplateId) {
		String namespaceValue = null;
		if(namespacesMap.containsKey(aTemplateId))
		{
			namespaceValue = namespacesMap.get(aTemplateId);
			aClinicalData = aClinicalData.replace(START_TAG + namespaceValue,START_TAG);
			aClinicalData = aClinicalData.replace(END_TAG + namespaceValue,END_TAG);
		}
		return aClinicalData;
	}

	/**
	 * Changes the given document in place and returns it. A template with no list leaves it
	 * untouched. dom4j's getText covers only a node's own text, so an element holding only child
	 * elements also counts as empty and is detached.
	 */
	@SuppressWarnings("unchecked")
	private org.dom4j.Document removeEmptyElements(org.dom4j.Document aClinicalDataDocument, String aTemplateId) throws DocumentException
	{
		List<String> emptyElementList = emptyElementListMap.get(aTemplateId);
		if(emptyElementList != null)
		{
			for (String xpath : emptyElementList)
			{
				List<org.dom4j.Node> elements = aClinicalDataDocument.selectNodes(xpath);
				if (elements != null && elements.size() > 0)
				{
					for (org.dom4j.Node element : elements)
					{
						if (element.getText() == null || element.getText().equals("")) 
						{
							element.detach();
						}
					}
				}
			}
		}
		return aClinicalDataDocument;
	}

	public void setTransactionManager(TransactionManagerInterface aTransactionManager) {
		this.transactionManager = aTransactionManager;
	}

	public void setFilterFactory(CdsFilterFactoryInterface aFilterFactory) {
		this.filterFactory = aFilterFactory;
	}

	public void setFilterPatientResolver(FilterPatientResolverInterface aFilterPatientResolver) {
		this.filterPatientResolver = aFilterPatientResolver;
	}

	public void setTemplateManager(TemplateManager aTemplateManager) {
		this.templateManager = aTemplateManager;
	}

	public void setTemplateHelper(TemplateHelperInterface aTemplateHelper) {
		this.templateHelper = aTemplateHelper;
	}
	/**
	 * Sets the flag indicating whether the patient identifier document 
	 * should be added to the results list or not.
	 * @param anAddPatientIdentifiers True if the patient identifier document 
	 * is to be added to the results list and false otherwise
	 */
	public void setAddPatientIdentifiers(boolean anAddPatientIdentifiers) {
		this.addPatientIdentifiers = anAddPatientIdentifiers;
	}

	public void setCdsAppName(String aCdsAppName) {
		this.cdsAppName = aCdsAppName;
	}

	/**
	 * Must be set before any write; templates missing from the map keep their namespace prefixes.
	 */
	public void setNamespacesMap(Map<String, String> aNamespacesMap) {
		this.namespacesMap = aNamespacesMap;
	}
	public void setNestedElementWrapperUtil(NestedElementWrapperUtil aNestedElementWrapperUtil)
	{
		this.nestedElementWrapperUtil = aNestedElementWrapperUtil;
	}
	
	/**
	 * Must be set before any write; a template with no entry skips empty-element removal.
	 */
	public void setEmptyElementListMap(Map<String, List<String>> anEmptyElementListMap)
	{
		this.emptyElementListMap = anEmptyElementListMap;
	}

	/**
	 * Used only in doVistaCreate's error responses, where cdsAppName would be used for the other
	 * writes.
	 */
	public void setPathwaysAppName(String aPathwaysAppName) {
		this.pathwaysAppName = aPathwaysAppName;
	}

}

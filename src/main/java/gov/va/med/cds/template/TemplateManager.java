package gov.va.med.cds.template;

import gov.va.med.cds.clinicaldata.Operation;
import gov.va.med.cds.clinicaldata.TemplateMetaDataInterface;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.request.CustomRequestValidator;
import gov.va.med.cds.request.RequestValidatorInterface;
import gov.va.med.cds.request.ResponseValidatorInterface;
import gov.va.med.cds.request.ValidationException;
import gov.va.med.cds.request.WriteRequestInterface;
import gov.va.med.cds.xml.schema.SchemaHelperInterface;
import gov.va.med.cds.xml.schema.SchemaValidationException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Validator;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.xml.sax.SAXException;

/**
 * Manages the template cache and validates requests and responses against the template schemas.
 */
public class TemplateManager
	implements 
		TemplateMetaDataProviderInterface,
		RequestValidatorInterface,
		ResponseValidatorInterface,
		TemplateManagerMBeanInterface
{
	/**
	 * Log target for templateManager.
	 */
	private static final Log LOGGER = LogFactory.getLog(TemplateManager.class);

	/**
	 * Template cache used to store the template metadata and schema helpers.
	 */
	private TemplateCacheInterface templateCache = null;
	
	/**
	 * TemplateCachePersistence implementation that handles template persistence.
	 */
	private TemplateCachePersistenceInterface templateCachePersistence = null;
	
	/**
	 * Your basic template web service interface.
	 */
	private TemplateServiceInterface templateService = null;
	
	/**
	 * Additional custom validation for the Survey Create Request
	 */
	private CustomRequestValidator customRequestValidator = null;
	
	/**
	 * Constructor
	 * @param aTemplateService TemplateServiceInterface
	 * @param aTemplateCachePersistence TemplateCachePersistence
	 * @param aTemplateCache TemplateCacheInterface
	 * @throws Exception on initialization failure
	 */
	public TemplateManager(TemplateServiceInterface aTemplateService,
						   TemplateCachePersistenceInterface aTemplateCachePersistence,
						   TemplateCacheInterface aTemplateCache) throws Exception
	{
		this.templateService = aTemplateService;
		this.templateCachePersistence = aTemplateCachePersistence;
		this.templateCache = aTemplateCache;
		// initialize() reads all three fields, so they must be assigned first. A failing template
		// service is only logged there, but anything thrown while loading persisted templates into
		// the cache is not caught and leaves the constructor.
		this.initialize();
	}
	
	/**
	 * Validates a write request against the schema of its template.
	 * Schema errors for the survey create template are handed to the custom request validator.
     * @param aWriteRequest WriteRequestInterface - the writerequest object to validate
	 * @return TemplateMetaDataInterface validated metadata
     */
	@Override
	public TemplateMetaDataInterface validateWriteRequest(WriteRequestInterface aWriteRequest)
	{
		// A null request is rejected before any template lookup.
		if (aWriteRequest==null)
		{
			throw new ValidationException(ErrorCodeEnum.WRITE_REQUEST_XML_NULL);
		}
		String requestTemplateId = aWriteRequest.getTemplateId();
		String requestXml = aWriteRequest.getRequestData();
		Validator validator = null;
		TemplateMetaDataInterface templateMetaData = null;
		try
		{
			// Either lookup may first pull the template from persistence or the template service.
			// Only TemplateCacheException is turned into an invalid-template-id error here.
			validator = this.getTemplateValidator(requestTemplateId);
			templateMetaData = this.getTemplateMetaData(requestTemplateId);
		}
		catch (TemplateCacheException e)
		{
			// Reports the root cause's message when there is one, otherwise the exception's own
			// message.
			throw new ValidationException(ErrorCodeEnum.WRITE_REQUEST_TEMPLATE_ID_INVALID, requestTemplateId,
					ExceptionUtils.getRootCause(e) == null ? e.getMessage() : ExceptionUtils.getRootCause(e).getMessage());
		}
		
		try 
		{
			validator.validate(new StreamSource(new StringReader(requestXml)));
		} 
		catch (SAXException e) 
		{
			// Only the survey create template escapes the schema failure. Its SAXException goes to
			// the custom validator, and the metadata is still returned unless that call throws.
			// customRequestValidator must be set through its setter before such a request arrives.
			if (!requestTemplateId.equals("PSSurveyCreate40025"))
			{
				throw new SchemaValidationException(ErrorCodeEnum.SCHEMA_VALIDATION_FAILED, e, e.getMessage());
			}
			else
			{
				customRequestValidator.buildCustomVaidationMessage(aWriteRequest, e);
			}
		} 
		catch (IOException e) 
		{
			throw new SchemaValidationException(ErrorCodeEnum.SCHEMA_VALIDATION_FAILED, e, e.getMessage());
		}

		return templateMetaData;
	}

	@Override
	public TemplateMetaDataInterface validateReadTemplateId(String templateId) {
		TemplateMetaDataInterface templateMetaData = null;
		try {
			templateMetaData = this.getTemplateMetaData(templateId);
		} catch (TemplateMetaDataProviderException e) {
			throw new ValidationException(ErrorCodeEnum.INVALID_TEMPLATE, e, templateId,
					ExceptionUtils.getRootCause(e) == null ? e.getMessage() : ExceptionUtils.getRootCause(e).getMessage());
		}
		// Compared by enum name, so any template whose operation is not Read is refused for a read
		// request.
		if (!templateMetaData.getOperation().name().equals(Operation.Read.name()))
		{
			throw new ValidationException(ErrorCodeEnum.REQUEST_TYPE_MISMATCH_OPERATION_VS_INSTANCE, Operation.Read.name(), templateMetaData.getOperation().name());
		}
		return templateMetaData;
	}
	
	/**
	 * Validates response of read operation based on the schema.
	 * @param aReadResponse Document - response object to validate
	 */
	@Override
	public void validateReadResponse(Document aReadResponse, String responseTemplateId) {
		// aReadResponse must not be null; it is serialized before any lookup.
		String readResponseXML = aReadResponse.asXML();

		try
		{
			// Unlike validateWriteRequest, lookup exceptions here reach the caller unconverted.
			Validator validator = this.getTemplateValidator(responseTemplateId);
			validator.validate(new StreamSource(new StringReader(readResponseXML)));
		} 
		catch (SAXException e)
		{
			throw new SchemaValidationException(ErrorCodeEnum.SCHEMA_VALIDATION_FAILED, e, e.getMessage());
		}
		catch (IOException e)
		{
			throw new SchemaValidationException(ErrorCodeEnum.SCHEMA_VALIDATION_FAILED, e, e.getMessage());
		}

	}
	
	/**
	 * @param aTemplateId TemplateId to return the Validator for.
	 * @return Validator to use for validation.
	 */
	public synchronized Validator getTemplateValidator(String aTemplateId)
	{
		SchemaHelperInterface schemaHelper = this.getSchemaHelper(aTemplateId);
		return schemaHelper.getValidator();
	}
	
	/**
	 * @param aTemplateId TemplateId to return the Generated Artifact for.
	 * @return the Generated Artifact Map of fields and indexes.
	 */
	public synchronized Map<String, List<String>> getSymbolMap(String aTemplateId)
	{
		SchemaHelperInterface schemaHelper = null;
		try 
		{
			schemaHelper = this.getSchemaHelper(aTemplateId);
		}
		catch (TemplateCacheException e)
		{
			throw new ValidationException(ErrorCodeEnum.CANNOT_CREATE_TEMPLATE_SCHEMA_SYMBOL_MAP, e,
					"Could not get a schema helper for the template id: " + aTemplateId,
					ExceptionUtils.getRootCause(e) == null ? e.getMessage() : ExceptionUtils.getRootCause(e).getMessage());
		}
		return schemaHelper.getSymbolMap();
	}

	/**
	 * Lookup order is cache, then persistence, then the template service followed by persistence
	 * again. The method either returns non-null metadata or throws.
	 */
	public synchronized TemplateMetaDataInterface getTemplateMetaData(String aTemplateId) throws TemplateCacheException {
		TemplateMetaDataInterface metaData = templateCache.getTemplateMetaData(aTemplateId);
		if (metaData == null) {
			//first, just try to load the persisted template from the cache provider.
			templateCachePersistence.loadTemplateIntoCache(templateCache, aTemplateId);
			metaData = templateCache.getTemplateMetaData(aTemplateId);
			if (metaData == null) {
				//if still not found, try to retrieve the template from the service, persist it using the cache provider, and then load it into the cache.
				retrieveAndPersistTemplateFromService(aTemplateId);
				// This second load is needed because retrieveAndPersistTemplateFromService only
				// saves to persistence and never fills the cache.
				templateCachePersistence.loadTemplateIntoCache(templateCache, aTemplateId);
				metaData = templateCache.getTemplateMetaData(aTemplateId);
			}
		}
		//if we still don't have a metadata here, then there is a problem...
		if (metaData == null) {
			throw new TemplateMetaDataProviderException(ErrorCodeEnum.CANNOT_LOAD_TEMPLATE_METADATA, new String[]{aTemplateId, "MetaData of the template id is null"});
		}
		return metaData;
	}
	
	/**
	 * @param aTemplateId TemplateId to return the SchemaHelper for.
	 * @return the SchemaHelper for the TemplateId.
	 */
	public SchemaHelperInterface getSchemaHelper(String aTemplateId)
	{
		// Same fallback chain as getTemplateMetaData, but not synchronized. A cached helper is
		// returned directly, and an unknown id ends in an INVALID_TEMPLATE ValidationException.
		SchemaHelperInterface schemaHelper = templateCache.getSchemaHelper(aTemplateId);
		if (schemaHelper == null) {
			//first, just try to load the persisted template from the cache provider.
			templateCachePersistence.loadTemplateIntoCache(templateCache, aTemplateId);
			schemaHelper = templateCache.getSchemaHelper(aTemplateId);
			if (schemaHelper == null) {
				//if still not found, try to retrieve the template from the service, persist it using the cache provider, and then load it into the cache.
				retrieveAndPersistTemplateFromService(aTemplateId);
				templateCachePersistence.loadTemplateIntoCache(templateCache, aTemplateId);
				schemaHelper = templateCache.getSchemaHelper(aTemplateId);
			}
			if (schemaHelper == null) {
				//template id invalid, we need to report the error
				throw new ValidationException(ErrorCodeEnum.INVALID_TEMPLATE, aTemplateId);
			}
		}
		return schemaHelper;
	}
	
	/**
	 * Retrieve a template and its metadata from the template service and persist it via the persistence interface.
	 * This method just retrieves and persists; it does not load the template into the cache.
	 * @param aTemplateId Template Id to retrieve
	 */
	private void retrieveAndPersistTemplateFromService(String aTemplateId)
	{
		try
		{
			// Every failure here is swallowed and logged only at debug level. Callers detect
			// failure by the template still being absent from the cache afterwards.
			TemplateMetaDataInterface templateMetaData = templateService.getTemplateMetaData(aTemplateId);
			// If the service returns null, nothing is saved.
			if (templateMetaData != null)
			{
				//set date updated to now.
				templateMetaData.setDateUpdated(new Date());
				templateCachePersistence.saveTemplateMetaDataToPersistence(templateMetaData);
				
			}
		}
		catch (TemplateServiceException e)
		{
			//log this error, we might care, but will not throw it.
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("TemplateServiceException in retrieveAndPersistTemplateFromService, template ID: " + aTemplateId + " Exception Message: " + e.getMessage());
			}
		}
		catch (Exception e)
		{
			//log this error, we might care, but will not throw it.
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Exception in retrieveAndPersistTemplateFromService, template ID: " + aTemplateId + " Exception Message: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Initialize the template manager: initialize the template service and persist
	 * its templates, then load all persisted templates into the template cache.
	 * A failing template service is logged and does not stop the cache from loading.
	 */
	private void initialize() 
	{
		try
		{
			// The service is initialized before its templates are persisted. Any exception,
			// including one partway through persisting, stops the remaining service work but not
			// the cache load below.
			templateService.initialize();
			this.persistTemplatesFromService();
		}
		catch (Exception e)
		{
			//initializing this is optional.  just move along..
			LOGGER.warn("Template Service Initialization failed");
		}
		
		//last to initialize the template cache.
		templateCachePersistence.loadAllTemplatesIntoCache(templateCache);
		
	}
	
	/**
	 * Clears the template cache and reinitializes it.
	 * post condition: The cache will have been cleared and reinitialized.
	 */
	@Override
	synchronized public void reinitializeTemplateCache()
	{
			// Clearing comes first so initialize() reloads every persisted template into an empty
			// cache. The template service is queried again as well.
			clearTemplateCache();
			initialize();
	}

	/**
	 * Clears all cache entries from the in-memory cache.
	 * if it fail. we will use the old cache.
	 * post condition: The cache will have been cleared.
	 */
	@Override
	synchronized public void clearTemplateCache()
	{
		TemplateCacheInterface tempCache = templateCache;
		try
		{
			// A null or already empty cache is left alone. Exceptions other than the two caught
			// below propagate to the caller.
			if ( (null != templateCache) && (!templateCache.isEmpty()) )
			{
				templateCache.clear();
			}
		}
		catch (TemplateServiceException e)
		{
			//if clear threw an exception, reset templateCache as it may have been destroyed
			//by clear i.e. partially cleared.
			templateCache = tempCache;
		}
		catch (TemplateCacheException e)
		{
			//if clear threw an exception, reset templateCache as it may have been destroyed
			//by clear i.e. partially cleared.
			templateCache = tempCache;
		}
	}
	
	/**
	 * Resizes the cache to newSize; when shrinking, the cache is also reinitialized.
	 */
	@Override
	synchronized public void resizeTemplateCache( int newSize )
	{
		// The threshold is read before resizing. A smaller size also clears and reloads the cache;
		// an equal or larger size only resizes.
		if (this.getTemplateCacheThreshold() > newSize)
		{
			//decreasing cache size: resize, then let reinitialize reload it.
			templateCache.reSize(newSize);
			this.reinitializeTemplateCache();
		}
		else
		{
			//increasing the size of the cache, just resize.
			templateCache.reSize(newSize);
		}
	}	

	/**
	 * retrieve all existing templates from the template service and persist them into the database/cache.
	 * assumes that template cache provider has already been initialized.
	 * post condition: database/cache may have templates added to it, but success/failure of this method should 
	 * be determined by the caller for robustness.
	 */
	private void persistTemplatesFromService() {
		Collection<String> templateIds = null;
		// An exception from the service while listing versions or ids ends the whole loop. A
		// failure for a single template does not, since retrieveAndPersistTemplateFromService
		// swallows it.
		Collection<String> vhimVersions = templateService.getVhimVersions();
		for (String vhimVersionName : vhimVersions) {
			//get the active template ids associated with this vhimVersionName
			templateIds = templateService.getActiveTemplateIds(vhimVersionName);
			if (LOGGER.isDebugEnabled()){LOGGER.debug("looping on vhim version: " + vhimVersionName);}
			for (String templateId : templateIds) {
				//retrieve and persist the template metadata from the service
				if (LOGGER.isDebugEnabled()){LOGGER.debug("\tRetrieving and Persisting template from service, template ID: " + templateId);}
				this.retrieveAndPersistTemplateFromService(templateId);
			}
		}
	}

	/**
	 * @param aTemplateCache - template cache to set
	 */
	public void setTemplateCache(TemplateCacheInterface aTemplateCache) {
		templateCache = aTemplateCache;
	}
	
	@Override
	public int getNumberOfTemplatesLoadedIntoTemplateCache()
	{
			return templateCache.getNumberOfTemplatesLoadedIntoTemplateCache();
	}

	@Override
	public List<String> getTemplateCacheTemplateIds() 
	{
		//convert the set to a list.
		List<String> list = new ArrayList<String>( templateCache.getTemplateCacheTemplateIds() );
		return list;
	}

	@Override
	public int getTemplateCacheThreshold() 
	{
		return templateCache.getTemplateCacheThreshold();
	}
			
	/**
	 * Setter for the customRequestValidator.
	 *
	 * @param aCustomRequestValidator the customRequestValidator to set.
	 */
	public void setCustomRequestValidator(CustomRequestValidator aCustomRequestValidator)
	{
		customRequestValidator = aCustomRequestValidator;
	}
}

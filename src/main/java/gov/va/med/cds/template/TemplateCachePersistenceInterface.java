package gov.va.med.cds.template;

import gov.va.med.cds.clinicaldata.TemplateMetaDataInterface;

/**
 * Saves template meta data to persistence and loads persisted templates into a template cache.
 */
public interface TemplateCachePersistenceInterface
{
	/**
	 * Loads all ACTIVE persisted templates into the cache.
	 * @param aTemplateCache the cache to load
	 * @throws TemplateCacheException if the cache cannot be loaded
	 */
	public void loadAllTemplatesIntoCache(TemplateCacheInterface aTemplateCache) throws TemplateCacheException;

	/**
	 * Loads one persisted template into the cache; an unknown id leaves the cache unchanged.
	 * @param aTemplateCache the cache to load
	 * @param aTemplateId the id of the template to load
	 * @throws TemplateCacheException if the cache cannot be loaded
	 */
	public void loadTemplateIntoCache(TemplateCacheInterface aTemplateCache, String aTemplateId) throws TemplateCacheException;

	/**
	 * Saves the template meta data, replacing a template with the same id.
	 * @param aTemplateMetaData the template meta data to save
	 * @throws TemplateCacheException if the template cannot be saved
	 */
	public void saveTemplateMetaDataToPersistence(TemplateMetaDataInterface aTemplateMetaData) throws TemplateCacheException;
}

package gov.va.med.cds.template;

import gov.va.med.cds.clinicaldata.TemplateMetaDataInterface;
import gov.va.med.cds.xml.schema.SchemaHelperInterface;

import java.io.IOException;
import java.util.Set;

/**
 * In-memory cache of template meta data and the schema helpers built from their template zips.
 */
public interface TemplateCacheInterface
{
	/**
	 * Puts the meta data of a template and a schema helper built from its template zip into the cache.
	 * @param aTemplateMetaData the template meta data to cache
	 * @throws IOException if the template schemas cannot be read
	 */
	public void loadSchemaIntoCache(TemplateMetaDataInterface aTemplateMetaData) throws IOException;

	/**
	 * @param aTemplateId the template id
	 * @return the cached meta data of the template, or null when the template is not cached
	 */
	public TemplateMetaDataInterface getTemplateMetaData(String aTemplateId);

	/**
	 * @param aTemplateId the template id
	 * @return the cached schema helper of the template, or null when the template is not cached
	 */
	public SchemaHelperInterface getSchemaHelper(String aTemplateId);

	/**
	 * @return true if no template is cached
	 */
	public boolean isEmpty();

	/**
	 * Removes all templates from the cache.
	 */
	public void clear();

	/**
	 * Changes the maximum number of templates the cache holds.
	 * @param aNewSize the new maximum
	 */
	public void reSize(int aNewSize);

	/**
	 * @return the number of templates in the cache
	 */
	public int getNumberOfTemplatesLoadedIntoTemplateCache();

	/**
	 * @return the maximum number of templates the cache holds
	 */
	public int getTemplateCacheThreshold();

	/**
	 * @return the ids of the cached templates
	 */
	public Set<String> getTemplateCacheTemplateIds();
}

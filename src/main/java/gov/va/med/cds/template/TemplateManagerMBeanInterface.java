package gov.va.med.cds.template;

import java.util.List;

/**
 * 
 * MBean interface exposed to JMX
 * 
 *
 */
public interface TemplateManagerMBeanInterface
{
	
	/**
	 * reinitialize the template cache: clear it and initialize it again.
	 */
	public void reinitializeTemplateCache();
	
	/**
	 * Clears all cache entries from the in-memory cache.
	 * if it fail. we will use the old cache.
	 */
	public void clearTemplateCache();
	
	/**
	 * Resizes the cache to the newSize.
	 */
	public void resizeTemplateCache( int newSize );

	/**
	 * @return int number of entries in the Cache
	 */
	public int getNumberOfTemplatesLoadedIntoTemplateCache();

	/**
	 * @return int size limit
	 */
	public int getTemplateCacheThreshold();	
	
	/**
	 * @return list of all templates loaded into the template cache
	 */
	public List<String> getTemplateCacheTemplateIds();
}

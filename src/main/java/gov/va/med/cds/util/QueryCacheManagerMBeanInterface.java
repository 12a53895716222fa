package gov.va.med.cds.util;

/**
 * Management interface of the query cache manager, which keeps one query cache per data source.
 */
public interface QueryCacheManagerMBeanInterface
{

	/**
	 * causes the cacheing mechanism to be enabled or disabled. When disabled, the get methods always return null
	 */
	public boolean isEnabled();
	/**
	 * enables or disables the cacheing mechanism.
	 */
	public void setEnabled(boolean enabled);
	
	/**
	 * the maximum number of entries (query results) per datasource
	 */
	public long getMaxEntriesPerDataSource();	
	/**
	 * sets the maximum number of entries (query results) per datasource
	 */
	public void setMaxEntriesPerDataSource(long maxEntriesPerDataSource);
	
	/**
	 * returns the oldest age (in seconds) that an entry can have before it is deleted
	 */
	public long getMaxEntryAgeSeconds();
	/**
	 * sets the oldest age (in seconds) that an entry can have before it is deleted
	 */
	public void setMaxEntryAgeSeconds(long maxDataAgeSeconds);

	/**
	 * Returns the contents of all caches as XML text.
	 */
	public String getQueryCacheManagerDump();
	
	/**
	 * Clears every per-data-source cache and returns a message with the number of entries removed.
	 */
	public String emptyCache();

	/**
	 * Removes entries older than the max age and returns a message with the count removed.
	 */
	public String removeEntriesExceedingMaxEntryAge();

	public long getCacheHitCount();

	public long getCacheMissCount();

	public long getDatasourceCacheCount();

	public long getCacheEntryCount();
	
	public String getMemoryUseEstimate();

	
}

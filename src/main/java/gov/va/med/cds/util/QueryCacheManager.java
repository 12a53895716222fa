/*
 * Routes query-result caching to one QueryCache per data source, picking the cache from the
 * DataSource behind a Hibernate Session's factory. A shared instance comes from getInstance,
 * either the Spring bean named queryCacheManager or a plain new object when no context was set.
 * Puts create a cache on first use with the current size and age limits. Gets read an existing
 * cache and now and then trigger an age sweep over all caches. Disabling discards the whole map,
 * so the methods that read it check the enabled flag first, while the limit setters and readouts
 * act on all caches at once.
 */
package gov.va.med.cds.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.hibernate.Session;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.orm.hibernate5.SessionFactoryUtils;

/**
 * Keeps one query cache per Datasource. The get and put methods use the cache
 * that is associated with the Datasource of the hibernate Session passed in.
 * 
 * This class is *not* thread safe. 
 * Calling classes must imnplement thread safety themselves.
 */
public class QueryCacheManager implements QueryCacheManagerMBeanInterface, ApplicationContextAware
{
	/**
	 * Time constants in seconds; ONE_HOUR_IN_SECONDS is 3600 and sets the default entry age.
	 */
	public static final int ONE_DAY_IN_SECONDS = (24 * 60 * 60);
	public static final int TWELVE_HOURS_IN_SECONDS = ONE_DAY_IN_SECONDS / 2;
	public static final int ONE_HOUR_IN_SECONDS = (60 * 60);
	public static final int TWO_HOURS_IN_SECONDS = ONE_HOUR_IN_SECONDS * 2;
	public static final int FOUR_HOURS_IN_SECONDS = ONE_HOUR_IN_SECONDS * 4;
	
	public static final int DEFAULT_MAX_ENTRIES_PER_DATASOURCE = 2000;
	public static final long DEFAULT_MAX_ENTRY_AGE_IN_SECONDS = ONE_HOUR_IN_SECONDS;
	
	/**
	 * Cached singleton, cleared whenever a new application context is supplied.
	 */
	private static QueryCacheManager instance;
	
	/**
	 * This collection holds the data.
	 */
	private HashMap<DataSource,QueryCache> dataSourceQueryCacheMap = new HashMap<DataSource,QueryCache>();
	
	/**
	 * causes the cacheing mechanism to be enabled or disabled. When disabled, the get methods always return null
	 */
	private boolean enabled = true;
	
	/**
	 * the maximum number of entries (query results) per datasource
	 */
	private long maxEntriesPerDataSource = DEFAULT_MAX_ENTRIES_PER_DATASOURCE;
	
	/**
	 * the oldest age (in seconds) that an entry can have before it is deleted
	 */
	private long maxDataAgeSeconds = DEFAULT_MAX_ENTRY_AGE_IN_SECONDS;
	

	/**
	 * Static, so a context set on any instance is seen by getInstance.
	 */
	private static ApplicationContext applicationContext = null;
	
	public void setApplicationContext (ApplicationContext appContext)
			throws BeansException {
		applicationContext = appContext;
		// Clearing the instance makes the next getInstance call fetch the bean from this context.
		instance = null;
	}
	
	
	/**
	 * Returns the shared instance, taken from the Spring context when one is set.
	 * 
	 * to get a cache item implement the following:
	 * 
	 * <code>
	 * 		synchronized (QueryCacheManager.getInstance())
	 * 		{ 
	 * 			result = QueryCacheManager.getInstance().get(session, queryName, paramName, paramValue);
	 * 		}
	 * </code>
	 */
	public static QueryCacheManager getInstance()
	{
		if (instance != null)
			return instance;
				
		if (applicationContext == null)
		{
			instance = new QueryCacheManager();
			return instance;
		}
		
		instance = (QueryCacheManager) applicationContext.getBean("queryCacheManager");         
       
        return instance;
	}
	
	
	public void put(Session session, String queryName, String paramName, Object paramValue, List<Object> results)
	{
		if (!enabled)
			return;
		HashMap<String, Object> queryParams = new HashMap<String, Object>();
		queryParams.put(paramName, paramValue);
		put(session, queryName, queryParams,results);
	}
	
	public void put(Session session, String queryName, HashMap<String, Object> queryParams, List<Object> results)
	{
		if (!enabled)
			return;		
		// Null or empty results and a null session are ignored without error.
		if (((results==null) || results.isEmpty()) || (session==null))
		{
			return;
		}

		// Caches are keyed by the DataSource object, so sessions whose factories share a
		// DataSource share one cache.
		DataSource sessionDataSource = SessionFactoryUtils.getDataSource(session.getSessionFactory());
		if (dataSourceQueryCacheMap.containsKey(sessionDataSource))
		{
			QueryCache existingCache = dataSourceQueryCacheMap.get(sessionDataSource);
			synchronized (existingCache) {
				existingCache.put(queryName, queryParams, results);				
			}			
		}
		else
		{
			// A new cache gets the manager's current limits before its first entry, and joins the
			// map only after that entry is stored.
			QueryCache newCacheForDatasource = new QueryCache();
			newCacheForDatasource.setMaxEntries(maxEntriesPerDataSource);
			newCacheForDatasource.setMaxEntryAgeInSeconds(maxDataAgeSeconds);
			synchronized (newCacheForDatasource) {
				newCacheForDatasource.put(queryName, queryParams, results);				
			}
			dataSourceQueryCacheMap.put(sessionDataSource, newCacheForDatasource);
		}
	}  
	
	private void optimize()
	{
		// Math.random() lies in [0,1), so about one call in twenty gets past this check.
		if (Math.random() > 0.05)
		{
			return;
		}
		long maxDataAgeTime = maxDataAgeSeconds * 1000;
		long timeSinceLastOptimization = System.currentTimeMillis() - lastOptimizationTime;
		// A sweep then runs only when at least maxDataAgeSeconds have passed since the last one;
		// with the default 3600 seconds, at most once an hour.
		if (maxDataAgeTime > timeSinceLastOptimization)
		{
			return;
		}
		
		removeEntriesExceedingMaxEntryAge();
		setLastOptimizationTime(System.currentTimeMillis());	
	}
	
	
	public List<Object> get(Session session, String queryName, String paramName, Object paramValue)
	{
		if (!enabled)
			return null;
				
		DataSource sessionDataSource = SessionFactoryUtils.getDataSource(session.getSessionFactory());
		QueryCache cache = dataSourceQueryCacheMap.get(sessionDataSource);
		// Null is returned before any counter changes, since hit and miss counts live inside the
		// per-source caches.
		if (cache == null)
			return null;

		// The sweep may run here, before the lookup; the lookup still checks the found entry's own
		// age.
		optimize();
		
		synchronized (cache) {
			return cache.get(queryName, paramName, paramValue);			
		}
	}
	
	public List<Object> get(Session session, String queryName, HashMap<String, Object> params)
	{
		if (!enabled)
			return null;	
		
		DataSource sessionDataSource = SessionFactoryUtils.getDataSource(session.getSessionFactory());
		QueryCache cache = dataSourceQueryCacheMap.get(sessionDataSource);
		if (cache == null)
			return null;
		
		optimize();
		
		synchronized (cache) {
			return cache.get(queryName, params);			
		}
	}
	
	
	
	public boolean isEnabled() {
		return this.enabled;
	}
	/**
	 * Disabling drops the map and every cached result; re-enabling starts from an empty map, not
	 * the old data. Passing the current value changes nothing.
	 */
	public void setEnabled(boolean enabled) 
	{
		if (this.enabled == enabled)
			return;
		
		this.enabled = enabled;
		
		if (enabled)
		{
			if (dataSourceQueryCacheMap == null)
				dataSourceQueryCacheMap = new HashMap<DataSource,QueryCache>();
		}
		else
		{
			dataSourceQueryCacheMap = null;
		}
	}


	public long getMaxEntriesPerDataSource() {
		return maxEntriesPerDataSource;
	}

	public void setMaxEntriesPerDataSource(long maxEntriesPerDataSource) {
		
		if (maxEntriesPerDataSource < 1)
			throw new IllegalArgumentException("maxEntriesPerDataSource cannot be less than 1. "
					+ "To disable the cacheing mechanism, call setEnabled() with a value of 'false'");
		
		// The value is stored even while disabled, so caches created later use it; existing caches
		// trim their oldest keys at once if over the new cap.
		this.maxEntriesPerDataSource = maxEntriesPerDataSource;
		
		if (!enabled)
			return;
		
		for (QueryCache cache : dataSourceQueryCacheMap.values())
		{
			cache.setMaxEntries(maxEntriesPerDataSource);
		}
	}

	public long getMaxEntryAgeSeconds() {
		return maxDataAgeSeconds;
	}

	public void setMaxEntryAgeSeconds(long maxDataAgeSeconds) {
		if (maxDataAgeSeconds <1)
			throw new IllegalArgumentException("The MaxDataAgeSeconds cannot be set to a number less than 1. "
					+ "To disable the cacheing mechanism, call setEnabled() with a value of 'false'" );
		// Each existing cache sweeps out entries older than the new age as soon as it is set.
		this.maxDataAgeSeconds = maxDataAgeSeconds;
		
		if (!enabled)
			return;
		
		for (QueryCache cache : dataSourceQueryCacheMap.values())
		{
			cache.setMaxEntryAgeInSeconds(maxDataAgeSeconds);		
		}
		
	}

	/**
	 * Sums the per-cache counters across data sources; -1 means caching is disabled, not a count.
	 */
	public long getCacheHitCount() {
		if (!enabled)
			return -1;
		int count = 0;
		for (QueryCache cache : dataSourceQueryCacheMap.values())
		{
			count += cache.getCacheHitCount();
		}
		return count;
	}

	public long getCacheMissCount() {
		if (!enabled)
			return -1;
		int count = 0;
		for (QueryCache cache : dataSourceQueryCacheMap.values())
		{
			count += cache.getCacheMissCount();
		}
		return count;

	}
	
	/**
	 * Counts current entries in all caches, which can include expired ones not yet swept.
	 */
	public long getCacheEntryCount()
	{
		if (!enabled)
			return -1;
		int count = 0;
		for (QueryCache cache : dataSourceQueryCacheMap.values())
		{
			count += cache.size();
		}
		return count;

	}
	
	public long getDatasourceCacheCount()
	{
		if (!enabled)
			return -1;
		return dataSourceQueryCacheMap.size();
	}

	
	public String getQueryCacheManagerDump() {
		return this.toString();
	}



	/**
	 * Counts are read before the map is replaced so the message can report them. Example: 1 entry
	 * in 2 caches gives '... 1 entry was removed from 2 DataSource Caches.'
	 */
	public String emptyCache() {
		if (!enabled)
		{
			return "Since caching is not enabled, the caches are already empty.";
		}
		long entryCount = getCacheEntryCount();
		long dataSourceCount = getDatasourceCacheCount();
		this.dataSourceQueryCacheMap.clear();
		dataSourceQueryCacheMap = null;
		dataSourceQueryCacheMap = new HashMap<DataSource,QueryCache>();
		return "The Query caches are now empty. " 
			+ entryCount + ((entryCount == 1) ? " entry was " : " entries were ") + "removed" 
			+ " from " + dataSourceCount + ((dataSourceCount == 1) ? " DataSource Cache." : " DataSource Caches.");
	}



	/**
	 * Sweeps expired entries from every cache, then drops caches left empty, so
	 * getDatasourceCacheCount counts only caches that hold data. Example: 3 removals give '3
	 * cached entries exceeding the max age were removed.'
	 */
	public String removeEntriesExceedingMaxEntryAge() {
		if (!enabled)
		{
			return "Since caching is not enabled, the caches are empty.";
		}
		
		int count = 0;
		for (QueryCache cache : dataSourceQueryCacheMap.values())
		{
			count += cache.removeEntriesExceedingMaxEntryAge();
		}
		// Remove any datasource cache items that no longer have entries
		ArrayList<DataSource> keysToRemove = new ArrayList<DataSource>();
		// Empty caches are gathered first and removed afterwards, since removing from the map
		// while iterating its keySet would throw ConcurrentModificationException.
		for (DataSource ds : dataSourceQueryCacheMap.keySet())
		{
			if (dataSourceQueryCacheMap.get(ds).size() == 0)
			{
				keysToRemove.add(ds);
			}
		}
		for (DataSource ds : keysToRemove)
		{
			dataSourceQueryCacheMap.remove(ds);			
		}
		return ((count == 1)   ?    "1 cached entry" 
							   :    count 
							   + " cached entries") 
							   + " exceeding the max age" 
							   + ((count == 1) ? " was" : " were") 
							   + " removed.";
	}

	public Element toElement()
	{
		DocumentFactory df = new DocumentFactory();
		Element e = df.createElement(this.getClass().getSimpleName());
		if (!enabled)
		{
			e.add(df.createComment("Query Caching is currently not enabled"));
			return e;
		}
		
		e.add(df.createAttribute(e, "numberOfCaches", "" + dataSourceQueryCacheMap.size()));
		long hitCount = getCacheHitCount();
		long missCount = getCacheMissCount();
		// Example: 30 hits and 10 misses give 75, shown as '75%'.
		long hitPercentage = Math.round((hitCount * 100.0) / (hitCount + missCount));
		e.add(df.createAttribute(e, "overallCachingHitCount", "" + hitCount));
		e.add(df.createAttribute(e, "overallCachingMissCount", "" + missCount));
		e.add(df.createAttribute(e, "overallCachingHitPercentage", "" + hitPercentage + "%"));
		Element entries = df.createElement("entries");
		e.add(entries);
		for (DataSource key : dataSourceQueryCacheMap.keySet())
		{
			Element dsqc = df.createElement("dataSourceQueryCache");
			// The data source is identified only by its toString text.
			dsqc.add(df.createAttribute(dsqc, "dataSourceIdentifier", key.toString()));
			dsqc.add(dataSourceQueryCacheMap.get(key).toElement());
			entries.add(dsqc);
		}
		return e;
	}
	
	@Override
	public String toString()
	{
		if (!enabled)
			return "Query Caching is currently not enabled";
		
		return toElement().asXML();
	}
	
	public String getMemoryUseEstimate()
	{
		if (!enabled)
			return "Query Caching is currently not enabled. Neglible use of memory.";
		// The estimate is the byte length of the XML dump in the platform default charset, not
		// measured heap use; e.g. 1234567 bytes prints as '1,234,567 bytes.'
		long byteEstimate = this.toString().getBytes().length;
		DecimalFormat decimalFormat = new DecimalFormat("###,###");
		String bytesString = decimalFormat.format(byteEstimate);
		return bytesString + " bytes.";
	}

	/**
	 * Set at construction, so the first sweep waits at least maxDataAgeSeconds after the manager
	 * is created.
	 */
	private long lastOptimizationTime = System.currentTimeMillis();
	private synchronized void setLastOptimizationTime(long aLastOptimizationTime) {
		lastOptimizationTime = aLastOptimizationTime;
	}
	
	
}

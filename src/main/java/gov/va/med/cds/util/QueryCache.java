/*
 * Caches query results for one data source, keyed by query identifier plus parameters, and evicts
 * entries by age and by least recent use. Entries live in the inherited LinkedHashMap in insertion
 * order. A hit removes and re-inserts its key, so recently used keys move to the end and eviction
 * takes keys from the front. Two limits bound the map: a size cap checked on insert and on
 * lowering the cap, and an age limit checked on each lookup and by a full sweep. Hit and miss
 * counters feed the XML summary.
 */
package gov.va.med.cds.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class QueryCache extends LinkedHashMap<QueryCacheKey, QueryCacheValue>
{
	private long cacheHitCount = 0;
	private long cacheMissCount = 0;
	private long maxEntries = QueryCacheManager.DEFAULT_MAX_ENTRIES_PER_DATASOURCE;
	private long maxEntryAgeInSeconds = QueryCacheManager.DEFAULT_MAX_ENTRY_AGE_IN_SECONDS;
	
	public synchronized void put(String queryIdentifier, String paramName, Object paramValue, List<Object> results)
	{
		HashMap<String, Object> queryParams = new HashMap<String, Object>();
		queryParams.put(paramName, paramValue);
		put (queryIdentifier, queryParams, results);
	}
	
	
	public synchronized void put(String queryIdentifier, HashMap<String, Object> queryParams, List<Object> results)
	{
		// Null or empty results are never cached, so a later lookup for the same query still
		// misses.
		if ((results == null) || results.isEmpty())
		{
			return;
		}
		
		QueryCacheKey key = new QueryCacheKey(queryIdentifier, queryParams);
		this.put(key, new QueryCacheValue(results));	
	
		// Trims any keys still over the cap, oldest first, beyond the single eviction that
		// removeEldestEntry performs during the insert.
		if (this.size() > maxEntries)
		{
			removeElementsExceedingMaxSize();
		}
	}
	
	public synchronized List<Object> get(String queryIdentifier, String paramName, Object paramValue)
	{
		QueryCacheKey key = new QueryCacheKey(queryIdentifier, paramName, paramValue);
		return getWithKey(key);
	}
	
	public synchronized List<Object> get(String queryIdentifier, HashMap<String, Object> queryParams)
	{
		QueryCacheKey key = new QueryCacheKey(queryIdentifier, queryParams);
		return getWithKey(key);
	}
	
	
	/**
	 * The get call below takes a QueryCacheKey, so it resolves to the inherited map lookup, not to
	 * the public overloads here. An expired entry is removed and counted as a miss, and null is
	 * returned for every miss.
	 */
	private synchronized List<Object> getWithKey(QueryCacheKey aKey)
	{
		List<Object> returnValue = null;
		QueryCacheValue cachedValue = get(aKey);
		if (cachedValue == null)
		{
			cacheMissCount ++;
		}
		else if (cachedValue.exceedsMaxAge(maxEntryAgeInSeconds))
		{
			this.remove(aKey);
			cacheMissCount ++;
		}
		else
		{
			cacheHitCount ++;
			// Promote this key to the top of the usage list
			this.remove(aKey);
			// Re-putting an existing key would keep its old place in insertion order, hence the
			// remove first.
			this.put(aKey, cachedValue);
			returnValue = cachedValue.getCachedValue();
		}
		return returnValue;
		
	}



	public long getCacheHitCount() {
		return cacheHitCount;
	}


	public long getCacheMissCount() {
		return cacheMissCount;
	}
	
	
	public String toString()
	{
		return toElement().asXML();
	}
	
	public Element toElement()
	{
		// Example: 3 hits and 1 miss give 300.0 / 4 = 75.0.
		double hitPercentage = ((cacheHitCount * 100.0) / (cacheMissCount + cacheHitCount));
		hitPercentage = Math.round(hitPercentage);
		
		DocumentFactory df = new DocumentFactory();
		Element e = df.createElement(this.getClass().getSimpleName());
		e.add(df.createAttribute(e, "cacheSize", "" + this.size()));
		e.add(df.createAttribute(e, "cacheHitCount", "" + cacheHitCount));
		e.add(df.createAttribute(e, "cacheMissCount", "" + cacheMissCount));
		e.add(df.createAttribute(e, "cacheHitPercentage", "" + hitPercentage));
		Element entries = df.createElement("entries");
		e.add(entries);
		// Each key element is followed by its value element; the plain map get used here does not
		// change the hit counters.
		for (QueryCacheKey key : this.keySet())
		{
			entries.add(key.toElement());
			entries.add(this.get(key).toElement());
		}
		
		return e;
	}
	
	
	/**
	 * LinkedHashMap calls this after each insert and removes the one eldest entry when it returns
	 * true.
	 */
	@Override
	protected synchronized boolean removeEldestEntry (Map.Entry<QueryCacheKey, QueryCacheValue> eldest)
	{
		return this.size() > maxEntries;
	}


	public synchronized long getMaxEntries() {
		return maxEntries;
	}


	/**
	 * Lowering the cap evicts the oldest keys at once; raising it removes nothing.
	 */
	public synchronized void setMaxEntries(long aMaxEntries) {
		
		this.maxEntries = aMaxEntries;
		if (maxEntries < this.size())
			removeElementsExceedingMaxSize();
	}


	public synchronized long getMaxEntryAgeInSeconds() {
		return maxEntryAgeInSeconds;
	}


	/**
	 * A new age limit sweeps old entries at once; a limit of zero or less keeps every entry, since
	 * exceedsMaxAge then returns false.
	 */
	public synchronized void setMaxEntryAgeInSeconds(long aMaxEntryAgeInSeconds) {
		this.maxEntryAgeInSeconds = aMaxEntryAgeInSeconds;
		removeEntriesExceedingMaxEntryAge();
	}
	

	/**
	 * Walks keys from the eldest and collects reductionNeeded of them before removing any, since
	 * removing while iterating keySet would throw ConcurrentModificationException. Example: size
	 * 2005 with a cap of 2000 drops the five oldest keys.
	 */
	private synchronized void removeElementsExceedingMaxSize()
	{
		int currentSize = this.size();
		int reductionNeeded = currentSize - (int) maxEntries;
		
		if (reductionNeeded <= 0)
			return;
		
		ArrayList<QueryCacheKey> keysToRemove = new ArrayList<QueryCacheKey>();
		int counter = 0;
		for (QueryCacheKey key : this.keySet())
		{
			if (counter >= reductionNeeded)
				break;
			else
			{
				keysToRemove.add(key);
				counter ++;
			}
				
		}
		
		for (QueryCacheKey key : keysToRemove)
		{
			this.remove(key);
		}
		
		
	}


	/**
	 * Collects expired keys, and keys mapped to null, then removes them after the walk; returns
	 * how many were removed.
	 */
	public synchronized int removeEntriesExceedingMaxEntryAge() {
		int count = 0;
		
		ArrayList<QueryCacheKey> keysToRemove = new ArrayList<QueryCacheKey>();
		for (QueryCacheKey key: this.keySet())
		{
			if (key == null)
				continue;
			QueryCacheValue value = this.get(key);
			if (value == null)
			{
				keysToRemove.add(key);
				continue;
			}
			if (value.exceedsMaxAge(maxEntryAgeInSeconds))
			{
				keysToRemove.add(key);
			}
		}
		
		for (QueryCacheKey key : keysToRemove)
		{
			this.remove(key);
			count ++;
		}
		
		return count;

	}



	
}

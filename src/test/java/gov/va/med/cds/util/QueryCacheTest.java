package gov.va.med.cds.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class QueryCacheTest
{
	private static List<Object> results(Object... anItems)
	{
		return new ArrayList<Object>(List.of(anItems));
	}

	private static List<String> keyIds(QueryCache aCache)
	{
		List<String> ids = new ArrayList<String>();
		for (QueryCacheKey key : aCache.keySet())
		{
			ids.add(key.toElement().attributeValue("queryIdentifier"));
		}
		return ids;
	}

	@Test
	void storesCopiesUnderIdentifierAndParametersAndCountsHitsAndMisses()
	{
		QueryCache cache = new QueryCache();
		List<Object> stored = results("r1", "r2");
		cache.put("q", "icn", "123", stored);
		stored.add("later");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("icn", "123");
		List<Object> read = cache.get("q", params);
		assertEquals(List.of("r1", "r2"), read);
		read.clear();
		assertEquals(List.of("r1", "r2"), cache.get("q", "icn", "123"));
		assertEquals(List.of("r1", "r2"), cache.get("q", "icn", "123"));
		assertNull(cache.get("q", "icn", "456"));
		assertNull(cache.get("other", "icn", "123"));
		// null and empty results are not stored
		cache.put("q", "icn", "456", results());
		cache.put("q", "icn", "789", null);
		assertEquals(1, cache.size());
		assertEquals(3, cache.getCacheHitCount());
		assertEquals(2, cache.getCacheMissCount());
		Element e = cache.toElement();
		assertEquals("1", e.attributeValue("cacheSize"));
		assertEquals("60.0", e.attributeValue("cacheHitPercentage"));
	}

	@Test
	void evictsLeastRecentlyReadEntriesBeyondMaxEntries()
	{
		QueryCache cache = new QueryCache();
		cache.setMaxEntries(3);
		cache.put("a", "p", 1, results("A"));
		cache.put("b", "p", 1, results("B"));
		cache.put("c", "p", 1, results("C"));
		cache.get("a", "p", 1);
		cache.put("d", "p", 1, results("D"));
		assertEquals(List.of("c", "a", "d"), keyIds(cache));
		cache.get("c", "p", 1);
		cache.setMaxEntries(1);
		assertEquals(List.of("c"), keyIds(cache));
	}

	@Test
	void entriesOlderThanMaxAgeAreDroppedAndZeroNeverExpires() throws Exception
	{
		QueryCache cache = new QueryCache();
		cache.setMaxEntryAgeInSeconds(1);
		cache.put("old1", "p", 1, results("X"));
		cache.put("old2", "p", 1, results("Y"));
		QueryCacheValue oldValue = new QueryCacheValue(results("Z"));
		Thread.sleep(1100);
		cache.put("new", "p", 1, results("N"));
		assertNull(cache.get("old1", "p", 1));
		assertEquals(1, cache.getCacheMissCount());
		assertEquals(List.of("old2", "new"), keyIds(cache));
		assertEquals(1, cache.removeEntriesExceedingMaxEntryAge());
		assertEquals(List.of("N"), cache.get("new", "p", 1));
		assertEquals(List.of("new"), keyIds(cache));

		assertTrue(oldValue.exceedsMaxAge(1));
		assertFalse(oldValue.exceedsMaxAge(0));
		assertFalse(oldValue.exceedsMaxAge(60));
	}

	@Test
	void valueIsADeepCopyAndRefusesWhatCannotBeCopied()
	{
		Element element = DocumentHelper.createElement("row");
		DocumentHelper.createDocument(DocumentHelper.createElement("root")).getRootElement().add(element);
		element.setText("v");
		List<Object> nested = results("n");
		QueryCacheValue value = new QueryCacheValue(results(element, nested));
		element.setText("changed");
		nested.add("more");
		List<Object> copy = value.getCachedValue();
		assertNotSame(element, copy.get(0));
		assertEquals("v", ((Element) copy.get(0)).getText());
		assertEquals(List.of("n"), copy.get(1));
		assertNotSame(copy.get(0), value.getCachedValue().get(0));
		// elements of the copy are detached, so the value renders again and again
		assertEquals(value.toElement().asXML(), value.toElement().asXML());

		assertThrows(IllegalArgumentException.class, () -> new QueryCacheValue(null));
		assertThrows(RuntimeException.class, () -> new QueryCacheValue(results(new Object())));
	}
}

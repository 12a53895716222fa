/*
 * Holds one cached result list and the time it was stored, and keeps it apart from callers by deep
 * copying on the way in and on the way out. copy walks nested lists item by item, clones dom4j
 * elements, and copies other Serializable objects by a serialization round trip. exceedsMaxAge
 * compares the stored time with a limit in seconds, and toElement renders the value for the cache
 * dumps.
 */
package gov.va.med.cds.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.dom4j.CDATA;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;

public class QueryCacheValue
{
	private List<Object> cachedValue;
	private long lastUpdateTime;
	
	public QueryCacheValue(List<Object> aResults)
	{
		
		if (aResults == null)
			throw new IllegalArgumentException("The constructor argument results cannot be null");
		
		// Copying keeps later changes to the caller's list out of the cache. A null item in the
		// list is not a List, Element or Serializable, so copy throws for it.
		cachedValue = (List<Object>) copy(aResults);
		lastUpdateTime = System.currentTimeMillis();
	}
	
	public long getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	public List<Object> getCachedValue() {
		// Each call returns a fresh copy that callers may change freely, at the cost of a full
		// copy per cache hit.
		return (List<Object>) copy(cachedValue);
	}

	public boolean exceedsMaxAge(long aMaxAgeInSeconds)
	{
		// A limit of zero or less means entries never expire.
		if (aMaxAgeInSeconds <= 0)
		{
			return false;
		}
		long maxAgeTime = (aMaxAgeInSeconds * 1000);
		long currentTime = System.currentTimeMillis();
		// Example: with a limit of 3600, an entry expires once more than 3,600,000 ms have passed
		// since it was stored; at exactly 3,600,000 ms it is not yet expired.
		return (currentTime - maxAgeTime) > lastUpdateTime;
	}
	
	public String toString()
	{
		return this.toElement().asXML();
	}
	
	
	public Element toElement()
	{
		DocumentFactory df = new DocumentFactory();
		Element e = df.createElement(this.getClass().getSimpleName());
		Date dt = new Date();
		dt.setTime(lastUpdateTime);				
		e.add(df.createAttribute(e, "lastUpdateTime", dt.toString()));
		Element contents = df.createElement("cachedValue");
		
		// Iterates a fresh copy, so the stored elements are never attached to this output tree;
		// other items appear as CDATA of their toString text.
		for (Object item : getCachedValue())
		{
			if (item instanceof Element)
			{
				contents.add((Element) item);
			}
			else
			{
				CDATA cdata = df.createCDATA(item.toString());
				contents.add(cdata);
			}
		}
		e.add(contents);
		return e;
	}
	
	
	protected final Object cloneList(List<Object> aList)
	{
		List<Object> clonedList = new ArrayList<Object>(aList.size());
		for (Object item : aList)
		{
			if (item instanceof Element)
				clonedList.add(((Element) item).clone());
			else
				clonedList.add(copy(item));
		}
		return clonedList;
	}
	
	/**
	 * Lists are checked before Serializable because many list types are also serializable and
	 * would otherwise skip the per-item element cloning.
	 */
	public final Object copy(Object anOriginal)
	{
		Object returnObject = null;
		if (anOriginal instanceof List)
		{
			returnObject = cloneList((List<Object>) anOriginal);
		}
		else if (anOriginal instanceof Element)
		{
			returnObject = ((Element) anOriginal).clone();
		}
		else if (anOriginal instanceof Serializable)
		{
			returnObject = copyViaSerialization((Serializable) anOriginal);
		}
		else
		{
			throw new RuntimeException("object to copy [" + anOriginal + "] could not be copied via cloning nor by Serialization");
		}
		return returnObject;
	}
	
	/**
	 * Writes the object to an in-memory byte stream and reads it back, giving an independent
	 * object graph; any I/O or class-loading failure is rethrown unchecked.
	 */
	protected final Object copyViaSerialization(Serializable anOriginal)
	{
		Object returnObject = null;
		if (anOriginal == null)
			throw new NullPointerException("Serializable argument cannot be null");
		try
		{
						
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(anOriginal);
			out.flush();
			out.close();
			
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			returnObject = in.readObject();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		return returnObject;
	}
	
	/**
	 * Equality and hash use only the cached list, so two values with the same results but
	 * different store times are equal.
	 */
	@Override
	public boolean equals(Object anObject) {		
		try {  // any failed cast or null counts as not equal
			return this.cachedValue.equals(((QueryCacheValue) anObject).cachedValue);
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[]{
				cachedValue});
	}
}

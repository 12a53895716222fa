package gov.va.med.cds.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Key of a QueryCache entry: a query identifier and its parameter values. Two keys are equal when
 * the identifiers and the parameter maps are equal.
 */
public class QueryCacheKey
{
	private final String queryIdentifier;
	private final Map<String, Object> queryParams;

	public QueryCacheKey(String aQueryIdentifier, Map<String, Object> aQueryParams)
	{
		this.queryIdentifier = aQueryIdentifier;
		// Copied so later changes to the caller's map cannot change a key held by the cache.
		this.queryParams = new HashMap<String, Object>(aQueryParams);
	}

	public QueryCacheKey(String aQueryIdentifier, String aParamName, Object aParamValue)
	{
		this.queryIdentifier = aQueryIdentifier;
		this.queryParams = new HashMap<String, Object>();
		this.queryParams.put(aParamName, aParamValue);
	}

	public Element toElement()
	{
		DocumentFactory df = new DocumentFactory();
		Element e = df.createElement(this.getClass().getSimpleName());
		e.add(df.createAttribute(e, "queryIdentifier", "" + queryIdentifier));
		for (Map.Entry<String, Object> param : queryParams.entrySet())
		{
			Element p = df.createElement("queryParam");
			p.add(df.createAttribute(p, "name", "" + param.getKey()));
			p.add(df.createAttribute(p, "value", "" + param.getValue()));
			e.add(p);
		}
		return e;
	}

	@Override
	public boolean equals(Object anObject)
	{
		if (!(anObject instanceof QueryCacheKey))
		{
			return false;
		}
		QueryCacheKey other = (QueryCacheKey) anObject;
		return Objects.equals(queryIdentifier, other.queryIdentifier) && queryParams.equals(other.queryParams);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(queryIdentifier, queryParams);
	}
}

/*
 * Parses one dom4j element into filter parameters, and the element's name picks the mode.
 * "otherQueryParameters" fills a map of QueryParameter objects, and "nonQueryParameters" fills a
 * map of plain strings. A name that appears more than once is merged into a list-valued parameter.
 * A parameter with child elements becomes a map of nested parameters. Callers read the results
 * through getFilterParameterNames, getParameterValue and getNonQueryParameterMap.
 */
package gov.va.med.cds.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Element;

/**
 * Class is responsible for storing/retrieving Filter Parameters
 *
 */
public class ParameterMap implements ParameterMapInterface
{
	/**
	 * Keyed by parameter name. LinkedHashMap keeps first-seen order, since re-putting a key does
	 * not move it, and getFilterParameterNames exposes that order.
	 */
	private Map<String,QueryParameter<?>> queryParameterMap = new LinkedHashMap<String,QueryParameter<?>>();
	/**
	 * Filled only in the nonQueryParameters mode, with at most one string per name.
	 */
	private Map<String,String> nonQueryParameterMap = new LinkedHashMap<String,String>();
	
	
	protected ParameterMap(Element anAdditionalParametersElement)
	{
		// Only the element's own name picks the mode; null or any other name leaves both maps
		// empty.
		if(anAdditionalParametersElement != null && "otherQueryParameters".equals(anAdditionalParametersElement.getName()))
		{
			extractAdditionalParameters(anAdditionalParametersElement);
		}
		else if(anAdditionalParametersElement != null && "nonQueryParameters".equals(anAdditionalParametersElement.getName()))
		{
			extractNonQueryParameters(anAdditionalParametersElement);
		}
	}

	/**
	 * Returns a new set of the filter parameter names
	 */
	@Override
	public Set<String> getFilterParameterNames() 
	{
		// A fresh set on each call, so callers can change it without touching the parameter map.
		Set<String> parameterNames = new LinkedHashSet<String>();
		if(queryParameterMap != null && queryParameterMap.size() > 0)
		{
			parameterNames.addAll(queryParameterMap.keySet());
		}
		return parameterNames;
	}

	/**
	 * Return the Query parameter
	 */
	@Override
	public QueryParameter<?> getParameterValue(String aParameterName) 
	{
		// Returns null for a name that was not in the filter.
		return queryParameterMap.get(aParameterName);
	}
	
	private void extractNonQueryParameters(Element anAdditionalParametersElement)
	{
		List<Element> nonQueryParametersList = anAdditionalParametersElement.elements();
		
		for (Element nonQueryParameter : nonQueryParametersList)
		{
			//Extract name information
			String paramName = (nonQueryParameter.attributeValue("name") != null) ? nonQueryParameter.attributeValue("name") : nonQueryParameter.getName();
			// Stays null when the parameter has no child elements, because the parameter's own
			// text is never read.
			String paramValue = null;
			
			//extract value information
			List<Element> elements = nonQueryParameter.elements();
			// Each child overwrites the value, so only the last child's trimmed text is kept; a
			// repeated parameter name likewise replaces the earlier entry at the put below.
			for (Element value : elements)
			{
				//Handle Simple Value
				paramValue = value.getTextTrim();
			}
			
			nonQueryParameterMap.put(paramName, paramValue);
		}
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, String> getNonQueryParameterMap() {
		return nonQueryParameterMap;
	}
	
	/**
	 * Method to extract additional parameters from the filter
	 * @param anAdditionalParametersElement
	 */
	private void extractAdditionalParameters(Element anAdditionalParametersElement) 
	{
		//Get a collection of all parameters
		List<Element> additionalParametersList = anAdditionalParametersElement.elements();
		
		//Iterate for each parameter
		for (Element additionalParameter : additionalParametersList)
		{
			//Extract name information
			String paramName = (additionalParameter.attributeValue("name") != null) ? additionalParameter.attributeValue("name") : additionalParameter.getName();
			
			//Extract type information
			String paramType = (additionalParameter.attributeValue("type") != null) ? additionalParameter.attributeValue("type") : "string";
			QueryParameter<?> queryParameter = null;
			
			// A hit means the name was seen earlier, so the new value is merged into a list rather
			// than replacing the old one.
			QueryParameter<?> queryParameterMapParameter = queryParameterMap.get(paramName);
			
			// Any child element makes this a map parameter, even if the element also has text.
			if(additionalParameter.elements().size() > 0)
			{
				queryParameter = extractMapTypeParameter(additionalParameter, paramName);
				if(queryParameterMapParameter != null)
				{
					// getValue() has a wildcard type here, so the Object overload is chosen and
					// the whole nested map becomes one list entry.
					queryParameter = extractListTypeParameter(paramName, queryParameter.getValue(), queryParameterMapParameter);
				}
			}
			else
			{	
				String paramValue = additionalParameter.getTextTrim();
				//Handle Simple Value
				if(queryParameterMapParameter != null)
				{
					// Example: <status>A</status><status>B</status> gives single "A", then the
					// second finds it and becomes a new list ["A","B"]; a third C is appended to
					// that list in place.
					queryParameter = extractListTypeParameter(paramName, paramValue, queryParameterMapParameter);
				}
				else
				{
					queryParameter = extractSingleValueParameter(paramName, paramValue);
				}
			}
			
			//Set the type taken from the type attribute (default "string")
			queryParameter.setType(paramType);
			
			//Add parameter name and relevant object containing the value of parameter to the map
			queryParameterMap.put(paramName, queryParameter);
		}
	}

	/**
	 * Method to convert an element of Map type parameters to a compound object
	 * holding the name and  parameter value(s)
	 * 
	 * @param anAdditionalParameter
	 * @param aParamName
	 * @return
	 */
	private QueryParameter<?> extractMapTypeParameter(Element anAdditionalParameter, String aParamName) 
	{
		//Handle Complex Values
		QueryParameter<Map<String,Object>> mapParameter = new QueryParameter<Map<String,Object>>();
		mapParameter.setName(aParamName);
		
		// HashMap, so child key order is not kept.
		Map<String, Object> complexParam = new HashMap<String, Object>();
		
		
		QueryParameter<?> queryParameter;
		for(Element element: anAdditionalParameter.elements())
		{
			// Example: child <low> of parameter "range" is stored under "range_low". Values are
			// QueryParameter objects, not raw strings.
			String complexParamName = aParamName + "_" + element.getName();
			String complexParamValue = element.getTextTrim();
			queryParameter = extractSingleValueParameter(complexParamName, complexParamValue);
			// Repeated child names inside one parameter are merged into a list the same way as
			// top-level names.
			QueryParameter<?> queryParameterMapParameter = (QueryParameter<?>)complexParam.get(complexParamName);
			if(queryParameterMapParameter != null)
			{
				queryParameter = extractListTypeParameter(complexParamName, complexParamValue, queryParameterMapParameter);
				complexParam.put(complexParamName, queryParameter);
			}
			else
			{
				complexParam.put(complexParamName, queryParameter);
			}
		}
		mapParameter.setValue(complexParam);
		return mapParameter;
	}

	private QueryParameter<?> extractListTypeParameter(String aParamName, String aParamValue, QueryParameter<?> aQueryParameter) 
	{
		// An existing list is changed in place and the same object is returned, so the caller's
		// put just stores it again.
		if(aQueryParameter.getValue() instanceof List<?>)
		{
			((List<String>)aQueryParameter.getValue()).add(aParamValue);
		}
		else
		{
			// Otherwise the old single value and the new one go into a fresh two-element list
			// under a new QueryParameter.
			QueryParameter<List<String>> listParameter = new QueryParameter<List<String>>();
			listParameter.setName(aParamName);
			List<String> values = new ArrayList<String>();
			values.add((String)aQueryParameter.getValue());
			values.add(aParamValue);
			listParameter.setValue(values);
			aQueryParameter = listParameter;
		}
		return aQueryParameter;
	}
	
	private QueryParameter<?> extractListTypeParameter(String aParamName, Object aParamValue, QueryParameter<?> aQueryParameter) 
	{
		if(aQueryParameter.getValue() instanceof List<?>)
		{
			((List<Object>)aQueryParameter.getValue()).add(aParamValue);
		}
		else
		{
			// Same merge as the String overload, but entries are kept as Object so nested map
			// values can be listed.
			QueryParameter<List<Object>> listParameter = new QueryParameter<List<Object>>();
			listParameter.setName(aParamName);
			List<Object> values = new ArrayList<Object>();
			values.add(aQueryParameter.getValue());
			values.add(aParamValue);
			listParameter.setValue(values);
			aQueryParameter = listParameter;
		}
		return aQueryParameter;
	}
	
	/**
	 * The type is left unset here; extractAdditionalParameters sets it afterwards, while map
	 * entries keep none.
	 */
	private QueryParameter<?> extractSingleValueParameter(String aParamName, String aParamValue)
	{
		QueryParameter<String> textParameter = new QueryParameter<String>();
		textParameter.setName(aParamName);
		textParameter.setValue(aParamValue);
		return textParameter;
	}

}

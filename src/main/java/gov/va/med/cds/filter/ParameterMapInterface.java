package gov.va.med.cds.filter;

import java.util.Set;

/**
 * Interface responsible for storing/retrieving Filter Parameters
 *
 */
public interface ParameterMapInterface 
{
	/**
	 * Names returned here are the keys getParameterValue looks up.
	 */
	public Set<String> getFilterParameterNames();

	public QueryParameter<?> getParameterValue(String aParameterName);
};

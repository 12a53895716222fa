package gov.va.med.cds.response.strategy;

import gov.va.med.cds.filter.EntryFilterInterface;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

/**
 * Filters the JSON text answered by a generic VistA RPC with the entry filter's JSON path query.
 */
public class VistaGenericStoredProcedureJsonResponseStrategy {

	private static final Log LOGGER = LogFactory.getLog(VistaGenericStoredProcedureJsonResponseStrategy.class);

	/**
	 * Applies the JSON path query of anEntryFilter to aJsonResponse.
	 * @param aJsonResponse the JSON text of the RPC
	 * @param anEntryFilter the entry filter holding the JSON path query
	 * @return String the JSON of the matches (a scalar match as its plain text), or null when
	 * nothing matched
	 */
	public String processJsonFilter(String aJsonResponse, EntryFilterInterface anEntryFilter) {
		Configuration configuration = Configuration.defaultConfiguration();
		Object matches = null;
		try {
			matches = JsonPath.using(configuration).parse(aJsonResponse).read(anEntryFilter.getJsonPathQuery());
		} catch (PathNotFoundException e) {
			LOGGER.debug("No match for JSON path query " + anEntryFilter.getJsonPathQuery() + ": " + e.getMessage());
			return null;
		}
		if (matches == null || (matches instanceof List && ((List<?>) matches).isEmpty())) {
			return null;
		}
		return (matches instanceof List || matches instanceof Map) ? configuration.jsonProvider().toJson(matches)
				: matches.toString();
	}
}

package gov.va.med.cds.persistence.hibernate;

import gov.va.med.cds.filter.EntryFilterInterface;
import gov.va.med.cds.persistence.QueryAssociationInterface;
import gov.va.med.cds.response.strategy.VistaGenericStoredProcedureSingleResponseStrategyInterface;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.hibernate.Session;

/**
 * Reads through a generic VistA RPC: runs the configured procedure as VistaStoredProcedureQueryWork
 * does and hands the text lines it answered, the VistA patient identifier passed to it, the entry
 * filter and the site id it answered to a generic stored procedure response strategy.
 */
public class VistaGenericStoredProcedureQueryWork extends VistaStoredProcedureQueryWork {

	private final VistaGenericStoredProcedureSingleResponseStrategyInterface genericResponseStrategy;

	public VistaGenericStoredProcedureQueryWork(Session aSession,
			QueryAssociationInterface aQueryAssociation,
			EntryFilterInterface anEntryFilter,
			List<String> aPersonIdentifiers,
			Map<String, QueryParameterTransformerInterface> aParameterTransformerMap,
			Map<String, String> aQueryMap,
			VistaGenericStoredProcedureSingleResponseStrategyInterface aGenericResponseStrategy,
			String anApplicationName) {
		super(aSession, aQueryAssociation, anEntryFilter, aPersonIdentifiers, aParameterTransformerMap, aQueryMap, null,
				anApplicationName, null);
		this.genericResponseStrategy = aGenericResponseStrategy;
		setVistaResponseStrategy(this::formatGenericResponse);
	}

	/**
	 * Each row's stream is one text line (UTF-8); the site id is the first row's siteID.
	 */
	private Element formatGenericResponse(List<Map<String, Object>> aRows, String aDomainEntryPoint, String aTemplateId)
			throws Exception {
		List<String> lines = new ArrayList<String>();
		for (Map<String, Object> row : aRows) {
			if (row.get("stream") != null) {
				lines.add(new String((byte[]) row.get("stream"), StandardCharsets.UTF_8));
			}
		}
		return genericResponseStrategy.formatResponse(lines, extractVistaPatientIdentifier(personIdentifiers), entryFilter,
				(String) aRows.get(0).get("siteID"));
	}
}

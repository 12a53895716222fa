/*
 * Looks up, for a template id, one of seven kinds of collaborators, each kind from its own map set
 * through a setter; all seven getters delegate to the one generic lookup. Each map starts empty,
 * so until its setter is called the getter returns null for every id. The setters keep the map
 * they are given rather than a copy, so later changes to that map show through the getters.
 */
package gov.va.med.cds.template;

import gov.va.med.cds.request.ErrorSectionHelperInterface;
import gov.va.med.cds.response.PatientIdentifierDocumentBuilderInterface;
import gov.va.med.cds.response.ResponseAggregatorInterface;
import gov.va.med.cds.response.WriteResponseGeneratorInterface;
import gov.va.med.cds.response.organizer.ResponseOrganizerInterface;
import gov.va.med.cds.response.sequencer.ResponseSequencerInterface;

import java.util.Collections;
import java.util.Map;

/**
 * Template helpers configured per template id. A template missing from a map gets the entry
 * under the key "default" of that map, or null when the map has none.
 */
public class TemplateHelper implements TemplateHelperInterface
{
	/**
	 * A template whose id is literally "default" gets this same entry.
	 */
	private static final String DEFAULT_KEY = "default";

	/**
	 * The setters need a non-null map, since lookup calls get on it without a check.
	 */
	private Map<String, WriteResponseGeneratorInterface> writeResponseGenerators = Collections.emptyMap();
	private Map<String, ErrorSectionHelperInterface> errorSectionHelpers = Collections.emptyMap();
	private Map<String, ResponseAggregatorInterface> responseAggregators = Collections.emptyMap();
	private Map<String, ResponseSequencerInterface> responseSequencers = Collections.emptyMap();
	private Map<String, PatientIdentifierDocumentBuilderInterface> patientIdentifierDocumentBuilders = Collections.emptyMap();
	private Map<String, ResponseOrganizerInterface> responseOrganizers = Collections.emptyMap();
	private Map<String, String> applicationNames = Collections.emptyMap();

	/**
	 * Example with the map {"T1": a, "default": d}: lookup(map, "T1") gives a, lookup(map, "T2")
	 * gives d and lookup(map, null) gives d; without the "default" key, "T2" gives null. An id
	 * mapped to a null value also falls back to the default, since only the found value is tested.
	 */
	private static <T> T lookup(Map<String, T> aMap, String aTemplateId)
	{
		// A null id skips the map's own get and goes straight to the "default" entry.
		T value = (aTemplateId == null) ? null : aMap.get(aTemplateId);
		return (value != null) ? value : aMap.get(DEFAULT_KEY);
	}

	@Override
	public WriteResponseGeneratorInterface getWriteResponseGenerator(String aTemplateId)
	{
		// The same fallback applies to each getter below; none of them throws for an unknown id.
		return lookup(writeResponseGenerators, aTemplateId);
	}

	@Override
	public ErrorSectionHelperInterface getErrorSectionHelper(String aTemplateId)
	{
		return lookup(errorSectionHelpers, aTemplateId);
	}

	@Override
	public ResponseAggregatorInterface getResponseAggregator(String aTemplateId)
	{
		return lookup(responseAggregators, aTemplateId);
	}

	@Override
	public ResponseSequencerInterface getResponseSequencer(String aTemplateId)
	{
		return lookup(responseSequencers, aTemplateId);
	}

	@Override
	public PatientIdentifierDocumentBuilderInterface getPatientIdentifierDocumentBuilder(String aTemplateId)
	{
		return lookup(patientIdentifierDocumentBuilders, aTemplateId);
	}

	@Override
	public ResponseOrganizerInterface getResponseOrganizer(String aTemplateId)
	{
		return lookup(responseOrganizers, aTemplateId);
	}

	@Override
	public String getApplicationName(String aTemplateId)
	{
		// Null when the map has neither the id nor a "default" key, so callers must allow for a
		// missing name.
		return lookup(applicationNames, aTemplateId);
	}

	/**
	 * Each setter replaces the whole map for its kind; entries of the old map are no longer
	 * consulted.
	 */
	public void setWriteResponseGenerators(Map<String, WriteResponseGeneratorInterface> aWriteResponseGenerators)
	{
		this.writeResponseGenerators = aWriteResponseGenerators;
	}

	public void setErrorSectionHelpers(Map<String, ErrorSectionHelperInterface> anErrorSectionHelpers)
	{
		this.errorSectionHelpers = anErrorSectionHelpers;
	}

	public void setResponseAggregators(Map<String, ResponseAggregatorInterface> aResponseAggregators)
	{
		this.responseAggregators = aResponseAggregators;
	}

	public void setResponseSequencers(Map<String, ResponseSequencerInterface> aResponseSequencers)
	{
		this.responseSequencers = aResponseSequencers;
	}

	public void setPatientIdentifierDocumentBuilders(Map<String, PatientIdentifierDocumentBuilderInterface> aPatientIdentifierDocumentBuilders)
	{
		this.patientIdentifierDocumentBuilders = aPatientIdentifierDocumentBuilders;
	}

	public void setResponseOrganizers(Map<String, ResponseOrganizerInterface> aResponseOrganizers)
	{
		this.responseOrganizers = aResponseOrganizers;
	}

	public void setApplicationNames(Map<String, String> anApplicationNames)
	{
		this.applicationNames = anApplicationNames;
	}
}

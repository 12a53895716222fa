package gov.va.med.cds.filter;

import gov.va.med.cds.common.person.correlation.PersonIdentifierInterface;

import java.util.List;

/**
 * A parsed read filter: its entry point filters and the identifiers of the patient it reads.
 */
public interface CdsFilterInterface
{
	/**
	 * The entry point filters of the filter, in filter order.
	 */
	public List<EntryFilterInterface> getEntryPointFilters();

	/**
	 * The domain entry point names of the entry point filters, in filter order.
	 */
	public List<String> getDomainEntryPoints();

	/**
	 * The identifiers of the patient the filter reads; empty for a site-centric filter.
	 */
	public List<PersonIdentifierInterface> getPersonIdentifiers();
}

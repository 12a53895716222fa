package gov.va.med.cds.filter;

import gov.va.med.cds.common.person.correlation.PersonIdentifierInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Data holder for a parsed read filter: its entry point filters, patient-centric flag and the
 * identifiers of the requested patient.
 */
public class CdsFilter implements CdsFilterInterface
{
	/**
	 * Name of the filter's patients child that carries an EDIPI instead of a NationalId.
	 */
	public static final String EDIPI_ID_TAG = "EDIPI";

	private boolean patientCentric = true;
	private String nationalId;
	private List<EntryFilterInterface> entryPointFilters = new ArrayList<EntryFilterInterface>();
	private List<PersonIdentifierInterface> personIdentifiers = new ArrayList<PersonIdentifierInterface>();

	/**
	 * Returns a new list holding the domain entry point of each entry point filter.
	 */
	@Override
	public List<String> getDomainEntryPoints()
	{
		List<String> domainEntryPoints = new ArrayList<String>();
		for (EntryFilterInterface entryFilter : entryPointFilters)
		{
			domainEntryPoints.add(entryFilter.getDomainEntryPoint());
		}
		return domainEntryPoints;
	}

	@Override
	public List<EntryFilterInterface> getEntryPointFilters()
	{
		return entryPointFilters;
	}

	public void setEntryPointFilters(List<EntryFilterInterface> anEntryPointFilters)
	{
		this.entryPointFilters = anEntryPointFilters;
	}

	@Override
	public List<PersonIdentifierInterface> getPersonIdentifiers()
	{
		return personIdentifiers;
	}

	public void setPersonIdentifiers(List<PersonIdentifierInterface> aPersonIdentifiers)
	{
		this.personIdentifiers = aPersonIdentifiers;
	}

	public boolean isPatientCentric()
	{
		return patientCentric;
	}

	public void setPatientCentric(boolean aPatientCentric)
	{
		this.patientCentric = aPatientCentric;
	}

	/**
	 * The NationalId the filter requests, or null when it requests an EDIPI or resolved
	 * identifiers.
	 */
	public String getNationalId()
	{
		return nationalId;
	}

	public void setNationalId(String aNationalId)
	{
		this.nationalId = aNationalId;
	}
}

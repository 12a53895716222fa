package gov.va.med.cds.clinicaldata;

/**
 * A domain entry point name as a persistable row, shared by all the templates with that entry point.
 */
public class DomainEntryPointWrapper
{
	private String domainEntryPointName;

	/**
	 * Constructor for Hibernate.
	 */
	protected DomainEntryPointWrapper()
	{
	}

	public DomainEntryPointWrapper(String aDomainEntryPointName)
	{
		this.domainEntryPointName = aDomainEntryPointName;
	}

	public String getDomainEntryPointName()
	{
		return domainEntryPointName;
	}

	@Override
	public boolean equals(Object anObject)
	{
		return (anObject instanceof DomainEntryPointWrapper)
			&& domainEntryPointName.equals(((DomainEntryPointWrapper) anObject).domainEntryPointName);
	}

	@Override
	public int hashCode()
	{
		return domainEntryPointName.hashCode();
	}
}

package gov.va.med.cds.clinicaldata;

/**
 * A domain entry point of a template, such as the element name of one clinical data domain.
 * Two entry points are equal when their names are equal.
 */
public final class DomainEntryPoint
{
	private final String name;

	private DomainEntryPoint(String aName)
	{
		this.name = aName;
	}

	/**
	 * Returns the domain entry point of the given name; a null or blank name is refused.
	 */
	public static DomainEntryPoint valueOf(String aName)
	{
		if (aName == null || aName.trim().length() == 0)
		{
			throw new IllegalArgumentException("A domain entry point needs a name.");
		}
		return new DomainEntryPoint(aName.trim());
	}

	public String getName()
	{
		return name;
	}

	@Override
	public boolean equals(Object anObject)
	{
		return (anObject instanceof DomainEntryPoint) && name.equals(((DomainEntryPoint) anObject).name);
	}

	@Override
	public int hashCode()
	{
		return name.hashCode();
	}

	@Override
	public String toString()
	{
		return name;
	}
}

package gov.va.med.cds.clinicaldata;

/**
 * A vhim version name as a persistable row, shared by all the templates of that version.
 */
public class VhimVersionWrapper
{
	private String vhimVersionName;

	/**
	 * Constructor for Hibernate.
	 */
	protected VhimVersionWrapper()
	{
	}

	public VhimVersionWrapper(String aVhimVersionName)
	{
		this.vhimVersionName = aVhimVersionName;
	}

	public String getVhimVersionName()
	{
		return vhimVersionName;
	}

	@Override
	public boolean equals(Object anObject)
	{
		return (anObject instanceof VhimVersionWrapper)
			&& vhimVersionName.equals(((VhimVersionWrapper) anObject).vhimVersionName);
	}

	@Override
	public int hashCode()
	{
		return vhimVersionName.hashCode();
	}
}

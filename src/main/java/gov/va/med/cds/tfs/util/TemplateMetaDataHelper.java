package gov.va.med.cds.tfs.util;

import gov.va.med.cds.clinicaldata.DomainEntryPoint;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Static helpers converting the comma separated vhim versions and entry points of template meta
 * data (e.g. entryPoint=MPI,Allergy) to and from their typed forms.
 */
public final class TemplateMetaDataHelper
{
	private static final String SEPARATOR = ",";

	private TemplateMetaDataHelper()
	{
	}

	/**
	 * @param aVhimVersions comma separated vhim version names
	 * @return the trimmed, non-empty names; an empty array for null
	 */
	public static String[] buildVhimVersions(String aVhimVersions)
	{
		return split(aVhimVersions).toArray(new String[0]);
	}

	/**
	 * @param anEntryPoints comma separated domain entry point names
	 * @return the domain entry points; an empty array for null
	 */
	public static DomainEntryPoint[] buildEntryPoints(String anEntryPoints)
	{
		Collection<String> names = split(anEntryPoints);
		DomainEntryPoint[] entryPoints = new DomainEntryPoint[names.size()];
		int i = 0;
		for (String name : names)
		{
			entryPoints[i++] = DomainEntryPoint.valueOf(name);
		}
		return entryPoints;
	}

	/**
	 * @param aDomainEntryPoints domain entry points, may be null
	 * @return the names of the domain entry points
	 */
	public static Collection<String> getEntryPoints(DomainEntryPoint[] aDomainEntryPoints)
	{
		Collection<String> names = new ArrayList<String>();
		if (aDomainEntryPoints != null)
		{
			for (DomainEntryPoint domainEntryPoint : aDomainEntryPoints)
			{
				names.add(domainEntryPoint.getName());
			}
		}
		return names;
	}

	private static Collection<String> split(String aValues)
	{
		Collection<String> values = new ArrayList<String>();
		if (aValues != null)
		{
			for (String value : aValues.split(SEPARATOR))
			{
				if (value.trim().length() > 0)
				{
					values.add(value.trim());
				}
			}
		}
		return values;
	}
}

package gov.va.med.cds.persistence.hibernate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The "pids" transformer: turns person identifiers in the form
 * assigningAuthority^assigningFacility^identity into VistA patient identifiers
 * assigningFacility^identity, keeping only those of the configured assigning authorities.
 * A list gives a list; a single identifier gives a single VistA identifier (null if not kept).
 */
public class VistaPatientIdentifierTransformer implements QueryParameterTransformerInterface
{
	private static final String SEPARATOR = "^";

	private Set<String> vistaAssigningAuthorities;

	@Override
	public Object transform(Object aValue)
	{
		if (aValue instanceof List)
		{
			List<String> vistaIdentifiers = new ArrayList<String>();
			for (Object personIdentifier : (List<?>) aValue)
			{
				String vistaIdentifier = transformIdentifier(String.valueOf(personIdentifier));
				if (vistaIdentifier != null)
				{
					vistaIdentifiers.add(vistaIdentifier);
				}
			}
			return vistaIdentifiers;
		}
		return transformIdentifier(String.valueOf(aValue));
	}

	private String transformIdentifier(String aPersonIdentifier)
	{
		String[] parts = aPersonIdentifier.split("\\^", -1);
		if (parts.length != 3 || !vistaAssigningAuthorities.contains(parts[0]))
		{
			return null;
		}
		return parts[1] + SEPARATOR + parts[2];
	}

	public void setVistaAssigningAuthorities(Set<String> aVistaAssigningAuthorities)
	{
		this.vistaAssigningAuthorities = aVistaAssigningAuthorities;
	}
}

/*
 * Stand-in for the IdM person identifier correlation service (PersonIdentifierCorrelationServiceInterface):
 * resolves a national id to the identifiers stored for it in the data file identifiers.txt.
 */
package gov.va.med.cds.stubs.idm;

import gov.va.med.cds.common.person.correlation.PersonIdentifier;
import gov.va.med.cds.common.person.correlation.PersonIdentifierCorrelationServiceInterface;
import gov.va.med.cds.common.person.correlation.PersonIdentifierInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Reads its data file (lines nationalId|assigningAuthority|assigningFacility|identity, '#'
 * comments) on each call; an unknown national id resolves to an empty, modifiable collection.
 */
public class PersonIdentifierCorrelationServiceStub implements PersonIdentifierCorrelationServiceInterface
{
	private String dataResource = "gov/va/med/cds/stubs/idm/identifiers.txt";

	@Override
	public Collection<PersonIdentifierInterface> obtainPersonIdentifiers(PersonIdentifierInterface aPersonIdentifier)
	{
		List<PersonIdentifierInterface> personIdentifiers = new ArrayList<PersonIdentifierInterface>();
		try (InputStream data = getClass().getClassLoader().getResourceAsStream(dataResource))
		{
			if (data == null)
			{
				throw new IOException("not found on the class path");
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(data, StandardCharsets.UTF_8));
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				String[] fields = line.trim().split("\\|");
				if (!line.startsWith("#") && fields.length == 4 && fields[0].equals(aPersonIdentifier.getIdentity()))
				{
					PersonIdentifier personIdentifier = new PersonIdentifier();
					personIdentifier.setAssigningAuthority(fields[1]);
					personIdentifier.setAssigningFacility(fields[2]);
					personIdentifier.setIdentity(fields[3]);
					personIdentifiers.add(personIdentifier);
				}
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("The IdM stand-in data " + dataResource + " cannot be read.", e);
		}
		return personIdentifiers;
	}

	public void setDataResource(String aDataResource)
	{
		this.dataResource = aDataResource;
	}
}

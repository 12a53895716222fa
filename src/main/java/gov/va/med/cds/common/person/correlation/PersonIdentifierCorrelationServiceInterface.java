package gov.va.med.cds.common.person.correlation;

import java.util.Collection;

/**
 * The person identifier correlation service (IdM): resolves a person identifier into the
 * identifiers the same person has at other facilities.
 */
public interface PersonIdentifierCorrelationServiceInterface
{
	/**
	 * Returns the identifiers correlated with the given one, or an empty collection when none are
	 * known. The collection is modifiable: callers remove the identifiers they exclude.
	 */
	public Collection<PersonIdentifierInterface> obtainPersonIdentifiers(PersonIdentifierInterface aPersonIdentifier);
}

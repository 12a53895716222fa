/*
 * Value holder for a person identifier whose equality and hash both cover identity, assigning
 * facility and assigning authority through the null-tolerant Objects helpers.
 */
package gov.va.med.cds.common.person.correlation;

import java.util.Objects;

/**
 * A person identifier: identity, assigning facility and assigning authority. Two identifiers are
 * equal when all three fields are equal (nulls equal only nulls).
 */
public class PersonIdentifier implements PersonIdentifierInterface
{
	private String identity;
	private String assigningFacility;
	private String assigningAuthority;

	@Override
	public String getIdentity()
	{
		return identity;
	}

	@Override
	public void setIdentity(String anIdentity)
	{
		this.identity = anIdentity;
	}

	@Override
	public String getAssigningFacility()
	{
		return assigningFacility;
	}

	@Override
	public void setAssigningFacility(String anAssigningFacility)
	{
		this.assigningFacility = anAssigningFacility;
	}

	@Override
	public String getAssigningAuthority()
	{
		return assigningAuthority;
	}

	@Override
	public void setAssigningAuthority(String anAssigningAuthority)
	{
		this.assigningAuthority = anAssigningAuthority;
	}

	@Override
	public boolean equals(Object anObject)
	{
		if (this == anObject)
		{
			return true;
		}
		// Any PersonIdentifierInterface implementation is compared through its getters, so another
		// class with the same three values is equal from this side.
		if (!(anObject instanceof PersonIdentifierInterface))
		{
			return false;
		}
		PersonIdentifierInterface other = (PersonIdentifierInterface) anObject;
		return Objects.equals(identity, other.getIdentity())
				&& Objects.equals(assigningFacility, other.getAssigningFacility())
				&& Objects.equals(assigningAuthority, other.getAssigningAuthority());
	}

	@Override
	public int hashCode()
	{
		// Hashes the same three fields that equals compares, so equal identifiers share a hash;
		// three null fields hash to 29791.
		return Objects.hash(identity, assigningFacility, assigningAuthority);
	}

	@Override
	public String toString()
	{
		// Lists the fields as authority, facility, identity, the reverse of their declaration
		// order.
		return "PersonIdentifier[assigningAuthority=" + assigningAuthority + ", assigningFacility=" + assigningFacility
				+ ", identity=" + identity + "]";
	}
}

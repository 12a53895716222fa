package gov.va.med.cds.common.person.correlation;

/**
 * Identifies a person at one assigning authority and facility.
 */
public interface PersonIdentifierInterface
{
	public String getIdentity();

	public void setIdentity(String anIdentity);

	public String getAssigningFacility();

	public void setAssigningFacility(String anAssigningFacility);

	public String getAssigningAuthority();

	public void setAssigningAuthority(String anAssigningAuthority);
}

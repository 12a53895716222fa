package gov.va.med.cds.persistence;

/**
 * A named association of a domain entry point whose name is part of the query map key.
 */
public interface QueryAssociationInterface
{
	/**
	 * @return the name of the association, as used in the query map key.
	 */
	public String getAssociationName();
}

package gov.va.med.cds.persistence;

/**
 * A query association configured by name, e.g. the VistA stored procedure association whose name
 * is part of the query map keys.
 */
public class QueryAssociation implements QueryAssociationInterface
{
	private String associationName;

	@Override
	public String getAssociationName()
	{
		return associationName;
	}

	public void setAssociationName(String anAssociationName)
	{
		this.associationName = anAssociationName;
	}
}

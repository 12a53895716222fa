package gov.va.med.cds.persistence.hibernate;

/**
 * Transforms a filter value (patient identifiers, a date) into the form a query parameter takes.
 */
public interface QueryParameterTransformerInterface
{
	/**
	 * @param aValue the filter value.
	 * @return the transformed value.
	 */
	public Object transform(Object aValue);
}

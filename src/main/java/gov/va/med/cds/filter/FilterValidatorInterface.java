package gov.va.med.cds.filter;

/**
 * Validates a read filter before it is processed.
 */
public interface FilterValidatorInterface
{
	/**
	 * Validates the filter XML for the given filter id; throws an exception when it is not valid.
	 */
	public void validateFilterXml(String aFilterId, String aFilterRequest);
}

package gov.va.med.cds.request;

/**
 * Information about the result state of a call to readClinicalData.
 * 
 * 
 *
 */
public class ReadResult {

	/**
	 * The stages a readClinicalData call can have reached.
	 */
	public static enum ResultState {
		BEFORE_READ,
		AFTER_READ,
		AFTER_OUTGOING_RULES,
		AFTER_FILTER,
		AFTER_MAPPING,
		AFTER_MAPPING_BEFORE_FILTERING
	}
}

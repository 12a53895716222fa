package gov.va.med.cds.exceptionframework;

/**
 * The severity at which an error code is logged and reported in the error section of a response.
 */
public enum LoggingSeverity {
	WARNING,
	ERROR,
	FATAL
}

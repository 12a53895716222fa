package gov.va.med.cds.xml.schema;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.request.ValidationException;

/**
 * Raised when a document does not validate against its template schema, or fails a survey rule
 * checked alongside the schema.
 */
public class SchemaValidationException extends ValidationException {

	private static final long serialVersionUID = -8152346987102437713L;

	/**
	 * Creates the exception for this named error code with custom message values.
	 * @param anErrorCode the error code for this named error
	 * @param aCustomMsg the values of the error code's client message
	 */
	public SchemaValidationException(ErrorCodeEnum anErrorCode, String... aCustomMsg) {
		super(anErrorCode, aCustomMsg);
	}

	/**
	 * Creates the exception for this named error code with its cause and custom message values.
	 * @param anErrorCode the error code for this named error
	 * @param aCause the throwable that caused the error
	 * @param aCustomMsg the values of the error code's client message; optional
	 */
	public SchemaValidationException(ErrorCodeEnum anErrorCode, Throwable aCause, String... aCustomMsg) {
		super(anErrorCode, aCause, aCustomMsg);
	}
}

package gov.va.med.cds.persistence;

import gov.va.med.cds.exception.ErrorCodeEnum;

/**
 * Raised when data needed for a request cannot be read or does not match what the request names.
 */
public class ReadException extends PersistenceException {

	private static final long serialVersionUID = 4915573214097186625L;

	/**
	 * Creates the exception for this named error code with custom message values.
	 * @param anErrorCode the error code for this named error
	 * @param aCustomMsg the values of the error code's client message
	 */
	public ReadException(ErrorCodeEnum anErrorCode, String... aCustomMsg) {
		super(anErrorCode, aCustomMsg);
	}

	/**
	 * Creates the exception for this named error code with its cause and custom message values.
	 * @param anErrorCode the error code for this named error
	 * @param aCause the throwable that caused the error
	 * @param aCustomMsg the values of the error code's client message; optional
	 */
	public ReadException(ErrorCodeEnum anErrorCode, Throwable aCause, String... aCustomMsg) {
		super(anErrorCode, aCause, aCustomMsg);
	}
}

package gov.va.med.cds.persistence;

import gov.va.med.cds.exception.AbstractCdsBaseException;
import gov.va.med.cds.exception.ErrorCodeEnum;

/**
 * Raised when reading or writing clinical data fails; the persistence managers rethrow it
 * unchanged and wrap any other failure in it.
 */
public class PersistenceException extends AbstractCdsBaseException {

	private static final long serialVersionUID = -6230482351896734410L;

	/**
	 * Creates the exception for this named error code.
	 * @param anErrorCode the error code for this named error
	 */
	public PersistenceException(ErrorCodeEnum anErrorCode) {
		super(anErrorCode);
	}

	/**
	 * Creates the exception for this named error code with custom message values.
	 * @param anErrorCode the error code for this named error
	 * @param aCustomMsg the values of the error code's client message
	 */
	public PersistenceException(ErrorCodeEnum anErrorCode, String... aCustomMsg) {
		super(anErrorCode, aCustomMsg);
	}

	/**
	 * Creates the exception for this named error code with its cause and custom message values.
	 * @param anErrorCode the error code for this named error
	 * @param aCause the throwable that caused the error
	 * @param aCustomMsg the values of the error code's client message; optional
	 */
	public PersistenceException(ErrorCodeEnum anErrorCode, Throwable aCause, String... aCustomMsg) {
		super(anErrorCode, aCause, aCustomMsg);
	}
}

package gov.va.med.cds.persistence;

import gov.va.med.cds.exception.ErrorCodeEnum;

/**
 * Raised when a record cannot be deleted.
 */
public class DeleteException extends PersistenceException {

	private static final long serialVersionUID = -2708311584226417301L;

	/**
	 * Creates the exception for this named error code with its cause.
	 * @param anErrorCode the error code for this named error
	 * @param aCause the throwable that caused the error
	 */
	public DeleteException(ErrorCodeEnum anErrorCode, Throwable aCause) {
		super(anErrorCode, aCause);
	}
}

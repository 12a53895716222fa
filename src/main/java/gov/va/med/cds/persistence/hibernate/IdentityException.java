package gov.va.med.cds.persistence.hibernate;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.persistence.PersistenceException;

/**
 * Raised when an entity named in a write request cannot be identified in the database.
 */
public class IdentityException extends PersistenceException {

	private static final long serialVersionUID = 1693440755372806214L;

	/**
	 * Creates the exception for this named error code with custom message values.
	 * @param anErrorCode the error code for this named error
	 * @param aCustomMsg the values of the error code's client message
	 */
	public IdentityException(ErrorCodeEnum anErrorCode, String... aCustomMsg) {
		super(anErrorCode, aCustomMsg);
	}
}

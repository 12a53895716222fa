package gov.va.med.cds.template;

import gov.va.med.cds.exception.AbstractCdsBaseException;
import gov.va.med.cds.exception.ErrorCodeEnum;

/**
 * Raised when templates cannot be loaded into, read from or saved for the template cache.
 */
public class TemplateCacheException extends AbstractCdsBaseException {

	private static final long serialVersionUID = -3310557146095287064L;

	/**
	 * Creates the exception for this named error code with custom message values.
	 * @param anErrorCode the error code for this named error
	 * @param aCustomMsg the values of the error code's client message
	 */
	public TemplateCacheException(ErrorCodeEnum anErrorCode, String... aCustomMsg) {
		super(anErrorCode, aCustomMsg);
	}

	/**
	 * Creates the exception for this named error code with its cause and custom message values.
	 * @param anErrorCode the error code for this named error
	 * @param aCause the throwable that caused the error
	 * @param aCustomMsg the values of the error code's client message; optional
	 */
	public TemplateCacheException(ErrorCodeEnum anErrorCode, Throwable aCause, String... aCustomMsg) {
		super(anErrorCode, aCause, aCustomMsg);
	}
}

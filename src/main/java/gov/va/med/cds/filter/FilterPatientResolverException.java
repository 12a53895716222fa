package gov.va.med.cds.filter;

import gov.va.med.cds.exception.AbstractCdsBaseException;
import gov.va.med.cds.exception.ErrorCodeEnum;

/**
 * Raised when the patients of a filter request cannot be resolved to patient identifiers.
 */
public class FilterPatientResolverException extends AbstractCdsBaseException {

	private static final long serialVersionUID = 2286470385015327919L;

	/**
	 * Creates the exception for this named error code.
	 * @param anErrorCode the error code for this named error
	 */
	public FilterPatientResolverException(ErrorCodeEnum anErrorCode) {
		super(anErrorCode);
	}

	/**
	 * Creates the exception for this named error code with custom message values.
	 * @param anErrorCode the error code for this named error
	 * @param aCustomMsg the values of the error code's client message
	 */
	public FilterPatientResolverException(ErrorCodeEnum anErrorCode, String... aCustomMsg) {
		super(anErrorCode, aCustomMsg);
	}

	/**
	 * Creates the exception for this named error code with its cause.
	 * @param anErrorCode the error code for this named error
	 * @param aCause the throwable that caused the error
	 */
	public FilterPatientResolverException(ErrorCodeEnum anErrorCode, Throwable aCause) {
		super(anErrorCode, aCause);
	}
}

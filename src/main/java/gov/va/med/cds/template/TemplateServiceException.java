package gov.va.med.cds.template;

import gov.va.med.cds.exception.AbstractCdsBaseException;
import gov.va.med.cds.exception.ErrorCodeEnum;

/**
 * Raised when the template service cannot provide a template.
 */
public class TemplateServiceException extends AbstractCdsBaseException {

	private static final long serialVersionUID = 7046215239785041382L;

	/**
	 * Creates the exception for this named error code with its cause and custom message values.
	 * @param anErrorCode the error code for this named error
	 * @param aCause the throwable that caused the error
	 * @param aCustomMsg the values of the error code's client message; optional
	 */
	public TemplateServiceException(ErrorCodeEnum anErrorCode, Throwable aCause, String... aCustomMsg) {
		super(anErrorCode, aCause, aCustomMsg);
	}
}

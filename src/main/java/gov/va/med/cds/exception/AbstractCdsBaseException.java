package gov.va.med.cds.exception;

import gov.va.med.cds.exceptionframework.ExceptionUtil;

/**
 * Base of the unchecked CDS exceptions: an error code, the custom values that fill its client
 * message and an optional cause; the exception's message is the formatted client message.
 */
public abstract class AbstractCdsBaseException extends RuntimeException {

	private static final long serialVersionUID = 3462071591837304722L;

	private final ErrorCodeEnum errorCode;
	private final String[] customMsgValues;

	/**
	 * Creates the exception for the named error code with no custom values and no cause.
	 * @param anErrorCode the error code for this named error
	 */
	public AbstractCdsBaseException(ErrorCodeEnum anErrorCode) {
		this(anErrorCode, null, new String[0]);
	}

	/**
	 * Creates the exception for the named error code with custom values for its client message.
	 * @param anErrorCode the error code for this named error
	 * @param aCustomMsgValues the values filling the placeholders of the client message
	 */
	public AbstractCdsBaseException(ErrorCodeEnum anErrorCode, String... aCustomMsgValues) {
		this(anErrorCode, null, aCustomMsgValues);
	}

	/**
	 * Creates the exception for the named error code with its cause.
	 * @param anErrorCode the error code for this named error
	 * @param aCause the throwable that caused the error
	 */
	public AbstractCdsBaseException(ErrorCodeEnum anErrorCode, Throwable aCause) {
		this(anErrorCode, aCause, new String[0]);
	}

	/**
	 * Creates the exception for the named error code with its cause and custom values for its
	 * client message.
	 * @param anErrorCode the error code for this named error
	 * @param aCause the throwable that caused the error
	 * @param aCustomMsgValues the values filling the placeholders of the client message
	 */
	public AbstractCdsBaseException(ErrorCodeEnum anErrorCode, Throwable aCause, String... aCustomMsgValues) {
		super(ExceptionUtil.formatMessage(anErrorCode.getClientMessage(), aCustomMsgValues), aCause);
		this.errorCode = anErrorCode;
		this.customMsgValues = (aCustomMsgValues == null) ? new String[0] : aCustomMsgValues;
	}

	public ErrorCodeEnum getErrorCode() {
		return errorCode;
	}

	/**
	 * @return the custom values given for the client message; never null
	 */
	public String[] getCustomMsgValues() {
		return customMsgValues;
	}
}

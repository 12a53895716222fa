package gov.va.med.cds.exceptionframework;

import gov.va.med.cds.exception.ErrorCodeEnum;

/**
 * What the ExceptionHandler knows about a handled exception: its error code, the client message,
 * the exception and its own message, and the severity; it is logged and written to the error
 * section of the response.
 */
public class ExceptionInfo {
	private String clientMessage = null;
	private ErrorCodeEnum errorCode = null;
	private Throwable exception = null;
	private String exceptionMessage = null;
	private LoggingSeverity loggingSeverity = null;

	public String getClientMessage() {
		return clientMessage;
	}

	public void setClientMessage(String aClientMessage) {
		this.clientMessage = aClientMessage;
	}

	public ErrorCodeEnum getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCodeEnum anErrorCode) {
		this.errorCode = anErrorCode;
	}

	public Throwable getException() {
		return exception;
	}

	public void setException(Throwable anException) {
		this.exception = anException;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public void setExceptionMessage(String anExceptionMessage) {
		this.exceptionMessage = anExceptionMessage;
	}

	public LoggingSeverity getLoggingSeverity() {
		return loggingSeverity;
	}

	public void setLoggingSeverity(LoggingSeverity aLoggingSeverity) {
		this.loggingSeverity = aLoggingSeverity;
	}
}

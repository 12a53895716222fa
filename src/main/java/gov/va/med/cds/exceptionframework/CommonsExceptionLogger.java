package gov.va.med.cds.exceptionframework;

import gov.va.med.cds.util.LogMessageUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Guaranteed logger over commons-logging: warnings are logged at warn, errors at error and fatal
 * errors at fatal, with the error code, the client message and the exception.
 */
public class CommonsExceptionLogger implements ExceptionLoggerInterface {
	private static final Log LOGGER = LogFactory.getLog(CommonsExceptionLogger.class);

	@Override
	public void log(ExceptionInfo anExceptionInfo, String aClientMessage, String aTemplateId, String aRequestId,
			String anApplicationName) {
		String message = LogMessageUtil.buildMessage(aTemplateId, aRequestId, anApplicationName,
				anExceptionInfo.getErrorCode() + ": " + aClientMessage);
		Throwable exception = anExceptionInfo.getException();
		switch (anExceptionInfo.getLoggingSeverity()) {
		case WARNING:
			LOGGER.warn(message, exception);
			break;
		case ERROR:
			LOGGER.error(message, exception);
			break;
		default:
			LOGGER.fatal(message, exception);
			break;
		}
	}
}

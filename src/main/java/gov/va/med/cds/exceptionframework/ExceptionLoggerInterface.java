package gov.va.med.cds.exceptionframework;

/**
 * The guaranteed logger the ExceptionHandler records every handled exception with.
 */
public interface ExceptionLoggerInterface {

	/**
	 * Logs the exception described by the info at the info's logging severity.
	 * @param anExceptionInfo the handled exception, its error code and severity
	 * @param aClientMessage the message reported to the client
	 * @param aTemplateId the template id of the request
	 * @param aRequestId the request id
	 * @param anApplicationName the application the request came through
	 */
	public void log(ExceptionInfo anExceptionInfo, String aClientMessage, String aTemplateId, String aRequestId,
			String anApplicationName);
}

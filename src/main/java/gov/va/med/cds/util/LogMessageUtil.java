package gov.va.med.cds.util;

/**
 * Builds log messages that name the template, request and application they concern.
 */
public class LogMessageUtil {

	private LogMessageUtil() {
	}

	/**
	 * Prefixes the message with the template id, request id and application name; a null value
	 * shows as "null".
	 * @param aTemplateId the template id of the request
	 * @param aRequestId the request id
	 * @param anApplicationName the application the request came through
	 * @param aMessage the message to log
	 * @return the log message
	 */
	public static String buildMessage(String aTemplateId, String aRequestId, String anApplicationName, String aMessage) {
		return String.format("templateId=%s, requestId=%s, application=%s: %s", aTemplateId, aRequestId,
				anApplicationName, aMessage);
	}
}

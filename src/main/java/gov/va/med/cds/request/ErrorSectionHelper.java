/*
 * Adds one entry per reported exception to a response document and counts those entries.
 * buildErrorSection changes the given document in place: it finds or creates the errorSection
 * under the root, then the list for the exception's severity, and appends an entry. getErrorCount
 * reads the same element names through the shared listName and entryName helpers, so its counts
 * match what buildErrorSection wrote. The helper keeps no state between calls.
 */
package gov.va.med.cds.request;

import gov.va.med.cds.exceptionframework.ExceptionInfo;
import gov.va.med.cds.exceptionframework.LoggingSeverity;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Writes the "errorSection" of a response: warnings, errors and fatal errors, each placed by the
 * logging severity of its error code, with the error id, code, messages.
 */
public class ErrorSectionHelper implements ErrorSectionHelperInterface
{
	private static final String ERROR_SECTION = "errorSection";

	@Override
	public Document buildErrorSection(Document aResponseXml, ExceptionInfo anExceptionInfo, String anId)
	{
		Element root = aResponseXml.getRootElement();
		Element errorSection = root.element(ERROR_SECTION);
		if (errorSection == null)
		{
			errorSection = root.addElement(ERROR_SECTION);
		}
		// A WARNING severity goes to warnings/warning and FATAL to fatalErrors/fatalError; any
		// other severity, null included, goes to errors/error.
		ErrorType errorType = toErrorType(anExceptionInfo.getLoggingSeverity());
		String listName = listName(errorType);
		Element list = errorSection.element(listName);
		if (list == null)
		{
			list = errorSection.addElement(listName);
		}
		Element entry = list.addElement(entryName(errorType));
		// String.valueOf writes a null id, code or message as the text "null" instead of failing.
		entry.addElement("errorId").setText(String.valueOf(anId));
		entry.addElement("exception").setText(String.valueOf(anExceptionInfo.getErrorCode()));
		entry.addElement("exceptionMessage").setText(String.valueOf(anExceptionInfo.getExceptionMessage()));
		entry.addElement("displayMessage").setText(String.valueOf(anExceptionInfo.getClientMessage()));
		return aResponseXml;
	}

	@Override
	public int getErrorCount(ErrorType anErrorType, Document aResponseXml)
	{
		if (anErrorType == ErrorType.ALL)
		{
			// ALL sums the three lists, so 1 warning, 2 errors and 0 fatal errors count as 3.
			return getErrorCount(ErrorType.WARNING, aResponseXml) + getErrorCount(ErrorType.ERROR, aResponseXml)
					+ getErrorCount(ErrorType.FATAL, aResponseXml);
		}
		Element errorSection = aResponseXml.getRootElement().element(ERROR_SECTION);
		Element list = (errorSection == null) ? null : errorSection.element(listName(anErrorType));
		// A missing errorSection or missing list counts as 0.
		return (list == null) ? 0 : list.elements(entryName(anErrorType)).size();
	}

	private static ErrorType toErrorType(LoggingSeverity aLoggingSeverity)
	{
		if (aLoggingSeverity == LoggingSeverity.WARNING)
		{
			return ErrorType.WARNING;
		}
		return (aLoggingSeverity == LoggingSeverity.FATAL) ? ErrorType.FATAL : ErrorType.ERROR;
	}

	private static String listName(ErrorType anErrorType)
	{
		return (anErrorType == ErrorType.WARNING) ? "warnings" : (anErrorType == ErrorType.FATAL) ? "fatalErrors" : "errors";
	}

	private static String entryName(ErrorType anErrorType)
	{
		return (anErrorType == ErrorType.WARNING) ? "warning" : (anErrorType == ErrorType.FATAL) ? "fatalError" : "error";
	}
}

package gov.va.med.cds.request;

import gov.va.med.cds.exceptionframework.ExceptionInfo;

import java.util.List;

/**
 * An error response: the information about each exception it reports.
 */
public interface ErrorResponseInterface {

	/**
	 * @return the information about the exceptions of this response; never null
	 */
	public List<ExceptionInfo> getExceptionInfos();

	/**
	 * @param anExceptionInfos the information about the exceptions of this response
	 */
	public void setExceptionInfos(List<ExceptionInfo> anExceptionInfos);
}

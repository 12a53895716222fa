package gov.va.med.cds.exceptionframework;

import gov.va.med.cds.request.ErrorResponseInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the base implementation of the ErrorResponseInterface that is used in the VHIM application
 * to define the error response for exceptions.
 */
public abstract class AbstractErrorResponse implements ErrorResponseInterface{

	/**
	 * The error information
	 */
	private List<ExceptionInfo> exceptionInfos = null;


	/**
	 * Creates the list on first use, so callers always get a non-null list to add to; setting null
	 * restores this.
	 */
	public List<ExceptionInfo> getExceptionInfos(){
		if(exceptionInfos == null){
			exceptionInfos = new ArrayList<ExceptionInfo>();
		}
		return exceptionInfos;
	}

	public void setExceptionInfos(List<ExceptionInfo> exceptionInfos) {
		this.exceptionInfos = exceptionInfos;
	}
}

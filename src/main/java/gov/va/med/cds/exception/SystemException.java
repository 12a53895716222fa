package gov.va.med.cds.exception;

/**
 * ExceptionHandler wraps any exception that is not an AbstractCdsBaseException in this type with
 * ROOT_CAUSE_MSG, keeping the original as cause.
 */
public class SystemException extends AbstractCdsBaseException{

	private static final long serialVersionUID = -2421073329915737478L;

	/**
	 * Constructor used to create the exception for this named error code with a custom message
	 * @param errorCodeName The error code name for this named error
	 * @param customMsg The custom message with the exception
	 */
	public SystemException(ErrorCodeEnum errorCodeName, String... customMsg){
		super(errorCodeName, customMsg);
	}

	/**
	 * Constructor used to create a new exception for the named error code with information about its cause.
	 * @param errorCodeName The error code name for this named error
	 * @param cause The throwable for the cause of the error
	 */
	public SystemException(ErrorCodeEnum errorCodeName, Throwable cause){
		// A two-argument call with a Throwable binds here, not to the varargs form, so no custom
		// message values are passed.
		super(errorCodeName, cause);
	}

	/**
	 * Constructor used to create a new exception for the named error code with information about 
	 * its cause and the custom message specialized to this error.
	 * @param errorCodeName The error code name for this named error
	 * @param cause The throwable for the cause of the error
	 * @param customMsg the custom message that is to further identify the exception
	 *                  this parameter is optional.
	 */
	public SystemException(ErrorCodeEnum errorCodeName, Throwable cause, String... customMsg){
		super(errorCodeName, cause, customMsg);
	}

	/**
	 * Creates the exception for this named error code
	 * @param errorCodeName
	 */
	public SystemException(ErrorCodeEnum errorCodeName){
		super(errorCodeName);
	}
}

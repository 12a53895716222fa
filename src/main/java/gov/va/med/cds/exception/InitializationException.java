package gov.va.med.cds.exception;

/**
 * Signals missing or invalid configuration, as thrown by ExceptionHandler.afterPropertiesSet; it
 * adds no state and passes every argument to SystemException.
 */
public class InitializationException extends SystemException{

	private static final long serialVersionUID = -1452036925104256325L;

	/**
	 * Constructor used to create the exception for this named error code with a custom message
	 * @param errorCodeName The error code name for this named error
	 * @param customMsg The custom message with the exception
	 */
	public InitializationException(ErrorCodeEnum errorCodeName, String... customMsg){
		super(errorCodeName, customMsg);
	}

	/**
	 * Constructor used to create a new exception for the named error code with information about its cause.
	 * @param errorCodeName The error code name for this named error
	 * @param cause The throwable for the cause of the error
	 */
	public InitializationException(ErrorCodeEnum errorCodeName, Throwable cause){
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
	public InitializationException(ErrorCodeEnum errorCodeName, Throwable cause, String... customMsg){
		super(errorCodeName, cause, customMsg);
	}

	/**
	 * Creates the exception for this named error code
	 * @param errorCodeName
	 */
	public InitializationException(ErrorCodeEnum errorCodeName){
		// A call with only an error code binds here rather than to the varargs constructor,
		// because Java prefers a non-varargs match.
		super(errorCodeName);
	}
}

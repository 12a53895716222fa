package gov.va.med.cds.exception;

/**
 * This exception is thrown when an unsupported operation is attempted.
 */
public class OperationNotSupportedException extends SystemException{

	private static final long serialVersionUID = 2421073329915737406L;

	/**
	 * Only an error code can be given; no cause or custom message is attached.
	 */
	public OperationNotSupportedException(ErrorCodeEnum errorCodeName){
		super(errorCodeName);
	}
}

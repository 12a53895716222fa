/*
 * Exception that carries an ErrorCodeEnum, optionally with a cause and message strings. Each of
 * the four constructors passes its arguments unchanged to the matching AbstractCdsBaseException
 * constructor.
 */
package gov.va.med.cds.persistence.hibernate.common;

import gov.va.med.cds.exception.AbstractCdsBaseException;
import gov.va.med.cds.exception.ErrorCodeEnum;

/**
 * Thrown when a requested operation is not implemented.
 *
 */
public class MethodNotImplementedException 
	extends AbstractCdsBaseException 
{

	private static final long serialVersionUID = -1452036925104256325L;

	/**
	 * A call with only an error code binds to the one-argument constructor below, because Java
	 * prefers fixed arity over varargs.
	 */
	public MethodNotImplementedException(
	ErrorCodeEnum errorCodeName,
	String... customMsg)
	{
		super(errorCodeName, customMsg);
	}
	
	public MethodNotImplementedException(
		ErrorCodeEnum errorCode,
		Throwable cause)
	{
		super(errorCode, cause);
	}

	public MethodNotImplementedException(
		ErrorCodeEnum errorCode,
		Throwable cause,
		String... customMsg)
	{
		super(errorCode, cause, customMsg);
	}
	

	public MethodNotImplementedException(
		ErrorCodeEnum errorCodeName)
	{
		super(errorCodeName);
	}

}

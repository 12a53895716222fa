/*
 * Signals a request validation failure with an error code and optional message strings, such as
 * parameter names. Since processor methods throw it without declaring it, it is unchecked.
 */
package gov.va.med.cds.request;

import gov.va.med.cds.exception.ErrorCodeEnum;

public class ValidationException extends RequestProcessingException
{
	
	private static final long serialVersionUID = 8461337765463273051L;

	public ValidationException(ErrorCodeEnum anErrorCodeName)
	{
		super(anErrorCodeName);
	}

  public ValidationException(ErrorCodeEnum anErrorCodeName, String... aMessages)
  {
    super(anErrorCodeName,aMessages);
  }
  
  public ValidationException(ErrorCodeEnum anErrorCode, Throwable aCause, String... aCustomMsg) {
		super(anErrorCode, aCause, aCustomMsg);
  }

}

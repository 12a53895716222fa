package gov.va.med.cds.response.sequencer;

import gov.va.med.cds.exception.AbstractCdsBaseException;
import gov.va.med.cds.exception.ErrorCodeEnum;

/**
 * Carries an ErrorCodeEnum code and optional message values through the sequencer.
 */
public class SequencerException extends AbstractCdsBaseException {

	
	/**
	 * Keep this value fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 5045276574058727802L;

	/**
	 * Constructor which accepts an error code defined within the
	 * ErrorCodeEnum enum
	 * @param ErrorCodeEnum - an error code defined in ErrorCodeEnum
	 */
	public SequencerException(final ErrorCodeEnum errorCode) {
		super(errorCode);
	}
	
	/**
	 * Constructor which accepts an error code defined within the
	 * ErrorCodeEnum enum and a string array representing dynamic data
	 * to be concatenated to the generic error message.
	 * @param ErrorCodeEnum - an error code defined in ErrorCodeEnum
	 * @param String[] customMsgValues
	 */
	public SequencerException(final ErrorCodeEnum errorCode,
							 final String... customMsgValues) {
		// A call such as (code, "x", "y") resolves here. Only a Throwable in second position
		// selects the cause constructor below.
		super(errorCode, customMsgValues);
	}
	
	/**
	 * Constructor which accepts an error code defined within the
	 * ErrorCodeEnum enum and a string array representing dynamic data
	 * to be concatenated to the generic error message.
	 * @param ErrorCodeEnum - an error code defined in ErrorCodeEnum
	 * @param Throwable - throwable which represents the "cause" exception
	 * @param String[] customMsgValues
	 */
	public SequencerException(final ErrorCodeEnum errorCode, 
								final Throwable cause,
							 	final String... customMsgValues) {
		super(errorCode, cause, customMsgValues);
	}		
	
}

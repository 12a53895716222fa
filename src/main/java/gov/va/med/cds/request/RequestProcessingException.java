package gov.va.med.cds.request;

import gov.va.med.cds.exception.AbstractCdsBaseException;
import gov.va.med.cds.exception.ErrorCodeEnum;

/**
 * Thrown by RequestProcessor when unable to process read/create/update/delete
 * action.
 * 
 * 
 */
public class RequestProcessingException extends AbstractCdsBaseException{

    /**
     * Fixed serialVersionUID keeps serialized instances compatible across builds as long as this
     * value stays unchanged.
     */
    private static final long serialVersionUID = 7919177265366974624L;

    /**
     * Constructor
     * 
     * @param errorCodeName error code
     */
    public RequestProcessingException(final ErrorCodeEnum errorCodeName) {
        super(errorCodeName);
    }
    
    /**
     * Constructor
     * 
     * @param errorCodeName error code
     * @param messages additional messages to include with the error code
     */
    public RequestProcessingException(final ErrorCodeEnum errorCodeName, final String... messages) {
        // The messages are added to the text for the error code and may be empty.
        super(errorCodeName, messages);
    }

    /**
     * Constructor
     * 
     * @param errorCode error code
     * @param cause the exception causing this exception to be raised
     * @param customMsg optional custom messages for this exception
     */
    public RequestProcessingException(final ErrorCodeEnum errorCode, final Throwable cause, final String... customMsg) {
        // Keeps the underlying cause chained so it is reported with this exception. customMsg may
        // be empty.
        super(errorCode, cause, customMsg);
    }

}

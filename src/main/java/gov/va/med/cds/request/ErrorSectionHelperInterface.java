package gov.va.med.cds.request;

import gov.va.med.cds.exceptionframework.ExceptionInfo;

import org.dom4j.Document;

/**
 * Helper class for the "errors" section of the response XML.  This section 
 * reports "messages" (warnings, errors and fatal errors).
 * 
 *
 */
public interface ErrorSectionHelperInterface {
    
    /**
     * WARNING, ERROR and FATAL are the message kinds reported in the errors section. ALL is a
     * further value accepted by getErrorCount.
     */
    public static enum ErrorType {
        WARNING,
        ERROR,
        FATAL,
        ALL
    }

    /**
     * Builds the error section. If null or empty then a new section "errors"
     * is added to the response XML.  Otherwise, it is added as a child of
     * the "errors" section.
     * 
     * @param responseXML
     * @param e
     * @param id
     * @return
     */
    public Document buildErrorSection(Document responseXML, ExceptionInfo e, String id);
    
    /**
     * Iterates through the "errors" section of the response XML and
     * counts the number of errors.  
     * 
     * @param errorType
     * @param responseXML
     * 
     * @return the number of errors of the specified type
     */
    public int getErrorCount(ErrorType errorType, Document responseXML);
}

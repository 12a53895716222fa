package gov.va.med.cds.request;

/**
 * Allows management of the ResponseValidator class 
 * 
 *  
 *
 */
public interface ResponseValidatorMBeanInterface {
    /**
     * 
     * @return isValidateReadResponseXML
     */
    boolean isValidateReadResponseXML();
    
    /**
     * 
     * @param validateReadResponseXML
     */
    void setValidateReadResponseXML(boolean validateReadResponseXML);

}

package gov.va.med.cds.request;

import gov.va.med.cds.clinicaldata.TemplateMetaDataInterface;

/**
 * Validates the request, returning the validated
 * Template as a TemplateMetaDataInterface object.
 * 
 *
 */
public interface RequestValidatorInterface {
    
    /**
     * Validate the template ID and return the TemplateMetaDataInterface
     * 
     * @param templateId
     * @return
     */
    TemplateMetaDataInterface validateReadTemplateId(String templateId);
    
    /**
     * Validates the request and returns the TemplateMetaDataInterface object.
     * 
     * @param requestData
     * @return
     */
    TemplateMetaDataInterface validateWriteRequest(WriteRequestInterface requestData);
}

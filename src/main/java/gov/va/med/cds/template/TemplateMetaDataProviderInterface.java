package gov.va.med.cds.template;

import gov.va.med.cds.clinicaldata.TemplateMetaDataInterface;

/**
 * Provides the meta data of templates by template id.
 */
public interface TemplateMetaDataProviderInterface
{
	/**
	 * @param aTemplateId the template id
	 * @return the meta data of the template, never null
	 * @throws TemplateMetaDataProviderException if no meta data exists for the template id
	 */
	public TemplateMetaDataInterface getTemplateMetaData(String aTemplateId) throws TemplateMetaDataProviderException;
}

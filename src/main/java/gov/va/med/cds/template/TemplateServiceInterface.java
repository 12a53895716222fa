package gov.va.med.cds.template;

import gov.va.med.cds.clinicaldata.TemplateMetaDataInterface;

import java.util.Collection;

/**
 * The source of templates (the template service): vhim versions, their active templates and the
 * meta data of each template.
 */
public interface TemplateServiceInterface
{
	/**
	 * Prepares the service for use.
	 */
	public void initialize();

	/**
	 * @return the distinct vhim version names known to the service
	 */
	public Collection<String> getVhimVersions();

	/**
	 * @param aVhimVersion a vhim version name
	 * @return the ids of the active templates of that vhim version
	 */
	public Collection<String> getActiveTemplateIds(String aVhimVersion);

	/**
	 * @param aTemplateId the template id
	 * @return the meta data of the template including its template zip, or null when unknown
	 * @throws TemplateServiceException if the template cannot be read
	 */
	public TemplateMetaDataInterface getTemplateMetaData(String aTemplateId) throws TemplateServiceException;
}

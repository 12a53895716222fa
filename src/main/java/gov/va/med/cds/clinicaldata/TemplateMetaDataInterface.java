package gov.va.med.cds.clinicaldata;

import java.util.Date;
import java.util.Set;

/**
 * The meta data of a template: its id, description, operation, domain entry points, vhim versions
 * and the zip holding its schemas.
 */
public interface TemplateMetaDataInterface
{
	/**
	 * @return the unique id of the template
	 */
	public String getTemplateId();

	/**
	 * @param aTemplateId the unique id of the template
	 */
	public void setTemplateId(String aTemplateId);

	/**
	 * @param aTemplateName the display name of the template
	 */
	public void setTemplateName(String aTemplateName);

	/**
	 * @param aTemplateDescription the description of the template
	 */
	public void setTemplateDescription(String aTemplateDescription);

	/**
	 * @param aStatus the template status, e.g. ACTIVE
	 */
	public void setStatus(String aStatus);

	/**
	 * @param aTestOnly "true" if the template is only meant for testing
	 */
	public void setTestOnly(String aTestOnly);

	/**
	 * @return the operation (request type) the template serves
	 */
	public Operation getOperation();

	/**
	 * @param anOperation the operation (request type) the template serves
	 */
	public void setOperation(Operation anOperation);

	/**
	 * @param aDateUpdated the time the template was last stored
	 */
	public void setDateUpdated(Date aDateUpdated);

	/**
	 * @return the bytes of the template zip holding the template schemas
	 */
	public byte[] getTemplateJar();

	/**
	 * @param aTemplateJar the bytes of the template zip holding the template schemas
	 */
	public void setTemplateJar(byte[] aTemplateJar);

	/**
	 * @param aVhimVersions the names of the vhim versions the template belongs to
	 */
	public void setVhimVersions(String[] aVhimVersions);

	/**
	 * @return the vhim versions of the template as persistable rows
	 */
	public Set<VhimVersionWrapper> getVhimVersionWrappers();

	/**
	 * @return the domain entry points of the template
	 */
	public DomainEntryPoint[] getDomainEntryPoints();

	/**
	 * @param aDomainEntryPoints the domain entry points of the template
	 */
	public void setDomainEntryPoints(DomainEntryPoint[] aDomainEntryPoints);

	/**
	 * @return the domain entry points of the template as persistable rows
	 */
	public Set<DomainEntryPointWrapper> getDomainEntryPointWrappers();
}

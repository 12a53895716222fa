/*
 * Holds a template's metadata as a mutable bean whose vhim versions and domain entry points are
 * kept as sets of wrapper rows. The array setters replace a whole set with fresh wrappers built
 * from the given names. getDomainEntryPoints rebuilds DomainEntryPoint values from the wrapper
 * names. Because wrappers compare by name, repeated names collapse into one row.
 */
package gov.va.med.cds.clinicaldata;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The meta data of a template, persisted by Hibernate (TemplateMetaData.hbm.xml). Vhim versions and
 * domain entry points are kept as wrapper rows shared between templates.
 */
public class TemplateMetaData implements TemplateMetaDataInterface
{
	private String templateId;
	private String templateName;
	private String templateDescription;
	private String status;
	private String testOnly;
	private Operation operation;
	private Date dateUpdated;
	private byte[] templateJar;
	/**
	 * Both sets start empty, so a new instance reports no vhim versions and an empty entry point
	 * array until a setter runs.
	 */
	private Set<VhimVersionWrapper> vhimVersionWrappers = new HashSet<VhimVersionWrapper>();
	private Set<DomainEntryPointWrapper> domainEntryPointWrappers = new HashSet<DomainEntryPointWrapper>();

	@Override
	public String getTemplateId()
	{
		return templateId;
	}

	@Override
	public void setTemplateId(String aTemplateId)
	{
		this.templateId = aTemplateId;
	}

	@Override
	public void setTemplateName(String aTemplateName)
	{
		this.templateName = aTemplateName;
	}

	@Override
	public void setTemplateDescription(String aTemplateDescription)
	{
		this.templateDescription = aTemplateDescription;
	}

	@Override
	public void setStatus(String aStatus)
	{
		this.status = aStatus;
	}

	@Override
	public void setTestOnly(String aTestOnly)
	{
		this.testOnly = aTestOnly;
	}

	@Override
	public Operation getOperation()
	{
		return operation;
	}

	@Override
	public void setOperation(Operation anOperation)
	{
		this.operation = anOperation;
	}

	@Override
	public void setDateUpdated(Date aDateUpdated)
	{
		this.dateUpdated = aDateUpdated;
	}

	@Override
	public byte[] getTemplateJar()
	{
		return templateJar;
	}

	@Override
	public void setTemplateJar(byte[] aTemplateJar)
	{
		this.templateJar = aTemplateJar;
	}

	@Override
	public void setVhimVersions(String[] aVhimVersions)
	{
		// A new set replaces the old one instead of clearing it, so a set returned earlier by
		// getVhimVersionWrappers keeps its former contents; versions {"V1", "V1"} yield a single
		// wrapper.
		vhimVersionWrappers = new HashSet<VhimVersionWrapper>();
		for (String vhimVersion : aVhimVersions)
		{
			vhimVersionWrappers.add(new VhimVersionWrapper(vhimVersion));
		}
	}

	@Override
	public Set<VhimVersionWrapper> getVhimVersionWrappers()
	{
		return vhimVersionWrappers;
	}

	@Override
	public DomainEntryPoint[] getDomainEntryPoints()
	{
		// The array is sized from the set and filled in the set's iteration order, which need not
		// match the order given to the setter; valueOf trims each name and throws
		// IllegalArgumentException for a blank one.
		DomainEntryPoint[] domainEntryPoints = new DomainEntryPoint[domainEntryPointWrappers.size()];
		int i = 0;
		for (DomainEntryPointWrapper wrapper : domainEntryPointWrappers)
		{
			domainEntryPoints[i++] = DomainEntryPoint.valueOf(wrapper.getDomainEntryPointName());
		}
		return domainEntryPoints;
	}

	@Override
	public void setDomainEntryPoints(DomainEntryPoint[] aDomainEntryPoints)
	{
		domainEntryPointWrappers = new HashSet<DomainEntryPointWrapper>();
		for (DomainEntryPoint domainEntryPoint : aDomainEntryPoints)
		{
			// Only the name is copied; valueOf already trimmed it, so entry points with equal
			// names give a single wrapper.
			domainEntryPointWrappers.add(new DomainEntryPointWrapper(domainEntryPoint.getName()));
		}
	}

	@Override
	public Set<DomainEntryPointWrapper> getDomainEntryPointWrappers()
	{
		return domainEntryPointWrappers;
	}
}

package gov.va.med.cds.persistence.hibernate.tfs;

import gov.va.med.cds.clinicaldata.DomainEntryPointWrapper;
import gov.va.med.cds.clinicaldata.VhimVersionWrapper;

import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;

/**
 * Base of the template (TFS) persistence managers: holds the session factory of the template
 * database and stores the shared vhim version and domain entry point rows a template refers to.
 */
public abstract class AbstractTfsHibernatePersistenceManager
{
	protected SessionFactory sessionFactory;

	/**
	 * Saves each vhim version that has no row yet; stored ones are left as they are.
	 */
	protected void persistifyVhimVersions(Session aSession, Set<VhimVersionWrapper> aVhimVersionWrappers)
	{
		for (VhimVersionWrapper vhimVersionWrapper : aVhimVersionWrappers)
		{
			if (aSession.get(VhimVersionWrapper.class, vhimVersionWrapper.getVhimVersionName()) == null)
			{
				aSession.save(vhimVersionWrapper);
			}
		}
	}

	/**
	 * Saves each domain entry point that has no row yet; stored ones are left as they are.
	 */
	protected void persistifyDomainEntryPoints(Session aSession, Set<DomainEntryPointWrapper> aDomainEntryPointWrappers)
	{
		for (DomainEntryPointWrapper domainEntryPointWrapper : aDomainEntryPointWrappers)
		{
			if (aSession.get(DomainEntryPointWrapper.class, domainEntryPointWrapper.getDomainEntryPointName()) == null)
			{
				aSession.save(domainEntryPointWrapper);
			}
		}
	}

	public void setSessionFactory(SessionFactory aSessionFactory)
	{
		this.sessionFactory = aSessionFactory;
	}
}

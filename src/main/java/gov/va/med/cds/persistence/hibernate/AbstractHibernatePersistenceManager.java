package gov.va.med.cds.persistence.hibernate;

import gov.va.med.cds.clinicaldata.DomainEntryPoint;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.persistence.PersistenceException;
import gov.va.med.cds.template.generated.JaxBMarshallerUnmarshallerInterface;

import java.util.Map;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.hibernate.SessionFactory;

/**
 * Base of the Hibernate persistence managers: picks the session factory of a template and
 * unmarshals a request element into the JAXB class of its domain entry point.
 */
public abstract class AbstractHibernatePersistenceManager
{
	protected static final Log LOGGER = LogFactory.getLog(AbstractHibernatePersistenceManager.class);

	// template id -> session factory of the database the template writes to
	private Map<String, SessionFactory> sessionFactoryMap;
	// domain entry point name -> JAXB class its elements unmarshal to
	private Map<String, Class<?>> domainEntryPointClassMap;
	private JaxBMarshallerUnmarshallerInterface marshallerUnmarshaller;

	/**
	 * Returns the session factory configured for the template; an unknown template id is refused
	 * with INVALID_TEMPLATE.
	 */
	protected SessionFactory getSessionFactory(String aTemplateId)
	{
		SessionFactory sessionFactory = sessionFactoryMap.get(aTemplateId);
		if (sessionFactory == null)
		{
			throw new PersistenceException(ErrorCodeEnum.INVALID_TEMPLATE, aTemplateId);
		}
		return sessionFactory;
	}

	/**
	 * Unmarshals the element into an instance of the class configured for the domain entry point.
	 * A missing class or an unmarshalling failure raises HDRII_OPERATION_FAILED.
	 */
	protected Object unmarshalElementToObject(Element anElement, DomainEntryPoint aDomainEntryPoint) throws PersistenceException
	{
		Class<?> entryPointClass = domainEntryPointClassMap.get(aDomainEntryPoint.getName());
		if (entryPointClass == null)
		{
			throw new PersistenceException(ErrorCodeEnum.HDRII_OPERATION_FAILED, "Unmarshal",
					"no class is configured for the domain entry point", aDomainEntryPoint.getName());
		}
		try
		{
			return marshallerUnmarshaller.unmarshal(anElement, entryPointClass);
		}
		catch (JAXBException e)
		{
			String rootCauseMessage = ExceptionUtils.getRootCause(e) == null ? e.getMessage() : ExceptionUtils.getRootCause(e).getMessage();
			throw new PersistenceException(ErrorCodeEnum.HDRII_OPERATION_FAILED, e, "Unmarshal", rootCauseMessage, aDomainEntryPoint.getName());
		}
	}

	public void setSessionFactoryMap(Map<String, SessionFactory> aSessionFactoryMap)
	{
		this.sessionFactoryMap = aSessionFactoryMap;
	}

	public void setDomainEntryPointClassMap(Map<String, Class<?>> aDomainEntryPointClassMap)
	{
		this.domainEntryPointClassMap = aDomainEntryPointClassMap;
	}

	public void setMarshallerUnmarshaller(JaxBMarshallerUnmarshallerInterface aMarshallerUnmarshaller)
	{
		this.marshallerUnmarshaller = aMarshallerUnmarshaller;
	}
}

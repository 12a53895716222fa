/*
 * Applies create, update or delete operations from dom4j clinical records to the database through
 * Hibernate. isApplicable lets a caller ask the injected rules whether this manager handles a
 * record. The two perform methods unmarshal the element to a mapped object, dispatch on the
 * operation to save, update or delete it, and flush before returning. For Delete, templates listed
 * in the logical-delete map are checked for a status element, and a value of "1" turns the delete
 * into an update. The setters supply the rules, application name and map, and need to run before
 * the other methods do.
 */
package gov.va.med.cds.persistence.hibernate;

import gov.va.med.cds.clinicaldata.DomainEntryPoint;
import gov.va.med.cds.clinicaldata.Operation;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.persistence.DeleteException;
import gov.va.med.cds.persistence.PersistenceException;
import gov.va.med.cds.persistence.WritePersistenceManagerInterface;
import gov.va.med.cds.rules.BooleanRuleInterface;
import gov.va.med.cds.util.LogMessageUtil;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.dom4j.Element;
import org.hibernate.Session;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.exception.GenericJDBCException;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@EnableTransactionManagement
@EnableAspectJAutoProxy
public class WriteableHibernatePersistenceManager extends AbstractHibernatePersistenceManager implements WritePersistenceManagerInterface
{	
	
	/**
	 * Checked in list order by isApplicable, and the first rule that evaluates true decides.
	 */
	private List<BooleanRuleInterface> rules;
	private String cdsAppName;
	/**
	 * Maps a template id to the name of the status element that chooses between logical and
	 * physical delete. It is read only for Delete, where a null map would throw a
	 * NullPointerException.
	 */
	private Map<String, String> logicalDeleteTemplateIdsMap;
	private static final String LOGICAL_DELETE_VALUE = "1";
	
	/**
	 * Returns true as soon as one rule accepts the criteria, and false when none do, including for
	 * an empty rule list.
	 */
	public boolean isApplicable(Object critera) throws PersistenceException
	{
		boolean applicable = false;
		for(BooleanRuleInterface rule : this.rules)
		{
			applicable = rule.evaluate(critera);
			if(applicable)
			{
				break;
			}
		}
		return applicable;
	}
	
	/**
	 * REQUIRES_NEW runs every call in its own transaction on hdr2TransactionManager and suspends
	 * any caller's transaction, so this write commits or rolls back on its own.
	 */
	@Override
	@Transactional(value="hdr2TransactionManager", propagation=Propagation.REQUIRES_NEW, isolation=Isolation.READ_COMMITTED, readOnly=false)
	public String performCUADOnClinicalData(String templateId, Operation operation, Object aObject, DomainEntryPoint domainEntryPoint) throws PersistenceException
	{
		Session session = null;
		String resultId = "";
		try
		{
			session = getSessionFactory(templateId).getCurrentSession();
			if(LOGGER.isDebugEnabled())
			{
				LOGGER.debug(LogMessageUtil.buildMessage(templateId, null, cdsAppName,operation.name()+aObject));
			}
	
			// The incoming dom4j element is replaced by its unmarshalled object before the
			// operation switch; a logical delete still reads the element.
			Element record = (Element)aObject;
			aObject = unmarshalElementToObject(record, domainEntryPoint);
			switch(operation)
			{
			  // Create returns the generated identifier as text, while Delete and Update leave the
			  // result as the empty string.
			  case Create: resultId = createData(session, aObject);
				  		   break;
			  case Delete: if(this.logicalDeleteTemplateIdsMap.containsKey(templateId))
						   {
				  			  deleteOrUpdateData(session, record, aObject, this.logicalDeleteTemplateIdsMap.get(templateId));
						   }
				  		   else
				  		   {
				  			 deleteData(session, aObject);
				  		   }
													  break;
  			  case Update: updateData(session, aObject); break;
	
			  default: throw new UnsupportedOperationException(String.format("The %s operation is not supported by the WriteableHibernatePersistenceManager.", operation.toString()));
			}
			// Flushing sends the SQL while still inside the try, so constraint or JDBC errors
			// surface here and reach the catch blocks below instead of appearing at commit.
			session.flush();
			return resultId;
		}
		catch(ConstraintViolationException e)
		{
		   throw new HibernateConstraintViolationException(e);
		}
		catch(PersistenceException e)
		{
			// A PersistenceException raised inside the try is passed on unchanged so that its own
			// error code survives.
			throw e;
		}
		catch(Exception e)
		{
			// Reports the deepest cause's message when there is one; for an exception with no
			// cause, getRootCause gives null and the exception's own message is used.
			String rootCauseMessage = ExceptionUtils.getRootCause(e) == null?e.getMessage():ExceptionUtils.getRootCause(e).getMessage();
			e.printStackTrace();
			throw new PersistenceException(ErrorCodeEnum.HDRII_OPERATION_FAILED, e, operation.name(), rootCauseMessage, domainEntryPoint.getName());
		}
	}
	
	private void deleteOrUpdateData(Session session, Element record, Object aObject, String elementName) throws InstantiationException, IllegalAccessException
	{
		// The leading // makes the XPath search the whole document the record belongs to, and the
		// first element with that name decides. Example: a map entry naming recordStatus with
		// <recordStatus>1</recordStatus> gives an update, while a missing element or other text
		// such as 0 gives a physical delete.
		Element recordStatus = (Element)record.selectSingleNode(String.format("//%s", elementName));
		if(recordStatus != null && recordStatus.getStringValue().equals(LOGICAL_DELETE_VALUE))
		{
			updateData(session, aObject);
		}
		else
		{
			deleteData(session, aObject);
		}
	}

	private void deleteData(Session session, Object aObject)
	{
		if(LOGGER.isDebugEnabled())
		{
			LOGGER.debug(LogMessageUtil.buildMessage(null, null, cdsAppName,"record to delete: "+aObject));
		}
		try
		{
			session.delete(aObject);
		}
		catch (GenericJDBCException e)
		{
         // JDBC failures during a delete are reported under the delete-specific error code.
         throw new DeleteException(ErrorCodeEnum.HIBERNATE_DELETE_FAILURE, e);
	    }
	}

	private String createData(Session session, Object aObject)
	{
		// save returns the generated identifier, and its toString becomes the Create result.
		return session.save(aObject).toString();
	}

	/**
	 * Also serves logical deletes, so overriding it changes both the Update and the logical-delete
	 * paths.
	 */
	protected void updateData(Session session, Object aObject)
			throws InstantiationException, IllegalAccessException
	{
		session.update(aObject);
	}
	
	
	public void setRules(List<BooleanRuleInterface> rules)
	{
		this.rules = rules;
	}

	public void setCdsAppName(String cdsAppName)
	{
		this.cdsAppName = cdsAppName;
	}

	public void setLogicalDeleteTemplateIdsMap(Map<String, String> logicalDeleteTemplateIdsMap)
	{
		this.logicalDeleteTemplateIdsMap = logicalDeleteTemplateIdsMap;
	}

	/**
	 * Same flow as performCUADOnClinicalData, but no transaction annotation is declared here, and
	 * the element is unmarshalled before the debug log so the log shows the object.
	 */
	@Override
	public String performCUADOnPatientsData(String templateId, String requestId, Operation operation, Object aObject, DomainEntryPoint domainEntryPoint) throws PersistenceException
	{				
		Session session = null;
		String resultId = "";
		try
		{
			session = getSessionFactory(templateId).getCurrentSession();
			Element record = (Element)aObject;
			aObject = unmarshalElementToObject(record, domainEntryPoint);
			if(LOGGER.isDebugEnabled())
			{
				LOGGER.debug(LogMessageUtil.buildMessage(templateId, null, cdsAppName,operation.name()+aObject));
			}

			switch(operation)
			{
			  case Create: resultId = createData(session, aObject);
				  		   break;
			  case Delete: if(this.logicalDeleteTemplateIdsMap.containsKey(templateId))
						   {
				  			  deleteOrUpdateData(session, record, aObject, this.logicalDeleteTemplateIdsMap.get(templateId));
						   }
				  		   else
				  		   {
				  			 deleteData(session, aObject);
				  		   }
				  		   break;
			  case Update: updateData(session, aObject); break;

			  default: throw new UnsupportedOperationException(String.format("The %s operation is not supported by the WriteableHibernatePersistenceManager.", operation.toString()));
			}
			session.flush();
			return resultId;
		}
		catch(ConstraintViolationException e)
		{
		   throw new HibernateConstraintViolationException(e);
		}
		catch(PersistenceException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			String rootCauseMessage = ExceptionUtils.getRootCause(e) == null?e.getMessage():ExceptionUtils.getRootCause(e).getMessage();
			throw new PersistenceException(ErrorCodeEnum.HDRII_OPERATION_FAILED, e, operation.name(), rootCauseMessage, domainEntryPoint.getName());
		}
	}
}

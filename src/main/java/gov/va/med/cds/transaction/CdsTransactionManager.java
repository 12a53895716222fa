package gov.va.med.cds.transaction;

import gov.va.med.cds.clinicaldata.DomainEntryPoint;
import gov.va.med.cds.clinicaldata.Operation;
import gov.va.med.cds.clinicaldata.vhim400.PathwaysDataResponseInterface;
import gov.va.med.cds.common.person.correlation.PersonIdentifierInterface;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.exceptionframework.ExceptionHandler;
import gov.va.med.cds.filter.CdsFilterInterface;
import gov.va.med.cds.filter.EntryFilter;
import gov.va.med.cds.filter.EntryFilterInterface;
import gov.va.med.cds.persistence.PersistenceException;
import gov.va.med.cds.persistence.PooledConnectionUnwrapperInterface;
import gov.va.med.cds.persistence.QueryAssociationInterface;
import gov.va.med.cds.persistence.QueryWorkInterface;
import gov.va.med.cds.persistence.WritePersistenceManagerInterface;
import gov.va.med.cds.persistence.hibernate.QueryParameterTransformerInterface;
import gov.va.med.cds.persistence.hibernate.VistaGenericStoredProcedureQueryWork;
import gov.va.med.cds.persistence.hibernate.VistaStoredProcedureQueryWork;
import gov.va.med.cds.persistence.hibernate.VistaStoredProcedureWriteWork;
import gov.va.med.cds.response.strategy.VistaGenericStoredProcedureSingleResponseStrategyInterface;
import gov.va.med.cds.response.strategy.VistaStoredProcedureResponseStrategyInterface;
import gov.va.med.cds.template.TemplateHelperInterface;
import gov.va.med.cds.template.TemplateManager;
import gov.va.med.cds.util.TimeoutUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.hibernate.SessionFactory;

/**
 * Reads clinical data from VistA, one stored procedure query work per entry point filter run in
 * its own thread within its timeout, and writes HDR clinical data through the write persistence
 * manager applicable to each domain entry point of the template.
 */
public class CdsTransactionManager implements TransactionManagerInterface
{
	private static final Log LOGGER = LogFactory.getLog(CdsTransactionManager.class);
	private static final String DEFAULT_KEY = "default";
	private static final String SEPARATOR = "^";
	private static final String PATIENTS = "patients";
	private static final String IDENTIFIER = "identifier";
	private static final String NON_QUERY_PARAMETERS = "nonQueryParameters";

	private SessionFactory vistaSessionFactory;
	private QueryAssociationInterface queryAssociation;
	private Map<String, QueryParameterTransformerInterface> parameterTransformerMap;
	private Map<String, String> queryMap;
	/** Response strategy by domain entry point. */
	private Map<String, VistaStoredProcedureResponseStrategyInterface> vistaResponseStrategies;
	/** Generic RPC response strategy by domain entry point: these entry points read through a generic query work. */
	private Map<String, VistaGenericStoredProcedureSingleResponseStrategyInterface> vistaGenericResponseStrategies = new HashMap<String, VistaGenericStoredProcedureSingleResponseStrategyInterface>();
	private PooledConnectionUnwrapperInterface pooledConnectionUnwrapper;
	private Map<String, String> templateTimeoutMap;
	private Set<String> excludeStartDate;
	private Set<String> excludeEndDate;
	/** Builder of the empty response documents by template id, or under "default". */
	private Map<String, PathwaysDataResponseInterface> responseDocumentBuilders;
	private TemplateHelperInterface templateHelper;
	private TemplateManager templateManager;
	private List<WritePersistenceManagerInterface> writePersistenceManagers;
	/** Template id to the names of the data values its VistA write procedure takes, in order. */
	private Map<String, Set<String>> templateIdToDataListMap;

	/**
	 * Answers, in entry point filter order, one document per work holding its results (under
	 * patients/patient for patient-centric filters, under the root otherwise) followed by one error
	 * document per exception the work recorded.
	 */
	@Override
	public List<Document> performReadOnClinicalData(String aTemplateId, String aRequestId, CdsFilterInterface aCdsFilter)
	{
		String applicationName = templateHelper.getApplicationName(aTemplateId);
		List<String> personIdentifiers = new ArrayList<String>();
		for (PersonIdentifierInterface personIdentifier : aCdsFilter.getPersonIdentifiers())
		{
			personIdentifiers.add(personIdentifier.getAssigningAuthority() + SEPARATOR + personIdentifier.getAssigningFacility()
					+ SEPARATOR + personIdentifier.getIdentity());
		}
		List<EntryFilterInterface> entryFilters = aCdsFilter.getEntryPointFilters();
		List<QueryWorkInterface> works = new ArrayList<QueryWorkInterface>();
		List<Thread> threads = new ArrayList<Thread>();
		for (EntryFilterInterface entryFilter : entryFilters)
		{
			VistaGenericStoredProcedureSingleResponseStrategyInterface genericStrategy = vistaGenericResponseStrategies.get(entryFilter.getDomainEntryPoint());
			VistaStoredProcedureQueryWork work = (genericStrategy != null) ? new VistaGenericStoredProcedureQueryWork(vistaSessionFactory.openSession(),
					queryAssociation, entryFilter, personIdentifiers, parameterTransformerMap, queryMap, genericStrategy, applicationName)
					: new VistaStoredProcedureQueryWork(vistaSessionFactory.openSession(),
					queryAssociation, entryFilter, personIdentifiers, parameterTransformerMap, queryMap,
					vistaResponseStrategies.get(entryFilter.getDomainEntryPoint()), applicationName, null);
			work.setPooledConnectionUnwrapper(pooledConnectionUnwrapper);
			work.setTemplateTimeoutMap(templateTimeoutMap);
			work.setExcludeStartDate(excludeStartDate);
			work.setExcludeEndDate(excludeEndDate);
			works.add(work);
			threads.add(start(work, "vista-read-" + aRequestId + "-" + entryFilter.getDomainEntryPoint()));
		}
		List<Document> documents = new ArrayList<Document>();
		for (int i = 0; i < works.size(); i++)
		{
			collectWork(documents, threads.get(i), works.get(i), entryFilters.get(i), aTemplateId, aRequestId, applicationName);
		}
		return documents;
	}

	private static Thread start(QueryWorkInterface aWork, String aThreadName)
	{
		Thread thread = new Thread(aWork, aThreadName);
		thread.setDaemon(aWork.isDaemon());
		thread.start();
		return thread;
	}

	/**
	 * Waits for the work within the timeout of its entry filter (a work still running then is
	 * recorded as timed out) and releases it, then adds the document holding its results and one
	 * error document per exception it recorded.
	 */
	private void collectWork(List<Document> aDocuments, Thread aThread, QueryWorkInterface aWork, EntryFilterInterface anEntryFilter,
			String aTemplateId, String aRequestId, String anApplicationName)
	{
		long timeout = TimeoutUtil.processTimeout(templateTimeoutMap, anEntryFilter, anApplicationName);
		try
		{
			aThread.join(timeout);
			if (aThread.isAlive())
			{
				aWork.addException(new TimeoutException("The read of " + anEntryFilter.getDomainEntryPoint()
						+ " did not finish within " + timeout + " ms."), anApplicationName);
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			aWork.addException(e, anApplicationName);
		}
		finally
		{
			aWork.release();
		}
		aDocuments.add(createResultDocument(aTemplateId, aRequestId, anEntryFilter, (Element) aWork.getResults()));
		for (Exception exception : aWork.getExceptions())
		{
			aDocuments.add(ExceptionHandler.handleException(exception, aTemplateId, aRequestId, anApplicationName));
		}
	}

	private Document createResultDocument(String aTemplateId, String aRequestId, EntryFilterInterface anEntryFilter, Element aResults)
	{
		PathwaysDataResponseInterface builder = responseDocumentBuilders.getOrDefault(aTemplateId, responseDocumentBuilders.get(DEFAULT_KEY));
		Document document;
		Element parent;
		if (anEntryFilter.isPatientCentricFilter())
		{
			document = builder.buildEmptyPathwaysDocumentWithPatient(aTemplateId, aRequestId);
			parent = document.getRootElement().element("patients").element("patient");
		}
		else
		{
			document = builder.buildEmptyPathwaysDocumentWithoutPatient(aTemplateId, aRequestId);
			parent = document.getRootElement();
		}
		if (aResults != null)
		{
			for (Element result : new ArrayList<Element>(aResults.elements()))
			{
				parent.add(result.detach());
			}
		}
		return document;
	}

	/**
	 * Writes each element of the document named by a domain entry point of the template through
	 * the first configured write persistence manager applicable to that entry point, and answers
	 * the non-empty identifiers written as recordIdentifier elements.
	 */
	@Override
	public List<Element> performCUADOnClinicalData(Operation anOperation, Document aClinicalDataDocument, String aTemplateId,
			String aRequestId)
	{
		List<Element> recordIdentifiers = new ArrayList<Element>();
		for (DomainEntryPoint domainEntryPoint : templateManager.getTemplateMetaData(aTemplateId).getDomainEntryPoints())
		{
			for (Node node : aClinicalDataDocument.selectNodes("//" + domainEntryPoint.getName()))
			{
				WritePersistenceManagerInterface writePersistenceManager = getWritePersistenceManager(anOperation, domainEntryPoint);
				// a patients element (census segments) is written with the request id
				String recordIdentifier = PATIENTS.equals(node.getName())
						? writePersistenceManager.performCUADOnPatientsData(aTemplateId, aRequestId, anOperation, node, domainEntryPoint)
						: writePersistenceManager.performCUADOnClinicalData(aTemplateId, anOperation, node, domainEntryPoint);
				if (LOGGER.isDebugEnabled())
				{
					LOGGER.debug(anOperation + " of " + domainEntryPoint + " for request " + aRequestId + " answered '" + recordIdentifier + "'");
				}
				if (recordIdentifier != null && recordIdentifier.length() > 0)
				{
					Element recordIdentifierElement = DocumentHelper.createElement("recordIdentifier");
					recordIdentifierElement.setText(recordIdentifier);
					recordIdentifiers.add(recordIdentifierElement);
				}
			}
		}
		return recordIdentifiers;
	}

	private WritePersistenceManagerInterface getWritePersistenceManager(Operation anOperation, DomainEntryPoint aDomainEntryPoint)
	{
		for (WritePersistenceManagerInterface writePersistenceManager : writePersistenceManagers)
		{
			if (writePersistenceManager.isApplicable(aDomainEntryPoint))
			{
				return writePersistenceManager;
			}
		}
		throw new PersistenceException(ErrorCodeEnum.HDRII_OPERATION_FAILED, anOperation.name(),
				"no write persistence manager is applicable", aDomainEntryPoint.getName());
	}

	/**
	 * Writes each element of the document named by a domain entry point of the template to VistA
	 * through a stored procedure write work, for the patient whose identifier is beside it, and
	 * answers per element the document holding the work's results followed by one error document
	 * per exception the work recorded.
	 */
	@Override
	public List<Document> performCUADVistAData(Operation anOperation, Document aClinicalDataDocument, String aTemplateId,
			String aRequestId)
	{
		String applicationName = templateHelper.getApplicationName(aTemplateId);
		List<Document> documents = new ArrayList<Document>();
		for (DomainEntryPoint domainEntryPoint : templateManager.getTemplateMetaData(aTemplateId).getDomainEntryPoints())
		{
			for (Node node : aClinicalDataDocument.selectNodes("//" + domainEntryPoint.getName()))
			{
				Element dataElement = (Element) node;
				EntryFilter entryFilter = createWriteEntryFilter(aTemplateId, aRequestId, domainEntryPoint.getName(), dataElement);
				Element identifier = dataElement.getParent().element(IDENTIFIER);
				List<String> personIdentifiers = new ArrayList<String>();
				personIdentifiers.add(identifier.elementTextTrim("assigningAuthority") + SEPARATOR
						+ identifier.elementTextTrim("assigningFacility") + SEPARATOR + identifier.elementTextTrim("identity"));
				VistaStoredProcedureWriteWork work = new VistaStoredProcedureWriteWork(vistaSessionFactory.openSession(),
						queryAssociation, entryFilter, personIdentifiers, parameterTransformerMap, queryMap,
						vistaResponseStrategies.get(domainEntryPoint.getName()), applicationName, null);
				work.setPooledConnectionUnwrapper(pooledConnectionUnwrapper);
				work.setTemplateTimeoutMap(templateTimeoutMap);
				work.setTemplateIdToDataListMap(templateIdToDataListMap);
				Thread thread = start(work, "vista-" + anOperation + "-" + aRequestId + "-" + domainEntryPoint.getName());
				collectWork(documents, thread, work, entryFilter, aTemplateId, aRequestId, applicationName);
			}
		}
		return documents;
	}

	/**
	 * The entry filter of one element to write: its leaf element texts by name as the data map, and
	 * its nonQueryParameters (holding the SAML token) when present.
	 */
	private EntryFilter createWriteEntryFilter(String aTemplateId, String aRequestId, String aDomainEntryPoint, Element aDataElement)
	{
		EntryFilter entryFilter = new EntryFilter();
		entryFilter.setTemplateId(aTemplateId);
		entryFilter.setRequestId(aRequestId);
		entryFilter.setDomainEntryPoint(aDomainEntryPoint);
		Map<String, Object> dataMap = new LinkedHashMap<String, Object>();
		for (Element value : aDataElement.elements())
		{
			if (value.elements().isEmpty())
			{
				dataMap.put(value.getName(), value.getTextTrim());
			}
		}
		entryFilter.setDataMap(dataMap);
		entryFilter.setAdditionalParameters(aDataElement.element(NON_QUERY_PARAMETERS));
		return entryFilter;
	}

	public void setVistaSessionFactory(SessionFactory aVistaSessionFactory)
	{
		this.vistaSessionFactory = aVistaSessionFactory;
	}

	public void setQueryAssociation(QueryAssociationInterface aQueryAssociation)
	{
		this.queryAssociation = aQueryAssociation;
	}

	public void setParameterTransformerMap(Map<String, QueryParameterTransformerInterface> aParameterTransformerMap)
	{
		this.parameterTransformerMap = aParameterTransformerMap;
	}

	public void setQueryMap(Map<String, String> aQueryMap)
	{
		this.queryMap = aQueryMap;
	}

	public void setVistaResponseStrategies(Map<String, VistaStoredProcedureResponseStrategyInterface> aVistaResponseStrategies)
	{
		this.vistaResponseStrategies = aVistaResponseStrategies;
	}

	public void setVistaGenericResponseStrategies(Map<String, VistaGenericStoredProcedureSingleResponseStrategyInterface> aVistaGenericResponseStrategies)
	{
		this.vistaGenericResponseStrategies = aVistaGenericResponseStrategies;
	}

	public void setPooledConnectionUnwrapper(PooledConnectionUnwrapperInterface aPooledConnectionUnwrapper)
	{
		this.pooledConnectionUnwrapper = aPooledConnectionUnwrapper;
	}

	public void setTemplateTimeoutMap(Map<String, String> aTemplateTimeoutMap)
	{
		this.templateTimeoutMap = aTemplateTimeoutMap;
	}

	public void setExcludeStartDate(Set<String> anExcludeStartDate)
	{
		this.excludeStartDate = anExcludeStartDate;
	}

	public void setExcludeEndDate(Set<String> anExcludeEndDate)
	{
		this.excludeEndDate = anExcludeEndDate;
	}

	public void setResponseDocumentBuilders(Map<String, PathwaysDataResponseInterface> aResponseDocumentBuilders)
	{
		this.responseDocumentBuilders = aResponseDocumentBuilders;
	}

	public void setTemplateHelper(TemplateHelperInterface aTemplateHelper)
	{
		this.templateHelper = aTemplateHelper;
	}

	public void setTemplateManager(TemplateManager aTemplateManager)
	{
		this.templateManager = aTemplateManager;
	}

	public void setWritePersistenceManagers(List<WritePersistenceManagerInterface> aWritePersistenceManagers)
	{
		this.writePersistenceManagers = aWritePersistenceManagers;
	}

	public void setTemplateIdToDataListMap(Map<String, Set<String>> aTemplateIdToDataListMap)
	{
		this.templateIdToDataListMap = aTemplateIdToDataListMap;
	}
}

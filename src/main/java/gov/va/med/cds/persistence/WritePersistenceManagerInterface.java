package gov.va.med.cds.persistence;

import gov.va.med.cds.clinicaldata.DomainEntryPoint;
import gov.va.med.cds.clinicaldata.Operation;

/**
 * Writes (create, update, append, delete) the clinical data of a domain entry point to a
 * persistence store.
 */
public interface WritePersistenceManagerInterface
{
	/**
	 * @param aCriteria the object the manager's rules are evaluated against.
	 * @return true if this manager handles the given criteria.
	 */
	public boolean isApplicable(Object aCriteria) throws PersistenceException;

	/**
	 * Performs the operation on one clinical data object.
	 * @return the id of the created record, or "" for other operations.
	 */
	public String performCUADOnClinicalData(String aTemplateId, Operation anOperation, Object anObject, DomainEntryPoint aDomainEntryPoint)
			throws PersistenceException;

	/**
	 * Performs the operation on the patients data of a request.
	 * @return the id of the created record, or "" for other operations.
	 */
	public String performCUADOnPatientsData(String aTemplateId, String aRequestId, Operation anOperation, Object anObject,
			DomainEntryPoint aDomainEntryPoint) throws PersistenceException;
}

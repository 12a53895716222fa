package gov.va.med.cds.persistence.hibernate;

import gov.va.med.cds.clinicaldata.DomainEntryPoint;
import gov.va.med.cds.clinicaldata.Operation;
import gov.va.med.cds.template.generated.clinicaldata.Patients;

import org.hibernate.Session;

/**
 * Persists the census survey responses of a registered census segment.
 */
public interface CensusResponsePersistenceManagerInterface
{
	/**
	 * Saves the census survey responses of the patients on the given session, under the census
	 * master record and segment of aCensusIDs.
	 * @return the id of the persisted response.
	 */
	public String persistCensusResponse(String aTemplateId, String aRequestId, Operation anOperation, DomainEntryPoint aDomainEntryPoint,
			Session aSession, CensusIDs aCensusIDs, Patients aPatients);
}

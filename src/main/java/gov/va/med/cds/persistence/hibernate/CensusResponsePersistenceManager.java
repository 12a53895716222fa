package gov.va.med.cds.persistence.hibernate;

import gov.va.med.cds.clinicaldata.DomainEntryPoint;
import gov.va.med.cds.clinicaldata.Operation;
import gov.va.med.cds.template.generated.clinicaldata.Patients;
import gov.va.med.cds.template.generated.common.ClinicalDataPatient;
import gov.va.med.cds.template.generated.surveys.CensusSurveyResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * Saves every census survey response of the patients, with its census counts, under the census
 * master record and segment the segment was registered as.
 */
public class CensusResponsePersistenceManager implements CensusResponsePersistenceManagerInterface
{
	private static final Log LOGGER = LogFactory.getLog(CensusResponsePersistenceManager.class);

	/**
	 * @return the ids of the saved census survey responses, comma separated.
	 */
	@Override
	public String persistCensusResponse(String aTemplateId, String aRequestId, Operation anOperation, DomainEntryPoint aDomainEntryPoint,
			Session aSession, CensusIDs aCensusIDs, Patients aPatients)
	{
		List<String> ids = new ArrayList<String>();
		for (ClinicalDataPatient patient : aPatients.getPatient())
		{
			for (CensusSurveyResponse censusSurveyResponse : patient.getCensusSurveyResponse())
			{
				censusSurveyResponse.setCensusMasterId(aCensusIDs.getcensusMasterID());
				censusSurveyResponse.setCensusSegmentId(aCensusIDs.getcensusSegmentID());
				ids.add(aSession.save(censusSurveyResponse).toString());
			}
		}
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug(anOperation + " of " + aDomainEntryPoint + " for request " + aRequestId + " saved census responses " + ids);
		}
		return String.join(",", ids);
	}
}

package gov.va.med.cds.persistence.hibernate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gov.va.med.cds.filter.EntryFilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

/**
 * The ICD10 parameter list: the clinic and effective date after the patient identifier, or, for a
 * site-centric filter, after the empty parameter placeholder and without a patient identifier.
 */
class ICD10SiteCentricParameterListTest
{
	private static final String CALL = "call ICD10_DIAGNOSIS_SECTIONS(?,?,?,?,?)";

	private static VistaStoredProcedureQueryWork work(EntryFilter aFilter)
	{
		VistaPatientIdentifierTransformer pids = new VistaPatientIdentifierTransformer();
		pids.setVistaAssigningAuthorities(Collections.singleton("USVHA"));
		VistaStoredProcedureQueryWork work = new VistaStoredProcedureQueryWork(null, null, aFilter, null,
				Map.of("pids", pids), Map.of("T1.ICD10DiagnosisSections.vista", CALL), null, "PATHWAYS", null);
		Set<String> excluded = new HashSet<String>(Collections.singleton("ICD10DiagnosisSections"));
		work.setExcludeStartDate(excluded);
		work.setExcludeEndDate(excluded);
		return work;
	}

	private static EntryFilter filter(boolean aPatientCentric) throws Exception
	{
		EntryFilter filter = new EntryFilter();
		filter.setTemplateId("T1");
		filter.setRequestId("r1");
		filter.setDomainEntryPoint("ICD10DiagnosisSections");
		filter.setPatientCentric(aPatientCentric);
		filter.setAdditionalParameters(DocumentHelper.parseText("<nonQueryParameters><clinic><value>195</value></clinic>"
				+ "<effectiveDate><value>2024-08-01</value></effectiveDate></nonQueryParameters>").getRootElement());
		return filter;
	}

	@Test
	void buildsTheSiteCentricParametersWithoutAPatientIdentifier() throws Exception
	{
		EntryFilter site = filter(false);
		assertEquals(CALL, work(site).buildQueryString("vista", site, null));
		assertEquals(Arrays.asList("r1", "ICD10_DIAGNOSIS_SECTIONS", "", "195", "2024-08-01"),
				work(site).buildQueryParameterList(CALL, "vista", site, null));
	}

	@Test
	void buildsThePatientCentricParametersWithThePatientIdentifier() throws Exception
	{
		EntryFilter patient = filter(true);
		assertEquals(Arrays.asList("r1", "ICD10_DIAGNOSIS_SECTIONS", "500^100234", "195", "2024-08-01"),
				work(patient).buildQueryParameterList(CALL, "vista", patient, Arrays.asList("USVHA^500^100234")));
	}
}

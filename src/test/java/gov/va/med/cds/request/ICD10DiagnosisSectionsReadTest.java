package gov.va.med.cds.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import gov.va.med.cds.config.CdsTestContext;
import gov.va.med.cds.response.strategy.ICD10DiagnosisSectionBlobStrategy;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * Reads of the ICD10 diagnosis sections through the program's context: for a patient (its active
 * problems under the patient) and site-centric for a clinic (no patient), and filter errors.
 */
class ICD10DiagnosisSectionsReadTest
{
	private static final String TEMPLATE_ID = "ICD10DiagnosisSectionsRead40012";

	private static Document read(String aFilterId, String aPatients, String aCentric, String aParameters)
	{
		TemplateRequestProcessor processor = CdsTestContext.context().getBean("clinicalDataServiceSynchronous", TemplateRequestProcessor.class);
		processor.setValidateReadResponseXML(true);
		try
		{
			return processor.readClinicalData(TEMPLATE_ID, "<filter:filter xmlns:filter=\"Filter\"><filterId>" + aFilterId + "</filterId>"
					+ aPatients + "<entryPointFilter isPatientCentric=\"" + aCentric + "\"><domainEntryPoint>ICD10DiagnosisSections"
					+ "</domainEntryPoint><nonQueryParameters>" + aParameters + "</nonQueryParameters></entryPointFilter></filter:filter>",
					aFilterId, "r1");
		}
		finally
		{
			processor.setValidateReadResponseXML(false);
		}
	}

	private static String names(Document aDocument, String anXpath)
	{
		return String.join(",", aDocument.selectNodes(anXpath).stream().map(node -> node.getText()).toArray(String[]::new));
	}

	@Test
	void readsTheSectionsOfAClinicWithTheActiveProblemsOfAPatient()
	{
		Document response = read("ICD10_DIAGNOSIS_SECTIONS_SINGLE_PATIENT_FILTER", "<patients><NationalId>1012345678V123456</NationalId></patients>",
				"true", "<clinic><value>195</value></clinic><effectiveDate><value>2024-03-15</value></effectiveDate>");

		assertNull(response.selectSingleNode("//errorSection"), response.asXML());
		assertEquals("HYPERTENSION & HEART,DIABETES", names(response, "//patients/patient/clinicalSections/dxSections/dxSection/sectionName"));
		assertEquals("100234", response.valueOf("//patients/patient/patient/patient/dfn"));
		assertEquals("ACTIVE PROBLEMS", response.valueOf("//patients/patient/patient/dxSections/dxSection/sectionName"));
		// the problem resolved before the effective date is not active
		assertEquals("I10,E11.9", names(response, "//patients/patient/patient/dxSections//code"));
	}

	@Test
	void eachActiveProblemsSectionGetsItsOwnDxSections() throws Exception
	{
		Map<String, Object> row = Collections.singletonMap("stream", ("<dxSection><sectionName>ACTIVE PROBLEMS</sectionName><code>I10</code></dxSection>"
				+ "<dxSection><sectionName>ACTIVE PROBLEMS</sectionName><code>E11.9</code></dxSection>").getBytes(StandardCharsets.UTF_8));
		Element sectionData = new ICD10DiagnosisSectionBlobStrategy().formatResponse(Collections.singletonList(row), "ICD10DiagnosisSections", TEMPLATE_ID);

		List<Element> dxSections = sectionData.element("patient").elements("dxSections");
		assertEquals(2, dxSections.size());
		assertEquals("E11.9", dxSections.get(1).element("dxSection").elementText("code"));
	}

	@Test
	void readsTheSectionsOfAClinicSiteCentric()
	{
		Document response = read("ICD10_DIAGNOSIS_SECTIONS_SITE_FILTER", "", "false",
				"<clinic><value>195</value></clinic><effectiveDate><value>2024-08-01</value></effectiveDate>");

		assertNull(response.selectSingleNode("//errorSection"), response.asXML());
		assertNull(response.getRootElement().element("patients"), response.asXML());
		assertEquals("HYPERTENSION & HEART,DIABETES,RESPIRATORY", names(response, "/*/clinicalSections/dxSections/dxSection/sectionName"));
	}

	@Test
	void answersAnErrorDocumentForAMissingClinicOrABadDate()
	{
		String filterId = "ICD10_DIAGNOSIS_SECTIONS_SITE_FILTER";
		assertEquals("SCHEMA_VALIDATION_FAILED", read(filterId, "", "false", "<effectiveDate><value>2024-08-01</value></effectiveDate>")
				.valueOf("//errorSection//exception"));
		// a date the schema takes but the procedure cannot read
		assertEquals("ROOT_CAUSE_MSG", read(filterId, "", "false",
				"<clinic><value>195</value></clinic><effectiveDate><value>2024-08-01Z</value></effectiveDate>").valueOf("//errorSection//exception"));
	}
}

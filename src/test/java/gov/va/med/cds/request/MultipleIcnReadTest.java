package gov.va.med.cds.request;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gov.va.med.cds.config.CdsTestContext;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

/**
 * A read of the clinical reminders of several patients (a multiple ICN filter id) run as the program
 * runs it: one patient per ICN in request order, an ICN unknown to IdM giving its own error patient.
 */
class MultipleIcnReadTest
{
	@Test
	void readsOnePatientPerIcn() throws Exception
	{
		String filter = "<filter:filter xmlns:filter=\"Filter\"><filterId>CLINICAL_REMINDERS_MULTIPLE_PATIENT_FILTER</filterId><patients>"
				+ "<NationalId>1098765432V654321</NationalId><NationalId>1000000000V000001</NationalId><NationalId>1011111111V111111</NationalId>"
				+ "</patients><entryPointFilter isPatientCentric=\"true\"><domainEntryPoint>ClinicalReminder</domainEntryPoint>"
				+ "</entryPointFilter></filter:filter>";
		Document response = DocumentHelper.parseText(CdsTestContext.run(
				"read ClinicalRemindersRead40010 CLINICAL_REMINDERS_MULTIPLE_PATIENT_FILTER m1", filter));

		assertEquals("PathwaysData", response.getRootElement().getName());
		assertEquals(3, response.selectNodes("/*/patients/patient").size(), response.asXML());
		assertEquals("1098765432V654321,1000000000V000001,1011111111V111111", String.join(",", response
				.selectNodes("/*/patients/patient/requestedNationalId").stream().map(node -> node.getText()).toArray(String[]::new)));
		assertEquals(1, response.selectNodes("//errorSection").size());
		assertEquals("NO_PATIENT_IDS_RESOLVED", response.valueOf("/*/patients/patient[2]/errorSection//exception"));
		// the first patient resolves but has no reminders; the third has the reminders of sites 442 and 500
		assertEquals("100777", response.valueOf("/*/patients/patient[1]/resolvedIdentifiers/identity"));
		assertEquals(0, response.selectNodes("/*/patients/patient[1]/clinicalReminder").size());
		assertEquals("90,44", String.join(",", response.selectNodes("/*/patients/patient[3]/clinicalReminder/recordIdentifier/identity")
				.stream().map(node -> node.getText()).toArray(String[]::new)));
	}
}

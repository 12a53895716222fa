/*
 * Reads clinical reminders through the clinicalDataServiceSynchronous bean of the shared test
 * context. Response validation is switched on for the test and switched off in finally, because
 * the bean is shared. One read succeeds for a known national id, one fails for an unknown id, and
 * a direct ExceptionHandler call shows the default error document.
 */
package gov.va.med.cds.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import gov.va.med.cds.config.CdsTestContext;
import gov.va.med.cds.exceptionframework.ExceptionHandler;

import org.dom4j.Document;
import org.junit.jupiter.api.Test;

/**
 * A read of the clinical reminders of one patient through the program's context: identifiers
 * resolved by the IdM stand-in, reminders read from the VistA stand-in, sequenced and validated.
 */
class ClinicalRemindersReadTest
{
	private static final String TEMPLATE_ID = "ClinicalRemindersRead40010";
	private static final String FILTER_ID = "CLINICAL_REMINDERS_SINGLE_PATIENT_FILTER";

	/**
	 * The patients and date fragments are inserted as given, so an empty date string sends no
	 * date.
	 */
	private static String filter(String aPatients, String aDates)
	{
		return "<filter:filter xmlns:filter=\"Filter\"><filterId>" + FILTER_ID + "</filterId><patients>" + aPatients
				+ "</patients><entryPointFilter isPatientCentric=\"true\"><domainEntryPoint>ClinicalReminder</domainEntryPoint>"
				+ aDates + "</entryPointFilter></filter:filter>";
	}

	@Test
	void readsTheRemindersOfOnePatient()
	{
		TemplateRequestProcessor processor = CdsTestContext.context().getBean("clinicalDataServiceSynchronous", TemplateRequestProcessor.class);
		processor.setValidateReadResponseXML(true);
		try
		{
			// Excluding site 552 leaves only site 500 among the resolved identifiers, which the
			// next checks expect.
			Document response = processor.readClinicalData(TEMPLATE_ID, filter("<NationalId>1012345678V123456</NationalId>"
					+ "<excludeIdentifiers><assigningAuthority>USVHA</assigningAuthority><assigningFacility>552</assigningFacility>"
					+ "</excludeIdentifiers>", "<startDate>2024-01-01</startDate>"), FILTER_ID, "r1");

			assertNull(response.selectSingleNode("//errorSection"), response.asXML());
			assertEquals("1012345678V123456", response.valueOf("//patient/requestedNationalId"));
			assertEquals("500", response.valueOf("//patient/resolvedIdentifiers/assigningFacility"));
			assertEquals(1, response.selectNodes("//patient/resolvedIdentifiers").size());
			// due from 2024 at site 500 only, in due date order, each with its details
			assertEquals("41,42", String.join(",", response.selectNodes("//clinicalReminder/recordIdentifier/identity")
					.stream().map(node -> node.getText()).toArray(String[]::new)));
			assertEquals(2, response.selectNodes("//clinicalReminder[1]/details/detail").size());

			Document unknown = processor.readClinicalData(TEMPLATE_ID, filter("<NationalId>1000000000V000000</NationalId>", ""), FILTER_ID, "r2");
			assertEquals("NO_PATIENT_IDS_RESOLVED", unknown.valueOf("//errorSection//exception"));
			// Even the error answer for an unknown patient keeps the PathwaysData root, unlike the
			// default error document checked below.
			assertEquals("PathwaysData", unknown.getRootElement().getName());

			// without a template id or application name the error document is the CDS one
			Document handled = ExceptionHandler.handleException(new IllegalStateException("lost"), "",
					filter("<NationalId>1012345678V123456</NationalId>", ""), FILTER_ID, "r3", null);
			assertEquals("ROOT_CAUSE_MSG", handled.valueOf("//errorSection//exception"), handled.asXML());
		}
		finally
		{
			// Restored so later users of the shared bean are not validated.
			processor.setValidateReadResponseXML(false);
		}
	}
}

package gov.va.med.cds.request;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gov.va.med.cds.config.CdsTestContext;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.XPath;
import org.junit.jupiter.api.Test;

/**
 * A clinical reminders read with payloadType FHIR (any case) run as the program runs it: a FHIR
 * Bundle with the reminders of the plain read; an error, or a read without a stylesheet, answers the
 * error document.
 */
class FhirReadTest
{
	private static final String READ = "read ClinicalRemindersRead40010 CLINICAL_REMINDERS_SINGLE_PATIENT_FILTER ";

	private static Document read(String aRequestId, String aNationalId, String aPayloadType) throws Exception
	{
		return DocumentHelper.parseText(CdsTestContext.run(READ + aRequestId, "<filter:filter xmlns:filter=\"Filter\">"
				+ "<filterId>CLINICAL_REMINDERS_SINGLE_PATIENT_FILTER</filterId><patients><NationalId>" + aNationalId
				+ "</NationalId></patients><entryPointFilter isPatientCentric=\"true\"><domainEntryPoint>ClinicalReminder"
				+ "</domainEntryPoint></entryPointFilter>" + aPayloadType + "</filter:filter>"));
	}

	private static String values(Document aDocument, String anXPath)
	{
		XPath xpath = DocumentHelper.createXPath(anXPath);
		xpath.setNamespaceURIs(Map.of("f", "http://hl7.org/fhir"));
		return String.join(",", xpath.selectNodes(aDocument).stream().map(node -> node.getText()).toArray(String[]::new));
	}

	@Test
	void readsTheRemindersAsFhir() throws Exception
	{
		Document plain = read("p1", "1012345678V123456", "");
		for (String payloadType : new String[] { "FHIR", "fhir" })
		{
			Document fhir = read("f1", "1012345678V123456", "<payloadType>" + payloadType + "</payloadType>");

			assertEquals("Bundle", fhir.getRootElement().getName(), fhir.asXML());
			assertEquals("http://hl7.org/fhir", fhir.getRootElement().getNamespaceURI());
			assertEquals(values(plain, "//clinicalReminder/recordIdentifier/identity"), values(fhir, "//f:Task/f:identifier/f:value/@value"));
			assertEquals(values(plain, "//clinicalReminder/name"), values(fhir, "//f:Task/f:description/@value"));
			assertEquals("2024-09-15", values(fhir, "//f:Task[f:id/@value='500-41']/f:restriction/f:period/f:end/@value"));
		}

		Document error = read("e1", "1000000000V000001", "<payloadType>Fhir</payloadType>");
		assertEquals("PathwaysData", error.getRootElement().getName());
		assertEquals("NO_PATIENT_IDS_RESOLVED", error.valueOf("//errorSection//exception"));

		// no stylesheet for the non-veteran employee read: its filter refuses payloadType
		Document refused = DocumentHelper.parseText(CdsTestContext.run("read NonVeteranEmployeeRead40013 NON_VETERAN_EMPLOYEE_SINGLE_PATIENT_FILTER f2",
				"<filter:filter xmlns:filter=\"Filter\"><filterId>NON_VETERAN_EMPLOYEE_SINGLE_PATIENT_FILTER</filterId><patients><NationalId>"
				+ "1098765432V654321</NationalId></patients><entryPointFilter isPatientCentric=\"true\"><domainEntryPoint>NonVeteranEmployee"
				+ "</domainEntryPoint></entryPointFilter><payloadType>FHIR</payloadType></filter:filter>"));
		assertEquals("SCHEMA_VALIDATION_FAILED", refused.valueOf("//errorSection//exception"));
	}
}

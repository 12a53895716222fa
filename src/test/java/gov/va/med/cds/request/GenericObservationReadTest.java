package gov.va.med.cds.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import gov.va.med.cds.config.CdsTestContext;

import org.dom4j.Document;
import org.junit.jupiter.api.Test;

/**
 * Reads through the generic VistA RPC of the VistA stand-in with the program's context: JSON documents
 * filtered by a JSON path query, XML documents converted to JSON, and a filter without a command.
 */
class GenericObservationReadTest
{
	private static final String TEMPLATE_ID = "GenericObservationRead40017";
	private static final String FILTER_ID = "GENERIC_OBSERVATION_SINGLE_PATIENT_FILTER";

	private static String filter(String aQueryParameters, String aNonQueryParameters)
	{
		return "<filter:filter xmlns:filter=\"Filter\"><filterId>" + FILTER_ID + "</filterId><patients><NationalId>1012345678V123456</NationalId>"
				+ "<excludeIdentifiers><assigningAuthority>USVHA</assigningAuthority><assigningFacility>552</assigningFacility></excludeIdentifiers>"
				+ "</patients><entryPointFilter isPatientCentric=\"true\"><domainEntryPoint>GenericObservation</domainEntryPoint><otherQueryParameters>"
				+ aQueryParameters + "</otherQueryParameters>" + aNonQueryParameters + "</entryPointFilter></filter:filter>";
	}

	@Test
	void readsThroughTheGenericRpc()
	{
		TemplateRequestProcessor processor = CdsTestContext.context().getBean("clinicalDataServiceSynchronous", TemplateRequestProcessor.class);
		processor.setValidateReadResponseXML(true);
		try
		{
			Document notes = processor.readClinicalData(TEMPLATE_ID, filter("<command>json</command><domain>NOTES</domain>",
					"<nonQueryParameters><jsonPathQuery><value>$[?(@.status=='UNSIGNED')]</value></jsonPathQuery></nonQueryParameters>"), FILTER_ID, "g1");
			assertNull(notes.selectSingleNode("//errorSection"), notes.asXML());
			assertEquals("500^100234", notes.valueOf("//genericObservation/patient/identifier/identity"));
			assertEquals("500", notes.valueOf("//genericObservation/patient/identifier/assigningFacility"));
			assertEquals("[{\"id\":\"N3\",\"documentTypeCode\":\"PN\",\"title\":\"Nutrition progress note\",\"date\":\"20240415\","
					+ "\"status\":\"UNSIGNED\"}]", notes.valueOf("//genericObservation/observationValue"));

			Document allergies = processor.readClinicalData(TEMPLATE_ID, filter("<command>xml</command><domain>ALLERGIES</domain>"
					+ "<toJson>true</toJson>", ""), FILTER_ID, "g2");
			assertEquals("Peanuts & tree nuts", new org.json.JSONObject(allergies.valueOf("//genericObservation/observationValue"))
					.getJSONObject("documents").getJSONArray("document").getJSONObject(1).getString("title"));

			Document noCommand = processor.readClinicalData(TEMPLATE_ID, filter("<domain>NOTES</domain>", ""), FILTER_ID, "g3");
			assertEquals("SCHEMA_VALIDATION_FAILED", noCommand.valueOf("//errorSection//exception"));
		}
		finally
		{
			processor.setValidateReadResponseXML(false);
		}
	}
}

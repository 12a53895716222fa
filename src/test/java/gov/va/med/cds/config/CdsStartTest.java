/*
 * Drives the running program through CdsTestContext. Command lines sent to run() read and change
 * the template cache, the query cache and the response validation switch, and bad write and read
 * requests are checked to come back as error documents instead of exceptions. All the tests share
 * one context, so a test that changes a setting puts it back: the template test does so in a
 * finally block, and the query cache test turns Enabled back on.
 */
package gov.va.med.cds.config;

import static gov.va.med.cds.config.CdsTestContext.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.cds.request.RequestProcessorInterface;

import org.dom4j.Document;
import org.junit.jupiter.api.Test;

/**
 * The start: templates loaded and managed over JMX, the MBeans, and the error documents of bad input.
 */
class CdsStartTest
{
	/**
	 * Smallest SurveyVendor40020 create message. The schema test derives its bad variant with a
	 * string replace, so the text "<vendorNumber>77" must stay exactly as written.
	 */
	private static final String VENDOR = "<clinicaldata:ClinicalData xmlns:clinicaldata=\"Clinicaldata\">"
			+ "<templateId>SurveyVendor40020</templateId><requestId>r1</requestId>"
			+ "<vendor><vendorNumber>77</vendorNumber></vendor></clinicaldata:ClinicalData>";

	@Test
	void templatesLoadAtStartAndAreManagedOverJmx()
	{
		String all = run("jmx templateManager TemplateCacheTemplateIds");
		// The attribute answers the ids joined by commas, so "A,B,C" gives a count of 3. That
		// count is compared with the loaded-templates attribute here and again after the cache is
		// rebuilt.
		int count = all.split(",").length;
		assertTrue(all.contains("SurveyVendor40020"), all);
		assertEquals(String.valueOf(count), run("jmx templateManager NumberOfTemplatesLoadedIntoTemplateCache"));
		// Shrinking and clearing the shared cache would leak into every later test, so the finally
		// block sets the threshold to 50 and reloads all templates whatever the asserts do.
		try
		{
			// A threshold of 1 evicts down to one loaded template, and the threshold attribute
			// then reads back as 1.
			run("jmx templateManager resizeTemplateCache 1");
			assertEquals("1", run("jmx templateManager NumberOfTemplatesLoadedIntoTemplateCache"));
			assertEquals("1", run("jmx templateManager TemplateCacheThreshold"));
			run("jmx templateManager clearTemplateCache");
			assertEquals("0", run("jmx templateManager NumberOfTemplatesLoadedIntoTemplateCache"));
		}
		finally
		{
			run("jmx templateManager resizeTemplateCache 50");
			run("jmx templateManager reinitializeTemplateCache");
		}
		// Reinitializing brings back every template counted at the start.
		assertEquals(String.valueOf(count), run("jmx templateManager NumberOfTemplatesLoadedIntoTemplateCache"));
	}

	@Test
	void queryCacheAndResponseValidationSwitchOverJmx()
	{
		assertEquals("true", run("jmx queryCacheManager Enabled"));
		// Setting an attribute answers its new value; Enabled is switched back to true on the next
		// line so other tests keep the query cache.
		assertEquals("false", run("jmx queryCacheManager Enabled false"));
		run("jmx queryCacheManager Enabled true");
		assertEquals("3600", run("jmx queryCacheManager MaxEntryAgeSeconds"));
		// Only checks that emptying the cache answers some text; its content is not fixed.
		assertTrue(run("jmx queryCacheManager emptyCache").length() > 0);
		// The last call leaves response validation off.
		assertEquals("true", run("jmx clinicalDataServiceSynchronous ValidateReadResponseXML true"));
		assertEquals("false", run("jmx clinicalDataServiceSynchronous ValidateReadResponseXML false"));
	}

	@Test
	void badInputAnswersCdsErrorDocuments() throws Exception
	{
		// An unknown template id is answered with a ClinicalData error document, not an exception.
		assertError(run("create NoSuchTemplate1 r1", VENDOR), "INVALID_TEMPLATE");
		// A non-numeric vendor number fails the schema.
		assertError(run("create SurveyVendor40020 r1", VENDOR.replace("<vendorNumber>77", "<vendorNumber>x")),
				"SCHEMA_VALIDATION_FAILED");
		// Text that does not parse is reported under the same schema code.
		assertError(run("create SurveyVendor40020 r1", "<not xml"), "SCHEMA_VALIDATION_FAILED");
		// The processor is called directly so that a blank id, a newline or a 129-character id
		// reaches it unchanged, without going through a command line and a file.
		RequestProcessorInterface processor = CdsTestContext.context().getBean(RequestProcessorInterface.class);
		// A request id of one space counts as missing, and the message names the RequestId
		// parameter.
		Document empty = processor.createClinicalData(VENDOR, "SurveyVendor40020", " ");
		assertError(empty.asXML(), "WRITE_REQUEST_INPUT_PARAMETERS_NULL");
		assertTrue(empty.asXML().contains("RequestId"));
		// A trailing newline in the template id is refused.
		assertError(processor.updateClinicalData(VENDOR, "SurveyVendor40020\n", "r1").asXML(),
				"WRITE_REQUEST_PARAMETER_CONTAINS_CRLF");
		// A template id of 129 characters is refused on its length.
		assertError(processor.createClinicalData(VENDOR, "T".repeat(129), "r1").asXML(),
				"WRITE_REQUEST_PARAMETERS_LENGTH_INVALID");
	}

	@Test
	void badReadInputAnswersPathwaysErrorDocuments()
	{
		RequestProcessorInterface processor = CdsTestContext.context().getBean(RequestProcessorInterface.class);
		String template = "ClinicalRemindersRead40010";
		String filterId = "CLINICAL_REMINDERS_SINGLE_PATIENT_FILTER";
		// Read errors come wrapped in a PathwaysData envelope rather than ClinicalData; an empty
		// filter is reported as null input and names FilterRequestXML.
		String empty = processor.readClinicalData(template, "", filterId, "r1").asXML();
		assertTrue(empty.contains("<pathways:PathwaysData") && empty.contains("READ_REQUEST_INPUT_PARAMETERS_NULL")
				&& empty.contains("FilterRequestXML"), empty);
		String crlf = processor.readClinicalData(template, "<filter/>", filterId, "r\n1").asXML();
		assertTrue(crlf.contains("<pathways:PathwaysData") && crlf.contains("READ_REQUEST_PARAMETER_CONTAINS_CRLF"), crlf);
		// For malformed filter XML only the error section is checked, not a particular code.
		String badXml = processor.readClinicalData(template, "<filter", filterId, "r1").asXML();
		assertTrue(badXml.contains("<pathways:PathwaysData") && badXml.contains("<errorSection>"), badXml);
	}

	/**
	 * A write-path error document must be a whole XML document with its declaration, a
	 * ClinicalData root, an error section and the code somewhere in its text. The response is used
	 * as the failure message.
	 */
	private static void assertError(String aResponse, String aCode)
	{
		assertTrue(aResponse.startsWith("<?xml") && aResponse.contains("<clinicaldata:ClinicalData")
				&& aResponse.contains("<errorSection>") && aResponse.contains(aCode), aResponse);
	}
}

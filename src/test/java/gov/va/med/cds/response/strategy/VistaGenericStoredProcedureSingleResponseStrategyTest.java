package gov.va.med.cds.response.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gov.va.med.cds.filter.EntryFilter;

import java.util.Arrays;
import java.util.Map;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * The filtering and conversion branches of the generic RPC response strategy.
 */
class VistaGenericStoredProcedureSingleResponseStrategyTest
{
	private static final String NOTES = "[{\"id\":\"N1\",\"documentTypeCode\":\"PN\"},{\"id\":\"N2\",\"documentTypeCode\":\"DS\"}]";
	private static final String PN_QUERY = "$..[?(@.documentTypeCode=='PN')]";
	private static final String ALLERGIES = "<documents><document><id>A1</id></document></documents>";

	private static Element observe(String aText, String aQueryParameters, String aJsonPathQuery) throws Exception
	{
		VistaGenericStoredProcedureSingleResponseStrategy strategy = new VistaGenericStoredProcedureSingleResponseStrategy();
		strategy.setLinkDomainToResponseTypeOfRPC(Map.of("NOTES", "json", "IMAGING", "json", "ALLERGIES", "xml"));
		strategy.setLinkDomainToFilteringAction(Map.of("NOTES", true, "IMAGING", false));
		strategy.setJsonFilterStrategy(new VistaGenericStoredProcedureJsonResponseStrategy());
		strategy.setXmlToJsonStrategy(new VistaGenericStoredProcedureXmlResponseStrategy());
		EntryFilter filter = new EntryFilter();
		filter.setAdditionalParameters(DocumentHelper.parseText("<otherQueryParameters>" + aQueryParameters + "</otherQueryParameters>").getRootElement());
		if (aJsonPathQuery != null)
		{
			Element nonQueryParameters = DocumentHelper.createElement("nonQueryParameters");
			nonQueryParameters.addElement("jsonPathQuery").addElement("value").setText(aJsonPathQuery);
			filter.setNonQueryParameters(nonQueryParameters);
		}
		// the text arrives in lines, joined without separator
		int middle = aText.length() / 2;
		return strategy.formatResponse(Arrays.asList(aText.substring(0, middle), aText.substring(middle)), "500^100234", filter, "500");
	}

	private static String value(Element aResults)
	{
		return aResults.valueOf("genericObservation/observationValue");
	}

	@Test
	void filtersJsonWithTheQueryUnlessTheDomainLeavesDocumentTypeCodesToTheRpc() throws Exception
	{
		Element notes = observe(NOTES, "<command>json</command><domain>notes</domain>", PN_QUERY);
		assertEquals("[{\"id\":\"N1\",\"documentTypeCode\":\"PN\"}]", value(notes));
		assertEquals("500^100234", notes.valueOf("genericObservation/patient/identifier/identity"));
		assertEquals("500", notes.valueOf("genericObservation/patient/identifier/assigningFacility"));
		// no domain: filtered here
		assertEquals("[{\"id\":\"N2\",\"documentTypeCode\":\"DS\"}]", value(observe(NOTES, "<command>json</command>", "$[?(@.id=='N2')]")));
		// IMAGING is marked not to filter by documentTypeCode: passed through, other queries filtered
		assertEquals(NOTES, value(observe(NOTES, "<command>json</command><domain>IMAGING</domain>", PN_QUERY)));
		assertEquals("N2", value(observe(NOTES, "<command>json</command><domain>IMAGING</domain>", "$[1].id")));
		// nothing matches: the unfiltered text
		assertEquals(NOTES, value(observe(NOTES, "<command>json</command><domain>NOTES</domain>", "$..[?(@.documentTypeCode=='ZZ')]")));
	}

	@Test
	void convertsXmlToJsonOnlyWhenAsked() throws Exception
	{
		assertEquals("{\"documents\":{\"document\":{\"id\":\"A1\"}}}",
				value(observe(ALLERGIES, "<command>xml</command><domain>allergies</domain><toJson>true</toJson>", null)));
		assertEquals(ALLERGIES, value(observe(ALLERGIES, "<command>xml</command><domain>ALLERGIES</domain><toJson>false</toJson>", null)));
	}
}

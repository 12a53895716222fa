package gov.va.med.cds.request;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.cds.config.CdsTestContext;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

/**
 * Creates of patient alerts through the program's context: written to the VistA stand-in by its
 * write procedure, refused by the template schema or by the procedure.
 */
class PatientAlertCreateTest
{
	private static final String CREATE = "create PatientAlertCreate40011 ";

	private static String request(String aRequestId, String anIdentity, String anAlertText, String aCategory)
	{
		return "<pathways:PathwaysData xmlns:pathways=\"Pathways\"><templateId>PatientAlertCreate40011</templateId><requestId>"
				+ aRequestId + "</requestId><patient><identifier><assigningAuthority>USVHA</assigningAuthority>"
				+ "<assigningFacility>552</assigningFacility><identity>" + anIdentity + "</identity></identifier><PatientAlert>"
				+ "<alertText>" + anAlertText + "</alertText><category>" + aCategory + "</category>"
				+ "<nonQueryParameters><samlToken><value>token</value></samlToken></nonQueryParameters></PatientAlert></patient>"
				+ "</pathways:PathwaysData>";
	}

	private static Document create(String aRequestId, String anIdentity, String anAlertText, String aCategory) throws Exception
	{
		return DocumentHelper.parseText(CdsTestContext.run(CREATE + aRequestId, request(aRequestId, anIdentity, anAlertText, aCategory)));
	}

	@Test
	void createsOneAlertPerRequest() throws Exception
	{
		Document first = create("pa1", "7788", "Needs Spanish interpreter", "OTHER");
		assertNull(first.selectSingleNode("//errorSection"), first.asXML());
		assertEquals("PathwaysData", first.getRootElement().getName());
		String firstIen = first.valueOf("//patient/patientAlert/recordIdentifier/identity");
		assertEquals("552", first.valueOf("//patient/patientAlert/recordIdentifier/namespaceId"));
		assertEquals("Needs Spanish interpreter", first.valueOf("//patientAlert/alertText"));
		assertEquals("OTHER", first.valueOf("//patientAlert/category"));

		Document second = create("pa2", "7788", "Wheelchair &amp; walker", "CLINICAL");
		assertEquals(Integer.parseInt(firstIen) + 1, Integer.parseInt(second.valueOf("//patientAlert/recordIdentifier/identity")));
		assertEquals("Wheelchair & walker", second.valueOf("//patientAlert/alertText"));
	}

	@Test
	void answersThePathwaysErrorDocumentForASchemaFailureAndARefusal() throws Exception
	{
		Document schemaFailure = create("pa3", "7788", "Bad <b>text</b>", "CLINICAL");
		assertEquals("PathwaysData", schemaFailure.getRootElement().getName());
		assertEquals("SCHEMA_VALIDATION_FAILED", schemaFailure.valueOf("//errorSection//exception"));

		Document refused = create("pa4", "424242", "Needs Spanish interpreter", "OTHER");
		assertEquals("PathwaysData", refused.getRootElement().getName());
		assertNull(refused.selectSingleNode("//patientAlert"));
		assertTrue(refused.valueOf("//errorSection//displayMessage").contains("ERROR: UNKNOWN PATIENT 552^424242"), refused.asXML());
	}
}

package gov.va.med.cds.response.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.junit.jupiter.api.Test;

/**
 * The grouping of the clinical reminders blob: one clinicalReminder per outer row, its detail rows
 * gathered under details, and empty columns left out.
 */
public class ClinicalRemindersBlobStrategyTest
{
	/** The strategy configured as in cdsReadContext.xml. */
	public static ClinicalRemindersBlobStrategy strategy()
	{
		Map<String, String> metaData = new HashMap<String, String>();
		String[] names = { "outerDef", "defs", "columnDef", "cols", "dtlColumnDef", "dtlCols", "outerTag", "reminder",
				"columnTag", "row", "dtlColumnTag", "detail" };
		for (int i = 0; i < names.length; i += 2)
		{
			metaData.put(names[i], names[i + 1]);
		}
		Map<String, String> structure = new LinkedHashMap<String, String>();
		for (String name : new String[] { "recordIdentifier[*]", "name", "status", "priority", "dueDate[*]", "lastDoneDate[*]" })
		{
			structure.put("SKIP_ELEMENT_CREATION_" + name, "/clinicalReminder/" + name);
		}
		structure.put("details", "/clinicalReminder/detail[*]");
		Map<String, String> references = new HashMap<String, String>();
		references.put("ClinicalReminder", "<clinicalReminder><recordIdentifier><identity>IEN</identity><namespaceId>FACILITY</namespaceId>"
				+ "</recordIdentifier><name>NAME</name><status>STATUS</status><priority>PRIORITY</priority><dueDate><literal>DUE DATE</literal>"
				+ "</dueDate><lastDoneDate><literal>LAST DONE</literal></lastDoneDate><detail><text>DETAIL TEXT</text></detail></clinicalReminder>");
		ClinicalRemindersBlobStrategy strategy = new ClinicalRemindersBlobStrategy();
		strategy.setClinicalRemindersVistaResponseMetaData(metaData);
		strategy.setClinicalRemindersResponseXmlStructure(structure);
		strategy.setReferenceDocuments(references);
		return strategy;
	}

	@Test
	void groupsDetailRowsUnderTheirReminder() throws Exception
	{
		String blob = "<defs><cols>IEN^NAME^STATUS^PRIORITY^DUE DATE^LAST DONE^FACILITY</cols><dtlCols>DETAIL TEXT</dtlCols></defs>"
				+ "<reminder><row>41^Flu^DUE NOW^1^20240915^20230920^500</row><detail>first</detail><detail>second</detail></reminder>"
				+ "<reminder><row>7^Foot Exam^DUE SOON^^20240601^^552</row></reminder>";
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("stream", blob.getBytes(StandardCharsets.UTF_8));
		row.put("siteID", "500~552");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);

		Element results = strategy().formatResponse(rows, "ClinicalReminder", "T1");

		List<Element> reminders = results.elements("clinicalReminder");
		assertEquals(2, reminders.size());
		Element flu = reminders.get(0);
		assertEquals("41", flu.element("recordIdentifier").elementText("identity"));
		assertEquals("500", flu.element("recordIdentifier").elementText("namespaceId"));
		assertEquals("20230920", flu.element("lastDoneDate").elementText("literal"));
		assertEquals(1, flu.elements("details").size());
		assertEquals("second", flu.element("details").elements("detail").get(1).elementText("text"));
		Element footExam = reminders.get(1);
		assertEquals("Foot Exam", footExam.elementText("name"));
		assertEquals("552", footExam.element("recordIdentifier").elementText("namespaceId"));
		assertNull(footExam.element("priority"));
		assertNull(footExam.element("lastDoneDate"));
		assertNull(footExam.element("details"));
	}

	@Test
	void noRemindersGiveNoRecords() throws Exception
	{
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("stream", "<defs><cols>IEN^NAME</cols><dtlCols>DETAIL TEXT</dtlCols></defs>".getBytes(StandardCharsets.UTF_8));
		row.put("siteID", "500");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		rows.add(row);

		assertEquals(0, strategy().formatResponse(rows, "ClinicalReminder", "T1").elements().size());
	}
}

/*
 * Writes survey vendor records through the shared test context's run method and checks both the
 * answer and the stored rows. run takes an "operation templateId requestId" command plus a
 * ClinicalData XML document and returns the response XML as a string. Each test then reads
 * SURVEY_VENDOR directly through the hdrDataSource bean. Each test uses its own vendor number, so
 * rows left by one test do not disturb another.
 */
package gov.va.med.cds.persistence.hibernate;

import static gov.va.med.cds.config.CdsTestContext.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.cds.config.CdsTestContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.Advised;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Creates, updates, deletes and appends survey vendors through WriteableHibernatePersistenceManager.
 */
class VendorWriteTest
{
	/**
	 * The inactivationDate element is added only when a date is given, so a null date leaves it
	 * out entirely.
	 */
	private static String vendor(String aNumber, String anInactivationDate)
	{
		return "<clinicaldata:ClinicalData xmlns:clinicaldata=\"Clinicaldata\"><templateId>SurveyVendor40020</templateId>"
				+ "<requestId>r1</requestId><vendor><vendorNumber>" + aNumber + "</vendorNumber><vendorName>Acme</vendorName>"
				+ (anInactivationDate == null ? "" : "<inactivationDate><literal>" + anInactivationDate + "</literal></inactivationDate>")
				+ "</vendor></clinicaldata:ClinicalData>";
	}

	/**
	 * Queries the table directly, not through the persistence manager, so the checks see the rows
	 * that were committed.
	 */
	private static List<Map<String, Object>> stored(String aNumber)
	{
		return new JdbcTemplate(CdsTestContext.context().getBean("hdrDataSource", DataSource.class))
				.queryForList("select * from SURVEY_VENDOR where VENDOR_NUMBER = ?", aNumber);
	}

	@Test
	void createAnswersTheVendorNumberAndRefusesItTwice() throws Exception
	{
		assertTrue(run("create SurveyVendor40020 r1", vendor("9101", null)).contains("<recordIdentifier>9101</recordIdentifier>"));
		assertEquals(1, stored("9101").size());
		String again = run("create SurveyVendor40020 r2", vendor("9101", null));
		assertTrue(again.contains("<exception>HIBERNATE_CONSTRAINT_VIOLATION</exception>"), again);
	}

	@Test
	void updateStoresTheInactivationDateAsLiteralAndNumber() throws Exception
	{
		run("create SurveyVendor40020 r1", vendor("9102", null));
		String updated = run("update SurveyVendor40020 r2", vendor("9102", "20261201"));
		assertFalse(updated.contains("errorSection"), updated);
		Map<String, Object> row = stored("9102").get(0);
		assertEquals("20261201", row.get("INACTIVATION_DATE"));
		// The numeric column holds years since 1700 followed by month and day: 2026 - 1700 = 326,
		// then 1201, so "20261201" is stored as 3261201.0.
		assertEquals(3261201.0, ((Number) row.get("INACTIVATION_DATE_NUM")).doubleValue(), 0.0001);
	}

	@Test
	void deleteRemovesTheVendorAndFailsForOneNotStored() throws Exception
	{
		run("create SurveyVendor40020 r1", vendor("9103", null));
		assertFalse(run("delete SurveyVendor40020 r2", vendor("9103", null)).contains("errorSection"));
		assertTrue(stored("9103").isEmpty());
		// The vendor is already gone, so the second delete must report an operation failure whose
		// text mentions Delete.
		String again = run("delete SurveyVendor40020 r3", vendor("9103", null));
		assertTrue(again.contains("<exception>HDRII_OPERATION_FAILED</exception>") && again.contains("Delete"), again);
	}

	@Test
	void logicalDeleteTemplateDeletesAVendorWithoutTheStatusElement() throws Exception
	{
		// The bean is a Spring AOP proxy, so the target object is fetched to reach the setter for
		// the logical delete map.
		WriteableHibernatePersistenceManager manager = (WriteableHibernatePersistenceManager) ((Advised) CdsTestContext.context()
				.getBean("writeableHibernatePersistenceManager")).getTargetSource().getTarget();
		run("create SurveyVendor40020 r1", vendor("9106", null));
		// The template is mapped to a recordStatus element that the vendor document does not
		// carry, and the row must still be removed.
		manager.setLogicalDeleteTemplateIdsMap(Collections.singletonMap("SurveyVendor40020", "recordStatus"));
		try
		{
			String deleted = run("delete SurveyVendor40020 r2", vendor("9106", null));
			assertFalse(deleted.contains("errorSection"), deleted);
			assertTrue(stored("9106").isEmpty());
		}
		finally
		{
			// The manager is shared by the whole context, so the map is emptied even when an
			// assertion fails.
			manager.setLogicalDeleteTemplateIdsMap(Collections.emptyMap());
		}
	}

	@Test
	void createOrUpdateCreatesAndAppendIsRefused() throws Exception
	{
		assertTrue(run("createOrUpdate SurveyVendor40020 r1", vendor("9104", null)).contains("<recordIdentifier>9104</recordIdentifier>"));
		String append = run("append SurveyVendor40020 r2", vendor("9105", null));
		assertTrue(append.contains("The Append operation is not supported by the WriteableHibernatePersistenceManager"), append);
		// The refused append must leave no row for its vendor number.
		assertTrue(stored("9105").isEmpty());
	}
}

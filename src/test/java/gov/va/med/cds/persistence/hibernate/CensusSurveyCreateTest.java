/*
 * Sends CensusSurveyCreate40030 messages through the command runner and checks both the answers
 * and the CENSUS tables, read through a JdbcTemplate over the context's hdrDataSource. census()
 * builds one segment of a vendor's week. The segments of a week gather under one CENSUS_MASTER
 * row, which reads INPROGRESS after the first segment and COMPLETE once every expected segment is
 * stored. The database is shared by all tests in the one context, so each test uses its own vendor
 * number (V1 to V4), and every count is filtered by it.
 */
package gov.va.med.cds.persistence.hibernate;

import static gov.va.med.cds.config.CdsTestContext.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.cds.config.CdsTestContext;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Census survey responses (CensusSurveyCreate40030) through the program's context: segments of a
 * vendor's week, the week rules, and the refused segments.
 */
class CensusSurveyCreateTest
{
	/**
	 * The trailing space separates the request id, which the tests append.
	 */
	private static final String TEMPLATE = "create CensusSurveyCreate40030 ";

	@Test
	void segmentsOfAWeekAreStoredOnceAndCompleteTheCensus() throws Exception
	{
		// Segment 1 of 2 is stored and answered with a record identifier, and the week stays
		// INPROGRESS.
		String first = run(TEMPLATE + "c1-1", census("c1-1", "V1", "2024-01-07", "2024-01-13", 1, 2, "2024-01-15T10:01:00"));
		assertTrue(first.contains("<recordIdentifier>") && !first.contains("errorSection"), first);
		assertEquals("INPROGRESS", masterStatus("V1", "2024-01-07"));

		// The same request id and content again: the answer carries neither a record identifier
		// nor an error, and nothing more is stored, as the counts below show.
		String again = run(TEMPLATE + "c1-1", census("c1-1", "V1", "2024-01-07", "2024-01-13", 1, 2, "2024-01-15T10:01:00"));
		assertFalse(again.contains("<recordIdentifier>") || again.contains("errorSection"), again);

		String second = run(TEMPLATE + "c1-2", census("c1-2", "V1", "2024-01-07", "2024-01-13", 2, 2, "2024-01-15T10:02:00"));
		assertTrue(second.contains("<recordIdentifier>") && !second.contains("errorSection"), second);

		// After segment 2 of 2, the week reads COMPLETE.
		assertEquals("COMPLETE", masterStatus("V1", "2024-01-07"));
		// The two segments make two responses, and each response has two facility counts, giving 4
		// count rows.
		assertEquals(2, count("select count(*) from CENSUS_SEGMENT s join CENSUS_MASTER m on m.CENSUS_MASTER_ID = s.CENSUS_MASTER_ID"
				+ " where m.VENDOR_NUMBER = 'V1' and s.STATUS = 'COMPLETE'"));
		assertEquals(2, count("select count(*) from CENSUS_SURVEY_RESPONSE where VENDOR_NUMBER = 'V1'"));
		assertEquals(4, count("select count(*) from CENSUS_COUNT c join CENSUS_SURVEY_RESPONSE r"
				+ " on r.CENSUS_SURVEY_RESPONSE_ID = c.CENSUS_SURVEY_RESPONSE_ID where r.VENDOR_NUMBER = 'V1'"));
		// Facility 501 counts are "1" followed by the segment number, so 11 + 12 = 23.
		assertEquals(23, count("select sum(c.CENSUS_COUNT) from CENSUS_COUNT c join CENSUS_SURVEY_RESPONSE r"
				+ " on r.CENSUS_SURVEY_RESPONSE_ID = c.CENSUS_SURVEY_RESPONSE_ID where r.VENDOR_NUMBER = 'V1' and c.FACILITY_NUMBER = '501'"));
	}

	@Test
	void weeksNotStartingOnASundayNotSixDaysLongOrInTheFutureAreRefused() throws Exception
	{
		// TemporalAdjusters.next is strictly after today, so this week always lies in the future.
		LocalDate nextSunday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SUNDAY));
		// The first week starts the day after the valid Sunday 2024-01-07, and the second spans
		// thirteen days. Every case is refused under the start-date code.
		String[][] weeks = { { "2024-01-08", "2024-01-14" }, { "2024-01-07", "2024-01-20" },
				{ nextSunday.toString(), nextSunday.plusDays(6).toString() } };
		for (String[] week : weeks)
		{
			assertError(run(TEMPLATE + "c2", census("c2", "V2", week[0], week[1], 1, 1, "2024-01-15T10:00:00")),
					"WRITE_REQUEST_CENSUS_INVALID_START_DATE");
		}
		// Refused weeks leave no master or response row behind.
		assertEquals(0, count("select count(*) from CENSUS_MASTER where VENDOR_NUMBER = 'V2'"));
		assertEquals(0, count("select count(*) from CENSUS_SURVEY_RESPONSE where VENDOR_NUMBER = 'V2'"));
	}

	@Test
	void segmentsBeyondTheExpectedCountDuplicatesAndSegmentsAfterCompletionAreRefused() throws Exception
	{
		// Segment 1 of an expected 2 is stored for V3.
		assertTrue(run(TEMPLATE + "c3-1", census("c3-1", "V3", "2024-02-04", "2024-02-10", 1, 2, "2024-02-12T08:00:00"))
				.contains("<recordIdentifier>"));
		// A message claiming 3 of 3 segments, for a week already expecting 2, is refused.
		assertError(run(TEMPLATE + "c3-3", census("c3-3", "V3", "2024-02-04", "2024-02-10", 3, 3, "2024-02-12T08:03:00")),
				"WRITE_REQUEST_CENSUS_NO_OF_SEGS_RECEPTION_TIME_EXPIRED");
		// the same segment number in another message
		assertError(run(TEMPLATE + "c3-x", census("c3-x", "V3", "2024-02-04", "2024-02-10", 1, 2, "2024-02-12T09:00:00")),
				"WRITE_REQUEST_CENSUS_SEGMENT_DUPLICATE");
		// Only the first segment was stored.
		assertEquals(1, count("select count(*) from CENSUS_SURVEY_RESPONSE where VENDOR_NUMBER = 'V3'"));

		assertTrue(run(TEMPLATE + "c3-2", census("c3-2", "V3", "2024-02-04", "2024-02-10", 2, 2, "2024-02-12T08:02:00"))
				.contains("<recordIdentifier>"));
		assertEquals("COMPLETE", masterStatus("V3", "2024-02-04"));
		// Unlike the silent resend in the first test, resending a segment after the week is
		// complete is refused with an error.
		assertError(run(TEMPLATE + "c3-2", census("c3-2", "V3", "2024-02-04", "2024-02-10", 2, 2, "2024-02-12T08:02:00")),
				"WRITE_REQUEST_CENSUS_STATUS_COMPLETE");
		assertEquals(2, count("select count(*) from CENSUS_SURVEY_RESPONSE where VENDOR_NUMBER = 'V3'"));

		// once the acknowledgement of a week is sent, its segments are refused with that
		run(TEMPLATE + "c4-1", census("c4-1", "V4", "2024-02-04", "2024-02-10", 1, 2, "2024-02-12T08:00:00"));
		// Marks the acknowledgement as sent directly in the database; the next segment of V4's
		// week is then refused.
		jdbc().update("update CENSUS_MASTER set ACK_STATUS = 'SENT' where VENDOR_NUMBER = 'V4'");
		assertError(run(TEMPLATE + "c4-2", census("c4-2", "V4", "2024-02-04", "2024-02-10", 2, 2, "2024-02-12T08:02:00")),
				"WRITE_REQUEST_CENSUS_ACK_ALREADY_SENT");
	}

	/**
	 * Builds one segment message with the vendor as sending facility. Facility 501 gets the count
	 * "1" followed by the segment number (segment 2 gives 12), and facility 502 always gets 7.
	 */
	private static String census(String aRequestId, String aVendor, String aStart, String anEnd, int aCurrent, int aLast, String aDatetime)
	{
		return "<clinicaldata:ClinicalData xmlns:clinicaldata=\"Clinicaldata\"><templateId>CensusSurveyCreate40030</templateId>"
				+ "<requestId>" + aRequestId + "</requestId><patients><routingData><sendingApplication>VENDOR</sendingApplication>"
				+ "<sendingFacility>" + aVendor + "</sendingFacility><receivingApplication>HDR</receivingApplication>"
				+ "<receivingFacility>200</receivingFacility><stationNumber>500</stationNumber></routingData>"
				+ "<segment><current>" + aCurrent + "</current><last>" + aLast + "</last><datetime>" + aDatetime + "</datetime></segment>"
				+ "<patient><censusSurveyResponse><vendor><vendorNumber>" + aVendor + "</vendorNumber><vendorName>Vendor " + aVendor
				+ "</vendorName></vendor><reportStartDate>" + aStart + "</reportStartDate><reportEndDate>" + anEnd + "</reportEndDate>"
				+ "<censusCount><facilityNumber>501</facilityNumber><count>1" + aCurrent + "</count></censusCount>"
				+ "<censusCount><facilityNumber>502</facilityNumber><count>7</count></censusCount>"
				+ "</censusSurveyResponse></patient></patients></clinicaldata:ClinicalData>";
	}

	private static void assertError(String aResponse, String aCode)
	{
		// Requires the code inside an exception element, not just anywhere in the text.
		assertTrue(aResponse.contains("<errorSection>") && aResponse.contains("<exception>" + aCode + "</exception>"), aResponse);
	}

	private static JdbcTemplate jdbc()
	{
		// A new JdbcTemplate over the context's data source on each call.
		return new JdbcTemplate(CdsTestContext.context().getBean("hdrDataSource", DataSource.class));
	}

	private static String masterStatus(String aVendor, String aStart)
	{
		// The start date is bound as java.sql.Date to match REPORT_START_DATE.
		return jdbc().queryForObject("select STATUS from CENSUS_MASTER where VENDOR_NUMBER = ? and REPORT_START_DATE = ?", String.class,
				aVendor, java.sql.Date.valueOf(aStart));
	}

	private static int count(String aSql)
	{
		return jdbc().queryForObject(aSql, Integer.class);
	}
}

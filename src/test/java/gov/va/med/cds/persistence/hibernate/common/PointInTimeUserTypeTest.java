/*
 * Checks how PointInTimeUserType turns ISO-style date strings into doubles, how it compares nulls,
 * and how its numeric-only mode reads a number back into a PointInTime. The digits before any zone
 * or fraction are read as yyyymmdd plus an optional time. The year minus 1700 leads the integer
 * part, and the time digits become the fraction.
 */
package gov.va.med.cds.persistence.hibernate.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import gov.va.med.cds.template.generated.basedatatypes.PointInTime;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.NullSource;
import org.junit.jupiter.params.provider.ValueSource;

class PointInTimeUserTypeTest
{
	private final PointInTimeUserType type = new PointInTimeUserType();

	@ParameterizedTest
	@CsvSource({
		"20071231235959.999-0600, 3071231.235959", // zone and fraction stripped
		"20071231120000, 3071231.12",              // time digits read as a fraction
		"20071231, 3071231.0",
		"200712, 3071200.0",                       // short dates zero-padded to 8 digits
		"1600, -1000000.0" })                      // year offset by 1700
	void convertsDigitsToYearsSince1700AndTimeFraction(String anIsoDate, double anExpected)
	{
		// Example: "1600" is padded to 16000000; the year 1600 - 1700 = -100, followed by
		// month-day 0000, gives -1000000.0.
		assertEquals(anExpected, type.isoTime2Double(anIsoDate));
	}

	@ParameterizedTest
	@NullSource
	@ValueSource(strings = { "12" })
	void nullOrShortInputIsZero(String anIsoDate)
	{
		assertEquals(0.0, type.isoTime2Double(anIsoDate));
	}

	@ParameterizedTest
	@ValueSource(strings = { "2007AB", "12-345" })
	void nonDigitsOrTooShortAfterStrippingIsNull(String anIsoDate)
	{
		// Unlike the raw "12", which gives 0.0, "12-345" passes the length check and only becomes
		// too short once the zone part from the dash is dropped, so it yields null, as non-digits
		// do.
		assertNull(type.isoTime2Double(anIsoDate));
	}

	@Test
	void aSetPointInTimeDiffersFromNone()
	{
		PointInTime pointInTime = new PointInTime();
		pointInTime.setLiteral("20071231");
		assertFalse(type.equals(null, pointInTime));
		assertFalse(type.equals(pointInTime, null));
	}

	@Test
	void numericOnlyReadsAndGivesTheNumber() throws Exception
	{
		PointInTimeUserType numericOnly = new PointInTimeUserType();
		Properties properties = new Properties();
		properties.setProperty(PointInTimeUserType.SET_VALUES, PointInTimeUserType.SV_NUMERIC_ONLY);
		numericOnly.setParameterValues(properties);
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:");
				ResultSet rs = connection.createStatement().executeQuery("select cast(3071231.12 as double) as n"))
		{
			rs.next();
			// 3071231.12 is read back as year 307 + 1700 = 2007, month-day 1231, and time 12
			// padded to 120000.
			PointInTime pointInTime = (PointInTime) numericOnly.nullSafeGet(rs, new String[] { "n" }, null, null);
			assertEquals("20071231120000", pointInTime.getLiteral());
			assertEquals(3071231.12, numericOnly.getPropertyValue(pointInTime, 0));
		}
	}
}

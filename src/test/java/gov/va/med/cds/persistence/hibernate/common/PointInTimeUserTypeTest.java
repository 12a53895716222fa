package gov.va.med.cds.persistence.hibernate.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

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
		assertNull(type.isoTime2Double(anIsoDate));
	}
}

package gov.va.med.cds.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * Conversions of java.util.Date values, in the default time zone.
 */
public class DateTimeUtil {
	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	private DateTimeUtil() {
	}

	/**
	 * @param aDate a date, possibly a java.sql.Date
	 * @return the local date of the date, or null for a null date
	 */
	public static LocalDate asLocalDate(Date aDate) {
		if (aDate == null) {
			return null;
		}
		return Instant.ofEpochMilli(aDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/**
	 * @param aDate a date
	 * @return the date as yyyy-MM-dd, or null for a null date
	 */
	public static String convertDate2String(Date aDate) {
		LocalDate localDate = asLocalDate(aDate);
		return (localDate == null) ? null : DATE_FORMAT.format(localDate);
	}
}

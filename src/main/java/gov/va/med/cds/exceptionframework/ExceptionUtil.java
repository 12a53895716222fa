package gov.va.med.cds.exceptionframework;

import java.util.Arrays;

/**
 * Fills the %s placeholders of an error code's client message with custom values.
 */
public class ExceptionUtil {
	private static final String PLACEHOLDER = "%s";

	private ExceptionUtil() {
	}

	/**
	 * Formats the message with the values in order: values beyond the placeholders are ignored,
	 * placeholders beyond the values are left blank, and the result is trimmed.
	 * @param aMessage a client message with %s placeholders
	 * @param aValues the custom values; may be null or empty
	 * @return the formatted message
	 */
	public static String formatMessage(String aMessage, String... aValues) {
		int placeholders = 0;
		for (int i = aMessage.indexOf(PLACEHOLDER); i > -1; i = aMessage.indexOf(PLACEHOLDER, i + PLACEHOLDER.length())) {
			placeholders++;
		}
		int valueCount = (aValues == null) ? 0 : aValues.length;
		Object[] values = new Object[Math.max(placeholders, valueCount)];
		Arrays.fill(values, "");
		if (aValues != null) {
			System.arraycopy(aValues, 0, values, 0, valueCount);
		}
		return String.format(aMessage, values).trim();
	}
}

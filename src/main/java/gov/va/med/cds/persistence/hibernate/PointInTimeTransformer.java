package gov.va.med.cds.persistence.hibernate;

import gov.va.med.cds.persistence.hibernate.common.PointInTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The "startDate" transformer: turns a filter date (Calendar) into a PointInTime whose timestamp
 * is the 14 digit VistA form yyyyMMddHHmmss.
 */
public class PointInTimeTransformer implements QueryParameterTransformerInterface
{
	private static final String TIMESTAMP_FORMAT = "yyyyMMddHHmmss";

	@Override
	public Object transform(Object aValue)
	{
		Calendar calendar = (Calendar) aValue;
		SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
		format.setTimeZone(calendar.getTimeZone());
		PointInTime pointInTime = new PointInTime();
		pointInTime.setTimestamp(format.format(calendar.getTime()));
		return pointInTime;
	}
}

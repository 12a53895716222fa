package gov.va.med.cds.persistence.hibernate.common;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.DoubleType;
import org.hibernate.type.StringType;
import org.hibernate.type.Type;
import org.hibernate.usertype.CompositeUserType;
import org.hibernate.usertype.ParameterizedType;

/**
 * Customizes persistence mapping for the generated basedatatypes PointInTime.
 *
 */
public class PointInTimeUserType
	implements CompositeUserType, ParameterizedType
{

	/**
	 * The setValues mapping parameter chooses the columns: "all", "literalOnly" or "numericOnly".
	 */
	public static final String SET_VALUES = "setValues";
	public static final String SV_ALL = "all";
	public static final String SV_LITERAL_ONLY = "literalOnly";
	public static final String SV_NUMERIC_ONLY = "numericOnly";
	

	private String setValues;

	/**
	 * Null properties, or no setValues entry, leave setValues null, and then both columns are
	 * written. An unrecognized value writes neither column.
	 */
	public void setParameterValues(Properties properties)
	{
		if (properties != null)
		{
			this.setValues = properties.getProperty(SET_VALUES);
		}
	}

	public Object assemble(Serializable cached, SharedSessionContractImplementor sessionImplementor, Object owner)
			throws HibernateException {
		return cached;
	}

	/**
	 * Returns a deep copy of the object, a new PointInTime with the same literal, 
	 * since setLiteral can change the object. 
	 * @param value The value to copy. The value is assumed to be of the class type returned by returnedClass(). 
	 * @return Obect The deep copy. 
	 */
	public Object deepCopy(Object value)
			throws HibernateException {
		if (!(value instanceof gov.va.med.cds.template.generated.basedatatypes.PointInTime))
		{
			return value;
		}
		gov.va.med.cds.template.generated.basedatatypes.PointInTime copy = new gov.va.med.cds.template.generated.basedatatypes.PointInTime();
		copy.setLiteral(((gov.va.med.cds.template.generated.basedatatypes.PointInTime) value).getLiteral());
		return copy;
	}

	/**
	 * Disassemble a value in preparation for caching.
	 * This method returns the input value, which is presumed to always be serializable.
	 */
	public Serializable disassemble(Object value, SharedSessionContractImplementor sessionImplementor)
			throws HibernateException {
		// Throws ClassCastException if the value is not Serializable.
		return (Serializable)value;
	}

	/*
	 * Return the names of the component properties.
	 * @see org.hibernate.usertype.CompositeUserType#getPropertyNames()
	 */
	public String[] getPropertyNames() {
		// Index 0 is the literal and index 1 the numeric value, the order used by getPropertyValue
		// and sqlTypes.
		return new String[] { "timestamp", "numeric" };
	}

	/*
	 * Get the type of the specified property.
	 * @see org.hibernate.usertype.CompositeUserType#getPropertyTypes()
	 */
	public Type[] getPropertyTypes() {
		// literalOnly or numericOnly returns a single type; null or any other value returns both.
		if (setValues != null)
		{
			if (isSetLiteral())
			{
				return new Type[] { StringType.INSTANCE };
			}
			else if (isSetNumeric())
			{
				return new Type[] { DoubleType.INSTANCE };
			}
		}
		return new Type[] { StringType.INSTANCE, DoubleType.INSTANCE };
	}

	/*
	 * This method must return the property value given.
	 * @see org.hibernate.usertype.CompositeUserType#getPropertyValue(java.lang.Object, int)
	 */
	public Object getPropertyValue(Object value, int property)
			throws HibernateException {

		gov.va.med.cds.template.generated.basedatatypes.PointInTime pointInTime;
		
		if (value instanceof gov.va.med.cds.template.generated.basedatatypes.PointInTime)
		{
			pointInTime = (gov.va.med.cds.template.generated.basedatatypes.PointInTime)value;
		}
		else
		{
			return null;
		}
		
		// Property 1, or the single property of numericOnly, is numeric and any other index is the
		// literal. For example, "20071231235959" gives 3071231.235959 for property 1.
		return (property == 1 || SV_NUMERIC_ONLY.equals(setValues)) ? isoTime2Double(pointInTime.getLiteral()) : pointInTime.getLiteral();
	}

	/*
	 * This method must set the property value given.
	 * @see org.hibernate.usertype.CompositeUserType#setPropertyValue(java.lang.Object, int, java.lang.Object)
	 */
	public void setPropertyValue(Object component, int property, Object value)
			throws HibernateException {
		// Components can't be set, so within this type instances are built only in nullSafeGet.
		throw new UnsupportedOperationException("Immutable class PointInTime.");
	}

	public boolean equals(Object x, Object y)
			throws HibernateException {
		if (x == null || y == null)
		{
			return x == y;
		}
		else if (!(x instanceof gov.va.med.cds.template.generated.basedatatypes.PointInTime
				&& y instanceof gov.va.med.cds.template.generated.basedatatypes.PointInTime))
		{
			return false;
		}
		
		// The same object is equal even when its literal is null. Distinct objects are equal only
		// if both literals are non-null and equal.
		if (x == y)
		{
			return true;
		}
		gov.va.med.cds.template.generated.basedatatypes.PointInTime pointInTimeX = (gov.va.med.cds.template.generated.basedatatypes.PointInTime) x;
		gov.va.med.cds.template.generated.basedatatypes.PointInTime pointInTimeY = (gov.va.med.cds.template.generated.basedatatypes.PointInTime) y;

		if (pointInTimeX.getLiteral() == null || pointInTimeY.getLiteral() == null)
		{
			return false;
		}
		else
		{
			return pointInTimeX.getLiteral().equals(pointInTimeY.getLiteral());
		}
	}

	/**
	 * Hashes the literal to match equals. Null, other types and null literals all hash to 0.
	 */
	public int hashCode(Object x)
			throws HibernateException {
		
		if (x == null || !(x instanceof gov.va.med.cds.template.generated.basedatatypes.PointInTime))
		{
			return 0;
		}
		gov.va.med.cds.template.generated.basedatatypes.PointInTime pointInTimeX = (gov.va.med.cds.template.generated.basedatatypes.PointInTime) x;
		if (pointInTimeX.getLiteral() == null)
		{
			return 0;
		}
		else
		{
			return pointInTimeX.getLiteral().hashCode();
		}
	}

	/**
	 * Reports the type as mutable. 
	 * @return boolean True. 
	 */
	public boolean isMutable() {
		return true;
	}

	public Object nullSafeGet(
		ResultSet rs,
		String[] names,
		SharedSessionContractImplementor sessionImplementor,
		Object owner)
		throws HibernateException, SQLException {
		gov.va.med.cds.template.generated.basedatatypes.PointInTime pointInTime = null;
		// Only names[0] is read: the literal column, or with numericOnly the numeric column turned
		// back into date digits. wasNull must directly follow the get.
		String timestamp = SV_NUMERIC_ONLY.equals(setValues) ? double2IsoTime(rs.getDouble(names[0])) : rs.getString(names[0]);
		if (!rs.wasNull()) 
		{
			pointInTime = new gov.va.med.cds.template.generated.basedatatypes.PointInTime();
			pointInTime.setLiteral(timestamp);
		}
		return pointInTime;
	}

	public void nullSafeSet(
		PreparedStatement st,
		Object value,
		int index,
		SharedSessionContractImplementor sessionImplementor)
		throws HibernateException, SQLException {
		if (value == null) 
		{
			// A null value binds SQL NULL to each configured column.
			if (isSetLiteral())
			{
				st.setNull(index, StringType.INSTANCE.sqlType());
				// The index advances only after a literal is bound, so with numericOnly the number
				// goes into the first parameter slot.
				index++;
			}
			if (isSetNumeric())
			{
				st.setNull(index, DoubleType.INSTANCE.sqlType());
			}
		}
		else 
		{
			if (!(value instanceof gov.va.med.cds.template.generated.basedatatypes.PointInTime))
			{
				throw new HibernateException("The value parameter must be of type " +
						gov.va.med.cds.template.generated.basedatatypes.PointInTime.class.getName() + ". The actual type was " + value.getClass().getName());
			}
			gov.va.med.cds.template.generated.basedatatypes.PointInTime pointInTime = (gov.va.med.cds.template.generated.basedatatypes.PointInTime)value;
			if (isSetLiteral())
			{
				st.setString(index, pointInTime.getLiteral());
				index++;
			}
			if (isSetNumeric())
			{
				// A null literal or one under 4 chars converts to 0, so the numeric column gets
				// 0.0. A literal with non-digits converts to null and gets NULL instead.
				Double numericValue = isoTime2Double(pointInTime.getLiteral());
				if (numericValue!= null)
				{
					st.setDouble(index, numericValue);
				}
				else
				{
					st.setNull(index, DoubleType.INSTANCE.sqlType());
				}
			}
		}
	}


	/**
	 * Returns the object (immutable).
	 */
	public Object replace(Object original, Object target, SharedSessionContractImplementor sessionImplementor, Object owner)
			throws HibernateException {
		return original;
	}

	/**
	 * Returns the class handled by this user type. 
	 * @return Class The class that this user type handles. 
	 */
	@SuppressWarnings("unchecked")
	public Class<gov.va.med.cds.template.generated.basedatatypes.PointInTime> returnedClass() {
		return gov.va.med.cds.template.generated.basedatatypes.PointInTime.class;
	}

	/**
	 * Returns the sql types of the columns. This method returns an array of the sql type values 
	 * corresponding to each of the component columns. 
	 * @return int[] The sql types of the columns. 
	 */
	public int[] sqlTypes() {
		return new int[] { StringType.INSTANCE.sqlType(), DoubleType.INSTANCE.sqlType() };
	}
	
	/**
	 * Converts a Date/Time string, which may be either a complete or partial format, to a number.
	 * 
	 *  ISO complete representation, yyyyMMddHHmmss.SSS
	 *  
	 *  20071231235959.999-0600 => 3071231.235959
	 *  
	 *  
	 * @param isoDate the ISO date/time string
	 * @return the numeric value, 0 for null or short input, or null if the string holds non-digits
	 */
	public Double isoTime2Double(String isoDate)
	{
		Double retVal;
		// The length test runs before the zone and fraction are stripped. "12" gives 0.0, but
		// "12-345" strips to "12" and returns null.
		if (isoDate == null || isoDate.length() < 4)
		{
			retVal = new Double(0);
		}
		else
		{
			// Strip any zone information and milliseconds
			isoDate = isoDate.split("[-+]")[0].split("\\.")[0];
			
			// Return null if the string is not all digits.
			if (isNonConformatString(isoDate))
			{
				return null;
			}
			
			// Pad the date part to 8 digits and offset the year by 1700
			int dateMaxIndex = isoDate.length() >= 8 ? 8 : isoDate.length();
					
			// Short dates are zero-padded to 8 digits: "200712" becomes "20071200" with time "0",
			// which gives 3071200.0.
			String datePart = isoDate.substring(0, dateMaxIndex) + "0000".substring(0, 8-dateMaxIndex);
			// The time digits become the fraction as text, so "120000" reads as .12 and trailing
			// zeros are lost.
			String timePart = (isoDate.length() > dateMaxIndex) ? isoDate.substring(dateMaxIndex) : "0";
			// Years are offset by 1700, so 2007 becomes 307. Years before 1700 give negative
			// results: "1600" becomes -1000000.0.
			datePart = (Integer.parseInt(datePart.substring(0, 4)) - 1700) + datePart.substring(4);
			retVal = new Double(datePart + "." + timePart);
		}
		return retVal;
	}
	
	/**
	 * Turns a number of isoTime2Double back into date digits, the time padded to seconds:
	 * 3071231.12 gives "20071231120000" and 3071231.0 gives "20071231". 0 gives null.
	 */
	public String double2IsoTime(double aNumeric)
	{
		if (aNumeric == 0)
		{
			return null;
		}
		String[] parts = BigDecimal.valueOf(aNumeric).toPlainString().split("\\.");
		int monthIndex = parts[0].length() - 4;
		String datePart = (Integer.parseInt(parts[0].substring(0, monthIndex)) + 1700) + parts[0].substring(monthIndex);
		return (parts.length > 1 && !parts[1].equals("0")) ? datePart + (parts[1] + "00000").substring(0, 6) : datePart;
	}
	
	/**
	 * Returns true for strings under 4 chars or with any char outside 0-9, so a sign or a dot
	 * counts as non-conforming.
	 */
	protected boolean isNonConformatString(String isoDate)
	{
		boolean returnValue = false;
		if (isoDate.length() >= 4)
		{
			for (int index = 0; index < isoDate.length(); index++)
			{
				char isoDateCharacter = isoDate.charAt(index);
				if (isoDateCharacter > '9' || isoDateCharacter < '0')
				{
					returnValue = true;
					break;
				}
			}
		}
		else
		{
			returnValue = true;
		}
		return returnValue;
	}
	
	private boolean isSetLiteral()
	{
		return ((setValues == null) || setValues.equals(SV_ALL) || setValues.equals(SV_LITERAL_ONLY));
	}
	
	private boolean isSetNumeric()
	{
		return ((setValues == null) || setValues.equals(SV_ALL) || setValues.equals(SV_NUMERIC_ONLY));
	}
	
	/**
	 * Both inputs print 3071231.235959, because the zone offset is stripped before conversion.
	 */
	public static void main(String[] args)
	{
		PointInTimeUserType pointInTimeUserType = new PointInTimeUserType();
		
		String isoString = "20071231235959.999-0600";
		Double numericValue = pointInTimeUserType.isoTime2Double(isoString);
		System.out.println(isoString + " => " + numericValue.doubleValue());
		
		isoString = "20071231235959.999+0600";
		numericValue = pointInTimeUserType.isoTime2Double(isoString);
		System.out.println(isoString + " => " + numericValue.doubleValue());
	}
}

/*
 * Reads names from a small in-memory H2 table through VistaPersonNameUserType and
 * VistaReducedReadPersonNameUserType and compares the parts each produces. The rows are inserted
 * once, in order, so each row id is its index in NAMES. read selects one row with the column
 * aliased person_name, which is the column name handed to nullSafeGet. parts reduces either result
 * to the same six-part string, so both types are checked against one expected text.
 */
package gov.va.med.cds.persistence.hibernate.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.hibernate.usertype.CompositeUserType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import gov.va.med.cds.template.generated.basedatatypes.HL72PersonName;

class VistaPersonNameUserTypeTest
{
	/**
	 * Row 6 is the empty string and row 7 is null; emptyOrNullColumnOrNoResultSet relies on these
	 * positions.
	 */
	private static final String[] NAMES = { "SMITH,JOHN PAUL JR", "JONES,DR MARY ANN LEE III MD", "  O'BRIEN , SEAN  ", "CHER",
			"DOE,Jr.", "SMITH,JOHN Jr.", "", null };
	/**
	 * An in-memory database lasts only while a connection to it is open, so this one stays open
	 * until close runs.
	 */
	private static Connection connection;

	@BeforeAll
	static void createNames() throws Exception
	{
		connection = DriverManager.getConnection("jdbc:h2:mem:vistaNames");
		try (Statement st = connection.createStatement())
		{
			st.execute("create table names (id int primary key, name varchar(100))");
		}
		try (PreparedStatement insert = connection.prepareStatement("insert into names values (?, ?)"))
		{
			for (int i = 0; i < NAMES.length; i++)
			{
				insert.setInt(1, i);
				insert.setString(2, NAMES[i]);
				insert.executeUpdate();
			}
		}
	}

	@AfterAll
	static void close() throws Exception
	{
		connection.close();
	}

	private static Object read(CompositeUserType aType, int aRow) throws Exception
	{
		try (PreparedStatement query = connection.prepareStatement("select id, name as person_name from names where id = ?"))
		{
			query.setInt(1, aRow);
			try (ResultSet rs = query.executeQuery())
			{
				rs.next();
				return aType.nullSafeGet(rs, new String[] { "person_name" }, null, null);
			}
		}
	}

	/** The parts prefix/given/middle/family/suffix/title, read from a VistaPersonName's getters or an HL7 name's fields. */
	private static String parts(Object aName) throws Exception
	{
		String[] parts = new String[6];
		String[] names = { "prefix", "given", "middle", "family", "suffix", "title" };
		for (int i = 0; i < names.length; i++)
		{
			// HL7 names expose their parts only as private fields, which are read by reflection;
			// the other type is read through getters such as getFamily.
			if (aName instanceof HL72PersonName)
			{
				Field field = HL72PersonName.class.getDeclaredField(names[i]);
				field.setAccessible(true);
				parts[i] = (String) field.get(aName);
			}
			else
			{
				parts[i] = (String) VistaPersonName.class.getMethod("get" + Character.toUpperCase(names[i].charAt(0)) + names[i].substring(1))
						.invoke(aName);
			}
		}
		return Arrays.toString(parts);
	}

	/**
	 * Row 2 shows trimmed spaces around the comma; row 1 splits DR, two middle names, III and MD;
	 * row 5 keeps "Jr." as a suffix when it follows a given name.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
		"0|[null, JOHN, PAUL, SMITH, JR, null]",
		"1|[DR, MARY, ANN LEE, JONES, III, MD]",
		"2|[null, SEAN, null, O'BRIEN, null, null]",
		"3|[null, null, null, CHER, null, null]",
		// a lone word after the comma is always the given name
		"4|[null, Jr., null, DOE, null, null]",
		"5|[null, JOHN, null, SMITH, Jr., null]" })
	void bothTypesSplitTheNameColumnIntoItsParts(int aRow, String anExpectedParts) throws Exception
	{
		assertEquals(anExpectedParts, parts(read(new VistaPersonNameUserType(), aRow)));
		assertEquals(anExpectedParts, parts(read(new VistaReducedReadPersonNameUserType(), aRow)));
	}

	@Test
	void emptyOrNullColumnOrNoResultSet() throws Exception
	{
		int empty = 6;
		int nullName = 7;
		// For an empty column the full type gives null, while the reduced type gives an object
		// without name components.
		assertNull(read(new VistaPersonNameUserType(), empty));
		VistaPersonName reduced = (VistaPersonName) read(new VistaReducedReadPersonNameUserType(), empty);
		assertFalse(reduced.hasNameComponents());
		assertNull(read(new VistaPersonNameUserType(), nullName));
		// a null name read back is not changed
		assertTrue(new VistaPersonNameUserType().equals(null, null));
		assertNull(read(new VistaReducedReadPersonNameUserType(), nullName));
		// Both types give null when there is no result set at all.
		assertNull(new VistaPersonNameUserType().nullSafeGet(null, new String[] { "person_name" }, null, null));
		assertNull(new VistaReducedReadPersonNameUserType().nullSafeGet(null, new String[] { "person_name" }, null, null));
	}
}

/*
 * Part of the stand-in for VistA: the helpers its remote procedures (VistaClinicalReminders,
 * VistaGenericRpc, VistaIcd10DiagnosisSections, VistaNonVeteranEmployee, VistaPatientAlerts) share.
 */
package gov.va.med.cds.stubs.vista;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.h2.tools.SimpleResultSet;

/**
 * The result set header, patient lookup, query and text helpers of the VistA stand-in procedures.
 */
final class VistaStandIn
{
	static final String NO_DATA_FOUND = "ERROR: NO DATA FOUND.";
	private static final String COLUMN_LIST_URL = "jdbc:columnlist:connection";

	private VistaStandIn()
	{
	}

	/** An empty result set of the columns returnError, stream (a BLOB), siteID, then the given VARCHAR columns. */
	static SimpleResultSet createResult(String... aColumns)
	{
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("returnError", Types.VARCHAR, 255, 0);
		result.addColumn("stream", Types.BLOB, Integer.MAX_VALUE, 0);
		result.addColumn("siteID", Types.VARCHAR, 255, 0);
		for (String column : aColumns)
		{
			result.addColumn(column, Types.VARCHAR, 255, 0);
		}
		return result;
	}

	/** Whether H2 calls the procedure only for its column list, which is answered with no rows. */
	static boolean isColumnList(Connection aConnection) throws SQLException
	{
		return COLUMN_LIST_URL.equals(aConnection.getMetaData().getURL());
	}

	/** The (facility, identity) pairs of the well-formed pids ("facility^identity" joined by '~'). */
	static List<String[]> splitPids(String aPids)
	{
		List<String[]> pids = new ArrayList<String[]>();
		for (String pid : (aPids == null) ? new String[0] : aPids.split("~"))
		{
			String[] parts = pid.split("\\^");
			if (parts.length == 2)
			{
				pids.add(parts);
			}
		}
		return pids;
	}

	/** The distinct (site id, dfn) pairs of the VistA patients the (facility, identity) pairs name. */
	static List<String[]> findPatients(Connection aConnection, List<String[]> aPids) throws SQLException
	{
		Set<String> keys = new HashSet<String>();
		List<String[]> patients = new ArrayList<String[]>();
		for (String[] pid : aPids)
		{
			try (PreparedStatement statement = prepare(aConnection,
					"SELECT SITE_ID, DFN FROM VISTA_PATIENT_ID WHERE FACILITY = ? AND IDENTITY = ?", pid))
			{
				ResultSet rows = statement.executeQuery();
				while (rows.next())
				{
					if (keys.add(rows.getString(1) + "^" + rows.getString(2)))
					{
						patients.add(new String[] { rows.getString(1), rows.getString(2) });
					}
				}
			}
		}
		return patients;
	}

	/** The statement of the query with its parameters set, in order. */
	static PreparedStatement prepare(Connection aConnection, String aQuery, String... aParameters) throws SQLException
	{
		PreparedStatement statement = aConnection.prepareStatement(aQuery);
		for (int i = 0; i < aParameters.length; i++)
		{
			statement.setString(i + 1, aParameters[i]);
		}
		return statement;
	}

	/** The first column of the first row the query selects, or null when it selects none. */
	static String selectString(Connection aConnection, String aQuery, String... aParameters) throws SQLException
	{
		try (PreparedStatement statement = prepare(aConnection, aQuery, aParameters))
		{
			ResultSet rows = statement.executeQuery();
			return rows.next() ? rows.getString(1) : null;
		}
	}

	/** The yyyyMMdd day of a VistA timestamp (yyyyMMddHHmmss), or the given bound when the timestamp is empty. */
	static String toDay(String aTimestamp, String aBound)
	{
		return (aTimestamp == null || aTimestamp.length() < 8) ? aBound : aTimestamp.substring(0, 8);
	}

	/** Escapes markup, '&amp;' included. */
	static String escape(String aText)
	{
		return escapeMarkup(aText.replace("&", "&amp;"));
	}

	/** Escapes markup but leaves '&amp;' raw, as VistA does in some texts. */
	static String escapeMarkup(String aText)
	{
		return aText.replace("<", "&lt;").replace(">", "&gt;");
	}
}

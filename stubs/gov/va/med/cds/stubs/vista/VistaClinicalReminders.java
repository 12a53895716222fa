/*
 * Stand-in for VistA: the clinical reminders remote procedure, reached through the VistA stored
 * procedure gateway as "call CLINICAL_REMINDERS(?,?,?,?,?,?)". Registered as an H2 alias by vista.sql
 * and computed from the stand-in tables VISTA_PATIENT_ID, VISTA_REMINDER and VISTA_REMINDER_DETAIL.
 */
package gov.va.med.cds.stubs.vista;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashSet;
import java.util.Set;

import org.h2.tools.SimpleResultSet;

/**
 * The clinical reminders procedure: answers one row (returnError, stream, siteID). The stream holds
 * the column definitions and one reminder element per reminder due in the date range, for the
 * VistA patients the pids name ("facility^identity" joined by '~'), with a detail row per detail
 * line. Nothing found gives returnError "ERROR: NO DATA FOUND.".
 */
public final class VistaClinicalReminders
{
	private static final String COLUMN_LIST_URL = "jdbc:columnlist:connection";
	private static final String NO_DATA_FOUND = "ERROR: NO DATA FOUND.";
	private static final String OUTER_COLUMNS = "IEN^NAME^STATUS^PRIORITY^DUE DATE^LAST DONE^FACILITY";
	private static final String DETAIL_COLUMNS = "DETAIL TEXT";

	private VistaClinicalReminders()
	{
	}

	/**
	 * @param aStartDate the first due date (VistA yyyyMMddHHmmss), empty for no lower bound
	 * @param anEndDate the last due date (VistA yyyyMMddHHmmss), empty for no upper bound
	 * @param anOtherParameters the additional parameters; the procedure takes none
	 */
	public static ResultSet clinicalReminders(Connection aConnection, String aRequestId, String anRpcName, String aPids,
			String aStartDate, String anEndDate, String anOtherParameters) throws SQLException
	{
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("returnError", Types.VARCHAR, 255, 0);
		result.addColumn("stream", Types.BLOB, Integer.MAX_VALUE, 0);
		result.addColumn("siteID", Types.VARCHAR, 255, 0);
		if (COLUMN_LIST_URL.equals(aConnection.getMetaData().getURL()))
		{
			return result;
		}
		if (anOtherParameters != null && anOtherParameters.length() > 0)
		{
			result.addRow("ERROR: " + anRpcName + " TAKES NO PARAMETERS: " + anOtherParameters, null, null);
			return result;
		}
		StringBuilder stream = new StringBuilder("<defs><cols>" + OUTER_COLUMNS + "</cols><dtlCols>" + DETAIL_COLUMNS + "</dtlCols></defs>");
		Set<String> sites = new LinkedHashSet<String>();
		int reminders = 0;
		for (String[] patient : findPatients(aConnection, aPids))
		{
			try (PreparedStatement statement = aConnection.prepareStatement("SELECT IEN, NAME, STATUS, PRIORITY, DUE_DATE, LAST_DONE"
					+ " FROM VISTA_REMINDER WHERE SITE_ID = ? AND DFN = ? AND DUE_DATE >= ? AND DUE_DATE <= ? ORDER BY DUE_DATE, IEN"))
			{
				statement.setString(1, patient[0]);
				statement.setString(2, patient[1]);
				statement.setString(3, toDay(aStartDate, "00000000"));
				statement.setString(4, toDay(anEndDate, "99999999"));
				ResultSet rows = statement.executeQuery();
				while (rows.next())
				{
					stream.append("<reminder><row>").append(rows.getString(1)).append('^').append(escape(rows.getString(2))).append('^')
							.append(rows.getString(3)).append('^').append(nullToEmpty(rows.getString(4))).append('^')
							.append(rows.getString(5)).append('^').append(nullToEmpty(rows.getString(6))).append('^')
							.append(patient[0]).append("</row>");
					appendDetails(aConnection, patient[0], rows.getString(1), stream);
					stream.append("</reminder>");
					sites.add(patient[0]);
					reminders++;
				}
			}
		}
		if (reminders == 0)
		{
			result.addRow(NO_DATA_FOUND, null, null);
		}
		else
		{
			result.addRow(null, stream.toString().getBytes(StandardCharsets.UTF_8), String.join("~", sites));
		}
		return result;
	}

	/** The distinct (site id, dfn) pairs of the VistA patients the pids name. */
	private static Set<String[]> findPatients(Connection aConnection, String aPids) throws SQLException
	{
		Set<String> keys = new LinkedHashSet<String>();
		Set<String[]> patients = new LinkedHashSet<String[]>();
		for (String pid : (aPids == null) ? new String[0] : aPids.split("~"))
		{
			String[] parts = pid.split("\\^");
			if (parts.length != 2)
			{
				continue;
			}
			try (PreparedStatement statement = aConnection.prepareStatement(
					"SELECT SITE_ID, DFN FROM VISTA_PATIENT_ID WHERE FACILITY = ? AND IDENTITY = ?"))
			{
				statement.setString(1, parts[0]);
				statement.setString(2, parts[1]);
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

	private static void appendDetails(Connection aConnection, String aSiteId, String anIen, StringBuilder aStream) throws SQLException
	{
		try (PreparedStatement statement = aConnection.prepareStatement(
				"SELECT TEXT FROM VISTA_REMINDER_DETAIL WHERE SITE_ID = ? AND IEN = ? ORDER BY SEQ"))
		{
			statement.setString(1, aSiteId);
			statement.setString(2, anIen);
			ResultSet rows = statement.executeQuery();
			while (rows.next())
			{
				aStream.append("<detail>").append(escape(rows.getString(1))).append("</detail>");
			}
		}
	}

	/** The yyyyMMdd day of a VistA timestamp, or the given bound when the timestamp is empty. */
	private static String toDay(String aTimestamp, String aBound)
	{
		return (aTimestamp == null || aTimestamp.length() < 8) ? aBound : aTimestamp.substring(0, 8);
	}

	private static String escape(String aText)
	{
		return aText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String nullToEmpty(String aValue)
	{
		return (aValue == null) ? "" : aValue;
	}
}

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
		SimpleResultSet result = VistaStandIn.createResult();
		if (VistaStandIn.isColumnList(aConnection))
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
		for (String[] patient : VistaStandIn.findPatients(aConnection, VistaStandIn.splitPids(aPids)))
		{
			try (PreparedStatement statement = VistaStandIn.prepare(aConnection, "SELECT IEN, NAME, STATUS, PRIORITY, DUE_DATE, LAST_DONE"
					+ " FROM VISTA_REMINDER WHERE SITE_ID = ? AND DFN = ? AND DUE_DATE >= ? AND DUE_DATE <= ? ORDER BY DUE_DATE, IEN",
					patient[0], patient[1], VistaStandIn.toDay(aStartDate, "00000000"), VistaStandIn.toDay(anEndDate, "99999999")))
			{
				ResultSet rows = statement.executeQuery();
				while (rows.next())
				{
					stream.append("<reminder><row>").append(rows.getString(1)).append('^').append(VistaStandIn.escape(rows.getString(2)))
							.append('^').append(rows.getString(3)).append('^').append(nullToEmpty(rows.getString(4))).append('^')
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
			result.addRow(VistaStandIn.NO_DATA_FOUND, null, null);
		}
		else
		{
			result.addRow(null, stream.toString().getBytes(StandardCharsets.UTF_8), String.join("~", sites));
		}
		return result;
	}

	private static void appendDetails(Connection aConnection, String aSiteId, String anIen, StringBuilder aStream) throws SQLException
	{
		try (PreparedStatement statement = VistaStandIn.prepare(aConnection,
				"SELECT TEXT FROM VISTA_REMINDER_DETAIL WHERE SITE_ID = ? AND IEN = ? ORDER BY SEQ", aSiteId, anIen))
		{
			ResultSet rows = statement.executeQuery();
			while (rows.next())
			{
				aStream.append("<detail>").append(VistaStandIn.escape(rows.getString(1))).append("</detail>");
			}
		}
	}

	private static String nullToEmpty(String aValue)
	{
		return (aValue == null) ? "" : aValue;
	}
}

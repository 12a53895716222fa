/*
 * Stand-in for VistA: the patient alert create remote procedure, reached through the VistA stored
 * procedure gateway as "call PATIENT_ALERT_CREATE(?,?,?,?,?,?)". Registered as an H2 alias by
 * vistaPatientAlert.sql; it finds the patient in VISTA_PATIENT_ID and stores the alert in
 * VISTA_PATIENT_ALERT.
 */
package gov.va.med.cds.stubs.vista;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.SimpleResultSet;

/**
 * The patient alert create procedure: stores the alert for the one VistA patient the pid
 * ("facility^identity") names under the next IEN of the patient's site and answers one row
 * (returnError, stream, siteID, params): the stored alert as a patientAlert element, its site and
 * the stored values joined by '^'. An unknown or ambiguous patient, or an empty alert text, is
 * refused with returnError and nothing is stored.
 */
public final class VistaPatientAlerts
{
	private static final String COLUMN_LIST_URL = "jdbc:columnlist:connection";

	private VistaPatientAlerts()
	{
	}

	/**
	 * @param aSamlToken the caller's SAML token, or empty; the stand-in takes it unchecked
	 */
	public static ResultSet createPatientAlert(Connection aConnection, String aRequestId, String anRpcName, String aPid,
			String anAlertText, String aCategory, String aSamlToken) throws SQLException
	{
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("returnError", Types.VARCHAR, 255, 0);
		result.addColumn("stream", Types.BLOB, Integer.MAX_VALUE, 0);
		result.addColumn("siteID", Types.VARCHAR, 255, 0);
		result.addColumn("params", Types.VARCHAR, 255, 0);
		if (COLUMN_LIST_URL.equals(aConnection.getMetaData().getURL()))
		{
			return result;
		}
		List<String[]> patients = findPatients(aConnection, aPid);
		if (patients.size() != 1)
		{
			result.addRow("ERROR: " + (patients.isEmpty() ? "UNKNOWN PATIENT " : "PATIENT AT MORE THAN ONE SITE ") + aPid, null, null, null);
			return result;
		}
		if (anAlertText == null || anAlertText.trim().length() == 0)
		{
			result.addRow("ERROR: ALERT TEXT IS REQUIRED", null, null, null);
			return result;
		}
		String siteId = patients.get(0)[0];
		String dfn = patients.get(0)[1];
		String ien;
		try (PreparedStatement statement = aConnection.prepareStatement(
				"SELECT COALESCE(MAX(CAST(IEN AS INT)), 0) + 1 FROM VISTA_PATIENT_ALERT WHERE SITE_ID = ?"))
		{
			statement.setString(1, siteId);
			ResultSet rows = statement.executeQuery();
			rows.next();
			ien = rows.getString(1);
		}
		try (PreparedStatement statement = aConnection.prepareStatement("INSERT INTO VISTA_PATIENT_ALERT VALUES (?, ?, ?, ?, ?, ?)"))
		{
			statement.setString(1, siteId);
			statement.setString(2, ien);
			statement.setString(3, dfn);
			statement.setString(4, anAlertText);
			statement.setString(5, aCategory);
			statement.setString(6, aRequestId);
			statement.executeUpdate();
		}
		String stream = "<patientAlert><recordIdentifier><identity>" + ien + "</identity><namespaceId>" + siteId
				+ "</namespaceId></recordIdentifier><alertText>" + anAlertText + "</alertText>"
				+ ((aCategory == null) ? "" : "<category>" + aCategory + "</category>") + "</patientAlert>";
		result.addRow(null, stream.getBytes(StandardCharsets.UTF_8), siteId, dfn + "^" + anAlertText + "^" + aCategory);
		return result;
	}

	/** The (site id, dfn) pairs of the VistA patient the pid names. */
	private static List<String[]> findPatients(Connection aConnection, String aPid) throws SQLException
	{
		List<String[]> patients = new ArrayList<String[]>();
		String[] parts = (aPid == null) ? new String[0] : aPid.split("\\^");
		if (parts.length != 2)
		{
			return patients;
		}
		try (PreparedStatement statement = aConnection.prepareStatement(
				"SELECT SITE_ID, DFN FROM VISTA_PATIENT_ID WHERE FACILITY = ? AND IDENTITY = ?"))
		{
			statement.setString(1, parts[0]);
			statement.setString(2, parts[1]);
			ResultSet rows = statement.executeQuery();
			while (rows.next())
			{
				patients.add(new String[] { rows.getString(1), rows.getString(2) });
			}
		}
		return patients;
	}
}

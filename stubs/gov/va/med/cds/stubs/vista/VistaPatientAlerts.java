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
import java.util.Collections;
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
	private VistaPatientAlerts()
	{
	}

	/**
	 * @param aSamlToken the caller's SAML token, or empty; the stand-in takes it unchecked
	 */
	public static ResultSet createPatientAlert(Connection aConnection, String aRequestId, String anRpcName, String aPid,
			String anAlertText, String aCategory, String aSamlToken) throws SQLException
	{
		SimpleResultSet result = VistaStandIn.createResult("params");
		if (VistaStandIn.isColumnList(aConnection))
		{
			return result;
		}
		String[] pid = (aPid == null) ? new String[0] : aPid.split("\\^");
		List<String[]> patients = VistaStandIn.findPatients(aConnection,
				(pid.length == 2) ? Collections.singletonList(pid) : Collections.<String[]>emptyList());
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
		String ien = VistaStandIn.selectString(aConnection,
				"SELECT COALESCE(MAX(CAST(IEN AS INT)), 0) + 1 FROM VISTA_PATIENT_ALERT WHERE SITE_ID = ?", siteId);
		try (PreparedStatement statement = VistaStandIn.prepare(aConnection, "INSERT INTO VISTA_PATIENT_ALERT VALUES (?, ?, ?, ?, ?, ?)",
				siteId, ien, dfn, anAlertText, aCategory, aRequestId))
		{
			statement.executeUpdate();
		}
		String stream = "<patientAlert><recordIdentifier><identity>" + ien + "</identity><namespaceId>" + siteId
				+ "</namespaceId></recordIdentifier><alertText>" + anAlertText + "</alertText>"
				+ ((aCategory == null) ? "" : "<category>" + aCategory + "</category>") + "</patientAlert>";
		result.addRow(null, stream.getBytes(StandardCharsets.UTF_8), siteId, dfn + "^" + anAlertText + "^" + aCategory);
		return result;
	}
}

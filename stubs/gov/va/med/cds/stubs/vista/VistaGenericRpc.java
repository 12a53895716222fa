/*
 * Stand-in for VistA: a generic remote procedure, reached through the VistA stored procedure gateway
 * as "call GENERIC_RPC(?,?,?,?,?[,?])" (request id, rpc name, pids, command, domain[, toJson]).
 * Registered as an H2 alias by vistaGenericRpc.sql and computed from the stand-in tables
 * VISTA_PATIENT_ID, VISTA_GENERIC_DOMAIN and VISTA_GENERIC_DOCUMENT.
 */
package gov.va.med.cds.stubs.vista;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.h2.tools.SimpleResultSet;

/**
 * The generic procedure: answers the documents of one domain for the VistA patients the pids name
 * ("facility^identity" joined by '~'), as text lines, one row (returnError, stream, siteID) per
 * line: a JSON array of documents, or an XML documents element when the domain's format is xml.
 * The command (json or xml) names the kind of read; toJson is for the caller and ignored here.
 */
public final class VistaGenericRpc
{
	private static final String[] FIELDS = { "id", "documentTypeCode", "title", "date", "status" };

	private VistaGenericRpc()
	{
	}

	public static ResultSet genericRpc(Connection aConnection, String aRequestId, String anRpcName, String aPids, String aCommand,
			String aDomain, String aToJson) throws SQLException
	{
		return genericRpc(aConnection, aRequestId, anRpcName, aPids, aCommand, aDomain);
	}

	public static ResultSet genericRpc(Connection aConnection, String aRequestId, String anRpcName, String aPids, String aCommand,
			String aDomain) throws SQLException
	{
		SimpleResultSet result = VistaStandIn.createResult();
		if (VistaStandIn.isColumnList(aConnection))
		{
			return result;
		}
		if (!"json".equals(aCommand) && !"xml".equals(aCommand))
		{
			result.addRow("ERROR: UNKNOWN COMMAND " + aCommand, null, null);
			return result;
		}
		String format = VistaStandIn.selectString(aConnection, "SELECT FORMAT FROM VISTA_GENERIC_DOMAIN WHERE DOMAIN = UPPER(?)", aDomain);
		if (format == null)
		{
			result.addRow("ERROR: UNKNOWN DOMAIN " + aDomain, null, null);
			return result;
		}
		boolean xml = "xml".equals(format);
		List<String> lines = new ArrayList<String>();
		Set<String> sites = new LinkedHashSet<String>();
		for (String[] pid : VistaStandIn.splitPids(aPids))
		{
			try (PreparedStatement statement = VistaStandIn.prepare(aConnection, "SELECT D.SITE_ID, D.DOC_ID, D.DOCUMENT_TYPE_CODE,"
					+ " D.TITLE, D.DOC_DATE, D.STATUS FROM VISTA_PATIENT_ID P JOIN VISTA_GENERIC_DOCUMENT D ON D.SITE_ID = P.SITE_ID"
					+ " AND D.DFN = P.DFN WHERE P.FACILITY = ? AND P.IDENTITY = ? AND D.DOMAIN = UPPER(?) ORDER BY D.DOC_DATE, D.DOC_ID",
					pid[0], pid[1], aDomain))
			{
				ResultSet rows = statement.executeQuery();
				while (rows.next())
				{
					lines.add(xml ? toXml(rows) : ((lines.isEmpty() ? "" : ",") + toJson(rows)));
					sites.add(rows.getString(1));
				}
			}
		}
		if (lines.isEmpty())
		{
			result.addRow(VistaStandIn.NO_DATA_FOUND, null, null);
			return result;
		}
		lines.add(0, xml ? "<documents>" : "[");
		lines.add(xml ? "</documents>" : "]");
		for (String line : lines)
		{
			result.addRow(null, line.getBytes(StandardCharsets.UTF_8), String.join("~", sites));
		}
		return result;
	}

	private static String toJson(ResultSet aRow) throws SQLException
	{
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < FIELDS.length; i++)
		{
			json.append((i == 0) ? "" : ",").append('"').append(FIELDS[i]).append("\":\"")
					.append(aRow.getString(i + 2).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return json.append('}').toString();
	}

	private static String toXml(ResultSet aRow) throws SQLException
	{
		StringBuilder xml = new StringBuilder("<document>");
		for (int i = 0; i < FIELDS.length; i++)
		{
			xml.append('<').append(FIELDS[i]).append('>').append(VistaStandIn.escape(aRow.getString(i + 2))).append("</").append(FIELDS[i])
					.append('>');
		}
		return xml.append("</document>").toString();
	}
}

/*
 * Stand-in for VistA: the ICD10 diagnosis sections remote procedure (the diagnosis sections of a
 * clinic's encounter form, with a patient's active problems), reached through the VistA stored
 * procedure gateway as "call ICD10_DIAGNOSIS_SECTIONS(?,?,?,?,?)". Registered as an H2 alias by
 * vistaIcd10.sql and computed from the stand-in tables VISTA_PATIENT_ID, VISTA_ICD10_CLINIC,
 * VISTA_ICD10_SECTION, VISTA_ICD10_SECTION_DX and VISTA_ICD10_PROBLEM.
 */
package gov.va.med.cds.stubs.vista;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.h2.tools.SimpleResultSet;

/**
 * The ICD10 diagnosis sections procedure: answers one row (returnError, stream, siteID). The stream
 * holds, for a patient (patient-centric call), a patient element and an "ACTIVE PROBLEMS" dxSection
 * of the problems active at the effective date, then one dxSection per section of the clinic in
 * effect at that date. Texts keep their raw '&amp;', as VistA sends them. A site-centric call passes
 * an empty patient identifier. Nothing found gives returnError "ERROR: NO DATA FOUND.".
 */
public final class VistaIcd10DiagnosisSections
{
	private static final String ACTIVE_PROBLEMS = "ACTIVE PROBLEMS";

	private VistaIcd10DiagnosisSections()
	{
	}

	/**
	 * @param aPids the VistA patients ("facility^identity" joined by '~'), empty for a site-centric call
	 * @param aClinic the clinic (IEN) whose encounter form sections are read
	 * @param anEffectiveDate the date (yyyy-MM-dd) at which the sections and problems are in effect
	 */
	public static ResultSet icd10DiagnosisSections(Connection aConnection, String aRequestId, String anRpcName, String aPids,
			String aClinic, String anEffectiveDate) throws SQLException
	{
		SimpleResultSet result = VistaStandIn.createResult();
		if (VistaStandIn.isColumnList(aConnection))
		{
			return result;
		}
		if (aClinic == null || aClinic.isEmpty())
		{
			result.addRow("ERROR: " + anRpcName + " NEEDS A CLINIC.", null, null);
			return result;
		}
		String effectiveDay = toDay(anEffectiveDate);
		if (effectiveDay == null)
		{
			result.addRow("ERROR: INVALID EFFECTIVE DATE: " + anEffectiveDate, null, null);
			return result;
		}
		String siteId = VistaStandIn.selectString(aConnection, "SELECT SITE_ID FROM VISTA_ICD10_CLINIC WHERE CLINIC = ?", aClinic);
		if (siteId == null)
		{
			result.addRow("ERROR: UNKNOWN CLINIC: " + aClinic, null, null);
			return result;
		}
		StringBuilder stream = new StringBuilder();
		if (aPids != null && !aPids.isEmpty())
		{
			String dfn = findDfn(aConnection, aPids, siteId);
			if (dfn == null)
			{
				result.addRow(VistaStandIn.NO_DATA_FOUND, null, null);
				return result;
			}
			stream.append("<patient><dfn>").append(dfn).append("</dfn><facility>").append(siteId).append("</facility></patient>");
			appendSection(aConnection, ACTIVE_PROBLEMS, "SELECT CODE, DESCRIPTION FROM VISTA_ICD10_PROBLEM WHERE SITE_ID = ? AND DFN = ?"
					+ " AND ONSET_DATE <= ? AND (RESOLVED_DATE IS NULL OR RESOLVED_DATE > ?) ORDER BY ONSET_DATE, IEN",
					new String[] { siteId, dfn, effectiveDay, effectiveDay }, stream);
		}
		try (PreparedStatement statement = VistaStandIn.prepare(aConnection, "SELECT SEQ, NAME FROM VISTA_ICD10_SECTION WHERE CLINIC = ?"
				+ " AND EFFECTIVE_DATE <= ? AND (INACTIVE_DATE IS NULL OR INACTIVE_DATE > ?) ORDER BY SEQ", aClinic, effectiveDay,
				effectiveDay))
		{
			ResultSet sections = statement.executeQuery();
			while (sections.next())
			{
				appendSection(aConnection, sections.getString(2), "SELECT CODE, DESCRIPTION FROM VISTA_ICD10_SECTION_DX"
						+ " WHERE CLINIC = ? AND SECTION_SEQ = ? ORDER BY SEQ", new String[] { aClinic, sections.getString(1) }, stream);
			}
		}
		if (stream.length() == 0)
		{
			result.addRow(VistaStandIn.NO_DATA_FOUND, null, null);
		}
		else
		{
			result.addRow(null, stream.toString().getBytes(StandardCharsets.UTF_8), siteId);
		}
		return result;
	}

	/** Appends a dxSection of the diagnoses (code, description) the query selects, if it selects any. */
	private static void appendSection(Connection aConnection, String aName, String aQuery, String[] aParameters, StringBuilder aStream)
			throws SQLException
	{
		try (PreparedStatement statement = VistaStandIn.prepare(aConnection, aQuery, aParameters))
		{
			ResultSet rows = statement.executeQuery();
			StringBuilder diagnoses = new StringBuilder();
			while (rows.next())
			{
				diagnoses.append("<diagnosis><code>").append(rows.getString(1)).append("</code><description>")
						.append(VistaStandIn.escapeMarkup(rows.getString(2))).append("</description></diagnosis>");
			}
			if (diagnoses.length() > 0)
			{
				aStream.append("<dxSection><sectionName>").append(VistaStandIn.escapeMarkup(aName)).append("</sectionName>").append(diagnoses)
						.append("</dxSection>");
			}
		}
	}

	/** The DFN at the site of the first of the pids that names a VistA patient there, or null. */
	private static String findDfn(Connection aConnection, String aPids, String aSiteId) throws SQLException
	{
		for (String[] pid : VistaStandIn.splitPids(aPids))
		{
			String dfn = VistaStandIn.selectString(aConnection,
					"SELECT DFN FROM VISTA_PATIENT_ID WHERE FACILITY = ? AND IDENTITY = ? AND SITE_ID = ?", pid[0], pid[1], aSiteId);
			if (dfn != null)
			{
				return dfn;
			}
		}
		return null;
	}

	/** The yyyyMMdd day of a yyyy-MM-dd date, or null when it is missing or not such a date. */
	private static String toDay(String aDate)
	{
		if (aDate == null)
		{
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setLenient(false);
		try
		{
			return aDate.matches("\\d{4}-\\d{2}-\\d{2}") ? new SimpleDateFormat("yyyyMMdd").format(format.parse(aDate)) : null;
		}
		catch (ParseException e)
		{
			return null;
		}
	}
}

/*
 * Stand-in for VistA: the non-veteran employee remote procedure (the employment records of a
 * patient who is a VA employee, contractor or volunteer), reached through the VistA stored
 * procedure gateway as "call NON_VETERAN_EMPLOYEE(?,?,?,?,?)". Registered as an H2 alias by
 * vistaNonVeteranEmployee.sql and computed from the stand-in tables VISTA_PATIENT_ID and
 * VISTA_EMPLOYEE.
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
 * The non-veteran employee procedure: answers one row (returnError, stream, siteID). The stream is
 * one patients/patient element holding a nonVeteranEmployee element, one line each, per employment
 * of the VistA patients the pids name ("facility^identity" joined by '~') that overlaps the date
 * range. Texts keep their raw '&amp;', as VistA sends them. Nothing found gives returnError
 * "ERROR: NO DATA FOUND.".
 */
public final class VistaNonVeteranEmployee
{
	private VistaNonVeteranEmployee()
	{
	}

	/**
	 * @param aStartDate the first day of the range (VistA yyyyMMddHHmmss), empty for no lower bound
	 * @param anEndDate the last day of the range (VistA yyyyMMddHHmmss), empty for no upper bound
	 */
	public static ResultSet nonVeteranEmployee(Connection aConnection, String aRequestId, String anRpcName, String aPids,
			String aStartDate, String anEndDate) throws SQLException
	{
		SimpleResultSet result = VistaStandIn.createResult();
		if (VistaStandIn.isColumnList(aConnection))
		{
			return result;
		}
		StringBuilder employments = new StringBuilder();
		Set<String> records = new LinkedHashSet<String>();
		for (String[] pid : VistaStandIn.splitPids(aPids))
		{
			try (PreparedStatement statement = VistaStandIn.prepare(aConnection, "SELECT E.SITE_ID, E.IEN, E.EMPLOYEE_TYPE, E.SERVICE,"
					+ " E.OCCUPATION, E.START_DATE, E.END_DATE FROM VISTA_PATIENT_ID P JOIN VISTA_EMPLOYEE E ON E.SITE_ID = P.SITE_ID"
					+ " AND E.DFN = P.DFN WHERE P.FACILITY = ? AND P.IDENTITY = ? AND E.START_DATE <= ?"
					+ " AND (E.END_DATE IS NULL OR E.END_DATE >= ?) ORDER BY E.START_DATE, E.IEN",
					pid[0], pid[1], VistaStandIn.toDay(anEndDate, "99999999"), VistaStandIn.toDay(aStartDate, "00000000")))
			{
				ResultSet rows = statement.executeQuery();
				while (rows.next())
				{
					// a site's record named by two pids is sent once
					if (records.add(rows.getString(1) + "^" + rows.getString(2)))
					{
						employments.append("\n<nonVeteranEmployee><recordIdentifier><identity>").append(rows.getString(2))
								.append("</identity><namespaceId>").append(rows.getString(1)).append("</namespaceId></recordIdentifier><employeeType>")
								.append(rows.getString(3)).append("</employeeType><service>").append(rows.getString(4)).append("</service><occupation>")
								.append(rows.getString(5)).append("</occupation><startDate><literal>").append(rows.getString(6))
								.append("</literal></startDate>");
						if (rows.getString(7) != null)
						{
							employments.append("<endDate><literal>").append(rows.getString(7)).append("</literal></endDate>");
						}
						employments.append("</nonVeteranEmployee>");
					}
				}
			}
		}
		if (employments.length() == 0)
		{
			result.addRow(VistaStandIn.NO_DATA_FOUND, null, null);
			return result;
		}
		Set<String> siteIds = new LinkedHashSet<String>();
		for (String record : records)
		{
			siteIds.add(record.substring(0, record.indexOf('^')));
		}
		String stream = "<patients><patient>" + employments + "\n</patient></patients>";
		result.addRow(null, stream.getBytes(StandardCharsets.UTF_8), String.join("~", siteIds));
		return result;
	}
}

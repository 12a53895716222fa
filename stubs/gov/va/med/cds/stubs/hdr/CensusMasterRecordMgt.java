/*
 * Stand-in for the HDR database's census_master_record_mgt package: its procedures
 * census_master_records and census_segment_complete, as Java functions registered as H2 aliases
 * (hdrCensusSeed.sql) over the census tables of the HDR database (Census.hbm.xml).
 */
package gov.va.med.cds.stubs.hdr;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.time.DayOfWeek;
import java.time.LocalDate;

import org.h2.tools.SimpleResultSet;

/**
 * Keeps one census master record per vendor and reporting week, registers each segment of it once,
 * and marks segments and, once all expected segments are in, the master record complete.
 */
public final class CensusMasterRecordMgt
{
	private static final String IN_PROGRESS = "INPROGRESS";
	private static final String COMPLETE = "COMPLETE";
	// the columns of a recorded segment message, the answer of census_master_records
	private static final String[] MESSAGE_COLUMNS = { "CENSUS_MESSAGE_ID", "REQUEST_ID", "SENDING_APPLICATION", "SENDING_FACILITY",
			"RECEIVING_APPLICATION", "RECEIVING_FACILITY", "STATION_NO", "SENDER_ADDRESS", "SEGMENT_NUMBER", "SEGMENT_DATETIME",
			"CENSUS_MASTER_ID", "CENSUS_SEGMENT_ID", "ACK_STATUS", "ERROR_MESSAGE" };
	private static final int[] MESSAGE_TYPES = { Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
			Types.VARCHAR, Types.VARCHAR, Types.INTEGER, Types.VARCHAR, Types.BIGINT, Types.BIGINT, Types.VARCHAR, Types.VARCHAR };

	private CensusMasterRecordMgt()
	{
	}

	/**
	 * census_master_records: finds or creates the master record of the vendor's week, registers the
	 * segment, and records and answers the message with its CENSUS_MASTER_ID, CENSUS_SEGMENT_ID,
	 * ACK_STATUS and ERROR_MESSAGE (null when the segment was registered).
	 */
	public static ResultSet censusMasterRecords(Connection aConnection, Date aReportStartDate, String aVendorName, String aVendorFacility,
			String aSegmentDatetime, Integer aCensusExpectedCount, Integer aCurrentSegment, String aSenderAddress, Date aReportEndDate,
			String aRequestId, String aSendingApplication, String aStationNo, String aSendingFacility, String aReceivingApplication,
			String aReceivingFacility) throws SQLException
	{
		SimpleResultSet result = new SimpleResultSet();
		for (int i = 0; i < MESSAGE_COLUMNS.length; i++)
		{
			result.addColumn(MESSAGE_COLUMNS[i], MESSAGE_TYPES[i], (MESSAGE_TYPES[i] == Types.VARCHAR) ? 256 : 19, 0);
		}
		if (isColumnList(aConnection))
		{
			return result;
		}
		Long masterId = null;
		Long segmentId = null;
		String ackStatus = null;
		String errorMessage = null;
		LocalDate start = (aReportStartDate == null) ? null : aReportStartDate.toLocalDate();
		LocalDate end = (aReportEndDate == null) ? null : aReportEndDate.toLocalDate();
		if (start == null || end == null || start.getDayOfWeek() != DayOfWeek.SUNDAY || !end.equals(start.plusDays(6)))
		{
			errorMessage = "WRITE_REQUEST_CENSUS_INVALID_START_DATE";
		}
		else
		{
			Object[] master = row(aConnection, "select CENSUS_MASTER_ID, EXPECTED_COUNT, STATUS, ACK_STATUS from CENSUS_MASTER"
					+ " where VENDOR_NUMBER = ? and REPORT_START_DATE = ?", aVendorFacility, aReportStartDate);
			if (master == null)
			{
				master = new Object[] { nextValue(aConnection, "CENSUS_MASTER_SEQ"), aCensusExpectedCount, IN_PROGRESS, IN_PROGRESS };
				update(aConnection, "insert into CENSUS_MASTER (CENSUS_MASTER_ID, VENDOR_NUMBER, VENDOR_NAME, REPORT_START_DATE,"
						+ " REPORT_END_DATE, EXPECTED_COUNT, STATUS, ACK_STATUS) values (?, ?, ?, ?, ?, ?, ?, ?)", master[0], aVendorFacility,
						aVendorName, aReportStartDate, aReportEndDate, master[1], master[2], master[3]);
			}
			masterId = ((Number) master[0]).longValue();
			ackStatus = (String) master[3];
			Object[] segment = row(aConnection, "select CENSUS_SEGMENT_ID, SEGMENT_DATETIME from CENSUS_SEGMENT"
					+ " where CENSUS_MASTER_ID = ? and SEGMENT_NUMBER = ?", masterId, aCurrentSegment);
			if (!IN_PROGRESS.equals(ackStatus))
			{
				// the acknowledgement of the week was sent (by the HDR's acknowledgement process)
				errorMessage = "WRITE_REQUEST_CENSUS_ALREADY_SUBMITTED";
			}
			else if (COMPLETE.equals(master[2]))
			{
				errorMessage = "WRITE_REQUEST_CENSUS_STATUS_ALREADY_COMPLETE";
			}
			else if (aCurrentSegment == null || aCurrentSegment > ((Number) master[1]).intValue())
			{
				errorMessage = "WRITE_REQUEST_CENSUS_TOO_MANY_SEGMENTS";
			}
			else if (segment != null)
			{
				// the same message again is ignored, another message with a registered number refused
				segmentId = ((Number) segment[0]).longValue();
				errorMessage = segment[1].equals(aSegmentDatetime) ? "WRITE_REQUEST_DUPLICATE_SEGMENT"
						: "WRITE_REQUEST_CENSUS_SEGMENT_DUPLICATE";
			}
			else
			{
				segmentId = nextValue(aConnection, "CENSUS_SEGMENT_SEQ");
				update(aConnection, "insert into CENSUS_SEGMENT (CENSUS_SEGMENT_ID, CENSUS_MASTER_ID, SEGMENT_NUMBER, SEGMENT_DATETIME,"
						+ " STATUS) values (?, ?, ?, ?, ?)", segmentId, masterId, aCurrentSegment, aSegmentDatetime, IN_PROGRESS);
			}
		}
		Object[] message = { nextValue(aConnection, "CENSUS_MESSAGE_SEQ"), aRequestId, aSendingApplication, aSendingFacility,
				aReceivingApplication, aReceivingFacility, aStationNo, aSenderAddress, aCurrentSegment, aSegmentDatetime, masterId, segmentId,
				ackStatus, errorMessage };
		update(aConnection, "insert into CENSUS_MESSAGE (" + String.join(", ", MESSAGE_COLUMNS) + ") values (?"
				+ ", ?".repeat(MESSAGE_COLUMNS.length - 1) + ")", message);
		result.addRow(message);
		return result;
	}

	/**
	 * census_segment_complete: marks the segment complete and, when all expected segments of the
	 * master record are complete, the master record; answers the master record's STATUS.
	 */
	public static ResultSet censusSegmentComplete(Connection aConnection, Long aCensusMasterId, Long aCensusSegmentId) throws SQLException
	{
		SimpleResultSet result = new SimpleResultSet();
		result.addColumn("STATUS", Types.VARCHAR, 20, 0);
		if (isColumnList(aConnection))
		{
			return result;
		}
		update(aConnection, "update CENSUS_SEGMENT set STATUS = ? where CENSUS_SEGMENT_ID = ? and CENSUS_MASTER_ID = ?", COMPLETE,
				aCensusSegmentId, aCensusMasterId);
		update(aConnection, "update CENSUS_MASTER m set STATUS = ? where CENSUS_MASTER_ID = ? and EXPECTED_COUNT <= (select count(*)"
				+ " from CENSUS_SEGMENT s where s.CENSUS_MASTER_ID = m.CENSUS_MASTER_ID and s.STATUS = ?)", COMPLETE, aCensusMasterId, COMPLETE);
		Object[] master = row(aConnection, "select STATUS from CENSUS_MASTER where CENSUS_MASTER_ID = ?", aCensusMasterId);
		result.addRow((master == null) ? null : master[0]);
		return result;
	}

	// H2 calls a table function once with this url to learn its columns
	private static boolean isColumnList(Connection aConnection) throws SQLException
	{
		return aConnection.getMetaData().getURL().startsWith("jdbc:columnlist:");
	}

	private static Long nextValue(Connection aConnection, String aSequence) throws SQLException
	{
		return ((Number) row(aConnection, "select next value for " + aSequence)[0]).longValue();
	}

	private static Object[] row(Connection aConnection, String aSql, Object... aParameters) throws SQLException
	{
		try (PreparedStatement statement = prepare(aConnection, aSql, aParameters); ResultSet resultSet = statement.executeQuery())
		{
			if (!resultSet.next())
			{
				return null;
			}
			Object[] row = new Object[resultSet.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++)
			{
				row[i] = resultSet.getObject(i + 1);
			}
			return row;
		}
	}

	private static void update(Connection aConnection, String aSql, Object... aParameters) throws SQLException
	{
		try (PreparedStatement statement = prepare(aConnection, aSql, aParameters))
		{
			statement.executeUpdate();
		}
	}

	private static PreparedStatement prepare(Connection aConnection, String aSql, Object... aParameters) throws SQLException
	{
		PreparedStatement statement = aConnection.prepareStatement(aSql);
		for (int i = 0; i < aParameters.length; i++)
		{
			statement.setObject(i + 1, aParameters[i]);
		}
		return statement;
	}
}

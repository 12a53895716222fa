package gov.va.med.cds.persistence.hibernate;

import java.io.Serializable;

/**
 * A row returned by the census_master_record_mgt.census_master_records named query: the census
 * master record and segment ids, the acknowledgement status and the error message, if any.
 */
public class CensusIDs implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Long censusMasterID;
	private Long censusSegmentID;
	private String ackStatus;
	private String errorMessage;

	public Long getcensusMasterID()
	{
		return censusMasterID;
	}

	public void setcensusMasterID(Long aCensusMasterID)
	{
		this.censusMasterID = aCensusMasterID;
	}

	public Long getcensusSegmentID()
	{
		return censusSegmentID;
	}

	public void setcensusSegmentID(Long aCensusSegmentID)
	{
		this.censusSegmentID = aCensusSegmentID;
	}

	public String getAckStatus()
	{
		return ackStatus;
	}

	public void setAckStatus(String anAckStatus)
	{
		this.ackStatus = anAckStatus;
	}

	public String geterrorMessage()
	{
		return errorMessage;
	}

	public void seterrorMessage(String anErrorMessage)
	{
		this.errorMessage = anErrorMessage;
	}
}

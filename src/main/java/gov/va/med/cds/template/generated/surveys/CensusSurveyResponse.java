package gov.va.med.cds.template.generated.surveys;

import gov.va.med.cds.template.generated.surveyscommon.Vendor;

import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A census survey response: the vendor, the reported week (Sunday start, Saturday end) and the
 * census counts; stored under the census master record and segment it arrived in.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CensusSurveyResponse", propOrder = { "vendor", "reportStartDate", "reportEndDate", "censusCount" })
public class CensusSurveyResponse
{
	protected Vendor vendor;
	@XmlSchemaType(name = "date")
	protected Date reportStartDate;
	@XmlSchemaType(name = "date")
	protected Date reportEndDate;
	protected List<CensusCount> censusCount;
	@XmlTransient
	protected Long censusSurveyResponseId;
	@XmlTransient
	protected Long censusMasterId;
	@XmlTransient
	protected Long censusSegmentId;

	public Vendor getVendor()
	{
		return vendor;
	}

	public Date getReportStartDate()
	{
		return reportStartDate;
	}

	public Date getReportEndDate()
	{
		return reportEndDate;
	}

	public void setCensusMasterId(Long aCensusMasterId)
	{
		this.censusMasterId = aCensusMasterId;
	}

	public void setCensusSegmentId(Long aCensusSegmentId)
	{
		this.censusSegmentId = aCensusSegmentId;
	}
}

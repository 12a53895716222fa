package gov.va.med.cds.template.generated.surveys;

import gov.va.med.cds.template.generated.surveyscommon.Vendor;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * A census survey response: the vendor and the reported week (Sunday start, Saturday end).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CensusSurveyResponse", propOrder = { "vendor", "reportStartDate", "reportEndDate" })
public class CensusSurveyResponse
{
	protected Vendor vendor;
	@XmlSchemaType(name = "date")
	protected Date reportStartDate;
	@XmlSchemaType(name = "date")
	protected Date reportEndDate;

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
}

/*
 * Binds the vendor element through its fields; vendorNumber and inactivationDate have getters
 * only, so JAXB unmarshalling fills them, while the name can also be changed through
 * setVendorName.
 */
package gov.va.med.cds.template.generated.surveyscommon;

import gov.va.med.cds.template.generated.basedatatypes.PointInTime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A survey vendor: number, name and, once inactivated, its inactivation date.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Vendor", propOrder = { "vendorNumber", "vendorName", "inactivationDate" })
@XmlRootElement(name = "vendor")
public class Vendor
{
	protected String vendorNumber;
	protected String vendorName;
	// Typed with the base data types' PointInTime, not java.util.Date as in SurveyResponse.
	protected PointInTime inactivationDate;

	public String getVendorNumber()
	{
		return vendorNumber;
	}

	public String getVendorName()
	{
		return vendorName;
	}

	public void setVendorName(String aVendorName)
	{
		this.vendorName = aVendorName;
	}

	public PointInTime getInactivationDate()
	{
		return inactivationDate;
	}
}

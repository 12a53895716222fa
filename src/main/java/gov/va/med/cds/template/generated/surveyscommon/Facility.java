package gov.va.med.cds.template.generated.surveyscommon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * The facility a survey response is for, identified by its facility number.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Facility", propOrder = { "facilityNumber" })
public class Facility
{
	// database id, kept by Hibernate only
	@XmlTransient
	protected Long id;
	protected String facilityNumber;

	public String getFacilityNumber()
	{
		return facilityNumber;
	}
}

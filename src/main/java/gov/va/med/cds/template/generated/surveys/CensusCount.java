package gov.va.med.cds.template.generated.surveys;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A count of a census survey response: the number of patients of the census at one facility.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CensusCount", propOrder = { "facilityNumber", "count" })
public class CensusCount
{
	protected String facilityNumber;
	protected Integer count;
}

package gov.va.med.cds.template.generated.clinicaldata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * The segment of a segmented message: its number, the number of the last segment, and when the
 * segment was sent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SegmentType", propOrder = { "current", "last", "datetime" })
public class SegmentType
{
	protected Integer current;
	protected Integer last;
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar datetime;

	public Integer getCurrent()
	{
		return current;
	}

	public Integer getLast()
	{
		return last;
	}

	public XMLGregorianCalendar getDatetime()
	{
		return datetime;
	}
}

package gov.va.med.cds.template.generated.basedatatypes;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A point in time given by its ISO literal (yyyyMMddHHmmss.SSS with optional zone, or a shorter
 * partial form); persisted through PointInTimeUserType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PointInTime", propOrder = { "literal" })
public class PointInTime implements Serializable
{
	private static final long serialVersionUID = 1L;

	@XmlElement(required = true)
	protected String literal;

	public String getLiteral()
	{
		return literal;
	}

	public void setLiteral(String aLiteral)
	{
		this.literal = aLiteral;
	}
}

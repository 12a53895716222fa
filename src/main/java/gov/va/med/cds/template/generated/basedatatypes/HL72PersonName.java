/*
 * JAXB binding of an HL7 person name. With FIELD access JAXB reads and writes the fields directly,
 * so the setters serve code that builds a name, and propOrder fixes the order of the elements
 * written out.
 */
package gov.va.med.cds.template.generated.basedatatypes;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * An HL7 person name: prefix, given, middle, family, suffix and title.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HL72PersonName", propOrder = { "prefix", "given", "middle", "family", "suffix", "title" })
public class HL72PersonName
{
	// Every part is optional; a part left null is written as no element at all.
	protected String prefix;
	protected String given;
	protected String middle;
	protected String family;
	protected String suffix;
	protected String title;

	public void setPrefix(String aPrefix)
	{
		this.prefix = aPrefix;
	}

	public void setGiven(String aGiven)
	{
		this.given = aGiven;
	}

	public void setMiddle(String aMiddle)
	{
		this.middle = aMiddle;
	}

	public void setFamily(String aFamily)
	{
		this.family = aFamily;
	}

	public void setSuffix(String aSuffix)
	{
		this.suffix = aSuffix;
	}

	public void setTitle(String aTitle)
	{
		this.title = aTitle;
	}
}

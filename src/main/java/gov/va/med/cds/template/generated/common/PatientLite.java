package gov.va.med.cds.template.generated.common;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The light patient element of a survey patient; it carries no property the service reads.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PatientLite")
public class PatientLite
{
}

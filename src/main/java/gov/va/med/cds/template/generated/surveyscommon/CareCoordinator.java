package gov.va.med.cds.template.generated.surveyscommon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * The care coordinator of a survey response; matched against the stored coordinators as a whole.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CareCoordinator", propOrder = { "name" })
public class CareCoordinator
{
	// database id, kept by Hibernate only
	@XmlTransient
	protected Long id;
	protected String name;
}

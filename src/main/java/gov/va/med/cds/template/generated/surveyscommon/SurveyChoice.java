package gov.va.med.cds.template.generated.surveyscommon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A choice of a survey question; choice 1 is the first choice.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SurveyChoice", propOrder = { "choiceNumber" })
public class SurveyChoice
{
	// database id, kept by Hibernate only
	@XmlTransient
	protected Long id;
	protected Integer choiceNumber;

	public Integer getChoiceNumber()
	{
		return choiceNumber;
	}
}

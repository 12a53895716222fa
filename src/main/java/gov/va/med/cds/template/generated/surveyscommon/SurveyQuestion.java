package gov.va.med.cds.template.generated.surveyscommon;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A question of a survey, with its number and its numbered choices.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SurveyQuestion", propOrder = { "questionNumber", "surveyChoices" })
public class SurveyQuestion
{
	// database id, kept by Hibernate only
	@XmlTransient
	protected Long id;
	protected Integer questionNumber;
	protected List<SurveyChoice> surveyChoices;

	public Integer getQuestionNumber()
	{
		return questionNumber;
	}

	public List<SurveyChoice> getSurveyChoices()
	{
		if (surveyChoices == null)
		{
			surveyChoices = new ArrayList<SurveyChoice>();
		}
		return surveyChoices;
	}
}

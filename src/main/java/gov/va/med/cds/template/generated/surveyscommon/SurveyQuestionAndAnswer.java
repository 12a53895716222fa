package gov.va.med.cds.template.generated.surveyscommon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * One answer of a survey response: the question number and answer (choice) number sent, and the
 * survey choice they resolve to, which is what is stored.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SurveyQuestionAndAnswer", propOrder = { "questionNumber", "answer" })
public class SurveyQuestionAndAnswer
{
	// database id, kept by Hibernate only
	@XmlTransient
	protected Long id;
	protected Integer questionNumber;
	protected Integer answer;
	@XmlTransient
	protected SurveyChoice surveyChoice;

	public Integer getQuestionNumber()
	{
		return questionNumber;
	}

	public void setQuestionNumber(Integer aQuestionNumber)
	{
		this.questionNumber = aQuestionNumber;
	}

	public Integer getAnswer()
	{
		return answer;
	}

	public void setAnswer(Integer anAnswer)
	{
		this.answer = anAnswer;
	}

	public void setSurveyChoice(SurveyChoice aSurveyChoice)
	{
		this.surveyChoice = aSurveyChoice;
	}
}

/*
 * Holds the answers of one response as a list that JAXB binds through the field, each item a
 * SurveyQuestionAndAnswer.
 */
package gov.va.med.cds.template.generated.surveyscommon;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The answers of a survey response.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SurveyQuestionsAndAnswers", propOrder = { "surveyQuestionAndAnswer" })
public class SurveyQuestionsAndAnswers
{
	protected List<SurveyQuestionAndAnswer> surveyQuestionAndAnswer;

	// Creates the list on first call when it is null and returns the live list itself, so callers
	// add answers to it directly, since no setter exists.
	public List<SurveyQuestionAndAnswer> getSurveyQuestionAndAnswer()
	{
		if (surveyQuestionAndAnswer == null)
		{
			surveyQuestionAndAnswer = new ArrayList<SurveyQuestionAndAnswer>();
		}
		return surveyQuestionAndAnswer;
	}
}

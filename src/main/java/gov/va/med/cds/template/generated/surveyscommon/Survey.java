package gov.va.med.cds.template.generated.surveyscommon;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A survey, identified in a request by title and version; its questions come from the database.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Survey", propOrder = { "surveyTitle", "surveyVersion" })
public class Survey
{
	// database id, kept by Hibernate only
	@XmlTransient
	protected Long id;
	protected String surveyTitle;
	protected String surveyVersion;
	@XmlTransient
	protected List<SurveyQuestion> surveyQuestions;

	public String getSurveyTitle()
	{
		return surveyTitle;
	}

	public String getSurveyVersion()
	{
		return surveyVersion;
	}

	public List<SurveyQuestion> getSurveyQuestions()
	{
		if (surveyQuestions == null)
		{
			surveyQuestions = new ArrayList<SurveyQuestion>();
		}
		return surveyQuestions;
	}
}

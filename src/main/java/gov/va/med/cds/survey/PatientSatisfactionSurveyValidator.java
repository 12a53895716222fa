package gov.va.med.cds.survey;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.template.generated.surveyscommon.SurveyQuestionAndAnswer;
import gov.va.med.cds.template.generated.surveyscommon.SurveyResponse;
import gov.va.med.cds.xml.schema.SchemaValidationException;

import java.util.Map;

/**
 * Validates that the PatientSatisfactionSurvey is well-formed.
 * 
 */
public class PatientSatisfactionSurveyValidator
{

  /**
   * Both maps are keyed by survey version, and each inner map must hold "min" and "max". An
   * unknown version or a missing key makes the lookups below throw NullPointerException when
   * unboxing.
   */
  private Map<String, Map<String, Integer>> surveyAnswerMinMaxConfig;
  private Map<String, Map<String, Integer>> surveyQuestionMinMaxConfig;

  public PatientSatisfactionSurveyValidator()
  {
    super();
  }


  /*
   * Setter for the Survey Answer Min / Max values map.  The key to the map
   * is the Survey version.  The value is a map of the Min and Max values
   * for the answers.
   */
  public void setSurveyAnswerMinMaxConfig(Map<String, Map<String, Integer>> surveyAnswerMinMaxConfig)
  {
    this.surveyAnswerMinMaxConfig = surveyAnswerMinMaxConfig;
  }


/*
 * Setter for the Survey Question / Min / Max values map.  The key to the map
 * is the Survey version.  The value is a map of the Min and Max values
 * for the questions.
 */
  public void setSurveyQuestionMinMaxConfig(Map<String, Map<String, Integer>> surveyQuestionMinMaxConfig)
  {
    this.surveyQuestionMinMaxConfig = surveyQuestionMinMaxConfig;
  }

  /**
   * Validates that all survey questions answered exists on the survey. Doesn't
   * match the question number to its answer. The valid ranges come from config.
   * 
   * @param surveyResponse The Survey to validate.
   * 
   * @return boolean true if valid; a SchemaValidationException is thrown otherwise
   */
  public boolean isSurveyValid(SurveyResponse surveyResponse)
  {
    boolean valid = true;

    // The count check runs first, so a wrong number of pairs is reported before any per-pair range
    // error.
    if (!isSurveyCountValid(surveyResponse))
    {
      valid = false;
      return (valid);
    }
    
    // Each pair has its answer checked before its question, so a pair that is wrong on both
    // reports the answer error.
    for (SurveyQuestionAndAnswer surveyQuestionAndAnswer : surveyResponse
        .getSurveyQuestionsAndAnswers().getSurveyQuestionAndAnswer())
    {
      if (!isAnswerNumberValid(surveyResponse.getSurvey()
                               .getSurveyVersion(),
                               surveyQuestionAndAnswer.getAnswer(),
                               surveyQuestionAndAnswer.getQuestionNumber(),
                               surveyResponse))
      {
        valid = false;
        break;
      }

      if (!isQuestionNumberValid(surveyResponse.getSurvey()
                                 .getSurveyVersion(),
    		                     surveyQuestionAndAnswer.getAnswer(),
    		                     surveyQuestionAndAnswer.getQuestionNumber(),
    		                     surveyResponse))
      {
        valid = false;
        break;
      }

    }

    return (valid);
  }

  /**
   * Validates that the number of questions and answers equals the expected count,
   * which is the configured question maximum for the survey version.
   * 
   * @param surveyResponse The Survey to validate.
   * 
   * @return boolean true if valid; a SchemaValidationException is thrown otherwise
   */
  private boolean isSurveyCountValid(SurveyResponse surveyResponse)
  {
    boolean valid = false;
    // The expected count is the configured question "max". For example, max 10 requires exactly 10
    // pairs with a positive question number and 10 with a positive answer.
    int expectedNumberOfQuestionsAnswers = surveyQuestionMinMaxConfig.get(surveyResponse.getSurvey().getSurveyVersion()).get("max");
    int numberOfQuestions = 0;
    int numberOfAnswers = 0;
    
    for (SurveyQuestionAndAnswer surveyQuestionAndAnswer : surveyResponse.getSurveyQuestionsAndAnswers().getSurveyQuestionAndAnswer())
    {
      // Only positive values count. A pair with answer 0 stays in the list but is not counted, so
      // it produces an answer-count failure. A null answer or question throws NullPointerException
      // on unboxing. A repeated question number counts twice.
      if (surveyQuestionAndAnswer.getAnswer() > 0)
        numberOfAnswers++;
      
      if (surveyQuestionAndAnswer.getQuestionNumber() > 0)
        numberOfQuestions++;
    }

    // Questions are compared before answers, so when both counts are off the exception names
    // "questions". For example, with max 5 and 4 questions, the arguments are "5", "questions",
    // "4".
    if (numberOfQuestions == expectedNumberOfQuestionsAnswers)
    {
      valid = true;

      if (numberOfAnswers == expectedNumberOfQuestionsAnswers)
      {
        valid = true;
      }
      else
      {
        throw new SchemaValidationException(
            ErrorCodeEnum.WRITE_REQUEST_SURVEY_COUNT_VALIDATION_FAIL,
            Integer.toString(expectedNumberOfQuestionsAnswers),
            "answers",
            Integer.toString(numberOfAnswers),
            surveyResponse.getVendorMRN(),
            surveyResponse.getRequestId(),
            surveyResponse.getVendor().getVendorNumber());
      }
    }
    else
    {
      throw new SchemaValidationException(
          ErrorCodeEnum.WRITE_REQUEST_SURVEY_COUNT_VALIDATION_FAIL,
          Integer.toString(expectedNumberOfQuestionsAnswers),
          "questions",
          Integer.toString(numberOfQuestions),
          surveyResponse.getVendorMRN(),
          surveyResponse.getRequestId(),
          surveyResponse.getVendor().getVendorNumber());
    }

    return (valid);
  }

  
/**
  * Validates an answer number against the configured answer min / max values
  * for the survey version.
  * 
  * @param surveyVersion The version of the Survey
  * @param anAnswerNumber The Answer number from a Survey question/answer set.
  * @param aQuestionNumber The Question number from a Survey question/answer set.
  * @param surveyResponse The Survey being validated.
  * @return boolean true if the answer number is valid; a SchemaValidationException is thrown otherwise.
  */
 private boolean isAnswerNumberValid( String surveyVersion, Integer anAnswerNumber
                                    , Integer aQuestionNumber, SurveyResponse surveyResponse)
 {
  // Bounds are inclusive: with min 1 and max 5, answers 1 through 5 pass and 0 or 6 throw. A null
  // answer throws NullPointerException here.
  int answerNumber = anAnswerNumber.intValue();
  
  if (answerNumber >= surveyAnswerMinMaxConfig.get(surveyVersion).get("min") &&
      answerNumber <= surveyAnswerMinMaxConfig.get(surveyVersion).get("max"))
    return (true);
  else
    throw new SchemaValidationException(
        ErrorCodeEnum.WRITE_REQUEST_SURVEY_ANSWER_VALIDATION_FAIL,
        Integer.toString(aQuestionNumber),
        surveyResponse.getSurvey().getSurveyTitle(),
        surveyResponse.getVendorMRN(),
        surveyResponse.getRequestId(),
        surveyResponse.getVendor().getVendorNumber());
    
 }
    
/**
 * Validates a question number against the configured question min / max values
 * for the survey version.
 * 
 * @param surveyVersion The version of the Survey
 * @param anAnswerNumber The Answer number from a Survey question/answer set.
 * @param aQuestionNumber The Question number from a Survey question/answer set.
 * @param surveyResponse The Survey being validated.
 * @return boolean true if the question number is valid; a SchemaValidationException is thrown otherwise.
 */
private boolean isQuestionNumberValid(String surveyVersion, Integer anAnswerNumber
                                    , Integer aQuestionNumber, SurveyResponse surveyResponse)
{
  // Inclusive range as for answers: with min 1 and max 10, question 10 passes and 11 throws.
  int questionNumber = aQuestionNumber.intValue();

  if (questionNumber >= surveyQuestionMinMaxConfig
      .get(surveyVersion).get("min")
      && questionNumber <= surveyQuestionMinMaxConfig
          .get(surveyVersion)
          .get("max"))
    return (true);
  else
    throw new SchemaValidationException(
        ErrorCodeEnum.WRITE_REQUEST_SURVEY_QUESTION_VALIDATION_FAIL,
        Integer.toString(aQuestionNumber),
        Integer.toString(anAnswerNumber),
        surveyResponse.getSurvey().getSurveyTitle(),
        surveyResponse.getVendorMRN(),
        surveyResponse.getRequestId(),
        surveyResponse.getVendor().getVendorNumber());


}

}

/*
 * Stores incoming survey responses, and Create is the only operation supported.
 * performCUADOnClinicalData unmarshals the dom4j element into a SurveyResponse. createData then
 * runs it through ordered checks against stored vendor, facility, patient, care coordinator and
 * survey rows. Each incoming part is replaced by its stored instance, or saved when it is an
 * unknown patient or coordinator, before duplicates are rejected and the response is saved. A
 * failed check throws an exception carrying its own error code, which stops the save. The
 * patients-data path always throws, and isApplicable consults the injected rules in list order.
 */
package gov.va.med.cds.persistence.hibernate;

import gov.va.med.cds.clinicaldata.DomainEntryPoint;
import gov.va.med.cds.clinicaldata.Operation;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.exception.OperationNotSupportedException;
import gov.va.med.cds.persistence.PersistenceException;
import gov.va.med.cds.persistence.ReadException;
import gov.va.med.cds.persistence.WritePersistenceManagerInterface;
import gov.va.med.cds.rules.BooleanRuleInterface;
import gov.va.med.cds.template.generated.common.PatientLite;
import gov.va.med.cds.template.generated.surveyscommon.CareCoordinator;
import gov.va.med.cds.template.generated.surveyscommon.Facility;
import gov.va.med.cds.template.generated.surveyscommon.Survey;
import gov.va.med.cds.template.generated.surveyscommon.SurveyChoice;
import gov.va.med.cds.template.generated.surveyscommon.SurveyPatient;
import gov.va.med.cds.template.generated.surveyscommon.SurveyQuestion;
import gov.va.med.cds.template.generated.surveyscommon.SurveyQuestionAndAnswer;
import gov.va.med.cds.template.generated.surveyscommon.SurveyQuestionsAndAnswers;
import gov.va.med.cds.template.generated.surveyscommon.SurveyResponse;
import gov.va.med.cds.template.generated.surveyscommon.Vendor;
import gov.va.med.cds.util.LogMessageUtil;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.dom4j.Element;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.ConstraintViolationException;
import org.hibernate.exception.GenericJDBCException;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@EnableTransactionManagement
@EnableAspectJAutoProxy
public class WriteableSurveyPersistenceManager extends AbstractHibernatePersistenceManager implements WritePersistenceManagerInterface
{

	/**
	 * Hibernate entity names used both to query and to save, so a lookup and the insert that may
	 * follow it target the same mapping.
	 */
	private static final String SURVEY_PATIENT  = "surveyPatient";
	private static final String CARE_COORDINATOR  = "careCoordinator";
	
	/**
	 * Wraps values quoted into error messages.
	 */
	private static final String SINGLE_QUOTE = "'";
	
	private List<BooleanRuleInterface> rules;
	/**
	 * Only used in the debug log message.
	 */
	private String cdsAppName;
	
	
	/**
	 * 
	 * @param aCritera - the incoming object for the rules to be tested against
	 * 
	 */
	public boolean isApplicable(Object aCritera) throws PersistenceException
	{
		boolean applicable = false;
		// The first rule that evaluates true wins, and an empty list gives false.
		for(BooleanRuleInterface rule : this.rules)
		{
			applicable = rule.evaluate(aCritera);
			if(applicable)
			{
				break;
			}
		}
		return applicable;
	}



	/**
	 * REQUIRED joins a transaction already open on hdr2TransactionManager or starts one, so this
	 * write shares the caller's transaction when there is one.
	 */
	@Override
	@Transactional(value="hdr2TransactionManager", propagation=Propagation.REQUIRED, isolation=Isolation.READ_COMMITTED, readOnly=false)
	public String performCUADOnClinicalData(String aTemplateId, Operation anOperation, Object aObject, DomainEntryPoint aDomainEntryPoint) throws PersistenceException
	{
		Session session = null;
		String resultId = "";
		try
		{
			session = getSessionFactory(aTemplateId).getCurrentSession();
			if(LOGGER.isDebugEnabled())
			{
				LOGGER.debug(LogMessageUtil.buildMessage(aTemplateId, null, cdsAppName,anOperation.name() + aObject));
			}

			// Only Create is handled; any other operation raises UnsupportedOperationException,
			// which the generic catch wraps as a PersistenceException.
			switch(anOperation)
			{
			  case Create: resultId = createData(session, aObject, aDomainEntryPoint);
			  			  // Flush sends the inserts while still inside the try, so constraint
			  			  // violations map to HibernateConstraintViolationException. clear then
			  			  // detaches everything this call loaded or saved, which leaves the
			  			  // session cache empty for later work in the same transaction.
			  			  session.flush();
			  			  session.clear();
					    break;
			  default: throw new UnsupportedOperationException(String.format("The %s operation is not supported by the WriteableHibernatePersistenceManager.", anOperation.toString()));
			}
			return resultId;
		}
		catch(ConstraintViolationException e)
		{
		   throw new HibernateConstraintViolationException(e);
		}
		catch(PersistenceException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			// Uses the deepest cause's message when there is one, and otherwise the exception's
			// own message.
			String rootCauseMessage = ExceptionUtils.getRootCause(e) == null ? e.getMessage() : ExceptionUtils.getRootCause(e).getMessage();
			throw new PersistenceException(ErrorCodeEnum.HDRII_OPERATION_FAILED, e, anOperation.name(), rootCauseMessage, aDomainEntryPoint.getName());
		}
	}
	

	/**
	 * The order matters. Vendor, facility, patient, coordinator and survey are swapped for stored
	 * instances before the duplicate and request-id checks. Those checks read the vendor number,
	 * survey title and patient icn from the swapped objects, and the final save then links the
	 * response to existing rows.
	 */
	protected String createData(Session aSession, Object aObject, DomainEntryPoint aDomainEntryPoint)
	{
		// unmarshall element and rebuild objects to match schema
		SurveyResponse surveyResponse = getSurveyResponse(aObject, aDomainEntryPoint);

		// perform custom validations:
		// 1.  survey response questions and answers count is populated?
		validateSurveyQuestionsAnswersCount(surveyResponse);
		// 2.  vendor is an active vendor (not unknown)
		validateActiveVendor(aSession, surveyResponse);
		// 3.  validate facility - must match exactly one stored facility
		validateAndRetrieveFacility(aSession, surveyResponse);
		// 4.  validate or store surveyPatient component
		retrieveOrStoreSurveyPatient(aSession, surveyResponse);
		// 5.  validate or store careCoordinator component
		retrieveOrStoreSurveyCareCoordinator(aSession, surveyResponse);
		// 6. validate survey title, and question numbers and number of questions - match answers to questions
		storeSurveyAnswers(aSession, surveyResponse);
		// 7. duplicate chk - same survey title, vendor number, patient icn and completed date already stored
		duplicateChk(aSession, surveyResponse);
		// 8. requestId vendorId violation - request id must be unique to vendor
		requestIdVendorIdChk(aSession, surveyResponse);
		
		// Reached only when every check has passed; returns the generated identifier as text.
		return aSession.save(surveyResponse).toString();
	}

	
	// 1.  survey response questions and answers count is populated?
	private String validateSurveyQuestionsAnswersCount(SurveyResponse surveyResponse)
	{
		// Only reads each entry's question number and answer. A missing questions-and-answers
		// object or a null entry throws a NullPointerException here, which reaches the generic
		// catch as HDRII_OPERATION_FAILED.
		for (SurveyQuestionAndAnswer surveyQuestionAndAnswer : surveyResponse.getSurveyQuestionsAndAnswers().getSurveyQuestionAndAnswer())
		{
			surveyQuestionAndAnswer.getQuestionNumber();
			surveyQuestionAndAnswer.getAnswer();
		}
		
		return null;
	}

	
	// unmarshall element and rebuild objects to match schema
	private SurveyResponse getSurveyResponse(Object aObject, DomainEntryPoint aDomainEntryPoint) throws PersistenceException
	{
		// The cast requires the incoming object to be a dom4j Element that unmarshals to a
		// SurveyResponse; anything else throws a ClassCastException, which the caller's generic
		// catch wraps.
		return (SurveyResponse) unmarshalElementToObject((Element) aObject, aDomainEntryPoint);
	}


	// 6.  validate survey title, and question numbers and number of questions - match answers to questions
	private void storeSurveyAnswers(Session aSession, SurveyResponse aSurveyResponse)
	{
		List<Survey> results = null;
		Survey incomingSurvey = aSurveyResponse.getSurvey();
		try
		{
			// Query by example matches stored surveys on the incoming survey's non-null simple
			// properties, and identifiers and associations are not compared.
			Criteria criteria = aSession.createCriteria("survey");
			criteria.add(Example.create(incomingSurvey));
			results = criteria.list();

			// Zero matches and several matches both reject the response, quoting the incoming
			// title.
			if (results.size() != 1)
			{
				throw new IdentityException(ErrorCodeEnum.WRITE_REQUEST_SURVEY_SURVEYID_INVALID, incomingSurvey.getSurveyTitle());
			}
	
			Survey survey = results.get(0);
			// From here on the response refers to the stored survey, and the answers are checked
			// against that survey's question list.
			aSurveyResponse.setSurvey(survey);

			//  Process responses
			SurveyQuestionsAndAnswers surveyQuestionsAndAnswers = aSurveyResponse.getSurveyQuestionsAndAnswers();

			// The comparison ignores case, so accepted or Accepted also take this path, while a
			// null status throws a NullPointerException.
			if (aSurveyResponse.getResponseStatus().equalsIgnoreCase("ACCEPTED"))
			{
				List<SurveyQuestion> surveyQuestions = survey.getSurveyQuestions();
				List<SurveyQuestionAndAnswer> responseQAs = surveyQuestionsAndAnswers.getSurveyQuestionAndAnswer();

				// Null entries are removed from both lists in place before counting, so they
				// neither add to the totals nor reach the matching loop.
				if (null != surveyQuestions)
					surveyQuestions.removeAll(Collections.singleton(null));

				if (null != responseQAs)
					responseQAs.removeAll(Collections.singleton(null));

				// -1 marks a missing list so that it always fails the check below. Example: a
				// survey with 5 questions and 4 answers reports 5 and 4, and with no answer list
				// it reports 5 and -1.
				int numQuestions = (surveyQuestions == null ? -1 : surveyQuestions.size());
				int numSurveyResponses = (responseQAs == null ? -1 : responseQAs.size());

				// Validate number of questions in survey is the same as the number of questions answered
				if (numQuestions == -1 || numSurveyResponses == -1 || numQuestions != numSurveyResponses)
				{
					throw new PersistenceException(ErrorCodeEnum.WRITE_REQUEST_SURVEY_RESPONSES_INVALID, Integer.toString(numQuestions),
							Integer.toString(numSurveyResponses));
				}

				// Each answer must name an existing question number and, within that question, an
				// existing choice number, and the first mismatch rejects the whole response.
				for (SurveyQuestionAndAnswer answer : responseQAs)
				{
					Integer answerQuestionNumber = answer.getQuestionNumber();
					Integer answerQuestionAnswer = answer.getAnswer();

					// Validate matching of answers to questions so that answer to the right question is stored,
					// where: 1 = first choice, 2=second choice, etc.
					SurveyQuestion surveyQuestion = getQuestion(answerQuestionNumber, surveyQuestions);
					if (surveyQuestion == null)
					{
						throw new PersistenceException(ErrorCodeEnum.WRITE_REQUEST_SURVEY_QUESTION_VALIDATION_FAIL, String.valueOf(answerQuestionNumber),
								String.valueOf(answerQuestionAnswer), survey.getSurveyTitle(), aSurveyResponse.getVendorMRN(),
								aSurveyResponse.getRequestId(), aSurveyResponse.getVendor().getVendorNumber());
					}
					SurveyChoice surveyChoice = getChoice(answerQuestionAnswer, surveyQuestion);
					if (surveyChoice == null)
					{
						throw new PersistenceException(ErrorCodeEnum.WRITE_REQUEST_SURVEY_ANSWER_VALIDATION_FAIL, String.valueOf(answerQuestionNumber),
								survey.getSurveyTitle(), aSurveyResponse.getVendorMRN(), aSurveyResponse.getRequestId(),
								aSurveyResponse.getVendor().getVendorNumber());
					}

					// set answer object for Hibernate DB model persistence
					answer.setSurveyChoice(surveyChoice);

					// clear out non-persistent objects - not needed by Hibernate
					answer.setQuestionNumber(null);
					answer.setAnswer(null);
				}
			}
			else // response status not ACCEPTED: questions and answers will NOT be stored
			{
				// The response is then saved without any question-and-answer data.
				aSurveyResponse.setSurveyQuestionsAndAnswers(null);
			}

		}
		catch (GenericJDBCException e)
		{
			// JDBC failures while reading the survey become a read failure that carries the
			// driver's message.
			throw new ReadException(ErrorCodeEnum.HIBERNATE_READ_FAILURE, e, e.getMessage());
		}

	}

	/**
	 * Linear scan that returns the first question whose number equals the given one, or null. A
	 * null number never matches because Integer.equals(null) is false, while a question with a
	 * null number throws.
	 */
	private SurveyQuestion getQuestion(Integer aQuestionNumber, List<SurveyQuestion> aQuestionList)
	{
		SurveyQuestion returnValue = null;
		for (SurveyQuestion question : aQuestionList)
		{
			if (question.getQuestionNumber().equals(aQuestionNumber))
			{
				returnValue = question;
				break;
			}
		}
		return returnValue;
	}

	/**
	 * Removes null choices from the question's own list in place, then returns the first choice
	 * whose number equals the answer, or null. Example: answer 2 picks the choice numbered 2, and
	 * gets null if the question has only choices 1 and 3.
	 */
	private SurveyChoice getChoice(Integer anAnswerNumber, SurveyQuestion aQuestion)
	{
		SurveyChoice returnValue = null;
		List<SurveyChoice> choices = aQuestion.getSurveyChoices();
		choices.removeAll(Collections.singleton(null));
		for (SurveyChoice choice : choices)
		{
			if (choice.getChoiceNumber().equals(anAnswerNumber))
			{
				returnValue = choice;
				break;
			}
		}
		return returnValue;
	}

	// 4.  validate or store surveyPatient component
	protected void retrieveOrStoreSurveyPatient(Session aSession, SurveyResponse aResponse)
	{
		List<SurveyPatient> results = null;
		SurveyPatient surveyPatient = aResponse.getSurveyPatient();

		Criteria criteria = aSession.createCriteria(SURVEY_PATIENT);
		// Matches on the incoming patient's non-null simple properties.
		criteria.add(Example.create(surveyPatient));

		try
		{
			results = criteria.list();
		}
		catch (GenericJDBCException e)
		{
			throw new ReadException(ErrorCodeEnum.HIBERNATE_READ_FAILURE, e, e.getMessage());
		}

		// With no match, the incoming patient is saved so the response can reference it. With
		// several matches, the first row returned is used, in no guaranteed order.
		if (results.size() < 1)  // surveyPatient not known
		{
			aSession.save(SURVEY_PATIENT, surveyPatient);
		}
		else
		{
			PatientLite patient = surveyPatient.getPatient();
			SurveyPatient firstSurveyPatient = results.get(0);
			// The reused stored row takes the PatientLite from the request.
			firstSurveyPatient.setPatient(patient);
			aResponse.setSurveyPatient(firstSurveyPatient);
		}
		
	}
	
	// 5.  validate or store careCoordinator component
	protected void retrieveOrStoreSurveyCareCoordinator(Session aSession, SurveyResponse aResponse)
	{
		List<CareCoordinator> results = null;
		CareCoordinator careCoordinator = aResponse.getCareCoordinator();

		Criteria criteria = aSession.createCriteria(CARE_COORDINATOR);
		criteria.add(Example.create(careCoordinator));

		try
		{
			results = criteria.list();
		}
		catch (GenericJDBCException e)
		{
			throw new ReadException(ErrorCodeEnum.HIBERNATE_READ_FAILURE, e, e.getMessage());
		}

		// Same rule as the patient step: an unknown coordinator is saved, and a known one is
		// replaced by the first stored match.
		if (results.size() < 1) // careCoordinator not known
		{
			aSession.save(CARE_COORDINATOR, careCoordinator);
		}
		else
		{
			aResponse.setCareCoordinator(results.get(0));
		}
	}
	

	// vendor nbr must exist
	protected void validateAndRetrieveVendor(Session aSession, SurveyResponse aSurveyResponse)
	{
		// Requires at least one stored vendor matching the incoming one and adopts the first.
		// Unlike validateActiveVendor, it does not look at the inactivation date.
		List<Vendor> results = null;
		Vendor incomingVendor = aSurveyResponse.getVendor();
		incomingVendor.setVendorName(null);  // vendor name is left out of the example match
		Criteria criteria = aSession.createCriteria("vendor");
		criteria.add(Example.create(incomingVendor));

		try
		{
			results = criteria.list();
		}
		catch (GenericJDBCException e)
		{
			throw new ReadException(ErrorCodeEnum.HIBERNATE_READ_FAILURE, e, e.getMessage());
		}

		if (results.size() < 1) // vendor nbr not known
		{
			throw new ReadException(ErrorCodeEnum.WRITE_REQUEST_SURVEY_VENDOR_NUMBER_INVALID, incomingVendor.getVendorNumber());
		}
		else
		{
			aSurveyResponse.setVendor(results.get(0));
		}
	}

	// 2.  vendor is an active vendor (not unknown)
	protected void validateActiveVendor(Session aSession, SurveyResponse aSurveyResponse)
	{
		List<Vendor> results = null;
		Vendor incomingVendor = aSurveyResponse.getVendor();
		incomingVendor.setVendorName(null);  // vendor name is left out of the example match
		Criteria criteria = aSession.createCriteria("vendor");
		// Example ignores null properties, so with the name cleared the match rests on the other
		// populated vendor fields.
		criteria.add(Example.create(incomingVendor));

		try
		{
			results = criteria.list();
		}
		catch (GenericJDBCException e)
		{
			throw new ReadException(ErrorCodeEnum.HIBERNATE_READ_FAILURE, e, e.getMessage());
		}

		// An unknown vendor and an inactive one raise the same error. The survey title quoted here
		// is still the incoming one, because the stored survey is only attached in step 6.
		if (results.size() < 1) // vendor nbr not known
		{
			throw new ReadException(ErrorCodeEnum.WRITE_REQUEST_SURVEY_VENDOR_INACTIVE_OR_UNKNOWN, "'"+aSurveyResponse.getSurvey().getSurveyTitle()+"'", "'"+aSurveyResponse.getVendorMRN()+"'", 
					"'"+aSurveyResponse.getRequestId()+"'", "'"+aSurveyResponse.getVendor().getVendorNumber()+"'");
		}
		else
		{
			Vendor vendor = results.get(0);

			// Any inactivation date, past or future, counts as inactive.
			if(vendor.getInactivationDate() != null)	// vendor is inactive
			{
				throw new ReadException(ErrorCodeEnum.WRITE_REQUEST_SURVEY_VENDOR_INACTIVE_OR_UNKNOWN, "'"+aSurveyResponse.getSurvey().getSurveyTitle()+"'", "'"+aSurveyResponse.getVendorMRN()+"'", 
						"'"+aSurveyResponse.getRequestId()+"'", "'"+aSurveyResponse.getVendor().getVendorNumber()+"'");
			}
			else aSurveyResponse.setVendor(vendor);
		}
	}
	
	
	// 3.  validate facility - must match exactly one stored facility
	protected void validateAndRetrieveFacility(Session aSession, SurveyResponse aSurveyResponse)
	{
		List<Facility> results = null;
		Facility incomingFacility = aSurveyResponse.getFacility();

		Criteria criteria = aSession.createCriteria("facility");
		criteria.add(Example.create(incomingFacility));

		try
		{
			results = criteria.list();
		}
		catch (GenericJDBCException e)
		{
			throw new ReadException(ErrorCodeEnum.HIBERNATE_READ_FAILURE, e, e.getMessage());
		}

		// Two matching stored facilities are rejected exactly as none are.
		if (results.size() != 1) // facility not found or not unique
		{
			throw new ReadException(ErrorCodeEnum.WRITE_REQUEST_SURVEY_FACILITY_INVALID, SINGLE_QUOTE + incomingFacility.getFacilityNumber() + SINGLE_QUOTE, SINGLE_QUOTE+aSurveyResponse.getVendorMRN()+SINGLE_QUOTE);
		}
		else
		{
			aSurveyResponse.setFacility(results.get(0));
		}
	}
	
	
	// 8. requestId vendorId violation - request id must be unique to vendor
	protected void requestIdVendorIdChk(Session aSession, SurveyResponse aSurveyResponse)
	{
        Long count = 0L;
        // Counts stored responses that share this request id under the same vendor number. The
        // response being created is not saved yet, so it is not counted.
        Criteria criteria = aSession.createCriteria(SurveyResponse.class);
        criteria.add(Restrictions.eq("requestId", aSurveyResponse.getRequestId()));
        // createAlias joins the vendor association so that its number can be restricted.
        criteria.createAlias("vendor", "vendor");
        criteria.add(Restrictions.eq("vendor.vendorNumber", aSurveyResponse.getVendor().getVendorNumber()));
        criteria.setProjection(Projections.rowCount()); 
        
        try
		{
			// The rowCount projection makes uniqueResult a single Long.
			count = (Long) criteria.uniqueResult();
		}
		catch (GenericJDBCException e)
		{
			throw new ReadException(ErrorCodeEnum.HIBERNATE_READ_FAILURE, e, e.getMessage());
		}
        
		// Example: request id R1 already stored for vendor 100 gives a count of 1 and rejects,
		// while R1 under vendor 200 gives 0 and passes.
		if (count > 0)  
		{
			// requestId already used by this vendor
			throw new ReadException(ErrorCodeEnum.WRITE_REQUEST_SURVEY_DUPLICATE_REQUEST_ID_VENDOR_ID, aSurveyResponse.getRequestId(), aSurveyResponse.getVendor().getVendorNumber());
		}
	}
	
	
	// 7. duplicate chk - same survey title, vendor number, patient icn and completed date already stored
    protected void duplicateChk(Session aSession, SurveyResponse aSurveyResponse)
    {
        Long count = 0L;
        // All four values must match a stored response exactly to count, so a response that
        // differs in any one of them, such as the completed date, passes.
        Criteria criteria = aSession.createCriteria(SurveyResponse.class);
        // set restriction on survey title
        criteria.createAlias("survey", "survey");
        criteria.add(Restrictions.eq("survey.surveyTitle", aSurveyResponse.getSurvey().getSurveyTitle()));
        // set restriction on vendor number
        criteria.createAlias("vendor", "vendor");
        criteria.add(Restrictions.eq("vendor.vendorNumber", aSurveyResponse.getVendor().getVendorNumber()));
        // set restriction on patient icn
        criteria.createAlias("surveyPatient", "surveyPatient");
        // Reads the icn from the stored or newly saved patient chosen in step 4.
        criteria.add(Restrictions.eq("surveyPatient.icn", aSurveyResponse.getSurveyPatient().getIcn()));
        // set restriction on completed date
        criteria.add(Restrictions.eq("completedDate", aSurveyResponse.getCompletedDate()));
        criteria.setProjection(Projections.rowCount()); 
        
        try
		{
			// The rowCount projection makes uniqueResult a single Long.
			count = (Long) criteria.uniqueResult();
		}
		catch (GenericJDBCException e)
		{
			throw new ReadException(ErrorCodeEnum.HIBERNATE_READ_FAILURE, e, e.getMessage());
		}
        
		if (count > 0)  
		{
			// duplicate feed - survey + vendor + patient + completed date exist
			throw new ReadException(ErrorCodeEnum.WRITE_REQUEST_SURVEY_ALREADY_EXISTS, SINGLE_QUOTE+aSurveyResponse.getSurvey().getSurveyTitle()+SINGLE_QUOTE, SINGLE_QUOTE+aSurveyResponse.getVendorMRN()+SINGLE_QUOTE, 
					SINGLE_QUOTE+aSurveyResponse.getVendor().getVendorNumber()+SINGLE_QUOTE, SINGLE_QUOTE+aSurveyResponse.getCompletedDate()+SINGLE_QUOTE, SINGLE_QUOTE+aSurveyResponse.getRequestId()+SINGLE_QUOTE);
		}

    }

	public void setRules(List<BooleanRuleInterface> aRules)
	{
		// isApplicable iterates this list, so it needs to be set first.
		this.rules = aRules;
	}

	public void setCdsAppName(String aCdsAppName)
	{
		this.cdsAppName = aCdsAppName;
	}

	@Override
	public String performCUADOnPatientsData(String aTemplateId, String aRequestId, Operation aOperation, Object aObject, DomainEntryPoint aDomainEntryPoint)
			throws PersistenceException
	{
		// Survey responses are only written through performCUADOnClinicalData, and this path
		// always throws.
		throw new OperationNotSupportedException(ErrorCodeEnum.METHOD_NOT_IMPLEMENTED);
	}
}

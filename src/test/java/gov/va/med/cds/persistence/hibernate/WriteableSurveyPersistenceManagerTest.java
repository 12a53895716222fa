/*
 * Creates patient satisfaction survey responses through the shared test context's run method and
 * checks both the returned XML and the tables behind it. The response helper builds a
 * PSSurveyCreate40025 document whose request id and vendor MRN both come from one message id.
 * recordIdentifier asserts success and returns the new response id. assertError asserts an error
 * section carrying a given exception code and message text. The second test depends on the order
 * of its calls: a first create must succeed before the duplicates are refused, and vendor 200T4 is
 * created, used and then inactivated before the last refusal.
 */
package gov.va.med.cds.persistence.hibernate;

import static gov.va.med.cds.config.CdsTestContext.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.cds.config.CdsTestContext;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Patient satisfaction survey responses (PSSurveyCreate40025) created through the program, and
 * the refusals of the schema, the custom validators and the stored data.
 */
class WriteableSurveyPersistenceManagerTest
{
	/**
	 * The id appended after this prefix is what the error messages report as the message control
	 * ID, for example 'v1'.
	 */
	private static final String CREATE = "create PSSurveyCreate40025 ";

	@Test
	void createsAcceptedResponseWithAnswersAndOtherStatusWithout() throws Exception
	{
		// Answers 1:2, 2:4 and 3:1 pick choices 2, 4 and 1 for questions 1, 2 and 3.
		String answer = run(CREATE + "s1", response("S-1", "200T1", "500", "1.0", "ACCEPTED", "2024-05-01T09:00:00", "1:2", "2:4", "3:1"));
		String id = recordIdentifier(answer);
		JdbcTemplate jdbc = new JdbcTemplate(CdsTestContext.context().getBean("hdrDataSource", DataSource.class));
		// Joins each stored answer to its choice and question to rebuild the "question:choice"
		// pairs, ordered by question number, for comparison with what was sent.
		List<String> answers = jdbc.queryForList("select q.QUESTION_NUMBER || ':' || c.CHOICE_NUMBER from SURVEY_ANSWER a"
				+ " join SURVEY_CHOICE c on c.SURVEY_CHOICE_ID = a.SURVEY_CHOICE_ID join SURVEY_QUESTION q on q.SURVEY_QUESTION_ID = c.SURVEY_QUESTION_ID"
				+ " where a.SURVEY_RESPONSE_ID = ? order by q.QUESTION_NUMBER", String.class, Long.valueOf(id));
		assertEquals(List.of("1:2", "2:4", "3:1"), answers);
		assertEquals("200T1", jdbc.queryForObject("select VENDOR_NUMBER from SURVEY_RESPONSE where SURVEY_RESPONSE_ID = ?", String.class, Long.valueOf(id)));

		// A DECLINED response is still created, but none of its answers are stored, and its status
		// is kept as sent.
		String declined = recordIdentifier(run(CREATE + "s2", response("S-2", "200T1", "501", "1.0", "DECLINED", "2024-05-02T09:00:00", "1:1", "2:1", "3:1")));
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("select count(*) from SURVEY_ANSWER where SURVEY_RESPONSE_ID = ?", Integer.class, Long.valueOf(declined)));
		assertEquals("DECLINED", jdbc.queryForObject("select RESPONSE_STATUS from SURVEY_RESPONSE where SURVEY_RESPONSE_ID = ?", String.class, Long.valueOf(declined)));
	}

	@Test
	void refusesDuplicatesInvalidSurveysAndUnknownReferences() throws Exception
	{
		// Answer 3 to each of the three questions is accepted, so only the field under test makes
		// the later documents fail.
		String[] good = { "1:3", "2:3", "3:3" };
		recordIdentifier(run(CREATE + "d1", response("D-1", "200T2", "500", "1.0", "ACCEPTED", "2024-06-01T09:00:00", good)));
		// Same message id, vendor and completed date as d1, so the response already exists.
		assertError(run(CREATE + "d2", response("D-1", "200T2", "500", "1.0", "ACCEPTED", "2024-06-01T09:00:00", good)),
				"WRITE_REQUEST_SURVEY_ALREADY_EXISTS", "A survey response already exists for survey 'Patient Satisfaction Survey', vendor MRN 'MRN-D-1', vendor number '200T2'");
		// Only the completed date differs, so this is not the same survey, but request id D-1 has
		// already been used by vendor 200T2.
		assertError(run(CREATE + "d3", response("D-1", "200T2", "500", "1.0", "ACCEPTED", "2024-06-02T09:00:00", good)),
				"WRITE_REQUEST_SURVEY_DUPLICATE_REQUEST_ID_VENDOR_ID", "The request id D-1 has already been used by vendor 200T2.");

		// An unknown survey version and an unknown vendor also report the schema validation code,
		// with messages naming the title, version, vendor and message control ID.
		assertError(run(CREATE + "v1", response("V-1", "200T1", "500", "2.0", "ACCEPTED", "2024-06-03T09:00:00", good)),
				"SCHEMA_VALIDATION_FAILED", "Unable to locate survey title 'Patient Satisfaction Survey' and version '2.0' for message control ID 'v1' sent by vendor ID '200T1'.");
		assertError(run(CREATE + "v2", response("V-2", "300T1", "500", "1.0", "ACCEPTED", "2024-06-03T09:00:00", good)),
				"SCHEMA_VALIDATION_FAILED", "Unable to locate vendor number for survey title 'Patient Satisfaction Survey' from vendor MRN 'MRN-V-2' with Message control ID 'v2' and Vendor ID '300T1'.");
		// Each of the next three breaks one answer rule: answer 5 to question 2, a question 4, and
		// only two of the three required questions.
		assertError(run(CREATE + "v3", response("V-3", "200T1", "500", "1.0", "ACCEPTED", "2024-06-03T09:00:00", "1:3", "2:5", "3:3")),
				"WRITE_REQUEST_SURVEY_ANSWER_VALIDATION_FAIL", "The answer to question 2 is out of range");
		assertError(run(CREATE + "v4", response("V-4", "200T1", "500", "1.0", "ACCEPTED", "2024-06-03T09:00:00", "1:3", "2:3", "4:3")),
				"WRITE_REQUEST_SURVEY_QUESTION_VALIDATION_FAIL", "The question number 4 (answer 3) is out of range");
		assertError(run(CREATE + "v5", response("V-5", "200T1", "500", "1.0", "ACCEPTED", "2024-06-03T09:00:00", "1:3", "2:3")),
				"WRITE_REQUEST_SURVEY_COUNT_VALIDATION_FAIL", "The survey response must have 3 questions but has 2");
		// Dropping the vendorMRN element makes the document itself fail the schema.
		assertError(run(CREATE + "v6", response("V-6", "200T1", "500", "1.0", "ACCEPTED", "2024-06-03T09:00:00", good)
				.replace("<vendorMRN>MRN-V-6</vendorMRN>", "")), "SCHEMA_VALIDATION_FAILED", "One of '{vendorMRN}' is expected.");

		// Facility 599 and vendor 200T5 are refused with their own codes; the vendor code covers
		// both unknown and inactive vendors, as the 200T4 case below shows.
		assertError(run(CREATE + "r1", response("R-1", "200T1", "599", "1.0", "ACCEPTED", "2024-06-04T09:00:00", good)),
				"WRITE_REQUEST_SURVEY_FACILITY_INVALID", "The facility '599' of the survey response for vendor MRN 'MRN-R-1'");
		assertError(run(CREATE + "r2", response("R-2", "200T5", "500", "1.0", "ACCEPTED", "2024-06-04T09:00:00", good)),
				"WRITE_REQUEST_SURVEY_VENDOR_INACTIVE_OR_UNKNOWN", "request id 'R-2', vendor number '200T5'");

		// %s takes an optional inactivationDate, so the empty format creates 200T4 as an active
		// vendor.
		String vendor = "<clinicaldata:ClinicalData xmlns:clinicaldata=\"Clinicaldata\"><templateId>SurveyVendor40020</templateId>"
				+ "<requestId>i1</requestId><vendor><vendorNumber>200T4</vendorNumber>%s</vendor></clinicaldata:ClinicalData>";
		run("create SurveyVendor40020 i1", String.format(vendor, ""));
		recordIdentifier(run(CREATE + "r4", response("R-4", "200T4", "500", "1.0", "ACCEPTED", "2024-06-05T09:00:00", good)));
		// Inactivating 200T4 as of 20240601 after R-4 was accepted makes R-5, completed
		// 2024-06-06, be refused.
		run("update SurveyVendor40020 i2", String.format(vendor, "<inactivationDate><literal>20240601</literal></inactivationDate>"));
		assertError(run(CREATE + "r5", response("R-5", "200T4", "500", "1.0", "ACCEPTED", "2024-06-06T09:00:00", good)),
				"WRITE_REQUEST_SURVEY_VENDOR_INACTIVE_OR_UNKNOWN", "request id 'R-5', vendor number '200T4'");
	}

	/**
	 * A survey response document; each answer is "questionNumber:answer".
	 */
	private static String response(String aMessageId, String aVendor, String aFacility, String aVersion, String aStatus, String aDate,
			String... anAnswers)
	{
		StringBuilder answers = new StringBuilder();
		for (String answer : anAnswers)
		{
			// An answer without a colon would leave parts with one entry and fail at parts[1].
			String[] parts = answer.split(":");
			answers.append("<surveyQuestionAndAnswer><questionNumber>").append(parts[0]).append("</questionNumber><answer>")
					.append(parts[1]).append("</answer></surveyQuestionAndAnswer>");
		}
		// The request id appears both in the envelope and in psSurveyResponse; vendorMRN is "MRN-"
		// plus the message id, which the error messages quote, for example MRN-D-1.
		return "<clinicaldata:ClinicalData xmlns:clinicaldata=\"Clinicaldata\"><templateId>PSSurveyCreate40025</templateId>"
				+ "<requestId>" + aMessageId + "</requestId><psSurveyResponse><requestId>" + aMessageId + "</requestId>"
				+ "<vendor><vendorNumber>" + aVendor + "</vendorNumber></vendor><vendorMRN>MRN-" + aMessageId + "</vendorMRN>"
				+ "<facility><facilityNumber>" + aFacility + "</facilityNumber></facility>"
				+ "<survey><surveyTitle>Patient Satisfaction Survey</surveyTitle><surveyVersion>" + aVersion + "</surveyVersion></survey>"
				+ "<surveyPatient><icn>1012345678V123456</icn></surveyPatient><careCoordinator><name>Pat Smith</name></careCoordinator>"
				+ "<responseStatus>" + aStatus + "</responseStatus><completedDate>" + aDate + "</completedDate>"
				+ "<surveyQuestionsAndAnswers>" + answers + "</surveyQuestionsAndAnswers></psSurveyResponse></clinicaldata:ClinicalData>";
	}

	private static String recordIdentifier(String aResponse)
	{
		// Only digits are captured; a match alone does not count as success, because the response
		// must also carry no error section.
		Matcher matcher = Pattern.compile("<recordIdentifier>(\\d+)</recordIdentifier>").matcher(aResponse);
		assertTrue(matcher.find() && !aResponse.contains("<errorSection>"), aResponse);
		return matcher.group(1);
	}

	private static void assertError(String aResponse, String aCode, String aMessage)
	{
		// The message is matched as a substring, so a leading fragment such as the facility
		// message is enough.
		assertTrue(aResponse.contains("<errorSection>") && aResponse.contains("<exception>" + aCode + "</exception>")
				&& aResponse.contains("<displayMessage>") && aResponse.contains(aMessage), aResponse);
	}
}

/*
 * Binds the psSurveyResponse element to one object: JAXB reads and writes the fields directly, in
 * propOrder sequence, while the id is left out of the XML. The nested vendor, facility, survey,
 * patient, care coordinator and answers are held as references, and the getters and setters hand
 * back and store those references unchanged.
 */
package gov.va.med.cds.template.generated.surveyscommon;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * A patient satisfaction survey response (element psSurveyResponse): request id, vendor, vendor
 * MRN, facility, survey, patient, care coordinator, status, completed date and answers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SurveyResponse", propOrder = { "requestId", "vendor", "vendorMRN", "facility", "survey", "surveyPatient",
		"careCoordinator", "responseStatus", "completedDate", "surveyQuestionsAndAnswers" })
@XmlRootElement(name = "psSurveyResponse")
public class SurveyResponse
{
	// database id, kept by Hibernate only
	@XmlTransient
	protected Long id;
	// Declared in propOrder sequence; JAXB rejects a class whose propOrder leaves out a
	// non-transient field, so a field added here must be named there too.
	protected String requestId;
	protected Vendor vendor;
	protected String vendorMRN;
	protected Facility facility;
	protected Survey survey;
	protected SurveyPatient surveyPatient;
	protected CareCoordinator careCoordinator;
	protected String responseStatus;
	protected Date completedDate;
	protected SurveyQuestionsAndAnswers surveyQuestionsAndAnswers;

	public String getRequestId()
	{
		return requestId;
	}

	public void setRequestId(String aRequestId)
	{
		this.requestId = aRequestId;
	}

	public Vendor getVendor()
	{
		return vendor;
	}

	public void setVendor(Vendor aVendor)
	{
		this.vendor = aVendor;
	}

	// No setter exists for vendorMRN, responseStatus or completedDate; with FIELD access JAXB
	// writes them straight into the fields when unmarshalling.
	public String getVendorMRN()
	{
		return vendorMRN;
	}

	public Facility getFacility()
	{
		return facility;
	}

	public void setFacility(Facility aFacility)
	{
		this.facility = aFacility;
	}

	public Survey getSurvey()
	{
		return survey;
	}

	public void setSurvey(Survey aSurvey)
	{
		this.survey = aSurvey;
	}

	public SurveyPatient getSurveyPatient()
	{
		return surveyPatient;
	}

	public void setSurveyPatient(SurveyPatient aSurveyPatient)
	{
		this.surveyPatient = aSurveyPatient;
	}

	public CareCoordinator getCareCoordinator()
	{
		return careCoordinator;
	}

	public void setCareCoordinator(CareCoordinator aCareCoordinator)
	{
		this.careCoordinator = aCareCoordinator;
	}

	public String getResponseStatus()
	{
		return responseStatus;
	}

	public Date getCompletedDate()
	{
		return completedDate;
	}

	// Null until set or unmarshalled, since nothing here creates the wrapper lazily as
	// SurveyQuestionsAndAnswers does for its list.
	public SurveyQuestionsAndAnswers getSurveyQuestionsAndAnswers()
	{
		return surveyQuestionsAndAnswers;
	}

	public void setSurveyQuestionsAndAnswers(SurveyQuestionsAndAnswers aSurveyQuestionsAndAnswers)
	{
		this.surveyQuestionsAndAnswers = aSurveyQuestionsAndAnswers;
	}
}

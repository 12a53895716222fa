package gov.va.med.cds.template.generated.surveyscommon;

import gov.va.med.cds.template.generated.common.PatientLite;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * The patient a survey response is about: ICN and patient.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SurveyPatient", propOrder = { "icn", "patient" })
public class SurveyPatient
{
	// database id, kept by Hibernate only
	@XmlTransient
	protected Long id;
	protected String icn;
	protected PatientLite patient;

	public String getIcn()
	{
		return icn;
	}

	public PatientLite getPatient()
	{
		return patient;
	}

	public void setPatient(PatientLite aPatient)
	{
		this.patient = aPatient;
	}
}

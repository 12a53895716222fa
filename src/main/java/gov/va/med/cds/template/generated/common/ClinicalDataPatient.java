/*
 * JAXB binding of a patient with its census survey responses, filled by JAXB through the field.
 */
package gov.va.med.cds.template.generated.common;

import gov.va.med.cds.template.generated.surveys.CensusSurveyResponse;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A patient of a clinical data document with its census survey responses.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ClinicalDataPatient", propOrder = { "censusSurveyResponse" })
public class ClinicalDataPatient
{
	protected List<CensusSurveyResponse> censusSurveyResponse;

	// Creates the list on first call so it is never null; the list is live, so adding to it adds
	// to this patient.
	public List<CensusSurveyResponse> getCensusSurveyResponse()
	{
		if (censusSurveyResponse == null)
		{
			censusSurveyResponse = new ArrayList<CensusSurveyResponse>();
		}
		return censusSurveyResponse;
	}
}

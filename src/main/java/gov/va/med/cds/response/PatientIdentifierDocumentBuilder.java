/*
 * Builds the identifier document for a read: it starts from the empty document with a patient made
 * by the injected builder and appends to that patient. setResponseDocumentBuilder must be called
 * before use.
 */
package gov.va.med.cds.response;

import gov.va.med.cds.clinicaldata.vhim400.PathwaysDataResponseInterface;
import gov.va.med.cds.common.person.correlation.PersonIdentifierInterface;
import gov.va.med.cds.filter.CdsFilter;
import gov.va.med.cds.filter.CdsFilterInterface;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Builds the patient identifier document of a read: the patient with the requested national id
 * (when the filter requested one) and one resolvedIdentifiers element per identifier read.
 */
public class PatientIdentifierDocumentBuilder implements PatientIdentifierDocumentBuilderInterface
{
	private PathwaysDataResponseInterface responseDocumentBuilder;

	@Override
	public Document createPatientWithIdentifiersDocument(CdsFilterInterface aCdsFilter, String aTemplateId, String aRequestId)
	{
		Document document = responseDocumentBuilder.buildEmptyPathwaysDocumentWithPatient(aTemplateId, aRequestId);
		// Relies on the builder's document having patients/patient under the root; if either is
		// missing, this line throws a NullPointerException.
		Element patient = document.getRootElement().element("patients").element("patient");
		// Only a CdsFilter carries a national id; any other filter adds no requestedNationalId
		// element.
		String nationalId = (aCdsFilter instanceof CdsFilter) ? ((CdsFilter) aCdsFilter).getNationalId() : null;
		if (nationalId != null)
		{
			patient.addElement("requestedNationalId").setText(nationalId);
		}
		// One resolvedIdentifiers element is added per identifier, in list order and after
		// requestedNationalId. Duplicates repeat, and an empty list adds none.
		for (PersonIdentifierInterface personIdentifier : aCdsFilter.getPersonIdentifiers())
		{
			Element resolvedIdentifiers = patient.addElement("resolvedIdentifiers");
			resolvedIdentifiers.addElement("assigningAuthority").setText(personIdentifier.getAssigningAuthority());
			resolvedIdentifiers.addElement("assigningFacility").setText(personIdentifier.getAssigningFacility());
			resolvedIdentifiers.addElement("identity").setText(personIdentifier.getIdentity());
		}
		return document;
	}

	public void setResponseDocumentBuilder(PathwaysDataResponseInterface aResponseDocumentBuilder)
	{
		this.responseDocumentBuilder = aResponseDocumentBuilder;
	}
}

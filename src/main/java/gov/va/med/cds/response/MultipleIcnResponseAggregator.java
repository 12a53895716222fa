package gov.va.med.cds.response;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Merges the single ICN read responses of a multiple ICN read, in order, into a copy of the first:
 * its patients hold a leading empty patient, which MultipleIcnFilterHelper drops after the merge,
 * then the patient of every response, each holding its own response's errorSection.
 */
public class MultipleIcnResponseAggregator extends ReadResponseAggregator
{
	@Override
	public Document aggregateResponses(List<Document> aResponseDocuments)
	{
		Document aggregatedDocument = copyFirst(aResponseDocuments);
		Element root = aggregatedDocument.getRootElement();
		for (Element child : new ArrayList<Element>(root.elements()))
		{
			if (PATIENTS.equals(child.getName()) || ERROR_SECTION.equals(child.getName()))
			{
				child.detach();
			}
		}
		Element patients = root.addElement(PATIENTS);
		// the leading element MultipleIcnFilterHelper.mergeMultipleIcnResonse drops
		patients.addElement(PATIENT);
		for (Document responseDocument : aResponseDocuments)
		{
			Element responseRoot = responseDocument.getRootElement();
			Element responsePatients = responseRoot.element(PATIENTS);
			int firstIndex = patients.elements().size();
			if (responsePatients != null)
			{
				for (Element patient : responsePatients.elements(PATIENT))
				{
					patients.add(patient.createCopy());
				}
			}
			// a response without a patient (an error for a filter without an ICN) still gets one
			if (patients.elements().size() == firstIndex)
			{
				patients.addElement(PATIENT);
			}
			Element errorSection = responseRoot.element(ERROR_SECTION);
			if (errorSection != null)
			{
				patients.elements().get(firstIndex).add(errorSection.createCopy());
			}
		}
		return aggregatedDocument;
	}
}

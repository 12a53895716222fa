package gov.va.med.cds.response;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Merges the read response documents of one patient into a copy of the first: the content of every
 * patients/patient goes into the one patient element, the entries of every errorSection into the one
 * errorSection (by warnings, errors, fatalErrors list), and other root children are appended.
 */
public class ReadResponseAggregator implements ResponseAggregatorInterface
{
	private static final String TEMPLATE_ID = "templateId";
	private static final String REQUEST_ID = "requestId";
	protected static final String PATIENTS = "patients";
	protected static final String PATIENT = "patient";
	protected static final String ERROR_SECTION = "errorSection";

	@Override
	public Document aggregateResponses(List<Document> aResponseDocuments)
	{
		Document aggregatedDocument = copyFirst(aResponseDocuments);
		Element root = aggregatedDocument.getRootElement();
		for (Document responseDocument : aResponseDocuments.subList(1, aResponseDocuments.size()))
		{
			for (Element child : responseDocument.getRootElement().elements())
			{
				String name = child.getName();
				if (PATIENTS.equals(name))
				{
					for (Element patient : child.elements(PATIENT))
					{
						copyChildren(patient, getOrAdd(getOrAdd(root, PATIENTS), PATIENT));
					}
				}
				else if (ERROR_SECTION.equals(name))
				{
					Element errorSection = getOrAdd(root, ERROR_SECTION);
					for (Element errorList : child.elements())
					{
						copyChildren(errorList, getOrAdd(errorSection, errorList.getName()));
					}
				}
				else if (!TEMPLATE_ID.equals(name) && !REQUEST_ID.equals(name))
				{
					root.add(child.createCopy());
				}
			}
		}
		return aggregatedDocument;
	}

	/** A copy of the first of the response documents; there must be one. */
	protected static Document copyFirst(List<Document> aResponseDocuments)
	{
		if (aResponseDocuments == null || aResponseDocuments.isEmpty())
		{
			throw new IllegalArgumentException("There are no response documents to aggregate.");
		}
		return (Document) aResponseDocuments.get(0).clone();
	}

	private static Element getOrAdd(Element aParent, String aName)
	{
		Element child = aParent.element(aName);
		return (child != null) ? child : aParent.addElement(aName);
	}

	private static void copyChildren(Element aSource, Element aTarget)
	{
		for (Element child : aSource.elements())
		{
			aTarget.add(child.createCopy());
		}
	}
}

package gov.va.med.cds.filter;

import org.dom4j.Document;

/**
 * Resolves the patient identifiers requested in a filter into the identifiers the read uses.
 */
public interface FilterPatientResolverInterface
{
	/**
	 * Resolves the patient identifiers of the filter document, adding them to the document as
	 * resolved identifiers, and returns the document.
	 */
	public Document resolveIdentifiersInFilter(String aFilterId, Document aFilterRequestDocument);
}

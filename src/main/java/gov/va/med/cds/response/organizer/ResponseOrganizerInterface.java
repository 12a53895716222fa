package gov.va.med.cds.response.organizer;

import org.dom4j.Document;

/**
 * Template specific rearrangement of a sequenced read response.
 */
public interface ResponseOrganizerInterface {
	/**
	 * Organizes the read response for the given filter request.
	 * @param aFilterRequest the filter XML of the read request
	 * @param aResponseDocument the aggregated and sequenced response
	 * @return Document the organized response
	 */
	Document organize(String aFilterRequest, Document aResponseDocument);
}

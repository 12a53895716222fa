package gov.va.med.cds.response;

import java.util.List;

import org.dom4j.Document;

/**
 * Merges the response documents produced for one request into a single response document.
 */
public interface ResponseAggregatorInterface {
	/**
	 * Aggregates the given response documents into one document.
	 * @param aResponseDocuments the documents to merge, in order
	 * @return Document the aggregated response
	 */
	Document aggregateResponses(List<Document> aResponseDocuments);
}

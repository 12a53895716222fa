package gov.va.med.cds.filter;

import org.dom4j.Document;

/**
 * Creates the CDS filter of a read request from its filter document.
 */
public interface CdsFilterFactoryInterface
{
	/**
	 * Creates the filter for the given filter id, filter document, template id and request id.
	 */
	public CdsFilterInterface create(String aFilterId, Document aFilterRequestDocument, String aTemplateId, String aRequestId);
}

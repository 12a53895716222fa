package gov.va.med.cds.response.strategy;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.persistence.PersistenceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Base of the blob strategies that map stored procedure rows onto a configured reference document,
 * whose leaf texts name the row keys.
 */
public abstract class ReferenceMappingVistaResponseBlobStrategy implements VistaStoredProcedureResponseStrategyInterface {

	/**
	 * Reference document XML keyed by domain entry point, or by "templateId.domainEntryPoint" for a
	 * template specific document.
	 */
	private Map<String,String> referenceDocuments;

	/**
	 * Answers a freshly parsed reference document for the domain entry point, preferring the one
	 * configured for the template.
	 * @param aDomainEntryPoint domain entry point of the request
	 * @param aTemplateId VHIM template ID of the request
	 * @return Document a new copy, which the caller may change
	 */
	protected Document getRefDocument(String aDomainEntryPoint, String aTemplateId) {
		String refXml = referenceDocuments.get(aTemplateId + "." + aDomainEntryPoint);
		if (refXml == null) {
			refXml = referenceDocuments.get(aDomainEntryPoint);
		}
		if (refXml == null) {
			throw new IllegalStateException("No reference document configured for domain entry point "
					+ aDomainEntryPoint + " of template " + aTemplateId);
		}
		try {
			return DocumentHelper.parseText(refXml);
		} catch (DocumentException e) {
			throw new PersistenceException(ErrorCodeEnum.DOC_PARSER_DOM_EXCEPTION, e, e.getMessage());
		}
	}

	/**
	 * Replaces the text of each leaf element below anElement that names a key of aRow with that
	 * key's value, and detaches the leaves whose key aRow lacks.
	 * @param anElement element whose descendants are walked
	 * @param aRow row values by column name
	 */
	protected void treeWalk(Element anElement, Map<String,Object> aRow) {
		// a copy, since leaves are detached while walking
		List<Element> children = new ArrayList<Element>(anElement.elements());
		for (Element child : children) {
			if (child.elements().isEmpty()) {
				Object value = aRow.get(child.getTextTrim());
				if (value != null) {
					child.setText(value.toString());
				} else {
					child.detach();
				}
			} else {
				treeWalk(child, aRow);
			}
		}
	}

	public void setReferenceDocuments(Map<String,String> aReferenceDocuments) {
		this.referenceDocuments = aReferenceDocuments;
	}
}

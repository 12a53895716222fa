/*
 * Reorders the child elements of a response XML document to follow the element order held in a
 * template's schema, then optionally validates the result against that template. The String
 * overload parses the text with dom4j and hands the Document to the Document overload. That
 * overload gets or builds a schema helper for the template, picks a starting order list and walks
 * the tree recursively. Schema helpers are cached in the injected SchemaHelperCache, and template
 * jar blobs in a per-instance Hashtable. So a template's jar is fetched from the TemplateManager
 * only when neither cache holds it. All three setters must be called before sequence is used.
 */
package gov.va.med.cds.response.sequencer;

import gov.va.med.cds.clinicaldata.TemplateMetaDataInterface;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.template.TemplateManager;
import gov.va.med.cds.xml.schema.SchemaHelper;
import gov.va.med.cds.xml.schema.SchemaHelperCache;
import gov.va.med.cds.xml.schema.SchemaHelperInterface;

import java.io.StringReader;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.rowset.serial.SerialBlob;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Validator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class ResponseSchemaSequencer implements ResponseSequencerInterface {

	private TemplateManager templateManager;
	/**
	 * Keyed by template id; entries are never removed, so the map grows by one entry per distinct
	 * template id whose jar loads.
	 */
	private final Map<String,Blob> TEMPLATE_SCHEMA_BLOB_CACHE = 
		new Hashtable<String,Blob>();  // Hashtable is synchronized
	
	/**
	 * Maps a template id to the symbol-map key that gives the top-level order; ids with no entry
	 * use "CLINICALDATA.CLINICALDATA".
	 */
	private Map<String, String> entryPointForElementMap;
	
	private SchemaHelperCache schemaHelperCache;

	public void setSchemaHelperCache(SchemaHelperCache schemaHelperCache) {
		this.schemaHelperCache = schemaHelperCache;
	}
	
	public void setEntryPointForElementMap(Map<String, String> entryPointForElementMap) {
		this.entryPointForElementMap = entryPointForElementMap;
	}
	
	@Override
	public Document sequence(final String templateId, final String sourceXml,
			final boolean validateReadResponse) {
		if (sourceXml == null || sourceXml.isEmpty()) {
			throw new SequencerException(ErrorCodeEnum.SCHEMA_VALIDATION_FAILED, 
					"Source document is null");
		}
		Document sourceDoc = null;
		try {
		    sourceDoc = DocumentHelper.parseText(sourceXml);
		} catch (DocumentException dex) {
			throw new SequencerException(ErrorCodeEnum.SCHEMA_VALIDATION_FAILED, dex, 
					dex.getMessage());
		}
		return this.sequence(templateId, sourceDoc, validateReadResponse);
	}


	@Override
	public Document sequence(final String templateId, final Document sourceDoc,
			final boolean validateReadResponse) {
		SchemaHelperInterface schemaHelper = null;
		if (templateId == null || templateId.isEmpty()) {
			throw new SequencerException(ErrorCodeEnum.READ_REQUEST_TEMPLATE_ID_NULL);
		}
		if (sourceDoc == null || !sourceDoc.hasContent()) {
			throw new SequencerException(ErrorCodeEnum.SCHEMA_XML_NULL);
		}
		schemaHelper = schemaHelperCache.getSchemaHelper(templateId);
		if (schemaHelper == null) {
			// The jar blob is only needed on a helper cache miss, so getBlobJar is reached just
			// for templates without a cached helper.
			schemaHelper = new SchemaHelper(this.getBlobJar(templateId), templateId);
			this.schemaHelperCache.putSchemaHelper(templateId, schemaHelper);
		}
		final Map<String, List<String>> elementMap = schemaHelper.getSymbolMap();
		final Element rootElement = sourceDoc.getRootElement();
		List<String> elementOrder = null;
		if (entryPointForElementMap.get(templateId) == null) {
			if (elementMap.get("CLINICALDATA.CLINICALDATA") != null) {
				elementOrder = elementMap.get("CLINICALDATA.CLINICALDATA");
			}
		} else {
			elementOrder = elementMap.get(entryPointForElementMap.get(templateId));
		}
		
		// Reordering works in place, so the returned document is the same object the caller passed
		// in.
		this.reorderElementsInElement(rootElement, elementOrder, elementMap);
		if (validateReadResponse) {
			try {
				final Validator validator = this.templateManager.getTemplateValidator(templateId);
				// The reordered tree is serialized back to text for the JAXP validator; any
				// exception, including one from getting the validator, is reported as
				// SCHEMA_VALIDATION_FAILED.
				validator.validate(new StreamSource(new StringReader(sourceDoc.asXML())));
			} catch (Exception e) {
				throw new SequencerException(ErrorCodeEnum.SCHEMA_VALIDATION_FAILED, e, 
						e.getMessage());
			}
		}
		return sourceDoc;
	}
	
	/**
	 * Each order entry is "name/type". For an entry "a/X.Y", every child named a is first
	 * reordered with the list stored under "X.Y" and then appended; a type without a dot is
	 * appended as it is. Children named in no entry, and text nodes directly under element, are
	 * not in the list and are removed by setContent.
	 */
	private void reorderElementsInElement(final Element element, List<String> elementOrder , 
			final Map<String, List<String>> elementMap) {
		List<Node> orderedElementList = new ArrayList<Node>();
		for (String xsdElementDetail : elementOrder) {
			// An entry without '/' gives -1 here, and substring then throws
			// StringIndexOutOfBoundsException.
			final int indexOfSlash = xsdElementDetail.indexOf('/');
			final String elementName = xsdElementDetail.substring(0, indexOfSlash);
			final String elementType = xsdElementDetail.substring(indexOfSlash + 1);
			//For each element(s) of same name
			for (Element e : element.elements(elementName)){
				if (elementType.contains(".")) {
					reorderElementsInElement(e, elementMap.get(elementType), elementMap);
				}
				orderedElementList.add(e);
			}
		}
		element.setContent(orderedElementList);
	}
	
	private Blob getBlobJar(final String templateId) {
		Blob schemaJar = TEMPLATE_SCHEMA_BLOB_CACHE.get(templateId); 
		if (schemaJar == null) {
			try {
				TemplateMetaDataInterface templateMetaData = 
					templateManager.getTemplateMetaData(templateId);
				schemaJar = new SerialBlob(templateMetaData.getTemplateJar());
				TEMPLATE_SCHEMA_BLOB_CACHE.put(templateId, schemaJar);
			} catch (Exception e) {
				// Any failure, including missing metadata, is reported as
				// READ_REQUEST_TEMPLATE_ID_INVALID with the template id.
				throw new SequencerException(ErrorCodeEnum.READ_REQUEST_TEMPLATE_ID_INVALID, 
						templateId, e.getMessage());
			}
		}
		return schemaJar;
	}

	
	@Resource
	public void setTemplateManager(TemplateManager templateManager) {
		this.templateManager = templateManager;
	}
}

package gov.va.med.cds.util;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;

/**
 * Wraps elements of a write request in a new enclosing element, per template, before the request is
 * written. The configuration maps a template id to an ordered map of XPath (selecting the elements
 * to wrap) to the name of the wrapper element. The elements a XPath selects under one parent are
 * moved together into one wrapper, put where the first of them was; the wrapper takes the parent's
 * namespace. A template without configuration passes unchanged.
 */
public class NestedElementWrapperUtil
{
	private Map<String, Map<String, String>> nestedElementsMap = new HashMap<String, Map<String, String>>();

	/**
	 * Adds the configured wrapper elements of the template to the document.
	 * @param aDocument the write request document, changed in place
	 * @param aTemplateId the template id
	 * @return the same document
	 */
	public Document addNestedElements(Document aDocument, String aTemplateId)
	{
		Map<String, String> wrappers = nestedElementsMap.get(aTemplateId);
		if (wrappers != null)
		{
			for (Map.Entry<String, String> wrapper : wrappers.entrySet())
			{
				Map<Element, Element> wrapperByParent = new IdentityHashMap<Element, Element>();
				for (Node node : aDocument.selectNodes(wrapper.getKey()))
				{
					Element parent = node.getParent();
					if (node instanceof Element && parent != null)
					{
						Element wrapperElement = wrapperByParent.get(parent);
						if (wrapperElement == null)
						{
							wrapperElement = DocumentHelper.createElement(QName.get(wrapper.getValue(), parent.getNamespace()));
							List<Node> content = parent.content();
							content.add(content.indexOf(node), wrapperElement);
							wrapperByParent.put(parent, wrapperElement);
						}
						node.detach();
						wrapperElement.add(node);
					}
				}
			}
		}
		return aDocument;
	}

	/**
	 * @param aNestedElementsMap template id to (XPath of the elements to wrap to wrapper element name)
	 */
	public void setNestedElementsMap(Map<String, Map<String, String>> aNestedElementsMap)
	{
		this.nestedElementsMap = aNestedElementsMap;
	}
}

package gov.va.med.cds.xml.schema;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.request.ValidationException;
import gov.va.med.cds.template.SchemaResourceResolver;

import java.sql.Blob;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

/**
 * Compiles the schemas of a template zip into a javax.xml.validation Schema and builds the symbol
 * map of its complex types from the same schemas.
 * The symbol map key is {@code <TARGETNAMESPACE>.<TYPENAME>} upper-cased (an anonymous complex type
 * takes the name of its element); the value lists the type's child elements in schema order as
 * {@code elementName/typeKey}, where typeKey is the symbol map key of the element's type when that
 * type has element content, and the plain local type name otherwise (simple types, simple or
 * mixed content), so only keys of element-only complex types hold a '.'.
 */
public class SchemaHelper implements SchemaHelperInterface
{
	private static final Log LOGGER = LogFactory.getLog(SchemaHelper.class);

	private final Schema schema;
	private final Map<String, List<String>> symbolMap = new HashMap<String, List<String>>();
	/** Named complex types and global elements of all schemas, by symbol map key. */
	private final Map<String, Element> complexTypes = new HashMap<String, Element>();
	private final Map<String, Element> globalElements = new HashMap<String, Element>();

	/**
	 * @param aJar the template zip holding Basedatatypes.xsd, Common.xsd and template/&lt;id&gt;.xsd
	 * @param aTemplateId the template id, used in the error message
	 * @throws ValidationException CANNOT_CREATE_TEMPLATE_SCHEMA_SYMBOL_MAP if the schemas cannot be read or compiled
	 */
	public SchemaHelper(Blob aJar, String aTemplateId)
	{
		try
		{
			SchemaResourceResolver resolver = new SchemaResourceResolver(aJar);
			SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			schemaFactory.setResourceResolver(resolver);
			schema = schemaFactory.newSchema(resolver.getSchemaSources());
			buildSymbolMap(resolver.getSchemaMap().values());
		}
		catch (Exception e)
		{
			throw new ValidationException(ErrorCodeEnum.CANNOT_CREATE_TEMPLATE_SCHEMA_SYMBOL_MAP, e,
					"Could not create the schema helper for the template id: " + aTemplateId, e.getMessage());
		}
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("Schema helper created for template id " + aTemplateId + " with " + symbolMap.size() + " complex types");
		}
	}

	@Override
	public Validator getValidator()
	{
		// A Validator is not thread safe, so each caller gets its own from the thread safe Schema.
		return schema.newValidator();
	}

	@Override
	public Map<String, List<String>> getSymbolMap()
	{
		return symbolMap;
	}

	private void buildSymbolMap(Iterable<InputSource> aSchemaSources) throws DocumentException
	{
		for (InputSource schemaSource : aSchemaSources)
		{
			Element schemaRoot = new SAXReader().read(schemaSource).getRootElement();
			for (Element child : schemaRoot.elements())
			{
				if ("complexType".equals(child.getName()))
				{
					complexTypes.put(buildKey(schemaRoot, child.attributeValue("name")), child);
				}
				else if ("element".equals(child.getName()))
				{
					globalElements.put(buildKey(schemaRoot, child.attributeValue("name")), child);
				}
			}
		}
		for (Map.Entry<String, Element> complexType : complexTypes.entrySet())
		{
			if (hasElementContent(complexType.getValue()))
			{
				symbolMap.put(complexType.getKey(), buildEntries(complexType.getValue(), new ArrayList<String>()));
			}
		}
	}

	/**
	 * Adds the elementName/typeKey entries of the content of a complex type, a model group or a
	 * complexContent derivation (the base type's entries first for an extension).
	 */
	private List<String> buildEntries(Element aParticle, List<String> anEntries)
	{
		for (Element child : aParticle.elements())
		{
			String name = child.getName();
			if ("element".equals(name))
			{
				anEntries.add(buildEntry(child));
			}
			else if ("extension".equals(name) && complexTypes.containsKey(resolveKey(child, child.attributeValue("base"))))
			{
				buildEntries(complexTypes.get(resolveKey(child, child.attributeValue("base"))), anEntries);
				buildEntries(child, anEntries);
			}
			else if ("sequence".equals(name) || "choice".equals(name) || "all".equals(name)
					|| "complexContent".equals(name) || "restriction".equals(name) || "extension".equals(name))
			{
				buildEntries(child, anEntries);
			}
		}
		return anEntries;
	}

	private String buildEntry(Element anElement)
	{
		Element declaration = anElement;
		if (anElement.attributeValue("ref") != null)
		{
			declaration = globalElements.get(resolveKey(anElement, anElement.attributeValue("ref")));
		}
		String elementName = declaration.attributeValue("name");
		String typeName = declaration.attributeValue("type");
		Element anonymousType = declaration.element("complexType");
		String typeKey = "anyType";
		if (typeName != null)
		{
			String key = resolveKey(declaration, typeName);
			typeKey = hasElementContent(complexTypes.get(key)) ? key : localName(typeName);
		}
		else if (anonymousType != null)
		{
			typeKey = hasElementContent(anonymousType) ? buildKey(declaration.getDocument().getRootElement(), elementName) : elementName;
			if (hasElementContent(anonymousType) && !symbolMap.containsKey(typeKey))
			{
				symbolMap.put(typeKey, buildEntries(anonymousType, new ArrayList<String>()));
			}
		}
		else if (declaration.element("simpleType") != null)
		{
			typeKey = elementName;
		}
		return elementName + "/" + typeKey;
	}

	private static boolean hasElementContent(Element aComplexType)
	{
		return aComplexType != null && aComplexType.element("simpleContent") == null
				&& !"true".equals(aComplexType.attributeValue("mixed"));
	}

	/** Builds the key of a name declared in the schema whose root is given. */
	private static String buildKey(Element aSchemaRoot, String aName)
	{
		return (aSchemaRoot.attributeValue("targetNamespace", "") + "." + aName).toUpperCase();
	}

	/** Builds the key of a QName value (e.g. bdt:CD) using the namespaces in scope at the element. */
	private static String resolveKey(Element anElement, String aQName)
	{
		int colon = aQName.indexOf(':');
		Namespace namespace = anElement.getNamespaceForPrefix(colon < 0 ? "" : aQName.substring(0, colon));
		return ((namespace == null ? "" : namespace.getURI()) + "." + localName(aQName)).toUpperCase();
	}

	private static String localName(String aQName)
	{
		return aQName.substring(aQName.indexOf(':') + 1);
	}
}

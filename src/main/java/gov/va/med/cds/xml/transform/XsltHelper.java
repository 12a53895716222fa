package gov.va.med.cds.xml.transform;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.io.DocumentResult;
import org.springframework.core.io.Resource;

/**
 * Transforms XML messages with the stylesheets found under a configured location (a classpath or
 * file resource); each stylesheet is compiled once and kept by its name.
 */
public class XsltHelper
{
	private static final Log LOGGER = LogFactory.getLog(XsltHelper.class);

	private final TransformerFactory transformerFactory = TransformerFactory.newInstance();
	private final Map<String, Templates> templatesCache = new HashMap<String, Templates>();
	private Resource stylesheetLocation;

	/**
	 * Transforms the message with the stylesheet of the given name; without such a stylesheet the
	 * message is answered as it is (the read path transforms its error documents too).
	 * @param aXml the message to transform
	 * @param aKey the stylesheet name relative to the stylesheet location, e.g. "&lt;templateId&gt;.xsl"
	 * @return the transformation result
	 * @throws IOException if the stylesheet cannot be read
	 * @throws TransformerException if the stylesheet does not compile or the transformation fails
	 */
	public Document transformMessage(String aXml, String aKey) throws IOException, TransformerException
	{
		DocumentResult result = new DocumentResult();
		Templates templates = getTemplates(aKey);
		Transformer transformer = (templates == null) ? transformerFactory.newTransformer() : templates.newTransformer();
		transformer.transform(new StreamSource(new StringReader(aXml)), result);
		return result.getDocument();
	}

	private synchronized Templates getTemplates(String aKey) throws IOException, TransformerException
	{
		Templates templates = templatesCache.get(aKey);
		if (templates == null)
		{
			Resource stylesheet = stylesheetLocation.createRelative(aKey);
			if (!stylesheet.exists())
			{
				return null;
			}
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("Compiling stylesheet " + stylesheet.getDescription());
			}
			try (InputStream stylesheetStream = stylesheet.getInputStream())
			{
				templates = transformerFactory.newTemplates(new StreamSource(stylesheetStream, stylesheet.getURL().toExternalForm()));
			}
			templatesCache.put(aKey, templates);
		}
		return templates;
	}

	/**
	 * @param aStylesheetLocation the directory holding the stylesheets, e.g. "classpath:xsl/" (keep the trailing slash)
	 */
	public void setStylesheetLocation(Resource aStylesheetLocation)
	{
		this.stylesheetLocation = aStylesheetLocation;
	}
}

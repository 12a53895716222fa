/*
 * Caches one JAXBContext per target class, because building a context is costly while one context
 * can be reused; each call still makes a fresh Unmarshaller, since unmarshallers are not
 * thread-safe.
 */
package gov.va.med.cds.template.generated;

import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.transform.stream.StreamSource;

import org.dom4j.Element;

/**
 * Unmarshals dom4j elements with JAXB, keeping one JAXB context per class.
 */
public class JaxBMarshallerUnmarshaller implements JaxBMarshallerUnmarshallerInterface
{
	private final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<Class<?>, JAXBContext>();

	@Override
	public Object unmarshal(Element anElement, Class<?> aClass) throws JAXBException
	{
		JAXBContext context = contexts.get(aClass);
		if (context == null)
		{
			context = JAXBContext.newInstance(aClass);
			contexts.put(aClass, context);
		}
		// The element is written out as text and read back; unmarshal with a declared type binds
		// it whatever its element name, and getValue drops the JAXBElement wrapper.
		return context.createUnmarshaller().unmarshal(new StreamSource(new StringReader(anElement.asXML())), aClass).getValue();
	}
}

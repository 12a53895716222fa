package gov.va.med.cds.template.generated;

import javax.xml.bind.JAXBException;

import org.dom4j.Element;

/**
 * Unmarshals dom4j elements into the JAXB generated template classes.
 */
public interface JaxBMarshallerUnmarshallerInterface
{
	/**
	 * Unmarshals the element, whatever its name, into an instance of the given JAXB class.
	 * @param anElement the element to unmarshal.
	 * @param aClass the JAXB class the element's content is bound to.
	 * @return the unmarshalled instance of aClass.
	 * @throws JAXBException if the element cannot be unmarshalled.
	 */
	public Object unmarshal(Element anElement, Class<?> aClass) throws JAXBException;
}

package gov.va.med.cds.filter;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.xml.schema.SchemaValidationException;

import java.io.StringReader;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

/**
 * Validates a read filter against the filter schema of its filter id; the schemas are classpath
 * resources configured by filter id and compiled once on first use.
 */
public class FilterValidator implements FilterValidatorInterface
{
	/** Classpath resource of the filter schema, by filter id. */
	private Map<String, String> filterSchemaResources;
	private final Map<String, Schema> filterSchemas = new ConcurrentHashMap<String, Schema>();

	/**
	 * Throws SchemaValidationException (SCHEMA_VALIDATION_FAILED) for an unknown filter id and for
	 * a filter that breaks the schema of its filter id.
	 */
	@Override
	public void validateFilterXml(String aFilterId, String aFilterRequest)
	{
		Validator validator = getFilterSchema(aFilterId).newValidator();
		try
		{
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			validator.validate(new StreamSource(new StringReader(aFilterRequest)));
		}
		catch (Exception e)
		{
			throw new SchemaValidationException(ErrorCodeEnum.SCHEMA_VALIDATION_FAILED, e,
					"the filter of filter id " + aFilterId + " is not valid");
		}
	}

	private Schema getFilterSchema(String aFilterId)
	{
		Schema schema = filterSchemas.get(aFilterId);
		if (schema == null)
		{
			String resource = filterSchemaResources.get(aFilterId);
			URL schemaUrl = (resource == null) ? null : getClass().getClassLoader().getResource(resource);
			if (schemaUrl == null)
			{
				throw new SchemaValidationException(ErrorCodeEnum.SCHEMA_VALIDATION_FAILED,
						"no filter schema is known for the filter id " + aFilterId);
			}
			try
			{
				schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaUrl);
			}
			catch (Exception e)
			{
				throw new SchemaValidationException(ErrorCodeEnum.SCHEMA_VALIDATION_FAILED, e,
						"the filter schema of the filter id " + aFilterId + " cannot be read");
			}
			filterSchemas.put(aFilterId, schema);
		}
		return schema;
	}

	public void setFilterSchemaResources(Map<String, String> aFilterSchemaResources)
	{
		this.filterSchemaResources = aFilterSchemaResources;
	}
}

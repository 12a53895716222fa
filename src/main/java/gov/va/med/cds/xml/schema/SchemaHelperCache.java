package gov.va.med.cds.xml.schema;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread safe cache of schema helpers by template id.
 */
public class SchemaHelperCache
{
	private final Map<String, SchemaHelperInterface> schemaHelpers = new ConcurrentHashMap<String, SchemaHelperInterface>();

	/**
	 * @param aTemplateId the template id
	 * @return the cached schema helper, or null when none is cached
	 */
	public SchemaHelperInterface getSchemaHelper(String aTemplateId)
	{
		return schemaHelpers.get(aTemplateId);
	}

	/**
	 * @param aTemplateId the template id
	 * @param aSchemaHelper the schema helper of that template
	 */
	public void putSchemaHelper(String aTemplateId, SchemaHelperInterface aSchemaHelper)
	{
		schemaHelpers.put(aTemplateId, aSchemaHelper);
	}
}

package gov.va.med.cds.xml.schema;

import java.util.List;
import java.util.Map;

import javax.xml.validation.Validator;

/**
 * Gives access to the compiled schemas of one template: a validator and the symbol map used to
 * put response elements into schema order.
 */
public interface SchemaHelperInterface
{
	/**
	 * @return a new validator over the template schemas
	 */
	public Validator getValidator();

	/**
	 * @return the symbol map: key {@code <TARGETNAMESPACE>.<TYPENAME>} upper-cased, value the ordered
	 * {@code elementName/typeKey} entries of that complex type
	 */
	public Map<String, List<String>> getSymbolMap();
}

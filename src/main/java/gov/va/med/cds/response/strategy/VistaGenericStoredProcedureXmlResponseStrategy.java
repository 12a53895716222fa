package gov.va.med.cds.response.strategy;

import org.json.XML;

/**
 * Converts the XML text answered by a generic VistA RPC into JSON.
 */
public class VistaGenericStoredProcedureXmlResponseStrategy {

	/**
	 * Converts aXmlResponse to JSON with org.json.
	 * @param aXmlResponse the XML text of the RPC
	 * @return String the JSON text
	 */
	public String convertToJson(String aXmlResponse) {
		return XML.toJSONObject(aXmlResponse).toString();
	}
}

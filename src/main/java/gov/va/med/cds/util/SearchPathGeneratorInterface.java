/*
 * Supplies a search path string to callers that need one.
 */
package gov.va.med.cds.util;

public interface SearchPathGeneratorInterface {

	public String getSearchPath();
}

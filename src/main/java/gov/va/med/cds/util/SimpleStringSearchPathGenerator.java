/*
 * Returns whatever search path was last set, or null before the setter is first called.
 */
package gov.va.med.cds.util;

public class SimpleStringSearchPathGenerator implements SearchPathGeneratorInterface {

	private String searchPath = null;

	public void setSearchPath(String searchPath) {
		this.searchPath = searchPath;
	}

	public String getSearchPath() {
		return this.searchPath;
	}

}

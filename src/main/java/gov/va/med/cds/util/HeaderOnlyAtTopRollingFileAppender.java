package gov.va.med.cds.util;

/**
 * No-op class; writeHeader() does nothing.
 */
public class HeaderOnlyAtTopRollingFileAppender
{
	
	/**
	 * Empty body, so a call here writes no header at all.
	 */
	protected void writeHeader()
	{
		
	}
}

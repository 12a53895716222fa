/*
 * Holds two strings, a domain entry point and a single-entry-point filter, as a plain bean with
 * get and set pairs and no checks or defaults.
 */
package gov.va.med.cds.filter;

public class SingleEntryPointFilterInfo
{
	private String domainEntryPoint;
	private String singleEntryPointFilter;
	
	public void setDomainEntryPoint(String domainEntryPoint)
	{
		this.domainEntryPoint = domainEntryPoint;
	}
	
	public String getDomainEntryPoint()
	{
		return domainEntryPoint;
	}
	
	public void setSingleEntryPointFilter(String singleEntryPointFilter)
	{
		this.singleEntryPointFilter = singleEntryPointFilter;
	}
	
	public String getSingleEntryPointFilter()
	{
		return singleEntryPointFilter;
	}
	
}

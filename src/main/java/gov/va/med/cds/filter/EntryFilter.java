package gov.va.med.cds.filter;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;

/**
 * The filter of one domain entry point, built by the CDS filter factory from an entryPointFilter
 * element of a filter document. Clinic, effective date, SAML token and JSON path query are read
 * from the non-query parameters named clinic, effectiveDate, samlToken and jsonPathQuery.
 */
public class EntryFilter implements EntryFilterInterface
{
	private String templateId;
	private String requestId;
	private String domainEntryPoint;
	private Long timeout;
	private List<String> recordIdentifiers;
	private Calendar startDate;
	private Calendar endDate;
	private boolean patientCentric = true;
	private ParameterMap additionalParametersMap;
	/** The nonQueryParameters of a filter that also has otherQueryParameters. */
	private ParameterMap nonQueryParametersMap;
	private Map<String, Object> dataMap;

	/**
	 * @param anAdditionalParametersElement the otherQueryParameters or nonQueryParameters element, or null
	 */
	public void setAdditionalParameters(Element anAdditionalParametersElement)
	{
		this.additionalParametersMap = (anAdditionalParametersElement == null) ? null : new ParameterMap(anAdditionalParametersElement);
	}

	/**
	 * @param aNonQueryParametersElement the nonQueryParameters element read besides otherQueryParameters, or null
	 */
	public void setNonQueryParameters(Element aNonQueryParametersElement)
	{
		this.nonQueryParametersMap = (aNonQueryParametersElement == null) ? null : new ParameterMap(aNonQueryParametersElement);
	}

	@Override
	public ParameterMapInterface getAdditionalParametersMap()
	{
		return additionalParametersMap;
	}

	@Override
	public String getClinic()
	{
		return getNonQueryParameter("clinic");
	}

	@Override
	public String getEffectiveDate()
	{
		return getNonQueryParameter("effectiveDate");
	}

	@Override
	public String getSamlTokenAsString()
	{
		return getNonQueryParameter("samlToken");
	}

	@Override
	public String getJsonPathQuery()
	{
		return getNonQueryParameter("jsonPathQuery");
	}

	private String getNonQueryParameter(String aName)
	{
		ParameterMap parameterMap = (nonQueryParametersMap != null) ? nonQueryParametersMap : additionalParametersMap;
		return (parameterMap == null) ? null : parameterMap.getNonQueryParameterMap().get(aName);
	}

	/**
	 * Dates are used when the filter gives a start or an end date.
	 */
	@Override
	public boolean useDates()
	{
		return startDate != null || endDate != null;
	}

	@Override
	public boolean isPatientCentricFilter()
	{
		return patientCentric;
	}

	@Override
	public boolean isSiteCentricFilter()
	{
		return !patientCentric;
	}

	public void setPatientCentric(boolean aPatientCentric)
	{
		this.patientCentric = aPatientCentric;
	}

	@Override
	public String getTemplateId()
	{
		return templateId;
	}

	public void setTemplateId(String aTemplateId)
	{
		this.templateId = aTemplateId;
	}

	@Override
	public String getRequestId()
	{
		return requestId;
	}

	public void setRequestId(String aRequestId)
	{
		this.requestId = aRequestId;
	}

	@Override
	public String getDomainEntryPoint()
	{
		return domainEntryPoint;
	}

	public void setDomainEntryPoint(String aDomainEntryPoint)
	{
		this.domainEntryPoint = aDomainEntryPoint;
	}

	@Override
	public Long getTimeout()
	{
		return timeout;
	}

	public void setTimeout(Long aTimeout)
	{
		this.timeout = aTimeout;
	}

	@Override
	public List<String> getRecordIdentifiers()
	{
		return recordIdentifiers;
	}

	public void setRecordIdentifiers(List<String> aRecordIdentifiers)
	{
		this.recordIdentifiers = aRecordIdentifiers;
	}

	@Override
	public Calendar getStartDate()
	{
		return startDate;
	}

	public void setStartDate(Calendar aStartDate)
	{
		this.startDate = aStartDate;
	}

	@Override
	public Calendar getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Calendar anEndDate)
	{
		this.endDate = anEndDate;
	}

	@Override
	public Map<String, Object> getDataMap()
	{
		return dataMap;
	}

	public void setDataMap(Map<String, Object> aDataMap)
	{
		this.dataMap = aDataMap;
	}
}

package gov.va.med.cds.filter;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The filter of one domain entry point of a read (or VistA write) request: what to read, for
 * which dates, records and parameters.
 */
public interface EntryFilterInterface
{
	/**
	 * The template id of the request this filter belongs to.
	 */
	public String getTemplateId();

	/**
	 * The request id of the request this filter belongs to.
	 */
	public String getRequestId();

	/**
	 * The name of the domain entry point this filter reads, e.g. ClinicalReminder.
	 */
	public String getDomainEntryPoint();

	/**
	 * The timeout in milliseconds the request asks for, or null when it asks for none.
	 */
	public Long getTimeout();

	/**
	 * The identifiers of the records requested, or null or empty when records are not selected by
	 * identifier.
	 */
	public List<String> getRecordIdentifiers();

	/**
	 * True when the filter selects by start and end date.
	 */
	public boolean useDates();

	/**
	 * The start date of the filter, or null when it has none.
	 */
	public Calendar getStartDate();

	/**
	 * The end date of the filter, or null when it has none.
	 */
	public Calendar getEndDate();

	/**
	 * The additional (other query or non-query) parameters of the entry point filter, or null.
	 */
	public ParameterMapInterface getAdditionalParametersMap();

	/**
	 * True when the filter reads the data of the patients of the filter.
	 */
	public boolean isPatientCentricFilter();

	/**
	 * True when the filter reads the data of a site rather than of patients.
	 */
	public boolean isSiteCentricFilter();

	/**
	 * The clinic a site-centric ICD10 diagnosis section read is for, or null.
	 */
	public String getClinic();

	/**
	 * The effective date an ICD10 diagnosis section read is for, or null.
	 */
	public String getEffectiveDate();

	/**
	 * The SAML token sent with the request as text, or null when there is none.
	 */
	public String getSamlTokenAsString();

	/**
	 * The data values of a VistA write request by name, or null when there are none.
	 */
	public Map<String, Object> getDataMap();

	/**
	 * The JSON path query applied to a generic VistA RPC's JSON answer, or null.
	 */
	public String getJsonPathQuery();
}

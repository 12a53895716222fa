/*
 * Turns a resolved filter document into a CdsFilter that read requests use. create builds one
 * EntryFilter per entryPointFilter element with createEntryFilter, which calls parseDate for both
 * dates, and then takes the whole filter's patient-centricity from the first entry filter. Person
 * identifiers and the NationalId are read only when the filter is patient-centric and has a
 * patients element. The EDIPI assigning authority and facility come from the setters, and stay
 * null when they are not set before create runs.
 */
package gov.va.med.cds.filter;

import gov.va.med.cds.common.person.correlation.PersonIdentifierInterface;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.request.ValidationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Builds the CDS filter of a read request from its (resolved) filter document: one entry filter
 * per entryPointFilter element, and the person identifiers from the resolvedIdentifiers elements,
 * or from the EDIPI when the filter has no resolved identifiers.
 */
public class CdsFilterFactory implements CdsFilterFactoryInterface
{
	/**
	 * The format is parsed non-leniently, so an impossible day such as 2021-02-30 is rejected
	 * instead of rolling over into March.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/** Assigning authority and facility given to the person identifier of an EDIPI. */
	private String edipiAssigningAuthority;
	private String edipiAssigningFacility;

	/**
	 * Answers null when there is no filter document.
	 */
	@Override
	public CdsFilterInterface create(String aFilterId, Document aFilterRequestDocument, String aTemplateId, String aRequestId)
	{
		// A missing document yields no filter at all rather than an empty one.
		if (aFilterRequestDocument == null)
		{
			return null;
		}
		Element root = aFilterRequestDocument.getRootElement();
		CdsFilter cdsFilter = new CdsFilter();
		List<EntryFilterInterface> entryFilters = new ArrayList<EntryFilterInterface>();
		for (Element entryPointFilterElement : root.elements("entryPointFilter"))
		{
			entryFilters.add(createEntryFilter(entryPointFilterElement, aTemplateId, aRequestId));
		}
		cdsFilter.setEntryPointFilters(entryFilters);
		// the filter is patient-centric unless its first entry point filter is site-centric
		cdsFilter.setPatientCentric(entryFilters.isEmpty() || entryFilters.get(0).isPatientCentricFilter());
		Element patients = root.element("patients");
		// A site-centric filter keeps a null NationalId and the empty identifier list that
		// CdsFilter starts with.
		if (cdsFilter.isPatientCentric() && patients != null)
		{
			cdsFilter.setNationalId(patients.elementTextTrim("NationalId"));
			cdsFilter.setPersonIdentifiers(createPersonIdentifiers(patients));
		}
		return cdsFilter;
	}

	private EntryFilter createEntryFilter(Element anEntryPointFilterElement, String aTemplateId, String aRequestId)
	{
		EntryFilter entryFilter = new EntryFilter();
		entryFilter.setTemplateId(aTemplateId);
		entryFilter.setRequestId(aRequestId);
		entryFilter.setDomainEntryPoint(anEntryPointFilterElement.elementTextTrim("domainEntryPoint"));
		// a missing or empty attribute is patient-centric, anything but "true" site-centric
		String patientCentric = anEntryPointFilterElement.attributeValue("isPatientCentric");
		// parseBoolean ignores case, so "TRUE" is patient-centric while "yes" or "false" is
		// site-centric.
		entryFilter.setPatientCentric(patientCentric == null || patientCentric.length() == 0 || Boolean.parseBoolean(patientCentric));
		entryFilter.setStartDate(parseDate(anEntryPointFilterElement.elementTextTrim("startDate")));
		entryFilter.setEndDate(parseDate(anEntryPointFilterElement.elementTextTrim("endDate")));
		String timeout = anEntryPointFilterElement.elementTextTrim("timeout");
		if (timeout != null && timeout.length() > 0)
		{
			// The text must be a decimal long; for example, "30000" becomes a timeout of 30000.
			entryFilter.setTimeout(Long.valueOf(timeout));
		}
		Element recordIdentifiers = anEntryPointFilterElement.element("recordIdentifiers");
		if (recordIdentifiers != null)
		{
			List<String> identifiers = new ArrayList<String>();
			// Every child counts whatever its element name, and the trimmed texts are kept in
			// document order.
			for (Element recordIdentifier : recordIdentifiers.elements())
			{
				identifiers.add(recordIdentifier.getTextTrim());
			}
			entryFilter.setRecordIdentifiers(identifiers);
		}
		Element otherQueryParameters = anEntryPointFilterElement.element("otherQueryParameters");
		Element nonQueryParameters = anEntryPointFilterElement.element("nonQueryParameters");
		// When only nonQueryParameters is present it becomes the additional map and the non-query
		// map stays null, so EntryFilter's clinic and jsonPathQuery lookups fall back to it.
		entryFilter.setAdditionalParameters((otherQueryParameters != null) ? otherQueryParameters : nonQueryParameters);
		// a filter may give non-query parameters (e.g. jsonPathQuery) besides its query parameters
		entryFilter.setNonQueryParameters((otherQueryParameters != null) ? nonQueryParameters : null);
		return entryFilter;
	}

	private List<PersonIdentifierInterface> createPersonIdentifiers(Element aPatients)
	{
		List<PersonIdentifierInterface> personIdentifiers = new ArrayList<PersonIdentifierInterface>();
		for (Element resolvedIdentifier : aPatients.elements("resolvedIdentifiers"))
		{
			personIdentifiers.add(PersonIdentifierBuilder.build(resolvedIdentifier.elementTextTrim("assigningAuthority"),
					resolvedIdentifier.elementTextTrim("assigningFacility"), resolvedIdentifier.elementTextTrim("identity")));
		}
		String edipi = aPatients.elementTextTrim(CdsFilter.EDIPI_ID_TAG);
		// The EDIPI is used only when no resolvedIdentifiers were found; an empty EDIPI element
		// trims to "" rather than null, so it is still added.
		if (personIdentifiers.isEmpty() && edipi != null)
		{
			personIdentifiers.add(PersonIdentifierBuilder.build(edipiAssigningAuthority, edipiAssigningFacility, edipi));
		}
		return personIdentifiers;
	}

	private static Calendar parseDate(String aDate)
	{
		if (aDate == null || aDate.length() == 0)
		{
			return null;
		}
		// A new format is made on each call, so concurrent requests never share one
		// SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
		format.setLenient(false);
		try
		{
			// The calendar is at midnight of the parsed day in the default time zone.
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(format.parse(aDate));
			return calendar;
		}
		catch (ParseException e)
		{
			// The raw date text becomes the custom value of the CANNOT_PARSE_DATE client message.
			throw new ValidationException(ErrorCodeEnum.CANNOT_PARSE_DATE, e, aDate);
		}
	}

	public void setEdipiAssigningAuthority(String anEdipiAssigningAuthority)
	{
		this.edipiAssigningAuthority = anEdipiAssigningAuthority;
	}

	public void setEdipiAssigningFacility(String anEdipiAssigningFacility)
	{
		this.edipiAssigningFacility = anEdipiAssigningFacility;
	}
}

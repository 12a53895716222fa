package gov.va.med.cds.filter.vhim400;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import gov.va.med.cds.common.person.correlation.PersonIdentifier;
import gov.va.med.cds.common.person.correlation.PersonIdentifierInterface;
import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.filter.CdsFilter;
import gov.va.med.cds.filter.FilterPatientResolverException;

class SinglePatientResolverTest
{
	/** National id 123 resolves to two VHA identifiers and one DoD identifier; 999 to one with no facility. */
	private final Map<String, List<PersonIdentifierInterface>> idm = new HashMap<String, List<PersonIdentifierInterface>>();
	/**
	 * Every identifier passed to the service, in call order, so tests can check what was asked and
	 * how many times.
	 */
	private final List<PersonIdentifierInterface> queries = new ArrayList<PersonIdentifierInterface>();
	/**
	 * JUnit creates a new instance for each test method, so each test starts with a fresh
	 * resolver, map and query list.
	 */
	private final SinglePatientResolver resolver = new SinglePatientResolver();

	SinglePatientResolverTest()
	{
		idm.put("123", List.of(id("USVHA", "500", "111"), id("USVHA", "600", "222"), id("USDOD", "200DOD", "333")));
		idm.put("999", List.of(id("USVHA", null, "444")));
		// An unknown identity answers an empty list. Each call answers a new ArrayList, so the
		// stored List.of lists are never handed to the resolver.
		resolver.setPatientIdentifierCorrelationService(anId -> {
			queries.add(anId);
			return new ArrayList<PersonIdentifierInterface>(idm.getOrDefault(anId.getIdentity(), List.of()));
		});
	}

	/**
	 * The facility may be null, as it is for the identity 999.
	 */
	private static PersonIdentifierInterface id(String anAuthority, String aFacility, String anIdentity)
	{
		PersonIdentifierInterface id = new PersonIdentifier();
		id.setAssigningAuthority(anAuthority);
		id.setAssigningFacility(aFacility);
		id.setIdentity(anIdentity);
		return id;
	}

	/**
	 * A null argument leaves out the patients element altogether. The filter id F matches the id
	 * the tests pass to the resolver.
	 */
	private static Document filter(String aPatientsContent) throws Exception
	{
		return DocumentHelper.parseText("<filter:filter xmlns:filter='Filter'><filterId>F</filterId>"
				+ (aPatientsContent == null ? "" : "<patients>" + aPatientsContent + "</patients>") + "</filter:filter>");
	}

	/** Rule elements, e.g. "includeIdentifiers:assigningAuthority=USVHA;assigningFacility=600|includeIdentifiers:identity=333". */
	private static String rules(String aRules)
	{
		// Builds rule elements. For example "includeIdentifiers:identity=222" gives
		// <includeIdentifiers><identity>222</identity></includeIdentifiers>, and the bar separates
		// several rules.
		StringBuilder xml = new StringBuilder();
		for (String rule : aRules.split("\\|"))
		{
			// The limit -1 keeps an empty field part, so "includeIdentifiers:" still yields two
			// parts and becomes an empty element.
			String[] nameAndFields = rule.split(":", -1);
			xml.append('<').append(nameAndFields[0]).append('>');
			// An empty field part gives no fields. "".split(";") would give one empty field, and
			// reading its value at index 1 would fail.
			for (String field : nameAndFields[1].isEmpty() ? new String[0] : nameAndFields[1].split(";"))
			{
				String[] nameAndValue = field.split("=");
				xml.append('<').append(nameAndValue[0]).append('>').append(nameAndValue[1]).append("</").append(nameAndValue[0]).append('>');
			}
			xml.append("</").append(nameAndFields[0]).append('>');
		}
		return xml.toString();
	}

	/** The resolved identifiers the resolver added, as authority/facility/identity. */
	private String resolve(String aPatientsContent) throws Exception
	{
		Document document = filter(aPatientsContent);
		// The resolver adds to the given document and answers that same document.
		assertSame(document, resolver.resolveIdentifiersInFilter("F", document));
		List<String> resolved = new ArrayList<String>();
		for (Element r : document.getRootElement().element("patients").elements("resolvedIdentifiers"))
		{
			List<String> fields = new ArrayList<String>();
			r.elements().forEach(e -> fields.add(e.getName() + "=" + e.getText()));
			resolved.add(String.join(";", fields));
		}
		return String.join(" ", resolved);
	}

	private ErrorCodeEnum failure(Document aFilter)
	{
		// Answers the error code carried by the exception thrown for the given filter.
		return assertThrows(FilterPatientResolverException.class, () -> resolver.resolveIdentifiersInFilter("F", aFilter)).getErrorCode();
	}

	@Test
	void nationalIdIsResolvedThroughTheServiceAndEveryIdentifierAdded() throws Exception
	{
		// The padded " 123 " is trimmed, and all three identifiers come back in the order the
		// service answered them.
		assertEquals("assigningAuthority=USVHA;assigningFacility=500;identity=111 assigningAuthority=USVHA;assigningFacility=600;identity=222 "
				+ "assigningAuthority=USDOD;assigningFacility=200DOD;identity=333", resolve("<NationalId> 123 </NationalId>"));
		// The service is asked once, for authority USVHA and facility 200M with identity 123; the
		// lists are compared with equals.
		assertEquals(List.of(id("USVHA", "200M", "123")), queries);
	}

	/**
	 * Each row holds the rules and the identities kept, in order. An empty second column arrives
	 * as null and means every identifier was excluded. For example, excluding USVHA at facility
	 * 500 drops only 111 and keeps 222 and 333.
	 */
	@ParameterizedTest
	@CsvSource({
		"includeIdentifiers:assigningAuthority=USVHA, 111 222",
		"includeIdentifiers:assigningAuthority=USVHA;assigningFacility=600, 222",
		"includeIdentifiers:assigningAuthority=USVHA;identity=111, 111",
		"includeIdentifiers:assigningAuthority=USDOD;assigningFacility=500, ",
		"includeIdentifiers:assigningFacility=200DOD, 333",
		"includeIdentifiers:identity=222, 222",
		// a facility given makes the identity unread
		"includeIdentifiers:assigningFacility=500;identity=333, 111",
		"includeIdentifiers:assigningAuthority=USVHA;assigningFacility=500;identity=222, 111",
		"includeIdentifiers:assigningFacility=500|includeIdentifiers:identity=333, 111 333",
		// include rules take precedence over exclude rules
		"excludeIdentifiers:assigningAuthority=USVHA|includeIdentifiers:assigningAuthority=USVHA, 111 222",
		"excludeIdentifiers:assigningAuthority=USVHA, 333",
		"excludeIdentifiers:assigningAuthority=USVHA;assigningFacility=500, 222 333",
		"excludeIdentifiers:assigningAuthority=USVHA;assigningFacility=500;identity=111, 222 333",
		// with an identity the whole identifier must match: no facility matches none of these
		"excludeIdentifiers:assigningAuthority=USVHA;identity=111, 111 222 333",
		"excludeIdentifiers:assigningAuthority=USDOD|excludeIdentifiers:assigningAuthority=USDOD;assigningFacility=200DOD, 111 222",
		"excludeIdentifiers:assigningAuthority=USVHA|excludeIdentifiers:assigningAuthority=USDOD, ",
		// an include element with no authority, facility or identity matches nothing
		"includeIdentifiers:, " })
	void includeAndExcludeRulesLeaveOnlyTheChosenIdentifiers(String aRules, String anIdentities) throws Exception
	{
		String patients = "<NationalId>123</NationalId>" + rules(aRules);
		// A null expectation stands for the case where the resolver refuses the filter because the
		// rules excluded everything.
		if (anIdentities == null)
		{
			assertEquals(ErrorCodeEnum.ALL_PATIENT_IDS_EXCLUDED, failure(filter(patients)));
			return;
		}
		StringBuilder kept = new StringBuilder();
		for (String part : resolve(patients).split(" "))
		{
			// Keeps the text after the last '=' of each identifier, which is its identity:
			// "...;identity=222" becomes "222".
			kept.append(kept.length() == 0 ? "" : " ").append(part.substring(part.lastIndexOf('=') + 1));
		}
		assertEquals(anIdentities, kept.toString());
	}

	@Test
	void edipiOrResolvedIdentifiersPassUnchangedWithoutTheService() throws Exception
	{
		// With no service, an EDIPI or identifiers that are already resolved go through unchanged:
		// the document's XML is identical before and after.
		resolver.setPatientIdentifierCorrelationService(null);
		for (String patients : new String[] { "<" + CdsFilter.EDIPI_ID_TAG + ">77</" + CdsFilter.EDIPI_ID_TAG + "><resolvedIdentifiers/>",
				"<resolvedIdentifiers><assigningAuthority>USVHA</assigningAuthority><assigningFacility>500</assigningFacility>"
						+ "<identity>111</identity></resolvedIdentifiers>" })
		{
			Document document = filter(patients);
			String before = document.asXML();
			assertSame(document, resolver.resolveIdentifiersInFilter("F", document));
			assertEquals(before, document.asXML());
		}
	}

	@Test
	void filtersThatCannotBeResolvedAreRefusedWithTheirErrorCode() throws Exception
	{
		// A null document fails as a parsing error. A filter with no patients, or with only an
		// exclude rule, requests no patient. The identity 404 is unknown to the service and so
		// resolves to nothing.
		assertEquals(ErrorCodeEnum.FILTER_PARSER_DOM_EXCEPTION, failure(null));
		assertEquals(ErrorCodeEnum.NO_PATIENT_IDS_REQUESTED, failure(filter(null)));
		assertEquals(ErrorCodeEnum.NO_PATIENT_IDS_REQUESTED, failure(filter("<excludeIdentifiers/>")));
		assertEquals(ErrorCodeEnum.NO_PATIENT_IDS_RESOLVED, failure(filter("<NationalId>404</NationalId>")));
		// a resolved identifier missing a part cannot be written into the filter
		assertEquals(ErrorCodeEnum.ERROR_ADDING_RESOLVEDIDENTIFIERS_TO_FILTER, failure(filter("<NationalId>999</NationalId>")));

		Document twoIds = filter("<NationalId>123</NationalId><NationalId>456</NationalId>");
		FilterPatientResolverException multiple = assertThrows(FilterPatientResolverException.class,
				() -> resolver.resolveIdentifiersInFilter("F", twoIds));
		assertEquals(ErrorCodeEnum.MULTIPLE_NATIONAL_IDS_IN_FILTER, multiple.getErrorCode());
		// The refusal carries the whole filter XML as its only message value.
		assertEquals(List.of(twoIds.asXML()), List.of(multiple.getCustomMsgValues()));
		// several national ids are refused before the service is asked (it was asked for 404 and 999)
		assertEquals(2, queries.size());

		resolver.setPatientIdentifierCorrelationService(null);
		// A missing service is reported once a national id needs resolving.
		assertEquals(ErrorCodeEnum.PATIENT_ID_CORRELATION_SERVICE_NULL, failure(filter("<NationalId>123</NationalId>")));
	}
}

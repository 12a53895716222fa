/*
 * Runs VistaStoredProcedureQueryWork directly against an in-memory H2 database in Oracle mode,
 * which a classpath script fills with a CLINICAL_REMINDERS procedure. A Hibernate session factory
 * built once over that database gives each work object a fresh session. Each work also gets the
 * shared query map and the transformers for patient identifiers and start dates. One test checks
 * the query string and parameter list a work builds. The other runs works and checks their results
 * and recorded exceptions.
 */
package gov.va.med.cds.persistence.hibernate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gov.va.med.cds.exceptionframework.CommonsExceptionLogger;
import gov.va.med.cds.exceptionframework.ExceptionHandler;
import gov.va.med.cds.filter.EntryFilter;
import gov.va.med.cds.persistence.JdbcPooledConnectionUnwrapper;
import gov.va.med.cds.persistence.QueryAssociation;
import gov.va.med.cds.response.strategy.ClinicalRemindersBlobStrategyTest;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.hibernate.SessionFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.orm.hibernate5.LocalSessionFactoryBuilder;

/**
 * The VistA read of the clinical reminders against the VistA stand-in: query name and parameter
 * list building, and the handling of the returnError column.
 */
class VistaStoredProcedureQueryWorkTest
{
	private static final String CALL = "call CLINICAL_REMINDERS(?,?,?,?,?,?)";
	/**
	 * Two identifiers under USVHA at sites 500 and 552, which the parameter list carries as
	 * "500^100234~552^7788".
	 */
	private static final List<String> PATIENT = Arrays.asList("USVHA^500^100234", "USVHA^552^7788");
	private static SessionFactory sessionFactory;
	/**
	 * Filled once in createVista and shared by every work object that the work helper builds.
	 */
	private static Map<String, String> queryMap = new HashMap<String, String>();
	private static Map<String, QueryParameterTransformerInterface> transformers = new HashMap<String, QueryParameterTransformerInterface>();

	@BeforeAll
	static void createVista()
	{
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after the populating
		// connection closes, so later sessions still see the script's objects.
		DriverManagerDataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:vistaWorkTest;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "");
		new ResourceDatabasePopulator(new ClassPathResource("gov/va/med/cds/stubs/vista/vista.sql")).execute(dataSource);
		sessionFactory = new LocalSessionFactoryBuilder(dataSource).setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect")
				.buildSessionFactory();
		// Each key joins the filter's template id and entry point with the association name, plus
		// date and status variants; all map to CALL, so the query string is the same whichever key
		// is chosen.
		for (String key : new String[] { "T1.ClinicalReminder.vista", "T1.ClinicalReminder.vista.date", "T1.ClinicalReminder.vista.status" })
		{
			queryMap.put(key, CALL);
		}
		VistaPatientIdentifierTransformer pids = new VistaPatientIdentifierTransformer();
		pids.setVistaAssigningAuthorities(Collections.singleton("USVHA"));
		transformers.put("pids", pids);
		transformers.put("startDate", new PointInTimeTransformer());
		// The exception handler's logger is static, so it is set once for all tests.
		ExceptionHandler.setGuaranteedLogger(new CommonsExceptionLogger());
	}

	/**
	 * With dates, the filter covers all of 2024, because GregorianCalendar months count from zero
	 * (0 is January, 11 is December); any extra XML becomes the additional parameters element.
	 */
	private static EntryFilter filter(boolean aWithDates, String anOtherQueryParameters) throws Exception
	{
		EntryFilter filter = new EntryFilter();
		filter.setTemplateId("T1");
		filter.setRequestId("r1");
		filter.setDomainEntryPoint("ClinicalReminder");
		if (aWithDates)
		{
			filter.setStartDate(new GregorianCalendar(2024, 0, 1));
			filter.setEndDate(new GregorianCalendar(2024, 11, 31));
		}
		if (anOtherQueryParameters != null)
		{
			filter.setAdditionalParameters(DocumentHelper.parseText(anOtherQueryParameters).getRootElement());
		}
		return filter;
	}

	/**
	 * Each call opens a new session for the "vista" association; the start-date exclusion set is
	 * passed in, and the end-date set is always empty.
	 */
	private static VistaStoredProcedureQueryWork work(EntryFilter aFilter, List<String> aPersonIdentifiers, Set<String> anExcludeStartDate)
	{
		QueryAssociation association = new QueryAssociation();
		association.setAssociationName("vista");
		VistaStoredProcedureQueryWork work = new VistaStoredProcedureQueryWork(sessionFactory.openSession(), association, aFilter,
				aPersonIdentifiers, transformers, queryMap, ClinicalRemindersBlobStrategyTest.strategy(), "PATHWAYS", null);
		work.setPooledConnectionUnwrapper(new JdbcPooledConnectionUnwrapper());
		work.setTemplateTimeoutMap(Collections.singletonMap("upperLimitTimeout", "30"));
		work.setExcludeStartDate(anExcludeStartDate);
		work.setExcludeEndDate(new HashSet<String>());
		return work;
	}

	@Test
	void buildsTheQueryNameAndTheParameterList() throws Exception
	{
		EntryFilter dated = filter(true, null);
		VistaStoredProcedureQueryWork work = work(dated, PATIENT, new HashSet<String>());
		assertEquals(CALL, work.buildQueryString("vista", dated, PATIENT));
		// In order: request id, procedure name, the identifiers with their authority stripped and
		// joined by "~", start and end as fourteen-digit timestamps, then an empty status.
		assertEquals(Arrays.asList("r1", "CLINICAL_REMINDERS", "500^100234~552^7788", "20240101000000", "20241231000000", ""),
				work.buildQueryParameterList(CALL, "vista", dated, PATIENT));
		// an excluded start date is left out; a filter without dates sends empty dates
		work = work(filter(false, null), PATIENT, Collections.singleton("ClinicalReminder"));
		assertEquals(Arrays.asList("r1", "CLINICAL_REMINDERS", "500^100234~552^7788", "", ""),
				work.buildQueryParameterList(CALL, "vista", filter(false, null), PATIENT));
		// an identifier held within an earlier one is still sent
		assertEquals("500^100234~500^1002", work.extractVistaPatientIdentifier(Arrays.asList("USVHA^500^100234", "USVHA^500^1002")));
		EntryFilter withStatus = filter(false, "<otherQueryParameters><status>DUE</status></otherQueryParameters>");
		assertEquals(CALL, work.buildQueryString("vista", withStatus, PATIENT));
		// This work still excludes the start date, so the list has five entries, and index 4, its
		// last, holds the status taken from otherQueryParameters.
		assertEquals("DUE", work.buildQueryParameterList(CALL, "vista", withStatus, PATIENT).get(4));
	}

	@Test
	void readsTheRemindersAndHandlesReturnError() throws Exception
	{
		VistaStoredProcedureQueryWork found = work(filter(true, null), PATIENT, new HashSet<String>());
		found.run();
		found.release();
		assertTrue(found.getExceptions().isEmpty(), found.getExceptions().toString());
		// The dated read for both sites yields two clinicalReminder children under the result
		// element.
		assertEquals(2, ((Element) found.getResults()).elements("clinicalReminder").size());

		// "ERROR: NO DATA FOUND." is no error: the results stay empty
		VistaStoredProcedureQueryWork none = work(filter(false, null), Arrays.asList("USVHA^500^100777"), new HashSet<String>());
		none.run();
		assertTrue(none.getExceptions().isEmpty());
		assertTrue(((Element) none.getResults()).elements().isEmpty());

		// any other error is recorded as an SQLException with the row's columns
		VistaStoredProcedureQueryWork failed = work(filter(false, "<otherQueryParameters><status>DUE</status></otherQueryParameters>"),
				PATIENT, new HashSet<String>());
		// Sending the status DUE yields an error row naming it, and it must be recorded as exactly
		// one exception.
		failed.run();
		assertEquals(1, failed.getExceptions().size());
		assertTrue(failed.getExceptions().get(0) instanceof SQLException);
		assertTrue(failed.getExceptions().get(0).getMessage().startsWith("ERROR: CLINICAL_REMINDERS TAKES NO PARAMETERS: DUE"));
	}
}

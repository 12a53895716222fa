/*
 * Runs one VistA stored-procedure read for a single query association and collects the returned
 * rows. run() looks up the SQL call text through buildQueryString and builds the ordered string
 * arguments through buildQueryParameterList. It then executes the call on a pooled connection
 * unwrapped from the Hibernate data source and keeps each usable row's "stream" blob and siteID.
 * The rows go to the response strategy, whose output replaces results. Exceptions raised during
 * the read are caught, logged and collected through addException instead of being thrown.
 * release() cancels and closes the Hibernate session.
 */
package gov.va.med.cds.persistence.hibernate;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.exceptionframework.ExceptionHandler;
import gov.va.med.cds.filter.EntryFilterInterface;
import gov.va.med.cds.filter.ParameterMapInterface;
import gov.va.med.cds.filter.QueryParameter;
import gov.va.med.cds.persistence.PersistenceException;
import gov.va.med.cds.persistence.PooledConnectionUnwrapperInterface;
import gov.va.med.cds.persistence.QueryAssociationInterface;
import gov.va.med.cds.persistence.QueryWorkInterface;
import gov.va.med.cds.persistence.ReadException;
import gov.va.med.cds.persistence.hibernate.common.PointInTime;
import gov.va.med.cds.request.ValidationException;
import gov.va.med.cds.response.strategy.VistaStoredProcedureResponseStrategyInterface;
import gov.va.med.cds.util.TimeoutUtil;

import java.net.SocketException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.orm.hibernate5.SessionFactoryUtils;

/**
 * SQL fixed stored procedure data read flow
 * 
 * 
 */
public class VistaStoredProcedureQueryWork implements QueryWorkInterface {
	
	/**
	 * Compared with the transformed filter timestamp in extractVistaDateFromFilter; a filter date
	 * that equals its default is sent as an empty string instead of the timestamp.
	 */
	protected static final String DEFAULT_START_DATE = "18410101000000";
	protected static final String DEFAULT_END_DATE = "30001231235959";
	
	/**
	 * Domain entry point names; the exam, patient alert, appointment letter, non-veteran employee
	 * and ICD10 ones are matched in buildQueryParameterList to add, drop or append trailing
	 * parameters.
	 */
	private static final String EXAM_DOMAIN_ENTRY_POINT = "Exam2507";
	private static final String EXAM_REQUEST_DOMAIN_ENTRY_POINT = "ExamRequest2507";
	private static final String PATIENT_ALERT = "PatientAlert";
	private static final String CLINICAL_REMINDER = "ClinicalReminder";
	private static final String CLINICAL_DOCUMENT_SIGNERS = "ClinicalDocumentSigners";
	private static final String RX_ACTIVITY_LOGS = "RxActivityLogs";
	private static final String CONSULT = "Consult";
	private static final String APPOINTMENT_LETTER = "AppointmentLetter";
	private static final String NON_VETERAN_EMPLOYEE = "NonVeteranEmployee";
    private static final String ICD10_DIAGNOSIS_SECTION = "ICD10DiagnosisSections";
	
	/**
	 * Stays this empty element unless run gets rows whose first stream is non-null; callers of
	 * getResults then receive it unchanged.
	 */
	protected Element results = DocumentHelper.createElement("results");
	/**
	 * Filled by addException; run never rethrows, so callers must inspect this list to learn
	 * whether the read failed or produced warnings.
	 */
	protected List<Exception> exceptions = new ArrayList<Exception>();
	protected PooledConnectionUnwrapperInterface pooledConnectionUnwrapper;
	protected Session session;
	protected QueryAssociationInterface queryAssociation;
	protected EntryFilterInterface entryFilter;
	protected List<String> personIdentifiers;
	protected Map<String, QueryParameterTransformerInterface> parameterTransformerMap;
	protected Map<String, String> queryMap;
	protected VistaStoredProcedureResponseStrategyInterface vistaResponseStrategy;
	protected String applicationName;
	protected String siteId;
	private Map<String, String> templateTimeoutMap;
	/**
	 * A null set means no start date (or end date) parameter is sent for any entry point; a date
	 * is sent only when the set exists and lacks the entry point.
	 */
	private Set<String> excludeStartDate;
	private Set<String> excludeEndDate;

	
	public void setExcludeEndDate(Set<String> excludeEndDate) {
		this.excludeEndDate = excludeEndDate;
	}
	public void setExcludeStartDate(Set<String> excludeStartDate) {
		this.excludeStartDate = excludeStartDate;
	}

	public void setTemplateTimeoutMap(Map<String, String> templateTimeoutMap) {
		this.templateTimeoutMap = templateTimeoutMap;
	}

	public Map<String, String> getTemplateTimeoutMap() {
		return templateTimeoutMap;
	}

	public void setPooledConnectionUnwrapper(PooledConnectionUnwrapperInterface pooledConnectionUnwrapper) {
		this.pooledConnectionUnwrapper = pooledConnectionUnwrapper;
	}
	
	/**
	 * The unwrapper, timeout map and exclude sets are not set here; they must be set through their
	 * setters before run, or the date parameters are left out and a missing unwrapper fails inside
	 * run's catch.
	 */
	public VistaStoredProcedureQueryWork(Session session,
			QueryAssociationInterface queryAssociation,
			EntryFilterInterface entryFilter,
			List<String> personIdentifiers,
			Map<String, QueryParameterTransformerInterface> parameterTransformerMap,
			Map<String, String> queryMap,
			VistaStoredProcedureResponseStrategyInterface vistaResponseStrategy,
			String applicationName,
			String siteId) {

		this.session = session;
		this.queryAssociation = queryAssociation;
		this.entryFilter = entryFilter;
		this.personIdentifiers = personIdentifiers;
		this.parameterTransformerMap = parameterTransformerMap;
		this.queryMap = queryMap;
		this.vistaResponseStrategy = vistaResponseStrategy;
		this.applicationName = applicationName;
		this.siteId = siteId;
	}

	/**
	 * Builds the queryMap key templateId.domainEntryPoint.associationName, optional suffix, then
	 * each extra filter parameter name. For example, template T1, entry Exam2507, association a
	 * with record identifiers gives "T1.Exam2507.a.identifiers". The first three parts come from
	 * the entryFilter field, the rest from aEntryFilter. A key absent from queryMap returns null.
	 */
	protected String buildQueryString(String associationName,
			EntryFilterInterface aEntryFilter,
			List<String> personIdentifiers) throws ReadException {
		
		String queryName = String.format("%s.%s.%s", entryFilter.getTemplateId(), entryFilter.getDomainEntryPoint(), associationName);
	
		List<String> recordIdentifiers = aEntryFilter.getRecordIdentifiers();
		
		// Record identifiers take precedence; the date suffix is used only when there are none and
		// the filter uses dates.
		if ((recordIdentifiers != null) && (recordIdentifiers.size() > 0)){
			queryName = String.format("%s.identifiers", queryName);
		}else if (aEntryFilter.useDates()){
			queryName = String.format("%s.date", queryName);
		}
				
		ParameterMapInterface parameterMap = aEntryFilter.getAdditionalParametersMap();
		
		if (parameterMap != null){
			//Add parameters to the query name
			for (String filterParameterName : parameterMap.getFilterParameterNames()){
				queryName = String.format("%s.%s", queryName, filterParameterName);
			}
		}
		
		return queryMap.get(queryName);
	}
	
	/**
	 * Return a string representation of VistA person identifiers from
	 * the given person identifiers, joined with '~'.
	 * 
	 * @param personIdentifiers The list of person identifiers.
	 * @return A string representation
	 */
	protected String extractVistaPatientIdentifier(List<String> personIdentifiers) {
		// The transformer registered under "pids" turns person identifiers into VistA identifiers;
		// without it the read fails with a ReadException.
		QueryParameterTransformerInterface pidsParameterTransformer = parameterTransformerMap.get("pids");
		if (pidsParameterTransformer == null)
			throw new ReadException(ErrorCodeEnum.PARAMETER_TRANSFORMER_EXPECTED_ERROR, "pids");
		List patientIdentifiers = (List)pidsParameterTransformer.transform(personIdentifiers);
		// The first identifier is always kept. Later ones are appended only if not already
		// present, so ["A","B","A"] becomes "A~B".
		String vistaPatientIdentifiers = patientIdentifiers.get(0).toString();
		if (patientIdentifiers.size() > 1){
			for (int i = 1; i < patientIdentifiers.size(); i++){
				String vistaPatientIdentifier = patientIdentifiers.get(i).toString();
				// An identifier already among the joined ones is not appended again.
				if (!Arrays.asList(vistaPatientIdentifiers.split("~")).contains(vistaPatientIdentifier))
					vistaPatientIdentifiers = vistaPatientIdentifiers + "~" + vistaPatientIdentifier;
			}
		}
		return vistaPatientIdentifiers;
	}
	
	/**
	 * Transform the filter date to vista date. 
	 * Returns an empty string when there is no date or it equals the default.
	 */
	protected String extractVistaDateFromFilter(Calendar calendar, String defaultDate) {
		
		String dateValue = "";
		// The "startDate" transformer converts both start and end dates.
		QueryParameterTransformerInterface dateTransformer = parameterTransformerMap.get("startDate");
		
		if(calendar != null){
			PointInTime pointInTime = (PointInTime)dateTransformer.transform(calendar);
			// The timestamp is compared as text with the given default, so only an exact match is
			// blanked.
			if (!pointInTime.getTimestamp().equals(defaultDate)) {
				dateValue = pointInTime.getTimestamp();				
			}
		}	
		
		return dateValue;
	}
	
	/**
	 * Extract date from the string
	 */
	protected Calendar extractDate(String dateString) {
		// Expects the yyyy-MM-dd pattern; a new formatter is built on each call, and text that
		// cannot be parsed becomes a ValidationException carrying the original string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = null;
		try {
			Date dateFromString = sdf.parse(dateString);
			cal = new GregorianCalendar();
			cal.setTime(dateFromString);
			return cal;
		} catch (ParseException e) {
			throw new ValidationException(ErrorCodeEnum.CANNOT_PARSE_DATE,
					dateString);
		}
	}
	
	/**
	 * Returns a list of query parameter values for the
	 * specified entry filter.
	 * 
	 * The returned list starts with the following values
	 * (in the order listed):
	 * <OL>
	 * <LI> The portal RequestIdentifier associated with the query.
	 * <LI> The name of the rpc.
	 * <LI> The VistA patient identifer (AKA Integration Control Number) 
	 * of the person associated with the query (patient centric filters only).
	 * <LI> The start date of the filter, unless excluded for the domain entry point.
	 * <LI> The end date of the filter, unless excluded for the domain entry point.
	 * </OL>
	 */
	protected List<String> buildQueryParameterList(String aQuery,
									   String anAssociationName,
	  								   EntryFilterInterface aEntryFilter,
	  								   List<String> aPersonIdentifiersList) {
		
		// Order is significant: run binds these values by position, so each must match its
		// placeholder in the SQL call text.
		ArrayList<String> namedParameters = new ArrayList<String>();

		//Query requirement: always include this as first parameter
		namedParameters.add(aEntryFilter.getRequestId());

		//Query requirement: always include this as second parameter
		String rpcName = aQuery.substring(5, aQuery.indexOf('('));
		namedParameters.add(rpcName);
		
		if (aEntryFilter.isPatientCentricFilter()) {
			namedParameters.add(extractVistaPatientIdentifier(aPersonIdentifiersList));
		}
		
		String domainEntryPoint = aEntryFilter.getDomainEntryPoint();
		// Set the start and end dates of the query unless excluded for this domain entry point
		if (null != excludeStartDate && !excludeStartDate.contains(domainEntryPoint))
			namedParameters.add(extractVistaDateFromFilter(aEntryFilter.getStartDate(), DEFAULT_START_DATE));
		if (null != excludeEndDate && !excludeEndDate.contains(domainEntryPoint))
			namedParameters.add(extractVistaDateFromFilter(aEntryFilter.getEndDate(), DEFAULT_END_DATE));
		
		ParameterMapInterface parameterMap = aEntryFilter.getAdditionalParametersMap();
	
		if (parameterMap != null) {
			// An empty parameter map, or none at all, still adds one empty string, so the call
			// always gets a slot for additional parameters.
			if (!parameterMap.getFilterParameterNames().isEmpty()) {
				for (String filterParameterName : parameterMap.getFilterParameterNames()) {
					QueryParameter queryParameter = parameterMap.getParameterValue(filterParameterName);
					if (queryParameter == null) {
						throw new PersistenceException(ErrorCodeEnum.INVALID_OR_UNEXPECTED_QUERY_PARAM, filterParameterName);
					}
					
					String parameterValue = null;
					Object queryParameterValue = queryParameter.getValue();
					
					if (queryParameterValue != null) {
						if (queryParameterValue instanceof ArrayList) {
							// List values are joined with '^', so ["a","b"] is sent as "a^b".
							parameterValue = StringUtils.join((ArrayList)queryParameterValue, '^');
						} else if (queryParameterValue instanceof Map) {
							Map<String,Object> queryParameterMap = (Map<String,Object>)queryParameterValue;
							
							// Each map entry overwrites parameterValue, so only the last entry
							// iterated with a list or string value is sent. A null entry raises a
							// PersistenceException.
							for (String queryParameterMapKey : queryParameterMap.keySet()) {
								QueryParameter queryParameterMapQP = (QueryParameter)queryParameterMap.get(queryParameterMapKey);
								if (queryParameterMapQP == null) {
									throw new PersistenceException(ErrorCodeEnum.INVALID_OR_UNEXPECTED_QUERY_PARAM, queryParameterMapKey);
								}
								
								Object queryParameterMapQV = queryParameterMapQP.getValue();
								
								if (queryParameterMapQV instanceof ArrayList) {
									parameterValue = StringUtils.join((ArrayList)queryParameterMapQV, '^');
								} else if (queryParameterMapQV instanceof String) {
									parameterValue = (String)queryParameterMapQV;
								}
							}
						} else {
							// A name containing "DATE" in any case is parsed as yyyy-MM-dd and
							// converted like the filter start date, so a value equal to the
							// default start becomes "".
							if (queryParameter.getName().toUpperCase().contains("DATE")) {
								parameterValue = extractVistaDateFromFilter(extractDate((String)queryParameterValue),DEFAULT_START_DATE);
							} else {
								parameterValue = (String)queryParameterValue;
							}
						}
					}
					
					// A null parameter value is still added, keeping later positions aligned.
					namedParameters.add(parameterValue);
				}
			}
			else {
				namedParameters.add("");
			}
		} else {
			namedParameters.add("");
		}
		
		// Add a blank text parameter for exam related reads
		if ((EXAM_DOMAIN_ENTRY_POINT.equals(domainEntryPoint))||(EXAM_REQUEST_DOMAIN_ENTRY_POINT.equals(domainEntryPoint))) {
			namedParameters.add("");
		} else if (PATIENT_ALERT.equals(domainEntryPoint)){
			// Add a blank text parameter for patient alert reads
			namedParameters.add("");
			// Remove the last parameter for appointment letter and non-veteran employee reads
		} else if (APPOINTMENT_LETTER.equals(domainEntryPoint) || NON_VETERAN_EMPLOYEE.equals(domainEntryPoint)){
			namedParameters.remove(namedParameters.size() - 1);
		}
		
		// Modify parameter list for ICD10DiagnosisSections
		if (ICD10_DIAGNOSIS_SECTION.equals(domainEntryPoint)) {
		    //if patient centric, drop the last parameter from the list
		    if (aEntryFilter.isPatientCentricFilter()) {
		        namedParameters.remove(namedParameters.size() - 1);
		    }
            namedParameters.add(aEntryFilter.getClinic());
            namedParameters.add(aEntryFilter.getEffectiveDate());
        }

		// Add SAML information if available
		if (null != aEntryFilter.getSamlTokenAsString()) {
			namedParameters.add(aEntryFilter.getSamlTokenAsString());
		}
		
		return namedParameters;
	}
	
	/**
	 * Runs the read in a fixed order: query text, arguments, connection, binding, timeout,
	 * execution, row reading, formatting. Every resource opened is closed in finally.
	 */
	public void run() {
		CallableStatement cstmt = null;
		Connection pooledConnection = null;
		Connection wrappedConnection = null;
		ResultSet rs = null;
		
		try {
			// The same association name is used for both lookup and parameter building so the key
			// and argument list describe one stored procedure.
			String query = buildQueryString(queryAssociation.getAssociationName(), entryFilter, personIdentifiers);
			List<String> namedParameters = buildQueryParameterList(query, queryAssociation.getAssociationName(), entryFilter, personIdentifiers);
			
			List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
			
			DataSource dataSource = SessionFactoryUtils.getDataSource(session.getSessionFactory());
			wrappedConnection = dataSource.getConnection();
			// The vendor connection is unwrapped from the data source connection. Both are closed
			// in finally, the unwrapped one first.
			pooledConnection = pooledConnectionUnwrapper.unwrap(wrappedConnection);
			cstmt = pooledConnection.prepareCall(query);
			for (int i = 0; i < namedParameters.size(); i++) {
				// JDBC parameters are 1-based, hence i + 1; every value is bound as a string.
				cstmt.setString(i + 1, namedParameters.get(i));
			}
			// The timeout comes from the template timeout map, the filter and the application
			// name, and is narrowed to int seconds for JDBC.
			long queryTimeout = TimeoutUtil.processTimeout(getTemplateTimeoutMap(), entryFilter, applicationName);
			cstmt.setQueryTimeout((int) queryTimeout);
			rs = cstmt.executeQuery();
			while (rs.next()) {
				// Every row is expected to carry returnError, stream and siteID columns.
				String returnError = rs.getString("returnError");
				// Matching is case-insensitive. "error: no data found." and "error: no records
				// found." end row reading without an exception. Any other error builds a message
				// from the error text and column name=value pairs and throws an SQLException,
				// which the catch below records.
				if ((returnError != null) && (returnError.toLowerCase(Locale.ENGLISH).startsWith("error")) ) {
					//Throw only for actual errors, not when no data or records were found
					if (!returnError.toLowerCase(Locale.ENGLISH).startsWith("error: no data found.") && 
				        !returnError.toLowerCase(Locale.ENGLISH).startsWith("error: no records found.")) {
					
						int colCount = rs.getMetaData().getColumnCount();
					    StringBuffer error = new StringBuffer();
					    error.append(returnError).append(",");
	
					    for (int colIndex = 1 ; colIndex < colCount ; colIndex++) {
							if (colIndex > 1) {
								error.append(",");
							}
							error.append(rs.getMetaData().getColumnName(colIndex));
							error.append("=").append(rs.getObject(colIndex));
						}
					    
					    throw new SQLException(error.toString());
					}
					//Stop reading rows once no data was reported
					break;
				} else {
					//We can have results and an warning
					//Let's log the given warnings and then return results
					if ((returnError != null) && (returnError.toLowerCase(Locale.ENGLISH).startsWith("warning")) ) {
						
						//Let's log the given warning....
						int colCount = rs.getMetaData().getColumnCount();
					    // Rows with a warning are still kept as results; only the warning text
					    // itself is passed to addException.
					    StringBuffer error = new StringBuffer();
					    error.append(returnError).append(",");
	
					    for (int colIndex = 1 ; colIndex < colCount ; colIndex++) {
							if (colIndex > 1) {
								error.append(",");
							}
							error.append(rs.getMetaData().getColumnName(colIndex));
							error.append("=").append(rs.getObject(colIndex));
						}
					    
					    //Warnings might be important, let's log!
					    addException(new Exception(returnError), applicationName);
					}

					// Read the blob data of the row
					DefaultLobHandler lobHandler = new DefaultLobHandler();
					// Each kept row becomes a map with the blob bytes under "stream" and the site
					// id under "siteID", the shape the response strategy receives.
					Map<String, Object> row = new HashMap<String, Object>();
					
					// We're calling lobHandler to request large object binary
					byte[] blobBytes = lobHandler.getBlobAsBytes(rs, "stream");
					
					// Put results into a map 
					row.put("stream", blobBytes);
					row.put("siteID", rs.getString("siteID"));
					
					// Add Map to list
					resultList.add(row);
				}
			}
			// Only the first row's stream is checked; if it is null, or no rows were kept, results
			// keeps its empty element.
			if ((resultList != null) && (resultList.size() > 0) && (resultList.get(0).get("stream") != null)) {
				results = vistaResponseStrategy.formatResponse(resultList, entryFilter.getDomainEntryPoint(),entryFilter.getTemplateId());
			}
		}
		catch (SocketException se) {
			// Socket failures are handled exactly like any other exception: logged and stored, not
			// rethrown.
			addException(se, applicationName);
		}
		catch (Exception ex) {
			addException(ex, applicationName);
		} finally {
			// Resources close in reverse order of opening; close failures are only printed and
			// never reach the exceptions list.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception er) {
					er.printStackTrace();
				}
			}
			
			if (cstmt != null){
				try {
					cstmt.close();
				} catch (SQLException ec) {
					ec.printStackTrace();
				}
			}
					
			if (pooledConnection!= null){
				try {
					pooledConnection.close();
				} catch (SQLException ep) {
					ep.printStackTrace();
				}
			}

			if (wrappedConnection != null){
				try {
					wrappedConnection.close();
				} catch (SQLException ew) {
					ew.printStackTrace();
				}
			}
			
		}
	}	
		
	public void setVistaResponseStrategy(VistaStoredProcedureResponseStrategyInterface aVistaResponseStrategy) {
		this.vistaResponseStrategy = aVistaResponseStrategy;
	}

	public void setQueryMap(Map<String, String> aQueryMap) {
		this.queryMap = aQueryMap;
	}

	public boolean isDaemon() {
		return false;
	}
	
	/**
	 * Cancels any running query before closing. The session is nulled even when closing fails, so
	 * a second call does nothing.
	 */
	public void release() {
		try {
			if (session != null && session.isOpen()) {
				session.cancelQuery();
				session.close();
			}
		} catch (HibernateException e) {
			addException(e, applicationName);
		} finally {
			session = null;
		}
	}

	public QueryAssociationInterface getQueryAssociation() {
		return queryAssociation;
	}

	public Object getResults() {
		return results;
	}

	public List<Exception> getExceptions() {
		return exceptions;
	}
	
	public void addException(Exception ex, String applicationName) {
		// Logs with the filter's template and request ids, so entryFilter must be set before any
		// exception is recorded; the exception is then kept for getExceptions.
		ExceptionHandler.logRootException(ex,entryFilter.getTemplateId(),entryFilter.getRequestId(),applicationName);
		exceptions.add(ex);
	}
}

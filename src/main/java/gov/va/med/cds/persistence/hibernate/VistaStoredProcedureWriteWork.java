package gov.va.med.cds.persistence.hibernate;

import gov.va.med.cds.exception.ErrorCodeEnum;
import gov.va.med.cds.exceptionframework.ExceptionHandler;
import gov.va.med.cds.filter.EntryFilterInterface;
import gov.va.med.cds.persistence.QueryAssociationInterface;
import gov.va.med.cds.persistence.ReadException;
import gov.va.med.cds.response.strategy.VistaStoredProcedureResponseStrategyInterface;
import gov.va.med.cds.util.TimeoutUtil;

import java.net.SocketException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.springframework.jdbc.support.lob.DefaultLobHandler;
import org.springframework.orm.hibernate5.SessionFactoryUtils;
import org.springframework.util.StringUtils;

/**
 * Write variant of the stored-procedure work. It calls the procedure looked up in the query map on
 * the unwrapped pooled connection, binds every parameter by position as a string, and hands the
 * returned rows to the response strategy.
 */
public class VistaStoredProcedureWriteWork extends VistaStoredProcedureQueryWork {

	// template id -> names of the data map entries passed to the stored procedure
	private Map<String, Set<String>> templateIdToDataListMap;
	
	/**
	 * @param aSession
	 * @param aQueryAssociation
	 * @param anEntryFilter
	 * @param aPersonIdentifiersList
	 * @param aParameterTransformerMap
	 * @param aQueryMap
	 * @param aVistaResponseStrategy
	 * @param anApplicationName
	 * @param aSiteId
	 */
	public VistaStoredProcedureWriteWork(
			Session aSession,
			QueryAssociationInterface aQueryAssociation,
			EntryFilterInterface anEntryFilter, 
			List<String> aPersonIdentifiersList,
            Map<String, QueryParameterTransformerInterface> aParameterTransformerMap,
            Map<String, String> aQueryMap,
			VistaStoredProcedureResponseStrategyInterface aVistaResponseStrategy,
			String anApplicationName,
			String aSiteId) {
		// run formats through the response strategy whenever the first row carries a stream.
		super(aSession, aQueryAssociation, anEntryFilter, aPersonIdentifiersList, aParameterTransformerMap, aQueryMap, aVistaResponseStrategy, anApplicationName, aSiteId);
	}
	
	/**
	 * Look up the query string for the association
	 * @param anAssociationName
	 * @param aEntryFilter
	 * @return
	 * @throws ReadException
	 */
	private String buildQueryString(String anAssociationName, EntryFilterInterface aEntryFilter) throws ReadException {
		
		// The key is built from this.entryFilter, not from the aEntryFilter argument. For template
		// "T", entry point "E" and association "A" the key is "T.E.A". A key that is not in the
		// map returns null.
		String queryName = String.format("%s.%s.%s", 
				this.entryFilter.getTemplateId(),
				this.entryFilter.getDomainEntryPoint(),
				anAssociationName);
		
		return queryMap.get(queryName);
	}
	
	/**
	 * Extract VistA patient identifier from the pid
	 * @param aPid
	 * @return
	 */
	private String extractVistaPatientIdentifier(String aPid) {
		// extract the plain text pat id 
		QueryParameterTransformerInterface pidsParameterTransformer = this.parameterTransformerMap.get("pids");
		// Without a "pids" transformer the pid cannot be turned into the VistA identifier, so the
		// read fails here.
		if (null == pidsParameterTransformer) {
			throw new ReadException(ErrorCodeEnum.PARAMETER_TRANSFORMER_EXPECTED_ERROR, "pids");
		}
		return pidsParameterTransformer.transform(aPid).toString(); 
	}
	
	/**
	 * Method to build query parameters
	 * The order of the parameters added to the list must match exactly to that of the Stored Procedure interface
	 * @param aQuery
	 * @param anAssociationName
	 * @param aEntryFilter
	 * @return
	 */
	protected List<String> buildQueryParameterList(String aQuery, String anAssociationName, EntryFilterInterface aEntryFilter) {
		
		// Positions are request id, screen id, patient identifier, the data values, then the SAML
		// token. With two configured data names the call binds six parameters, and the query must
		// have that many placeholders.
		ArrayList<String> namedParameters = new ArrayList<String>();
		
		// Add request id
		namedParameters.add(aEntryFilter.getRequestId());
		// Add screen id, call name is default for now
		namedParameters.add("call name");
		// Add VistaIdentifier
		namedParameters.add(extractVistaPatientIdentifier(this.personIdentifiers.get(0)));
		
		// Add parameters in the param value that are listed for the template id.
		Set<String> paramNames = this.templateIdToDataListMap.get(aEntryFilter.getTemplateId());
		Map<String, Object> parameterMap = aEntryFilter.getDataMap();
		
		// Data values are added in the set's iteration order, and a name missing from the data map
		// binds null. Without a data map, a single empty string takes the place of all data
		// values.
		if (null != parameterMap) {
			for (String paramName:paramNames) {
				namedParameters.add((String) parameterMap.get(paramName));
			} // end of for loop
		} // end of if block
		else {
			namedParameters.add(""); // Empty
		}
		
		// SAML token credential
		if (null != aEntryFilter.getSamlTokenAsString()) {
			namedParameters.add(aEntryFilter.getSamlTokenAsString());
		} else {
			namedParameters.add(""); // Empty
		}
		
		return namedParameters;
	}
	
	/**
	 * Override run method to handle Strings returned as results
	 */
	@Override
	public void run() {
			
		CallableStatement cstmt = null;
		Connection pooledConnection = null;
		Connection wrappedConnection = null;
		ResultSet rs = null;

		try {
			String query = this.buildQueryString(this.queryAssociation.getAssociationName(), this.entryFilter);
			List<String> namedParameters = this.buildQueryParameterList(query, this.queryAssociation.getAssociationName(), this.entryFilter);

			List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
			Map<String, Object> row = null;
			
			DataSource dataSource = SessionFactoryUtils.getDataSource(this.session.getSessionFactory()); 
	
			// this is the pooled connection coming from the Data Source 
			wrappedConnection = dataSource.getConnection(); 
		
			// unwrap the pooled connection so that you can call the stored procedure 
			pooledConnection = pooledConnectionUnwrapper.unwrap(wrappedConnection);
			
			cstmt = pooledConnection.prepareCall(query);
			
			// Iterate through the named parameters and set based on the position
			for (int i=0; i< namedParameters.size(); i++) {
				cstmt.setString(i+1, namedParameters.get(i));
			}
			
			long queryTimeout = TimeoutUtil.processTimeout(getTemplateTimeoutMap(), entryFilter, applicationName);
			// setQueryTimeout takes whole seconds as an int, so the long is narrowed.
			cstmt.setQueryTimeout((int) queryTimeout);
			
			rs = cstmt.executeQuery(); 
	    	
	    	// A non-empty returnError is recorded as an exception, but the row is still collected.
	    	while (rs.next()) {
	    		
				String returnError = rs.getString("returnError");
				if (StringUtils.hasLength(returnError)) addException(new Exception(returnError), applicationName);
				
				DefaultLobHandler lobHandler = new DefaultLobHandler();

				row = new HashMap<String, Object>();
				byte[] blobBytes = lobHandler.getBlobAsBytes(rs, "stream");
				row.put("stream", blobBytes);
				row.put("siteID", rs.getString("siteID"));
				row.put("params", rs.getString("params"));
				resultList.add(row);
		
				
	    	} // end of while
	    	
			// Only the first row decides whether formatting happens. With no rows, or a null first
			// stream, this.results is left as it was.
			if (null != resultList && resultList.size() > 0) {
				if (resultList.get(0).get("stream") != null) {
					this.results = this.vistaResponseStrategy.formatResponse(resultList, this.entryFilter.getDomainEntryPoint(), this.entryFilter.getTemplateId());
				}
			}
	    	
		} catch (SocketException se) {
			this.addException(se, this.applicationName);
		} catch (Exception ex) {
			this.addException(ex, this.applicationName);
		}
		finally {
			// Resources close in reverse order of opening. Each close has its own try, so one
			// failure does not skip the rest.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception er) {
					er.printStackTrace();
				}
			}
			if (cstmt != null) {
				try {
					cstmt.close();
				} catch (SQLException ec) {
					ec.printStackTrace();
				}
			} 
			if (pooledConnection != null) {
				try {
					pooledConnection.close();
				} catch (SQLException ep) {
					ep.printStackTrace();
				}
			}
			if (wrappedConnection != null) {
				try {
					wrappedConnection.close();
				} catch (SQLException ew) {
					ew.printStackTrace();
				}
			}
		}

	}
	
	
	@Override
	public void setVistaResponseStrategy(VistaStoredProcedureResponseStrategyInterface aVistaResponseStrategy) {
		this.vistaResponseStrategy = aVistaResponseStrategy;
	}

	@Override
	public void setQueryMap(Map<String, String> queryMap) {
		this.queryMap = queryMap;

	}

	@Override
	public boolean isDaemon() {
		return false;
	}

	/**
	 * A running query is cancelled before the session closes. The session is nulled even when
	 * closing fails.
	 */
	@Override
	public void release() {
		
		try {
			if (null != this.session) {
				if (this.session.isOpen()) {
					this.session.cancelQuery();
					this.session.close();
				}
			}
		} catch (HibernateException e) {
			this.addException(e, this.applicationName);
		} finally {
			this.session = null;
		}

	}

	@Override
	public QueryAssociationInterface getQueryAssociation() {
		return this.queryAssociation;
	}

	@Override
	public Object getResults() {
		return this.results;
	}

	@Override
	public List<Exception> getExceptions() {
		return exceptions;
	}

	@Override
	public void addException(Exception aException, String anApplicationName) {
		
		// The exception is logged with the template and request id before it is stored.
		ExceptionHandler.logRootException(aException, entryFilter.getTemplateId(), entryFilter.getRequestId(), anApplicationName);
		
		exceptions.add(aException);
	}

	public void setTemplateIdToDataListMap(Map<String, Set<String>> aTemplateIdToDataListMap) {
		this.templateIdToDataListMap = aTemplateIdToDataListMap;
	}

}

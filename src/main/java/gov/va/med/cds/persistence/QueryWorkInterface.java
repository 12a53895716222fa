package gov.va.med.cds.persistence;

import gov.va.med.cds.response.strategy.VistaStoredProcedureResponseStrategyInterface;

import java.util.List;
import java.util.Map;

/**
 * A unit of query work run against one query association; its results and the exceptions it
 * recorded are read after run.
 */
public interface QueryWorkInterface extends Runnable
{
	/**
	 * Sets the strategy that formats the rows read into the result element.
	 */
	public void setVistaResponseStrategy(VistaStoredProcedureResponseStrategyInterface aVistaResponseStrategy);

	/**
	 * Sets the map of query names to the query (procedure call) strings.
	 */
	public void setQueryMap(Map<String, String> aQueryMap);

	/**
	 * @return true if the work runs as a daemon.
	 */
	public boolean isDaemon();

	/**
	 * Releases the resources held by the work, cancelling a running query.
	 */
	public void release();

	/**
	 * @return the query association this work reads.
	 */
	public QueryAssociationInterface getQueryAssociation();

	/**
	 * @return the results read by run.
	 */
	public Object getResults();

	/**
	 * @return the exceptions recorded while running.
	 */
	public List<Exception> getExceptions();

	/**
	 * Records and logs an exception raised while running for the given application.
	 */
	public void addException(Exception anException, String anApplicationName);
}

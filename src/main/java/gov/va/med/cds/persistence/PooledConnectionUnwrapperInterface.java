package gov.va.med.cds.persistence;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Unwraps a pooled connection from the data source into the native connection that can call the
 * stored procedures.
 */
public interface PooledConnectionUnwrapperInterface
{
	/**
	 * @param aConnection the connection handed out by the data source.
	 * @return the underlying connection.
	 * @throws SQLException if the connection cannot be unwrapped.
	 */
	public Connection unwrap(Connection aConnection) throws SQLException;
}

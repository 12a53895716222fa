package gov.va.med.cds.persistence;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Unwraps a data source connection through the JDBC wrapper interface; a connection that wraps
 * nothing is answered itself.
 */
public class JdbcPooledConnectionUnwrapper implements PooledConnectionUnwrapperInterface
{
	@Override
	public Connection unwrap(Connection aConnection) throws SQLException
	{
		return aConnection.isWrapperFor(Connection.class) ? aConnection.unwrap(Connection.class) : aConnection;
	}
}

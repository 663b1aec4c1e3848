/*
 * Provides the driver's PreparedStatement type, whose behavior comes wholly from the inherited
 * base class.
 */
package cdata.jdbc.freshdesk;

import IxdaLin.ConnectionBase;
import IxdaLin.PreparedStatementBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class FreshDeskPreparedStatement extends PreparedStatementBase implements PreparedStatement {

	public FreshDeskPreparedStatement(String sql, ConnectionBase myConn, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int lockTimeout)
	throws SQLException {
		// Every argument, including the lock timeout, is forwarded unchanged; nothing is checked
		// here.
		super(sql, myConn, resultSetType, resultSetConcurrency, resultSetHoldability, lockTimeout);
	}
}

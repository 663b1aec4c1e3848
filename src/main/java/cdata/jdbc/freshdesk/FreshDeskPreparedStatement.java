package cdata.jdbc.freshdesk;

import IxdaLin.ConnectionBase;
import IxdaLin.PreparedStatementBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class FreshDeskPreparedStatement extends PreparedStatementBase implements PreparedStatement {

	public FreshDeskPreparedStatement(String str, ConnectionBase myConn, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int lockTimeout)
	throws SQLException {
		// The SQL string and all five settings pass to the base unchanged; its SQLException
		// reaches the caller.
		super(str, myConn, resultSetType, resultSetConcurrency, resultSetHoldability, lockTimeout);
	}
}

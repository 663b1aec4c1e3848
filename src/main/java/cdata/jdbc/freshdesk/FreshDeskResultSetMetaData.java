package cdata.jdbc.freshdesk;

import IxdaLin.StatementContext;
import IxdaLin.ConnectionBase;
import IxdaLin.SchemaTag;
import IxdaLin.zhc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class FreshDeskResultSetMetaData extends zhc implements ResultSetMetaData {

	/**
	 * Package-private; connection, field table and statement context all pass to the base as
	 * given.
	 */
	FreshDeskResultSetMetaData(ConnectionBase myConn, SchemaTag[] fieldTable, StatementContext stmtContext) throws SQLException {
		super(myConn, fieldTable, stmtContext);
	}
}

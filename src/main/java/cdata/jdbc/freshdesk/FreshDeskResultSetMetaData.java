package cdata.jdbc.freshdesk;

import IxdaLin.StatementContext;
import IxdaLin.ConnectionBase;
import IxdaLin.SchemaTag;
import IxdaLin.ResultSetMetaDataBase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class FreshDeskResultSetMetaData extends ResultSetMetaDataBase implements ResultSetMetaData {

	/**
	 * Package-private; connection, field table and statement context all pass to the base as
	 * given.
	 */
	FreshDeskResultSetMetaData(ConnectionBase myConn, SchemaTag[] fieldTable, StatementContext stmtContext) throws SQLException {
		super(myConn, fieldTable, stmtContext);
	}
}

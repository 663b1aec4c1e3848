/*
 * Exposes column metadata as JDBC ResultSetMetaData, built from an array of schema tags and a
 * statement context handed to the base class.
 */
package cdata.jdbc.freshdesk;

import IxdaLin.ConnectionBase;
import IxdaLin.ResultSetMetaDataBase;
import IxdaLin.SchemaTag;
import IxdaLin.StatementContext;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class FreshDeskResultSetMetaData extends ResultSetMetaDataBase implements ResultSetMetaData {

	/**
	 * Package-private, so only classes in this package can construct it.
	 */
	FreshDeskResultSetMetaData(ConnectionBase myConn, SchemaTag[] fieldTable, StatementContext stmtContext) throws SQLException {
		super(myConn, fieldTable, stmtContext);
	}
}

/*
 * Plugs this package's concrete classes into the engine's base connection, which is built from the
 * URL and properties. Each factory override returns the matching Freshdesk type and passes this
 * connection along, so the statements, prepared statements, ordinary and procedure result sets,
 * and metadata it creates can all reach it.
 */
package cdata.jdbc.freshdesk;

import IxdaLin.ConnectionBase;
import IxdaLin.PreparedStatementBase;
import IxdaLin.Result;
import IxdaLin.ResultSetBase;
import IxdaLin.ResultSetMetaDataBase;
import IxdaLin.SchemaTag;
import IxdaLin.StatementBase;
import IxdaLin.StatementContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * A connection to one Freshdesk account; creates this package's statements and result sets for the
 * engine.
 */
public class FreshDeskConnection extends ConnectionBase implements Connection {

	/**
	 * Package-private, so code outside the package gets a connection through
	 * FreshDeskDriver.connect or DriverManager.
	 */
	FreshDeskConnection(String url, Properties info) throws SQLException {
		super(url, info);
	}

	@Override
	protected StatementBase newStatement(int concurrency, int holdability, int lockTimeout) throws SQLException {
		return new FreshDeskStatement(this, concurrency, holdability, lockTimeout);
	}

	@Override
	protected PreparedStatementBase newPreparedStatement(String sql, int type, int concurrency, int holdability, int lockTimeout) throws SQLException {
		return new FreshDeskPreparedStatement(sql, this, type, concurrency, holdability, lockTimeout);
	}

	@Override
	protected ResultSetBase newResultSet(Result results) throws SQLException {
		return new FreshDeskResultSet(results, this);
	}

	/**
	 * Procedure calls get their own result set type; ProcedureTest expects a FreshDeskSPResultSet
	 * from EXEC CreateNote.
	 */
	@Override
	protected ResultSetBase newSPResultSet(Result results) throws SQLException {
		return new FreshDeskSPResultSet(results, this);
	}

	@Override
	protected ResultSetMetaDataBase newMetaData(SchemaTag[] fieldTable, StatementContext stmtContext) throws SQLException {
		return new FreshDeskResultSetMetaData(this, fieldTable, stmtContext);
	}
}

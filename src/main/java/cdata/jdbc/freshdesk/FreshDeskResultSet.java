/*
 * Wraps a query Result and its connection as a JDBC ResultSet, leaving all row handling to the
 * base class.
 */
package cdata.jdbc.freshdesk;

import IxdaLin.ConnectionBase;
import IxdaLin.Result;
import IxdaLin.ResultSetBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FreshDeskResultSet extends ResultSetBase implements ResultSet {

	FreshDeskResultSet(Result results, ConnectionBase myConn) throws SQLException {
		super(results, myConn);
	}
}

/*
 * Wraps a Result and connection as a JDBC ResultSet on SPResultSetBase, only forwarding both to
 * the base constructor.
 */
package cdata.jdbc.freshdesk;

import IxdaLin.ConnectionBase;
import IxdaLin.Result;
import IxdaLin.SPResultSetBase;

import java.sql.ResultSet;
import java.sql.SQLException;

public class FreshDeskSPResultSet extends SPResultSetBase implements ResultSet {

FreshDeskSPResultSet(Result results, ConnectionBase myConn) throws SQLException {
	super(results, myConn);
}

}

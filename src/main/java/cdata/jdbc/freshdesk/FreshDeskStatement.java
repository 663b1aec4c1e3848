/*
 * Creates plain statements whose result-set type is fixed instead of chosen by the caller.
 */
package cdata.jdbc.freshdesk;

import IxdaLin.ConnectionBase;
import IxdaLin.StatementBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class FreshDeskStatement extends StatementBase implements Statement {
    public FreshDeskStatement(ConnectionBase myConn, int resultSetConcurrency, int resultSetHoldability, int lockTimeout) throws SQLException {
        // The caller supplies no result-set type; the constant 2 is passed to the base in its
        // place.
        super(myConn, 2, resultSetConcurrency, resultSetHoldability, lockTimeout);
    }

    /**
     * Reports forward-only whatever value the base received, so callers cannot request scrolling
     * through this statement.
     */
    @Override
    public int getResultSetType() throws SQLException {
        return ResultSet.TYPE_FORWARD_ONLY;
    }
}

package IxdaLin;

import java.sql.SQLException;

/**
 * The result set of a stored procedure (EXEC): its declared outputs, or the record it answered.
 */
public class SPResultSetBase extends ResultSetBase {
  public SPResultSetBase(Result results, ConnectionBase myConn) throws SQLException {
    super(results, myConn);
  }
}

package IxdaLin;

import java.sql.SQLException;

/**
 * The result set of a stored procedure (EXEC): its declared outputs, or the record it answered.
 */
public class aic extends ResultSetBase {
  public aic(Result results, ConnectionBase myConn) throws SQLException {
    super(results, myConn);
  }
}

/*
 * Keeps one statement context built from the SQL and writes each bound value into its params slot
 * while flagging that slot in bound. The three execute methods hand that same context to the
 * inherited query, update and run. addBatch snapshots both arrays into the inherited batch list,
 * and batchItem later turns each snapshot back into a context copy. Every supported setter goes
 * through one range-checked helper, and the stream, LOB and other setters at the end throw instead
 * of binding.
 */
package IxdaLin;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The prepared statement base: parses its SQL once and binds the {@code ?} markers, numbered left to
 * right. Bound values are converted to the column's type when the statement runs.
 */
public class PreparedStatementBase extends StatementBase implements PreparedStatement {
  /**
   * Shared by every setter and every execute call; its params and bound arrays are indexed by
   * marker number minus one.
   */
  protected final StatementContext stmtContext;

  public PreparedStatementBase(String sql, ConnectionBase myConn, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int lockTimeout)
      throws SQLException {
    super(myConn, resultSetType, resultSetConcurrency, resultSetHoldability, lockTimeout);
    // Assigned before any setter can run, so set and the execute methods never see it null.
    stmtContext = new StatementContext(sql);
  }

  /**
   * checkOpen runs before the index check. With two markers, index 0 or 3 throws "Parameter index
   * 3 is out of range 1 to 2." Storing null still sets the bound flag, so a setNull call differs
   * from a slot never set, which stays false until set.
   */
  private void set(int parameterIndex, Object x) throws SQLException {
    checkOpen();
    if (parameterIndex < 1 || parameterIndex > stmtContext.paramCount()) {
      throw ConnectorException.sql("Parameter index " + parameterIndex + " is out of range 1 to " + stmtContext.paramCount() + ".");
    }
    stmtContext.params[parameterIndex - 1] = x;
    stmtContext.bound[parameterIndex - 1] = true;
  }

  /**
   * Reverses addBatch: item is the two-element array it queued, with params at 0 and bound at 1.
   * The copy, not stmtContext, receives those snapshots, so each batch entry runs with the values
   * it had when queued.
   */
  @Override
  protected StatementContext batchItem(Object item) throws SQLException {
    Object[] set = (Object[]) item;
    StatementContext q = stmtContext.copy();
    q.params = (Object[]) set[0];
    q.bound = (boolean[]) set[1];
    return q;
  }

  /**
   * Clones both arrays so later setters or clearParameters, which write into the live arrays, do
   * not change entries already queued; the clones are shallow and share the value objects.
   * Example: setInt(1, 5), addBatch, setInt(1, 6), addBatch queues 5 and then 6.
   */
  public void addBatch() throws SQLException {
    batch.add(new Object[] { stmtContext.params.clone(), stmtContext.bound.clone() });
  }

  /**
   * Resets every slot to null and unbound at once; queued batch entries keep their own clones and
   * are not affected.
   */
  public void clearParameters() throws SQLException {
    Arrays.fill(stmtContext.params, null);
    Arrays.fill(stmtContext.bound, false);
  }

  /**
   * All three pass the live context itself, not a copy, holding whatever the setters last wrote.
   */
  public ResultSet executeQuery() throws SQLException {
    return query(stmtContext);
  }

  public int executeUpdate() throws SQLException {
    return update(stmtContext);
  }

  public boolean execute() throws SQLException {
    return run(stmtContext);
  }

  /** Describes a SELECT's columns from the schema, without calling the API. */
  public ResultSetMetaData getMetaData() throws SQLException {
    // describe may answer null, and then no metadata object is built and null is returned to the
    // caller.
    SchemaTag[] fields = myConn.describe(stmtContext);
    return fields == null ? null : myConn.newMetaData(fields, stmtContext);
  }

  /**
   * Both setNull forms store a plain null, which set then marks as bound.
   */
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    set(parameterIndex, null);
  }

  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    set(parameterIndex, null);
  }

  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    set(parameterIndex, x);
  }

  public void setByte(int parameterIndex, byte x) throws SQLException {
    set(parameterIndex, x);
  }

  public void setShort(int parameterIndex, short x) throws SQLException {
    set(parameterIndex, x);
  }

  public void setInt(int parameterIndex, int x) throws SQLException {
    set(parameterIndex, x);
  }

  public void setLong(int parameterIndex, long x) throws SQLException {
    set(parameterIndex, x);
  }

  public void setFloat(int parameterIndex, float x) throws SQLException {
    set(parameterIndex, x);
  }

  public void setDouble(int parameterIndex, double x) throws SQLException {
    set(parameterIndex, x);
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    set(parameterIndex, x);
  }

  public void setString(int parameterIndex, String x) throws SQLException {
    set(parameterIndex, x);
  }

  public void setNString(int parameterIndex, String x) throws SQLException {
    set(parameterIndex, x);
  }

  /**
   * Bytes are decoded as UTF-8 text before being stored, so the parameter holds a String;
   * ResultSetBase.getBytes encodes back with UTF-8. The String constructor replaces malformed byte
   * sequences with U+FFFD.
   */
  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    set(parameterIndex, x == null ? null : new String(x, java.nio.charset.StandardCharsets.UTF_8));
  }

  public void setDate(int parameterIndex, Date x) throws SQLException {
    set(parameterIndex, x);
  }

  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    set(parameterIndex, x);
  }

  /**
   * Unlike setDate and setTimestamp, which store the object, a time is stored as its toString text
   * in hh:mm:ss form, such as 09:05:00.
   */
  public void setTime(int parameterIndex, Time x) throws SQLException {
    set(parameterIndex, x == null ? null : x.toString());
  }

  /**
   * Delegates to setTime, so the stored value is the same hh:mm:ss text.
   */
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    setTime(parameterIndex, x);
  }

  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    set(parameterIndex, x);
  }

  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    set(parameterIndex, x);
  }

  /**
   * The three setObject forms store x as given; set does not look at its class.
   */
  public void setObject(int parameterIndex, Object x) throws SQLException {
    set(parameterIndex, x);
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    set(parameterIndex, x);
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
    set(parameterIndex, x);
  }

  /**
   * Each of these throws SQLFeatureNotSupportedException named for the method and binds nothing,
   * so streams, LOBs, arrays, refs, row ids, XML and URLs cannot be bound here, and parameter
   * metadata is not offered.
   */
  public ParameterMetaData getParameterMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("getParameterMetaData"); }
  public void setArray(int parameterIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException("setArray"); }
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setAsciiStream"); }
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setBinaryStream"); }
  public void setBlob(int parameterIndex, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  public void setBlob(int parameterIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setBlob"); }
  public void setCharacterStream(int parameterIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setCharacterStream"); }
  public void setClob(int parameterIndex, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  public void setClob(int parameterIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  public void setClob(int parameterIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setClob"); }
  public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
  public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setNCharacterStream"); }
  public void setNClob(int parameterIndex, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  public void setNClob(int parameterIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  public void setNClob(int parameterIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("setNClob"); }
  public void setRef(int parameterIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException("setRef"); }
  public void setRowId(int parameterIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException("setRowId"); }
  public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException("setSQLXML"); }
  public void setURL(int parameterIndex, URL x) throws SQLException { throw new SQLFeatureNotSupportedException("setURL"); }
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("setUnicodeStream"); }
}

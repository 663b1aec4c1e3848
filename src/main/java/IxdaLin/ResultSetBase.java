/*
 * Exposes the columns and rows of one Result through JDBC, moving a zero-based row cursor forward
 * with next. Every cell getter reads through value, which checks the open flag, the cursor and the
 * column index and records whether the cell was null for wasNull. Numeric getters parse the cell
 * into a BigDecimal, and the integer ones range-check it against the target width; boolean, date
 * and timestamp getters hand the cell to a SchemaTag built for the wanted type. Label forms
 * resolve the name with findColumn and then call the index form. Scrolling, stream, LOB and update
 * methods throw SQLFeatureNotSupportedException.
 */
package IxdaLin;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The result set base over one {@link Result}: forward-only and read-only.
 */
public class ResultSetBase implements ResultSet {
  /**
   * Never changed here; the constructor keeps the caller's object, so its row list is what next
   * walks over.
   */
  protected final Result results;
  protected final ConnectionBase myConn;
  /** The statement that made this result, and the statement context it ran. */
  StatementBase statement;
  /**
   * Both are package-private and left null by the constructor; getStatement returns statement as
   * it stands, and getMetaData passes stmtContext on to newMetaData.
   */
  StatementContext stmtContext;
  /**
   * Zero-based index of the current row: -1 before the first next, rows.size() once next has gone
   * past the end. With two rows, next moves it from -1 to 0, 0 to 1, 1 to 2, and then holds at 2.
   */
  private int row = -1;
  /**
   * Set only by close and never cleared; checkOpen reads it.
   */
  private boolean closed;
  /**
   * Written by value on each successful read, so wasNull reports the cell read most recently; a
   * read that throws leaves the earlier answer in place.
   */
  private boolean lastNull;
  private int fetchSize;

  /**
   * Only stores its two arguments; the cursor starts before the first row and the set starts open.
   */
  public ResultSetBase(Result results, ConnectionBase myConn) throws SQLException {
    this.results = results;
    this.myConn = myConn;
  }

  /**
   * Throws once close has run. value, next and getMetaData call it; the position queries, wasNull
   * and findColumn do not, so they still answer after close.
   */
  private void checkOpen() throws SQLException {
    if (closed) {
      throw ConnectorException.sql("The result set is closed.");
    }
  }

  /**
   * The checks run in this order, so a closed set reports that before a missing row. The row test
   * catches both before-first (-1) and after-last (rows.size()). Columns are one-based: with three
   * columns, index 4 throws "Column index 4 is out of range 1 to 3.", and index 1 reads array slot
   * 0.
   */
  private Object value(int columnIndex) throws SQLException {
    checkOpen();
    if (row < 0 || row >= results.rows.size()) {
      throw ConnectorException.sql("There is no current row; call next() first.");
    }
    if (columnIndex < 1 || columnIndex > results.columns.length) {
      throw ConnectorException.sql("Column index " + columnIndex + " is out of range 1 to " + results.columns.length + ".");
    }
    Object v = results.rows.get(row)[columnIndex - 1];
    lastNull = v == null;
    return v;
  }

  /** The value as the given type, converted as the column types are. */
  private Object as(int columnIndex, String type) throws SQLException {
    // The column's own type is not used: a new SchemaTag pairs the column name with the requested
    // type name, and its convert turns the raw cell into that type. Callers cast the result, so a
    // value of another class surfaces as a ClassCastException.
    Object v = value(columnIndex);
    return new SchemaTag(results.columns[columnIndex - 1].name, type).convert(v);
  }

  /**
   * Null gives null, which the primitive getters turn into 0. A Boolean becomes 1 or 0; anything
   * else is parsed from its trimmed toString, so " 42 " reads as 42 and "1.5e2" as 150. Text that
   * is not a number, such as "abc", is reported with the column name and the value.
   */
  private BigDecimal number(int columnIndex) throws SQLException {
    Object v = value(columnIndex);
    if (v == null) {
      return null;
    }
    try {
      return v instanceof Boolean ? BigDecimal.valueOf((Boolean) v ? 1 : 0) : new BigDecimal(v.toString().trim());
    } catch (NumberFormatException e) {
      throw ConnectorException.sql("Column " + results.columns[columnIndex - 1].name + " holds '" + v + "', not a number.");
    }
  }

  /** n, or an error when its whole part does not fit in a signed number of that many bits. */
  private BigDecimal fit(int columnIndex, BigDecimal n, int bits) throws SQLException {
    // Only the whole part is checked, through bitLength, which leaves out the sign bit. For 8
    // bits: 127 has bitLength 7 and passes, 128 has 8 and throws; -128 has 7 and passes, -129 has
    // 8 and throws; 127.9 passes because its whole part is 127.
    if (n.toBigInteger().bitLength() >= bits) {
      throw ConnectorException.sql("Column " + results.columns[columnIndex - 1].name + " holds " + n + ", out of range for " + bits + " bits.");
    }
    return n;
  }

  /**
   * The cursor stops at rows.size(), so calling next again after the end keeps returning false and
   * never pushes row further. On an empty result the first call moves row from -1 to 0, which is
   * already the end.
   */
  public boolean next() throws SQLException {
    checkOpen();
    if (row < results.rows.size()) {
      row++;
    }
    return row < results.rows.size();
  }

  /**
   * Only sets the flag; the rows stay in memory and a second call has no further effect.
   */
  public void close() throws SQLException {
    closed = true;
  }

  /**
   * Answers without checking the open flag, from the last read made through value.
   */
  public boolean wasNull() throws SQLException {
    return lastNull;
  }

  /**
   * Matching ignores case and the first matching column wins, so with two columns both named id,
   * the second cannot be reached by label. Unknown names throw rather than return a sentinel.
   */
  public int findColumn(String columnLabel) throws SQLException {
    for (int i = 0; i < results.columns.length; i++) {
      if (results.columns[i].name.equalsIgnoreCase(columnLabel)) {
        return i + 1;
      }
    }
    throw ConnectorException.sql("Unknown column " + columnLabel + " in the result.");
  }

  /**
   * Gives the stored object's toString, so a number or timestamp cell comes back in Java's default
   * text for that class, with no conversion through the column type.
   */
  public String getString(int columnIndex) throws SQLException {
    Object v = value(columnIndex);
    return v == null ? null : v.toString();
  }

  public String getString(String columnLabel) throws SQLException {
    return getString(findColumn(columnLabel));
  }

  public String getNString(int columnIndex) throws SQLException {
    return getString(columnIndex);
  }

  public String getNString(String columnLabel) throws SQLException {
    return getString(findColumn(columnLabel));
  }

  /**
   * Null reads as false. A Number is true when nonzero, so 0.5 and -1 are both true; any other
   * cell goes through as with the boolean type name and is cast to Boolean. On that path the cell
   * is read twice, both times from the same row and column.
   */
  public boolean getBoolean(int columnIndex) throws SQLException {
    Object v = value(columnIndex);
    return v != null && (v instanceof Number ? ((Number) v).doubleValue() != 0 : (Boolean) as(columnIndex, "boolean"));
  }

  public boolean getBoolean(String columnLabel) throws SQLException {
    return getBoolean(findColumn(columnLabel));
  }

  /**
   * Null comes back as 0, and wasNull tells it apart from a stored 0. After fit accepts the whole
   * part, byteValue drops any fraction toward zero: 3.7 gives 3 and -3.7 gives -3.
   */
  public byte getByte(int columnIndex) throws SQLException {
    BigDecimal n = number(columnIndex);
    return n == null ? 0 : fit(columnIndex, n, Byte.SIZE).byteValue();
  }

  public byte getByte(String columnLabel) throws SQLException {
    return getByte(findColumn(columnLabel));
  }

  /**
   * Same path as getByte with a 16-bit check: 32767 passes and 32768 throws.
   */
  public short getShort(int columnIndex) throws SQLException {
    BigDecimal n = number(columnIndex);
    return n == null ? 0 : fit(columnIndex, n, Short.SIZE).shortValue();
  }

  public short getShort(String columnLabel) throws SQLException {
    return getShort(findColumn(columnLabel));
  }

  /**
   * A 32-bit check: 2147483647 has bitLength 31 and passes, while 2147483648 has 32 and throws
   * instead of wrapping to a negative int.
   */
  public int getInt(int columnIndex) throws SQLException {
    BigDecimal n = number(columnIndex);
    return n == null ? 0 : fit(columnIndex, n, Integer.SIZE).intValue();
  }

  public int getInt(String columnLabel) throws SQLException {
    return getInt(findColumn(columnLabel));
  }

  /**
   * A 64-bit check on the whole part, then longValue drops any fraction.
   */
  public long getLong(int columnIndex) throws SQLException {
    BigDecimal n = number(columnIndex);
    return n == null ? 0 : fit(columnIndex, n, Long.SIZE).longValue();
  }

  public long getLong(String columnLabel) throws SQLException {
    return getLong(findColumn(columnLabel));
  }

  /**
   * No range check here: a value beyond float range becomes infinity, and digits beyond float
   * precision are rounded away.
   */
  public float getFloat(int columnIndex) throws SQLException {
    BigDecimal n = number(columnIndex);
    return n == null ? 0 : n.floatValue();
  }

  public float getFloat(String columnLabel) throws SQLException {
    return getFloat(findColumn(columnLabel));
  }

  /**
   * Same as getFloat at double width and precision.
   */
  public double getDouble(int columnIndex) throws SQLException {
    BigDecimal n = number(columnIndex);
    return n == null ? 0 : n.doubleValue();
  }

  public double getDouble(String columnLabel) throws SQLException {
    return getDouble(findColumn(columnLabel));
  }

  /**
   * Returns the parsed value as is, keeping its scale, and gives null rather than 0 for a null
   * cell.
   */
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    return number(columnIndex);
  }

  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    return number(findColumn(columnLabel));
  }

  /**
   * Rounds half away from zero: 2.345 at scale 2 gives 2.35, -2.345 gives -2.35, and 2.5 at scale
   * 0 gives 3. A negative scale rounds to tens, hundreds and so on.
   */
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    BigDecimal n = number(columnIndex);
    return n == null ? null : n.setScale(scale, RoundingMode.HALF_UP);
  }

  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
    return getBigDecimal(findColumn(columnLabel), scale);
  }

  /**
   * Encodes the getString text as UTF-8, the inverse of the decoding that
   * PreparedStatementBase.setBytes applies when binding.
   */
  public byte[] getBytes(int columnIndex) throws SQLException {
    String s = getString(columnIndex);
    return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
  }

  public byte[] getBytes(String columnLabel) throws SQLException {
    return getBytes(findColumn(columnLabel));
  }

  /**
   * Converts through as with the datetime type name, whatever type the column declares.
   */
  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    return (Timestamp) as(columnIndex, "datetime");
  }

  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    return getTimestamp(findColumn(columnLabel));
  }

  /**
   * The Calendar forms here and for dates and times call the plain form and return its result
   * unchanged.
   */
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
    return getTimestamp(columnIndex);
  }

  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
    return getTimestamp(findColumn(columnLabel));
  }

  /**
   * Same as getTimestamp, but with the date type name and a cast to java.sql.Date.
   */
  public Date getDate(int columnIndex) throws SQLException {
    return (Date) as(columnIndex, "date");
  }

  public Date getDate(String columnLabel) throws SQLException {
    return getDate(findColumn(columnLabel));
  }

  public Date getDate(int columnIndex, Calendar cal) throws SQLException {
    return getDate(columnIndex);
  }

  public Date getDate(String columnLabel, Calendar cal) throws SQLException {
    return getDate(findColumn(columnLabel));
  }

  /**
   * Reads the cell as a timestamp and wraps its epoch milliseconds in a Time, so the date part
   * stays inside the value even though Time.toString prints only hh:mm:ss.
   */
  public Time getTime(int columnIndex) throws SQLException {
    Timestamp t = getTimestamp(columnIndex);
    return t == null ? null : new Time(t.getTime());
  }

  public Time getTime(String columnLabel) throws SQLException {
    return getTime(findColumn(columnLabel));
  }

  public Time getTime(int columnIndex, Calendar cal) throws SQLException {
    return getTime(columnIndex);
  }

  public Time getTime(String columnLabel, Calendar cal) throws SQLException {
    return getTime(findColumn(columnLabel));
  }

  /**
   * Returns the stored object with no conversion; the type-map forms below return that same
   * object.
   */
  public Object getObject(int columnIndex) throws SQLException {
    return value(columnIndex);
  }

  public Object getObject(String columnLabel) throws SQLException {
    return value(findColumn(columnLabel));
  }

  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
    return value(columnIndex);
  }

  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
    return value(findColumn(columnLabel));
  }

  /** The value as the given class: String, a number class, Boolean, Timestamp or Date. */
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    // Null and values already of the wanted class are returned directly. A cell holding Integer 5
    // asked for as Long goes to getLong and comes back as 5L. Any class not in the list, or a
    // getter answering null, throws an error naming the column and the class.
    Object v = value(columnIndex);
    if (v == null || type.isInstance(v)) {
      return type.cast(v);
    }
    Object c = type == String.class ? getString(columnIndex) : type == Integer.class ? (Object) getInt(columnIndex)
        : type == Long.class ? (Object) getLong(columnIndex) : type == Double.class ? (Object) getDouble(columnIndex)
        : type == Float.class ? (Object) getFloat(columnIndex) : type == Short.class ? (Object) getShort(columnIndex)
        : type == BigDecimal.class ? getBigDecimal(columnIndex) : type == Boolean.class ? (Object) getBoolean(columnIndex)
        : type == Timestamp.class ? getTimestamp(columnIndex) : type == Date.class ? getDate(columnIndex) : null;
    if (c == null) {
      throw ConnectorException.sql("Column " + results.columns[columnIndex - 1].name + " cannot be read as " + type.getName() + ".");
    }
    return type.cast(c);
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    return getObject(findColumn(columnLabel), type);
  }

  /**
   * Describes this result's own columns, passing along stmtContext as it was set after
   * construction.
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    checkOpen();
    return myConn.newMetaData(results.columns, stmtContext);
  }

  public Statement getStatement() throws SQLException {
    return statement;
  }

  /**
   * No warnings are kept, so this gives null and clearWarnings does nothing.
   */
  public SQLWarning getWarnings() throws SQLException {
    return null;
  }

  public void clearWarnings() throws SQLException {
  }

  /**
   * All four position tests return false on an empty result. Before-first means that rows exist
   * and next has not yet run.
   */
  public boolean isBeforeFirst() throws SQLException {
    return row < 0 && !results.rows.isEmpty();
  }

  public boolean isAfterLast() throws SQLException {
    return row >= results.rows.size() && !results.rows.isEmpty();
  }

  /**
   * True only right after the first successful next.
   */
  public boolean isFirst() throws SQLException {
    return row == 0 && !results.rows.isEmpty();
  }

  /**
   * The row >= 0 test matters on an empty result: rows.size() - 1 is then -1, equal to the
   * starting cursor, so without it isLast would be true before any next.
   */
  public boolean isLast() throws SQLException {
    return row == results.rows.size() - 1 && row >= 0;
  }

  /**
   * One-based position, or 0 before the first row and after the last; with three rows, after two
   * next calls it gives 2.
   */
  public int getRow() throws SQLException {
    return row >= 0 && row < results.rows.size() ? row + 1 : 0;
  }

  /**
   * These constants match the only behaviour offered: moving forward with next and no updates.
   * Holdability is reported as HOLD_CURSORS_OVER_COMMIT.
   */
  public int getType() throws SQLException {
    return TYPE_FORWARD_ONLY;
  }

  public int getConcurrency() throws SQLException {
    return CONCUR_READ_ONLY;
  }

  public int getHoldability() throws SQLException {
    return HOLD_CURSORS_OVER_COMMIT;
  }

  /**
   * Any direction other than FETCH_FORWARD throws; FETCH_FORWARD itself changes nothing.
   */
  public void setFetchDirection(int direction) throws SQLException {
    if (direction != FETCH_FORWARD) {
      throw new SQLFeatureNotSupportedException("Only FETCH_FORWARD is supported.");
    }
  }

  public int getFetchDirection() throws SQLException {
    return FETCH_FORWARD;
  }

  /**
   * Stored as given and returned by getFetchSize; no other method here reads it.
   */
  public void setFetchSize(int rows) throws SQLException {
    fetchSize = rows;
  }

  public int getFetchSize() throws SQLException {
    return fetchSize;
  }

  public boolean isClosed() throws SQLException {
    return closed;
  }

  /**
   * Only this object's own classes and interfaces are accepted; there is no inner object to hand
   * out.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw ConnectorException.sql("Not a wrapper for " + iface.getName() + ".");
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  /**
   * From here on, each method throws SQLFeatureNotSupportedException naming itself, starting with
   * the getters for arrays, LOBs, streams, refs, row ids, XML, cursor names and URLs.
   */
  public Array getArray(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
  public Array getArray(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getArray"); }
  public Blob getBlob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
  public Blob getBlob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getBlob"); }
  public Clob getClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
  public Clob getClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getClob"); }
  public InputStream getAsciiStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getAsciiStream"); }
  public InputStream getAsciiStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getAsciiStream"); }
  public InputStream getBinaryStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getBinaryStream"); }
  public InputStream getBinaryStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getBinaryStream"); }
  public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getUnicodeStream"); }
  public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getUnicodeStream"); }
  public NClob getNClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
  public NClob getNClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob"); }
  public Reader getCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
  public Reader getCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getCharacterStream"); }
  public Reader getNCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
  public Reader getNCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getNCharacterStream"); }
  public Ref getRef(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
  public Ref getRef(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getRef"); }
  public RowId getRowId(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
  public RowId getRowId(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId"); }
  public SQLXML getSQLXML(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
  public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML"); }
  public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException("getCursorName"); }
  public URL getURL(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
  public URL getURL(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getURL"); }
  /**
   * The cursor moves only forward through next, so absolute, relative, first, last, previous,
   * beforeFirst and afterLast all throw.
   */
  public boolean absolute(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("absolute"); }
  public boolean first() throws SQLException { throw new SQLFeatureNotSupportedException("first"); }
  public boolean last() throws SQLException { throw new SQLFeatureNotSupportedException("last"); }
  public boolean previous() throws SQLException { throw new SQLFeatureNotSupportedException("previous"); }
  public boolean relative(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("relative"); }
  /**
   * Row-change detection and the insert row are not offered, in keeping with the read-only
   * concurrency reported above.
   */
  public boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException("rowDeleted"); }
  public boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException("rowInserted"); }
  public boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException("rowUpdated"); }
  public void afterLast() throws SQLException { throw new SQLFeatureNotSupportedException("afterLast"); }
  public void beforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException("beforeFirst"); }
  public void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException("cancelRowUpdates"); }
  public void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException("deleteRow"); }
  public void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException("insertRow"); }
  public void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToCurrentRow"); }
  public void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException("moveToInsertRow"); }
  public void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException("refreshRow"); }
  /**
   * Every update method throws, whatever the column form or value type, so cells cannot be changed
   * through this set.
   */
  public void updateArray(String columnLabel, Array x) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
  public void updateArray(int columnIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException("updateArray"); }
  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
  public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("updateAsciiStream"); }
  public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBigDecimal"); }
  public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBinaryStream"); }
  public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
  public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
  public void updateBlob(String columnLabel, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
  public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
  public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
  public void updateBlob(int columnIndex, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBlob"); }
  public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
  public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBoolean"); }
  public void updateByte(String columnLabel, byte x) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
  public void updateByte(int columnIndex, byte x) throws SQLException { throw new SQLFeatureNotSupportedException("updateByte"); }
  public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
  public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException("updateBytes"); }
  public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
  public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
  public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateCharacterStream"); }
  public void updateClob(String columnLabel, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
  public void updateClob(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
  public void updateClob(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
  public void updateClob(int columnIndex, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
  public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
  public void updateClob(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("updateClob"); }
  public void updateDate(String columnLabel, Date x) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
  public void updateDate(int columnIndex, Date x) throws SQLException { throw new SQLFeatureNotSupportedException("updateDate"); }
  public void updateDouble(String columnLabel, double x) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
  public void updateDouble(int columnIndex, double x) throws SQLException { throw new SQLFeatureNotSupportedException("updateDouble"); }
  public void updateFloat(String columnLabel, float x) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
  public void updateFloat(int columnIndex, float x) throws SQLException { throw new SQLFeatureNotSupportedException("updateFloat"); }
  public void updateInt(String columnLabel, int x) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
  public void updateInt(int columnIndex, int x) throws SQLException { throw new SQLFeatureNotSupportedException("updateInt"); }
  public void updateLong(String columnLabel, long x) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
  public void updateLong(int columnIndex, long x) throws SQLException { throw new SQLFeatureNotSupportedException("updateLong"); }
  public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
  public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateNCharacterStream"); }
  public void updateNClob(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
  public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
  public void updateNClob(String columnLabel, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
  public void updateNClob(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
  public void updateNClob(int columnIndex, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
  public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw new SQLFeatureNotSupportedException("updateNClob"); }
  public void updateNString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
  public void updateNString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException("updateNString"); }
  public void updateNull(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
  public void updateNull(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("updateNull"); }
  public void updateObject(String columnLabel, Object x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
  public void updateObject(String columnLabel, Object x) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
  public void updateObject(int columnIndex, Object x) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
  public void updateObject(int columnIndex, Object x, int length) throws SQLException { throw new SQLFeatureNotSupportedException("updateObject"); }
  public void updateRef(String columnLabel, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
  public void updateRef(int columnIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException("updateRef"); }
  public void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException("updateRow"); }
  public void updateRowId(String columnLabel, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
  public void updateRowId(int columnIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException("updateRowId"); }
  public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException("updateSQLXML"); }
  public void updateShort(String columnLabel, short x) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
  public void updateShort(int columnIndex, short x) throws SQLException { throw new SQLFeatureNotSupportedException("updateShort"); }
  public void updateString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
  public void updateString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException("updateString"); }
  public void updateTime(String columnLabel, Time x) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
  public void updateTime(int columnIndex, Time x) throws SQLException { throw new SQLFeatureNotSupportedException("updateTime"); }
  public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException("updateTimestamp"); }
}

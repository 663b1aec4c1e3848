/*
 * Answers JDBC column metadata from an array of schema tags, with one tag per result column in
 * order. Each 1-based column index goes through the private field helper, which maps it to an
 * array slot and throws an SQL exception when it is out of range. Answers that depend on type,
 * such as precision, signedness, case sensitivity and class name, come from each tag's SQL type.
 * Nullability and writability come from the tag's required and readonly attributes, and the table
 * name comes from the statement context.
 */
package IxdaLin;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The result set metadata base: describes the columns read from a schema file, and names the
 * table of the statement context.
 */
public class ResultSetMetaDataBase implements ResultSetMetaData {
  protected final ConnectionBase myConn;
  /**
   * Columns in result order: slot 0 holds column 1.
   */
  protected final SchemaTag[] fieldTable;
  /**
   * May be null, in which case getTableName answers an empty string.
   */
  protected final StatementContext stmtContext;

  public ResultSetMetaDataBase(ConnectionBase myConn, SchemaTag[] fieldTable, StatementContext stmtContext) throws SQLException {
    this.myConn = myConn;
    this.fieldTable = fieldTable;
    this.stmtContext = stmtContext;
  }

  /**
   * Maps a 1-based JDBC index to an array slot: with three columns, 1 gives fieldTable[0] and 3
   * gives fieldTable[2], while 0 or 4 throw.
   */
  private SchemaTag field(int column) throws SQLException {
    if (column < 1 || column > fieldTable.length) {
      throw ConnectorException.sql("Column index " + column + " is out of range 1 to " + fieldTable.length + ".");
    }
    return fieldTable[column - 1];
  }

  public int getColumnCount() throws SQLException {
    return fieldTable.length;
  }

  public boolean isAutoIncrement(int column) throws SQLException {
    return false;
  }

  public boolean isCaseSensitive(int column) throws SQLException {
    // Only text columns count as case sensitive, and any xs:type not named as numeric, boolean or
    // date maps to VARCHAR.
    return field(column).sqlType() == Types.VARCHAR;
  }

  public boolean isSearchable(int column) throws SQLException {
    // Called only for its range check, so a bad index still throws although the answer is fixed.
    field(column);
    return true;
  }

  public boolean isCurrency(int column) throws SQLException {
    return false;
  }

  /** Required columns are not nullable. */
  public int isNullable(int column) throws SQLException {
    return field(column).isRequired() ? columnNoNulls : columnNullable;
  }

  public boolean isSigned(int column) throws SQLException {
    int t = field(column).sqlType();
    // Only the two integer types are signed; boolean, date and text columns are not.
    return t == Types.BIGINT || t == Types.INTEGER;
  }

  public int getColumnDisplaySize(int column) throws SQLException {
    // Display size is taken to equal precision, so a text column reports 2000.
    return getPrecision(column);
  }

  public String getColumnLabel(int column) throws SQLException {
    return field(column).name;
  }

  public String getColumnName(int column) throws SQLException {
    return field(column).name;
  }

  public String getSchemaName(int column) throws SQLException {
    field(column);
    return "FreshDesk";
  }

  public int getPrecision(int column) throws SQLException {
    // Each value is the widest text of its type: 19 digits for a long, 10 for an int, 29 for
    // yyyy-mm-dd hh:mm:ss with nine fraction digits, and 10 for yyyy-mm-dd.
    switch (field(column).sqlType()) {
      case Types.BIGINT: return 19;
      case Types.INTEGER: return 10;
      case Types.BOOLEAN: return 1;
      case Types.TIMESTAMP: return 29;
      case Types.DATE: return 10;
      default: return 2000;
    }
  }

  public int getScale(int column) throws SQLException {
    field(column);
    return 0;
  }

  /** The table of the statement, or the procedure of an EXEC. */
  public String getTableName(int column) throws SQLException {
    field(column);
    return stmtContext == null ? "" : stmtContext.table;
  }

  public String getCatalogName(int column) throws SQLException {
    field(column);
    return "FreshDesk";
  }

  public int getColumnType(int column) throws SQLException {
    return field(column).sqlType();
  }

  public String getColumnTypeName(int column) throws SQLException {
    return field(column).typeName();
  }

  public boolean isReadOnly(int column) throws SQLException {
    return field(column).isReadOnly();
  }

  public boolean isWritable(int column) throws SQLException {
    return !field(column).isReadOnly();
  }

  public boolean isDefinitelyWritable(int column) throws SQLException {
    // Answers the same as isWritable, which is just the column not being readonly.
    return isWritable(column);
  }

  public String getColumnClassName(int column) throws SQLException {
    // For example, an int column gives java.lang.Integer and an unknown type gives
    // java.lang.String.
    return field(column).javaClass().getName();
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Unwraps only to this object itself, such as ResultSetMetaData, and throws for any other
    // interface.
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw ConnectorException.sql("Not a wrapper for " + iface.getName() + ".");
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }
}

package IxdaLin;

import cdata.jdbc.freshdesk.IDriverSQLException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Every error the driver raises, holding one or more error records.
 */
public class ConnectorException extends SQLException implements IDriverSQLException {
  private final List<ErrorRecord> records;

  public ConnectorException(List<ErrorRecord> records) {
    super(messages(records), null, records.get(0).getCode());
    this.records = new ArrayList<ErrorRecord>(records);
  }

  public ConnectorException(ErrorRecord... records) {
    this(Arrays.asList(records));
  }

  /** An error of the driver's own checks: one record of source SQL. */
  public static ConnectorException sql(String message) {
    return new ConnectorException(new ErrorRecord("SQL", 0, message));
  }

  private static String messages(List<ErrorRecord> records) {
    StringBuilder sb = new StringBuilder();
    for (ErrorRecord r : records) {
      sb.append(sb.length() == 0 ? "" : "; ").append(r.getMessage());
    }
    return sb.toString();
  }

  private ErrorRecord find(String source) {
    for (ErrorRecord r : records) {
      if (r.getSource().equalsIgnoreCase(source)) {
        return r;
      }
    }
    return null;
  }

  public boolean containsErrorSource(String source) {
    return find(source) != null;
  }

  /** The code of the first record of that source, or -1 when there is none. */
  public int getErrorCodeFromSource(String source) {
    ErrorRecord r = find(source);
    return r == null ? -1 : r.getCode();
  }

  public boolean containsErrorCode(int code) {
    for (ErrorRecord r : records) {
      if (r.getCode() == code) {
        return true;
      }
    }
    return false;
  }

  /** The first value of that property among the records, or null. */
  public String findErrorProperty(String name) {
    for (ErrorRecord r : records) {
      if (r.getProperties().containsKey(name)) {
        return r.getProperties().get(name);
      }
    }
    return null;
  }

  public String formatErrorRecords() {
    StringBuilder sb = new StringBuilder();
    for (ErrorRecord r : records) {
      sb.append(r).append('\n');
    }
    return sb.toString();
  }

  /** Hands each record to visitor, a Consumer. */
  @SuppressWarnings("unchecked")
  public void visit(Object visitor) throws Exception {
    for (ErrorRecord r : records) {
      ((Consumer<ErrorRecord>) visitor).accept(r);
    }
  }

  public ErrorRecord unwrap() {
    return records.get(0);
  }
}

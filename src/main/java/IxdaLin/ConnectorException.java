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
  private final List<hnb> records;

  public ConnectorException(List<hnb> records) {
    super(messages(records), null, records.get(0).getCode());
    this.records = new ArrayList<hnb>(records);
  }

  public ConnectorException(hnb... records) {
    this(Arrays.asList(records));
  }

  /** An error of the driver's own checks: one record of source SQL. */
  public static ConnectorException sql(String message) {
    return new ConnectorException(new hnb("SQL", 0, message));
  }

  private static String messages(List<hnb> records) {
    StringBuilder sb = new StringBuilder();
    for (hnb r : records) {
      sb.append(sb.length() == 0 ? "" : "; ").append(r.getMessage());
    }
    return sb.toString();
  }

  private hnb find(String source) {
    for (hnb r : records) {
      if (r.getSource().equalsIgnoreCase(source)) {
        return r;
      }
    }
    return null;
  }

  public boolean containsErrorSource(String str) {
    return find(str) != null;
  }

  /** The code of the first record of that source, or -1 when there is none. */
  public int getErrorCodeFromSource(String str) {
    hnb r = find(str);
    return r == null ? -1 : r.getCode();
  }

  public boolean containsErrorCode(int iCode) {
    for (hnb r : records) {
      if (r.getCode() == iCode) {
        return true;
      }
    }
    return false;
  }

  /** The first value of that property among the records, or null. */
  public String findErrorProperty(String str) {
    for (hnb r : records) {
      if (r.getProperties().containsKey(str)) {
        return r.getProperties().get(str);
      }
    }
    return null;
  }

  public String formatErrorRecords() {
    StringBuilder sb = new StringBuilder();
    for (hnb r : records) {
      sb.append(r).append('\n');
    }
    return sb.toString();
  }

  /** Hands each record to obj, a Consumer. */
  @SuppressWarnings("unchecked")
  public void visit(Object obj) throws Exception {
    for (hnb r : records) {
      ((Consumer<hnb>) obj).accept(r);
    }
  }

  public hnb unwrap() {
    return records.get(0);
  }
}

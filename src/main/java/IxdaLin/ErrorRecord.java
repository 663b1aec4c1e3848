package IxdaLin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One error record: where it came from, its code, its message and its named properties.
 */
public class ErrorRecord {
  private final String source;
  private final int code;
  private final String message;
  private final Map<String, String> properties = new LinkedHashMap<String, String>();

  public ErrorRecord(String source, int code, String message) {
    this.source = source;
    this.code = code;
    this.message = message;
  }

  /** Adds a property and returns this record. */
  public ErrorRecord with(String name, String value) {
    properties.put(name, value);
    return this;
  }

  public String getSource() {
    return source;
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public Map<String, String> getProperties() {
    return properties;
  }

  /** One line: source, code, message and properties. */
  @Override
  public String toString() {
    return "[" + source + "] " + code + ": " + message + (properties.isEmpty() ? "" : " " + properties);
  }
}

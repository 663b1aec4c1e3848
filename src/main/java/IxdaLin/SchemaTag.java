package IxdaLin;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One tag read from a schema file: a column ({@code attr}), a procedure input or output, or one of
 * the script tags ({@code rsb:info}, {@code rsb:set}, {@code rsb:push}, {@code rsb:call}).
 */
public class SchemaTag {
  /** The tag name, such as "attr" or "input". */
  public final String tag;
  /** The column, input or output name, without a trailing '#'. */
  public final String name;
  /** Attributes by lower-cased name; a push or call also carries its script's "method". */
  private final Map<String, String> attrs;

  public SchemaTag(String tag, Map<String, String> attrs) {
    this.tag = tag;
    this.attrs = attrs;
    String n = attrs.get("name");
    this.name = n != null && n.endsWith("#") ? n.substring(0, n.length() - 1) : n;
  }

  /** A column made by the driver itself, such as Success. */
  public SchemaTag(String name, String type) {
    this("attr", new HashMap<String, String>(Map.of("name", name, "xs:type", type)));
  }

  /** An attribute's value, by any case of its name; null when absent. */
  public String get(String attr) {
    return attrs.get(attr.toLowerCase());
  }

  boolean is(String attr) {
    return "true".equalsIgnoreCase(get(attr));
  }

  public boolean isKey() {
    return is("key");
  }

  public boolean isReadOnly() {
    return is("readonly");
  }

  public boolean isRequired() {
    return is("required");
  }

  boolean isAggregate() {
    return get("other:aggregate") != null;
  }

  /** The xs:type, "string" when none is given. */
  public String type() {
    String t = get("xs:type");
    return t == null ? "string" : t.toLowerCase();
  }

  /** The dotted path into the JSON object. */
  public String internalName() {
    String n = get("other:internalName");
    return n == null ? name : n;
  }

  public String description() {
    String d = get("desc");
    return d == null ? get("description") : d;
  }

  public int sqlType() {
    switch (type()) {
      case "bigint": return Types.BIGINT;
      case "int": case "integer": return Types.INTEGER;
      case "boolean": return Types.BOOLEAN;
      case "datetime": return Types.TIMESTAMP;
      case "date": return Types.DATE;
      default: return Types.VARCHAR;
    }
  }

  public String typeName() {
    switch (sqlType()) {
      case Types.BIGINT: return "BIGINT";
      case Types.INTEGER: return "INTEGER";
      case Types.BOOLEAN: return "BOOLEAN";
      case Types.TIMESTAMP: return "TIMESTAMP";
      case Types.DATE: return "DATE";
      default: return "VARCHAR";
    }
  }

  public Class<?> javaClass() {
    switch (sqlType()) {
      case Types.BIGINT: return Long.class;
      case Types.INTEGER: return Integer.class;
      case Types.BOOLEAN: return Boolean.class;
      case Types.TIMESTAMP: return Timestamp.class;
      case Types.DATE: return Date.class;
      default: return String.class;
    }
  }

  /** Reads this column out of a JSON object, following the dotted internal name. */
  public Object read(JSONObject o) throws ConnectorException {
    Object v = o;
    for (String part : internalName().split("\\.")) {
      v = v instanceof JSONObject ? ((JSONObject) v).opt(part) : null;
    }
    if (v == null || v == JSONObject.NULL) {
      return null;
    }
    return isAggregate() ? v.toString() : convert(v);
  }

  /** Converts a JSON, SQL literal or bound value to this column's Java type. */
  public Object convert(Object v) throws ConnectorException {
    if (v == null || v == JSONObject.NULL) {
      return null;
    }
    try {
      switch (sqlType()) {
        case Types.BIGINT:
          return v instanceof Number ? Long.valueOf(new BigDecimal(v.toString()).longValueExact()) : Long.valueOf(v.toString().trim());
        case Types.INTEGER:
          return v instanceof Number ? Integer.valueOf(new BigDecimal(v.toString()).intValueExact()) : Integer.valueOf(v.toString().trim());
        case Types.BOOLEAN:
          if (v instanceof Boolean) {
            return v;
          }
          if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
          }
          if ("true".equalsIgnoreCase(v.toString()) || "false".equalsIgnoreCase(v.toString())) {
            return Boolean.valueOf(v.toString());
          }
          break;
        case Types.TIMESTAMP:
          if (v instanceof java.util.Date) {
            return new Timestamp(((java.util.Date) v).getTime());
          }
          return timestamp(v.toString().trim());
        case Types.DATE:
          if (v instanceof java.util.Date) {
            return Date.valueOf(new Timestamp(((java.util.Date) v).getTime()).toLocalDateTime().toLocalDate());
          }
          return Date.valueOf(v.toString().trim().substring(0, Math.min(10, v.toString().trim().length())));
        default:
          return v instanceof Timestamp ? ((Timestamp) v).toInstant().toString() : v.toString();
      }
    } catch (RuntimeException e) {
      // falls through to the error below
    }
    throw ConnectorException.sql("Cannot convert '" + v + "' to " + type() + " for column " + name + ".");
  }

  private static Timestamp timestamp(String s) {
    if (s.length() <= 10) {
      return Timestamp.valueOf(s + " 00:00:00");
    }
    if (s.endsWith("Z") || s.matches(".*[+-]\\d\\d:?\\d\\d$")) {
      return Timestamp.from(s.endsWith("Z") ? Instant.parse(s) : OffsetDateTime.parse(s).toInstant());
    }
    return Timestamp.valueOf(LocalDateTime.parse(s.replace(' ', 'T')));
  }

  /** The JSON value to send for a value given to this column. */
  public Object toJson(Object v) throws ConnectorException {
    Object c = convert(v);
    if (c == null) {
      return JSONObject.NULL;
    }
    if (isAggregate()) {
      try {
        return new JSONTokener(c.toString()).nextValue();
      } catch (RuntimeException e) {
        throw ConnectorException.sql("Column " + name + " needs JSON text: " + e.getMessage());
      }
    }
    if (c instanceof Timestamp) {
      return ((Timestamp) c).toInstant().toString();
    }
    return c instanceof Date ? c.toString() : c;
  }

  /**
   * Reads every tag of a schema file with a quote-aware scanner, since some attribute values hold a
   * raw '<'. Closing tags of method scripts end their method; a push or call gets the method of the
   * script it stands in.
   */
  public static SchemaTag[] parse(String text) {
    List<SchemaTag> tags = new ArrayList<SchemaTag>();
    List<String> methods = new ArrayList<String>();
    int i = 0;
    while ((i = text.indexOf('<', i)) >= 0) {
      int end = i + 1;
      char quote = 0;
      while (end < text.length() && (quote != 0 || text.charAt(end) != '>')) {
        char c = text.charAt(end++);
        quote = quote == 0 ? (c == '"' || c == '\'' ? c : 0) : (c == quote ? 0 : quote);
      }
      String body = text.substring(i + 1, end);
      i = end + 1;
      if (body.startsWith("/")) {
        if (body.startsWith("/rsb:script") && !methods.isEmpty()) {
          methods.remove(methods.size() - 1);
        }
        continue;
      }
      Map<String, String> attrs = new HashMap<String, String>();
      String tag = attributes(body, attrs);
      if (tag.equals("rsb:script") && !body.endsWith("/")) {
        methods.add(attrs.get("method"));
      } else if (tag.equals("rsb:push") || tag.equals("rsb:call")) {
        String method = null;
        for (String m : methods) {
          method = m == null ? method : m;
        }
        if (method != null) {
          attrs.put("method", method);
        }
      }
      tags.add(new SchemaTag(tag, attrs));
    }
    return tags.toArray(new SchemaTag[0]);
  }

  /** Fills attrs from the text of one tag and returns the tag name. */
  private static String attributes(String body, Map<String, String> attrs) {
    int p = 0;
    while (p < body.length() && !Character.isWhitespace(body.charAt(p)) && body.charAt(p) != '/') {
      p++;
    }
    String tag = body.substring(0, p);
    while (true) {
      int eq = body.indexOf('=', p);
      if (eq < 0) {
        return tag;
      }
      String key = body.substring(p, eq).trim();
      char quote = body.charAt(eq + 1);
      int close = body.indexOf(quote, eq + 2);
      attrs.put(key.toLowerCase(), body.substring(eq + 2, close).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
      p = close + 1;
    }
  }
}

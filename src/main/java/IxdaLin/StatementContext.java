/*
 * Parses one SQL statement of five shapes into kind, table, columns, values and WHERE conditions,
 * reading by hand over a token list. The constructor tokenizes first, then branches on the first
 * keyword, then rejects any leftover tokens. Each '?' met while reading values is numbered in
 * order of appearance. The params and bound arrays are sized to that count only after the whole
 * statement is read. Callers later resolve values through value(Object), which reads a marker's
 * slot from params and refuses unbound ones.
 */
package IxdaLin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The statement context: one parsed SQL statement and its bound parameter values. A parameter
 * marker stands in the values as an {@code int[]} holding its zero-based index.
 */
public class StatementContext implements Cloneable {
  /** SELECT, INSERT, UPDATE, DELETE or EXEC. */
  public String kind;
  /** The table, or the procedure of an EXEC. */
  public String table;
  /** Selected columns (null for *), inserted or set columns, or procedure inputs. */
  public List<String> columns = new ArrayList<String>();
  /** The values of the inserted or set columns, or of the procedure inputs. */
  public List<Object> values = new ArrayList<Object>();
  /** The WHERE conditions: column, operator and a list of values. */
  public List<Object[]> conditions = new ArrayList<Object[]>();
  /**
   * One slot per '?' in order of appearance; bound[i] tells whether params[i] was set, so a bound
   * null differs from an unbound slot.
   */
  public Object[] params;
  public boolean[] bound;

  /**
   * Read left to right through pos by next, accept and expect.
   */
  private final List<String> tokens = new ArrayList<String>();
  private int pos;
  /**
   * Counts the '?' markers read so far; each marker takes the current count as its index, so the
   * first is 0.
   */
  private int markers;

  public StatementContext(String sql) throws ConnectorException {
    tokenize(sql);
    // Keywords are compared upper-cased, so select and Select both work.
    String first = word();
    if (first.equals("SELECT")) {
      kind = first;
      // A lone * leaves columns null, which stands for all columns.
      if (accept("*")) {
        columns = null;
      } else {
        do {
          columns.add(name());
        } while (accept(","));
      }
      expect("FROM");
      table = name();
      where();
    } else if (first.equals("INSERT")) {
      kind = first;
      expect("INTO");
      table = name();
      expect("(");
      do {
        columns.add(name());
      } while (accept(","));
      expect(")");
      expect("VALUES");
      expect("(");
      do {
        values.add(value());
      } while (accept(","));
      expect(")");
      // For example, INSERT INTO t (a, b) VALUES (1) names two columns but gives one value, so it
      // throws.
      if (columns.size() != values.size()) {
        throw ConnectorException.sql("INSERT names " + columns.size() + " columns but gives " + values.size() + " values.");
      }
    } else if (first.equals("UPDATE")) {
      kind = first;
      table = name();
      expect("SET");
      do {
        columns.add(name());
        expect("=");
        values.add(value());
      } while (accept(","));
      where();
    } else if (first.equals("DELETE")) {
      kind = first;
      expect("FROM");
      table = name();
      where();
    } else if (first.equals("EXEC") || first.equals("EXECUTE")) {
      kind = "EXEC";
      table = name();
      // EXEC without arguments is allowed, because inputs are read only while tokens remain.
      if (pos < tokens.size()) {
        do {
          columns.add(name());
          expect("=");
          values.add(value());
        } while (accept(","));
      }
    } else {
      throw ConnectorException.sql("Cannot read the statement at '" + first + "'.");
    }
    // Catches trailing text the grammar does not use, such as the x in SELECT a FROM t x.
    if (pos < tokens.size()) {
      throw ConnectorException.sql("Cannot read the statement at '" + tokens.get(pos) + "'.");
    }
    // Sized only now, since the number of markers is known once every value has been read.
    params = new Object[markers];
    bound = new boolean[markers];
  }

  /** A copy whose lists can be changed without touching this statement. */
  public StatementContext copy() {
    try {
      StatementContext c = (StatementContext) clone();
      // Object.clone copies fields shallowly, so the lists are rebuilt here, and columns stays
      // null for SELECT *; the params and bound arrays remain shared with this statement.
      c.columns = columns == null ? null : new ArrayList<String>(columns);
      c.values = new ArrayList<Object>(values);
      c.conditions = new ArrayList<Object[]>(conditions);
      return c;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public int paramCount() {
    return params.length;
  }

  /** A literal as it is, or the value bound to a marker. */
  public Object value(Object v) throws ConnectorException {
    // A marker is the int[] made by value(): the second '?' holds {1} and reads params[1], but the
    // error message counts from 1.
    if (v instanceof int[]) {
      int i = ((int[]) v)[0];
      if (!bound[i]) {
        throw ConnectorException.sql("Parameter " + (i + 1) + " is not bound.");
      }
      return params[i];
    }
    return v;
  }

  private void where() throws ConnectorException {
    if (!accept("WHERE")) {
      return;
    }
    do {
      String col = name();
      // IN is matched in any case, while the comparison operators must match exactly; '<=' and
      // '>=' already arrive as single tokens.
      String op = next();
      List<Object> vals = new ArrayList<Object>();
      if (op.equalsIgnoreCase("IN")) {
        op = "IN";
        expect("(");
        do {
          vals.add(value());
        } while (accept(","));
        expect(")");
      } else if (Arrays.asList("=", "<", "<=", ">", ">=").contains(op)) {
        vals.add(value());
      } else {
        throw ConnectorException.sql("Cannot read the operator '" + op + "'.");
      }
      // Each condition is {column, operator, list of values}, and a single-value operator still
      // gets a one-element list.
      conditions.add(new Object[] { col, op, vals });
    } while (accept("AND"));
  }

  private Object value() throws ConnectorException {
    String t = next();
    if (t.startsWith("'")) {
      // Strips the outer quotes and collapses doubled quotes, so 'it''s' gives it's.
      return t.substring(1, t.length() - 1).replace("''", "'");
    }
    if (t.equals("?")) {
      // Post-increment gives this marker the current count and then advances it for the next one.
      return new int[] { markers++ };
    }
    if (t.equalsIgnoreCase("NULL")) {
      return null;
    }
    if (t.equalsIgnoreCase("TRUE") || t.equalsIgnoreCase("FALSE")) {
      return Boolean.valueOf(t);
    }
    try {
      BigDecimal d = new BigDecimal(t);
      // Whole numbers become Long and others stay BigDecimal: 42 gives 42L, 1.50 stays BigDecimal,
      // and 1E3 has scale -3 so it gives 1000L; a whole number beyond the long range throws and is
      // reported as unreadable.
      return d.scale() <= 0 ? Long.valueOf(d.longValueExact()) : d;
    } catch (RuntimeException e) {
      throw ConnectorException.sql("Cannot read the value '" + t + "'.");
    }
  }

  private String name() throws ConnectorException {
    String t = next();
    if (t.startsWith("[")) {
      // Strips the brackets, so [Due Date] gives Due Date with its space kept.
      return t.substring(1, t.length() - 1);
    }
    // A token that starts with a digit, a quote, a dot or a symbol cannot be a name.
    if (!Character.isLetter(t.charAt(0)) && t.charAt(0) != '_') {
      throw ConnectorException.sql("Cannot read the name '" + t + "'.");
    }
    return t;
  }

  private String word() throws ConnectorException {
    return next().toUpperCase();
  }

  private String next() throws ConnectorException {
    if (pos >= tokens.size()) {
      throw ConnectorException.sql("The statement ends too early.");
    }
    return tokens.get(pos++);
  }

  private boolean accept(String t) {
    if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(t)) {
      pos++;
      return true;
    }
    return false;
  }

  private void expect(String t) throws ConnectorException {
    if (!accept(t)) {
      throw ConnectorException.sql("Expected " + t + " at '" + (pos < tokens.size() ? tokens.get(pos) : "the end") + "'.");
    }
  }

  private void tokenize(String sql) throws ConnectorException {
    int i = 0;
    int n = sql.length();
    while (i < n) {
      char c = sql.charAt(i);
      int start = i;
      if (Character.isWhitespace(c)) {
        i++;
        continue;
      }
      if (c == '\'') {
        i++;
        // Loops until a quote that is not followed by another; a doubled quote is skipped as a
        // pair, so 'a''b' becomes one token, and running past the end throws.
        while (i >= n || sql.charAt(i) != '\'' || (i + 1 < n && sql.charAt(i + 1) == '\'')) {
          if (i >= n) {
            throw ConnectorException.sql("A text value is not closed.");
          }
          i += sql.charAt(i) == '\'' ? 2 : 1;
        }
        i++;
      } else if (c == '[') {
        // A bracketed name ends at the first ']', and the whole [..] including the brackets
        // becomes one token.
        i = sql.indexOf(']', i);
        if (i < 0) {
          throw ConnectorException.sql("A [name] is not closed.");
        }
        i++;
      } else if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || (c == '-' && i + 1 < n && Character.isDigit(sql.charAt(i + 1)))) {
        i++;
        while (i < n && (Character.isLetterOrDigit(sql.charAt(i)) || "_.#".indexOf(sql.charAt(i)) >= 0)) {
          i++;
        }
      } else if ((c == '<' || c == '>') && i + 1 < n && sql.charAt(i + 1) == '=') {
        i += 2;
      } else if ("*,()=<>?".indexOf(c) >= 0) {
        i++;
      } else {
        throw ConnectorException.sql("Cannot read the character '" + c + "'.");
      }
      // The token keeps its original case and any quotes or brackets; name and value strip those
      // later.
      tokens.add(sql.substring(start, i));
    }
    // Rejects text that is empty or all whitespace before any keyword is read.
    if (tokens.isEmpty()) {
      throw ConnectorException.sql("The statement is empty.");
    }
  }
}

/*
 * Implements a JDBC connection whose SQL statements become REST calls. execute loads the table or
 * procedure file through schema, picks the op that file pushes for the SQL kind, and hands off to
 * the row-reading, insert, change or procedure helpers. Those helpers build URL paths from the
 * static PATHS table and send them through api and http. They then turn JSON answers into typed
 * rows via the file's attr tags before filtering and projecting them. Properties parsed in the
 * constructor supply the domain and key, and the parsed-file cache is shared by all calls under
 * its own lock.
 */
package IxdaLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The connection base: connection properties, the schema files (parsed once per connection), HTTP
 * to the Freshdesk API v2 and the ops that the schema files push. The driver package fills in the
 * factory methods for the classes only it may create.
 */
public abstract class ConnectionBase implements java.sql.Connection {
  /**
   * Fixed multipart boundary used both in the Content-Type header that api builds and in every
   * part written by part and multipart, so the two uses must stay the same string.
   */
  private static final String BOUNDARY = "----FreshDeskDriverBoundary7MA4YWxk";
  /** Resource: list path, item path, create path. */
  private static final Map<String, String[]> PATHS = new HashMap<String, String[]>();

  static {
    path("Agents", "agents");
    path("BusinessHours", "business_hours");
    // Canned responses are listed under a folder, so reading them needs a FolderId value in the
    // WHERE; single items and creation use the flat path.
    path("CannedResponses", "canned_response_folders/{FolderId}/responses", "canned_responses", "canned_responses");
    path("CannedResponsesFolder", "canned_response_folders");
    path("Companies", "companies");
    path("Contacts", "contacts");
    // Conversations are listed under a ticket, so a SELECT needs TicketId, while item and create
    // calls use the flat path.
    path("Conversations", "tickets/{TicketId}/conversations", "conversations", "conversations");
    path("CustomObjects", "custom_objects/schemas");
    path("Groups", "groups");
    path("Mailboxes", "email/mailboxes");
    path("Products", "products");
    path("Roles", "roles");
    path("Skills", "admin/skills");
    path("SLAPolicies", "sla_policies");
    path("Surveys", "surveys");
    path("TicketActivities", "export/ticket_activities");
    path("TicketCreationAutomationRules", "automations/1/rules");
    path("TicketFields", "admin/ticket_fields");
    path("TicketProperties", "ticket_properties");
    path("Tickets", "tickets");
    path("TicketUpdatesAutomationRules", "automations/4/rules");
    // Time entries are listed and fetched on flat paths but created under a ticket, so an INSERT
    // must give TicketId.
    path("TimeEntries", "time_entries", "time_entries", "tickets/{TicketId}/time_entries");
    path("TimeTriggersAutomationRules", "automations/3/rules");
  }

  /**
   * Case-insensitive, so apikey in the URL overrides APIKey from the Properties, and lookups such
   * as get("Domain") match any spelling.
   */
  private final Map<String, String> props = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private final FreshdeskSchemas schemas;
  /**
   * Parsed files keyed by the upper-cased name plus extension, such as TICKETS.RSD; every read and
   * write holds this map's monitor.
   */
  private final Map<String, SchemaTag[]> cache = new HashMap<String, SchemaTag[]>();
  private final HttpClient client = HttpClient.newHttpClient();
  private boolean closed;
  private boolean autoCommit = true;
  private boolean readOnly;
  private String catalog;
  private String schema;
  /**
   * Default holdability passed by the createStatement and prepareStatement overloads that take
   * none.
   */
  private int holdability = ResultSet.HOLD_CURSORS_OVER_COMMIT;
  private Properties clientInfo = new Properties();

  /** Reads the URL's {@code name=value;} pairs over the given properties. */
  protected ConnectionBase(String url, Properties info) throws SQLException {
    if (info != null) {
      for (String k : info.stringPropertyNames()) {
        props.put(k, info.getProperty(k));
      }
    }
    // Skips the URL prefix: the first colon found from index 5 on ends it, so in
    // jdbc:x:Domain=a;APIKey=k the pairs start after the second colon. With no such colon, indexOf
    // gives -1 and the whole URL is split. Parts without '=', or with '=' first, are ignored, and
    // URL values override properties because they are put later.
    for (String part : url.substring(url.indexOf(':', 5) + 1).split(";")) {
      int eq = part.indexOf('=');
      if (eq > 0) {
        props.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
      }
    }
    // The schema source is fetched once per connection; parsed files are then kept in cache.
    schemas = FreshdeskSchemas.getDefault();
  }

  private static void path(String resource, String... paths) {
    // A single path stands for list, item and create alike; otherwise the caller gives exactly
    // those three in that order. Keys are lower-cased so paths() can match Resource values in any
    // case.
    PATHS.put(resource.toLowerCase(), paths.length == 1 ? new String[] { paths[0], paths[0], paths[0] } : paths);
  }

  /**
   * Factories the concrete driver implements; createStatement and prepareStatement call the first
   * two only after checkOpen.
   */
  protected abstract StatementBase newStatement(int concurrency, int holdability, int lockTimeout) throws SQLException;

  protected abstract PreparedStatementBase newPreparedStatement(String sql, int type, int concurrency, int holdability, int lockTimeout) throws SQLException;

  protected abstract ResultSetBase newResultSet(Result results) throws SQLException;

  protected abstract ResultSetBase newSPResultSet(Result results) throws SQLException;

  protected abstract ResultSetMetaDataBase newMetaData(SchemaTag[] fieldTable, StatementContext stmtContext) throws SQLException;

  // ---- schema files

  /** The parsed file of a table (ext ".RSD") or procedure (".RSB"), from the cache when read before. */
  SchemaTag[] schema(String name, String ext) throws ConnectorException {
    // Upper-casing makes Tickets.rsd and TICKETS.RSD share one entry; coreClearMetadataCache
    // removes entries built the same way.
    String key = (name + ext).toUpperCase();
    synchronized (cache) {
      SchemaTag[] f = cache.get(key);
      if (f == null) {
        String text = schemas.getSchema(name + ext);
        if (text == null) {
          // Falls back to the _INTERNAL file, so either file resolves under the plain name; both
          // lookups failing means the table or procedure is unknown.
          text = schemas.getSchema(name + "_INTERNAL" + ext);
        }
        if (text == null) {
          throw ConnectorException.sql((ext.equals(".RSB") ? "Unknown procedure: " : "Unknown table: ") + name + ".");
        }
        // Parsing happens inside the lock, so two threads asking for the same file parse it once.
        f = SchemaTag.parse(text);
        cache.put(key, f);
      }
      return f;
    }
  }

  /**
   * Keeps matching tags in file order and returns an empty array when none match.
   */
  static SchemaTag[] tags(SchemaTag[] f, String tag) {
    List<SchemaTag> l = new ArrayList<SchemaTag>();
    for (SchemaTag t : f) {
      if (t.tag.equals(tag)) {
        l.add(t);
      }
    }
    return l.toArray(new SchemaTag[0]);
  }

  static String title(SchemaTag[] f) {
    // Takes the first rsb:info tag, so every file needs at least one.
    return tags(f, "rsb:info")[0].get("title");
  }

  private static String resource(SchemaTag[] f) {
    // A Resource set in the file replaces the title as the PATHS key, so a table's title need not
    // match its API resource.
    for (SchemaTag t : tags(f, "rsb:set")) {
      if ("Resource".equalsIgnoreCase(t.get("attr"))) {
        return t.get("value");
      }
    }
    return title(f);
  }

  /** The op pushed or called for a method, or by a script that stands outside any method. */
  private static String op(SchemaTag[] f, String method) {
    // The first matching tag in file order wins, and a push or call with no method attribute
    // matches any method. procedure() passes null, which matches only tags without a method, since
    // equalsIgnoreCase(null) is false.
    for (SchemaTag t : f) {
      if ((t.tag.equals("rsb:push") || t.tag.equals("rsb:call")) && t.get("op") != null
          && (t.get("method") == null || t.get("method").equalsIgnoreCase(method))) {
        return t.get("op");
      }
    }
    return null;
  }

  private static int index(SchemaTag[] cols, String name) {
    for (int i = 0; i < cols.length; i++) {
      // Case-insensitive; returns the first match, or -1 when the name is absent.
      if (cols[i].name.equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  private static SchemaTag column(SchemaTag[] f, String name) throws ConnectorException {
    // Callers rely on this throwing rather than returning null, so an unknown name in a select
    // list, WHERE or path placeholder is reported with the table title.
    SchemaTag[] cols = tags(f, "attr");
    int i = index(cols, name);
    if (i < 0) {
      throw ConnectorException.sql("Unknown column " + name + " in table " + title(f) + ".");
    }
    return cols[i];
  }

  private static SchemaTag key(SchemaTag[] f) throws ConnectorException {
    // The first attr marked as key; change() uses it to pick the ids for item paths.
    for (SchemaTag c : tags(f, "attr")) {
      if (c.isKey()) {
        return c;
      }
    }
    throw ConnectorException.sql("Table " + title(f) + " has no key.");
  }

  /** The given values by column or input name: "=" conditions, inserted columns or procedure inputs. */
  private static Map<String, Object> given(StatementContext q) throws ConnectorException {
    // Case-insensitive, so ticketid written in SQL still fills {TicketId}.
    Map<String, Object> m = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
    for (Object[] c : q.conditions) {
      // Only '=' conditions count, and only their first value; a later condition on the same name
      // overwrites an earlier one. IN and range conditions are left to filter.
      if (c[1].equals("=")) {
        m.put((String) c[0], q.value(((List<?>) c[2]).get(0)));
      }
    }
    // For INSERT and EXEC the column list pairs with the value list by index. These entries
    // override same-named WHERE values because they are put afterwards.
    if (q.kind.equals("INSERT") || q.kind.equals("EXEC")) {
      for (int i = 0; i < q.columns.size(); i++) {
        m.put(q.columns.get(i), q.value(q.values.get(i)));
      }
    }
    return m;
  }

  private static String[] paths(SchemaTag[] f) throws ConnectorException {
    // Lower-cased to match the keys that path() stores.
    String[] p = PATHS.get(resource(f).toLowerCase());
    if (p == null) {
      throw ConnectorException.sql("Table " + title(f) + " has no API path.");
    }
    return p;
  }

  /** Puts the given value of each {Column} into the path. */
  private static String fill(String path, SchemaTag[] f, Map<String, Object> given) throws ConnectorException {
    int open;
    // Each pass replaces every occurrence of one placeholder, so the loop ends when no '{'
    // remains. For example, tickets/{TicketId}/conversations with TicketId given as '42' becomes
    // tickets/42/conversations, using String.valueOf of the column's convert result.
    while ((open = path.indexOf('{')) >= 0) {
      String name = path.substring(open + 1, path.indexOf('}'));
      // A missing or null value fails before any request is sent.
      if (given.get(name) == null) {
        throw ConnectorException.sql("Table " + title(f) + " needs a value for " + name + ".");
      }
      path = path.replace("{" + name + "}", String.valueOf(column(f, name).convert(given.get(name))));
    }
    return path;
  }

  // ---- HTTP

  private HttpResponse<String> http(String method, String url, String contentType, byte[] body, int timeout, boolean auth)
      throws ConnectorException {
    // A null body sends no content but keeps the method, so GET and DELETE go out as asked.
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url))
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(body));
    if (contentType != null) {
      b.header("Content-Type", contentType);
    }
    // Basic auth with the APIKey property as user name and X as password, Base64-encoded from
    // UTF-8. auth is false only for the licence-server call.
    if (auth) {
      String key = props.get("APIKey") + ":X";
      b.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8)));
    }
    // A timeout of zero or less leaves the request without a per-request limit.
    if (timeout > 0) {
      b.timeout(Duration.ofSeconds(timeout));
    }
    try {
      return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
    } catch (IOException | InterruptedException | IllegalArgumentException e) {
      throw new ConnectorException(new ErrorRecord("HTTP", 0, "Cannot call " + url + ": " + e).with("Url", url).with("Method", method));
    }
  }

  /** Calls {@code <base>/api/v2/<path>} and returns the parsed JSON answer, or null for none. */
  private Object api(String method, String path, Object body, int timeout) throws ConnectorException {
    String domain = String.valueOf(props.get("Domain"));
    String base = domain.contains("://") ? domain.replaceAll("/+$", "") : "https://" + domain + ".freshdesk.com";
    String url = base + "/api/v2/" + path;
    // A JSONObject body is sent as JSON; any other non-null body must already be the bytes from
    // multipart(), sent with the shared boundary.
    boolean json = body instanceof JSONObject;
    HttpResponse<String> r = http(method, url, body == null ? null : json ? "application/json" : "multipart/form-data; boundary=" + BOUNDARY,
        body == null ? null : json ? body.toString().getBytes(StandardCharsets.UTF_8) : (byte[]) body, timeout, true);
    String text = r.body();
    // Any status outside 200-299 throws. The first record always holds the status and the raw
    // response text, and each entry of a JSON errors array adds a record with its field, code and
    // message.
    if (r.statusCode() / 100 != 2) {
      List<ErrorRecord> records = new ArrayList<ErrorRecord>();
      records.add(new ErrorRecord("HTTP", r.statusCode(), "HTTP " + r.statusCode() + " from " + method + " " + url)
          .with("Url", url).with("Method", method).with("Response", text));
      try {
        JSONArray errors = new JSONObject(text).optJSONArray("errors");
        for (int i = 0; errors != null && i < errors.length(); i++) {
          JSONObject e = errors.getJSONObject(i);
          records.add(new ErrorRecord("FreshDesk", r.statusCode(), e.optString("field") + ": " + e.optString("message"))
              .with("field", e.optString("field")).with("code", e.optString("code")).with("message", e.optString("message")));
        }
      } catch (JSONException e) {
        // an answer that is not JSON keeps only the HTTP record
      }
      throw new ConnectorException(records);
    }
    // A null or blank answer gives null; otherwise the tokener yields a JSONObject, JSONArray or
    // plain value, which callers tell apart with instanceof.
    return text == null || text.isBlank() ? null : new JSONTokener(text).nextValue();
  }

  /** A multipart body of the fields, then each {name, bytes} file as an attachments[] part. */
  private static byte[] multipart(JSONObject fields, List<Object[]> files) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Nested objects are flattened one level into name[sub] parts and arrays into repeated name[]
    // parts; for example, custom_fields {a:1} becomes a part named custom_fields[a]. Anything
    // nested deeper is sent as its JSON text.
    for (String k : fields.keySet()) {
      Object v = fields.get(k);
      if (v instanceof JSONObject) {
        for (String sub : ((JSONObject) v).keySet()) {
          part(out, k + "[" + sub + "]", null, String.valueOf(((JSONObject) v).get(sub)).getBytes(StandardCharsets.UTF_8));
        }
      } else if (v instanceof JSONArray) {
        for (Object item : (JSONArray) v) {
          part(out, k + "[]", null, String.valueOf(item).getBytes(StandardCharsets.UTF_8));
        }
      } else {
        part(out, k, null, String.valueOf(v).getBytes(StandardCharsets.UTF_8));
      }
    }
    // File parts follow all field parts, each under the repeated name attachments[].
    for (Object[] file : files) {
      part(out, "attachments[]", (String) file[0], (byte[]) file[1]);
    }
    // The closing delimiter, with its trailing --, ends the body after the last part.
    out.writeBytes(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
    return out.toByteArray();
  }

  private static void part(ByteArrayOutputStream out, String name, String fileName, byte[] content) {
    // Only file parts carry a filename and an octet-stream type; plain fields have just a name,
    // and names are written between quotes as given.
    String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
        + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream") + "\r\n\r\n";
    out.writeBytes(head.getBytes(StandardCharsets.UTF_8));
    out.writeBytes(content);
    out.writeBytes("\r\n".getBytes(StandardCharsets.UTF_8));
  }

  // ---- statements

  /** Runs one parsed statement with its bound values. */
  public Result execute(StatementContext q, int timeout) throws SQLException {
    checkOpen();
    // EXEC skips table handling and runs the .RSB procedure file.
    if (q.kind.equals("EXEC")) {
      return procedure(q, timeout);
    }
    // sys_data is rewritten to the table it names before that table's file is loaded.
    if (q.table.equalsIgnoreCase("sys_data")) {
      q = sysData(q);
    }
    SchemaTag[] f = schema(q.table, ".RSD");
    // Maps the SQL kind to the method attribute looked up in the file: UPDATE becomes MERGE, and
    // any kind other than SELECT, INSERT or UPDATE is looked up as DELETE.
    String method = q.kind.equals("SELECT") ? "GET" : q.kind.equals("INSERT") ? "POST" : q.kind.equals("UPDATE") ? "MERGE" : "DELETE";
    String op = op(f, method);
    if (op == null) {
      throw ConnectorException.sql("Table " + title(f) + " does not support " + q.kind + ".");
    }
    // The op named in the file, not the table name, picks the handler. Data ops also need a PATHS
    // entry for the file's resource, while the sys ops build their rows locally.
    switch (op) {
      case "freshdeskadoSelect":
        return project(f, rows(f, q, timeout), q);
      case "freshdeskadoInsert":
        return insert(f, q, timeout);
      case "freshdeskadoUpdate":
        return change(f, q, "PUT", timeout);
      case "freshdeskadoDelete":
        return change(f, q, "DELETE", timeout);
      // System rows are built from the schema list, then go through the same filter and projection
      // as API rows.
      case "freshdeskadoSysTables":
        return project(f, filter(f, sysTables(), q), q);
      case "freshdeskadoSysTableColumns":
      case "coreListIndexes":
        // Column listing and index listing share describeTables, with a flag that chooses between
        // them.
        return project(f, filter(f, describeTables(q, op.equals("coreListIndexes")), q), q);
      case "freshdeskadoTestConnection":
        // Fetching one ticket proves the domain and key work; the answer is discarded, and any
        // failure propagates as the HTTP error.
        api("GET", "tickets?per_page=1", null, timeout);
        return success(true);
      default:
        throw ConnectorException.sql("Table " + title(f) + " pushes the unknown op " + op + ".");
    }
  }

  /** The columns that a SELECT returns, read from the schema alone; null for other statements. */
  public SchemaTag[] describe(StatementContext q) throws SQLException {
    // Gives column metadata without any request by projecting an empty row list. SELECT * gives
    // every attr, a column list gives those columns in order, and unknown columns still throw.
    if (!q.kind.equals("SELECT")) {
      return null;
    }
    if (q.table.equalsIgnoreCase("sys_data")) {
      q = sysData(q);
    }
    return project(schema(q.table, ".RSD"), new ArrayList<Object[]>(), q).columns;
  }

  /** Runs a statement on sys_data as the same statement on the table given as Table. */
  private static StatementContext sysData(StatementContext q) throws ConnectorException {
    // Builds a copy whose table comes from a Table '=' condition or, for INSERT, an inserted Table
    // column. That entry is removed from the copy, so filter and body never see it; for example,
    // SELECT * FROM sys_data WHERE Table = 'Tickets' runs as SELECT * FROM Tickets.
    StatementContext c = q.copy();
    for (Object[] cond : q.conditions) {
      if (((String) cond[0]).equalsIgnoreCase("Table") && cond[1].equals("=")) {
        c.table = String.valueOf(q.value(((List<?>) cond[2]).get(0)));
        c.conditions.remove(cond);
      }
    }
    for (int i = 0; q.kind.equals("INSERT") && i < q.columns.size(); i++) {
      if (q.columns.get(i).equalsIgnoreCase("Table")) {
        c.table = String.valueOf(q.value(q.values.get(i)));
        c.columns.remove(i);
        c.values.remove(i);
      }
    }
    // If neither form supplied a Table, the copy still names sys_data and the statement is
    // rejected.
    if (c.table.equalsIgnoreCase("sys_data")) {
      throw ConnectorException.sql("sys_data needs a value for Table.");
    }
    return c;
  }

  private static Result success(Object value) throws ConnectorException {
    // A one-row, one-column result named Success, with the value typed as boolean through convert.
    List<Object[]> rows = new ArrayList<Object[]>();
    SchemaTag col = new SchemaTag("Success", "boolean");
    rows.add(new Object[] { col.convert(value) });
    return new Result(new SchemaTag[] { col }, rows, -1);
  }

  /** Reads the rows of a table: by key where the WHERE names it, else page by page; then filters them. */
  private List<Object[]> rows(SchemaTag[] f, StatementContext q, int timeout) throws SQLException {
    String[] paths = paths(f);
    Map<String, Object> given = given(q);
    List<Object> objects = new ArrayList<Object>();
    Object[] byKey = null;
    // Uses the last '=' or IN condition on a key column; a condition on an unknown column throws
    // here through column().
    for (Object[] c : q.conditions) {
      if ((c[1].equals("=") || c[1].equals("IN")) && column(f, (String) c[0]).isKey()) {
        byKey = c;
      }
    }
    if (byKey != null) {
      Set<Object> seen = new HashSet<Object>();
      // Each distinct, non-null converted id is fetched once from the item path, so Id IN (1, 1,
      // 2) sends two GETs. A 404 just drops that id, so a missing row yields no row rather than an
      // error.
      for (Object v : (List<?>) byKey[2]) {
        Object id = column(f, (String) byKey[0]).convert(q.value(v));
        try {
          if (id != null && seen.add(id)) {
            objects.add(api("GET", fill(paths[1], f, given) + "/" + id, null, timeout));
          }
        } catch (ConnectorException e) {
          if (e.getErrorCodeFromSource("HTTP") != 404) {
            throw e;
          }
        }
      }
    } else {
      String path = fill(paths[0], f, given);
      // Reads pages of 100 until a page returns fewer; 250 rows take pages 1 to 3, and exactly 200
      // take a third, empty page. An answer that is not an array is kept as one object and ends
      // paging.
      for (int page = 1; ; page++) {
        Object answer = api("GET", path + "?page=" + page + "&per_page=100", null, timeout);
        if (!(answer instanceof JSONArray)) {
          objects.add(answer);
          break;
        }
        ((JSONArray) answer).forEach(objects::add);
        if (((JSONArray) answer).length() < 100) {
          break;
        }
      }
    }
    // Key lookups also pass through filter, so the statement's other conditions still apply to the
    // fetched objects.
    return filter(f, objects, q);
  }

  /** Turns JSON objects into typed rows and keeps those that meet every condition on a column. */
  @SuppressWarnings("unchecked")
  private static List<Object[]> filter(SchemaTag[] f, List<Object> objects, StatementContext q) throws ConnectorException {
    SchemaTag[] cols = tags(f, "attr");
    SchemaTag[] inputs = tags(f, "input");
    List<Object[]> conds = new ArrayList<Object[]>();
    for (Object[] c : q.conditions) {
      // Conditions on input tags only steer the request, for example by filling a path
      // placeholder, and are not compared against rows. Every other condition must name an attr,
      // else column() throws.
      if (index(inputs, (String) c[0]) < 0) {
        int i = index(cols, column(f, (String) c[0]).name);
        List<Object> vals = new ArrayList<Object>();
        for (Object v : (List<Object>) c[2]) {
          // Condition values are converted to the column's type once, before any row is compared.
          vals.add(cols[i].convert(q.value(v)));
        }
        conds.add(new Object[] { i, c[1], vals });
      }
    }
    List<Object[]> rows = new ArrayList<Object[]>();
    for (Object o : objects) {
      // Entries that are not objects, such as a null from a blank answer, are skipped rather than
      // made into empty rows.
      if (!(o instanceof JSONObject)) {
        continue;
      }
      Object[] row = row(cols, (JSONObject) o);
      boolean keep = true;
      for (Object[] c : conds) {
        // A row must meet every condition; with no conditions every row is kept.
        keep &= matches(row[(Integer) c[0]], (String) c[1], (List<Object>) c[2]);
      }
      if (keep) {
        rows.add(row);
      }
    }
    return rows;
  }

  /** One typed row of a JSON object. */
  private static Object[] row(SchemaTag[] cols, Object o) throws ConnectorException {
    Object[] row = new Object[cols.length];
    for (int i = 0; i < cols.length; i++) {
      // An answer that is not an object gives a row of nulls with the attr width.
      row[i] = o instanceof JSONObject ? cols[i].read((JSONObject) o) : null;
    }
    return row;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static boolean matches(Object v, String op, List<Object> vals) {
    // A row value matches if the comparison holds for any listed value, which is what gives IN its
    // meaning. A null on either side never matches, so column = NULL finds nothing. Any operator
    // other than =, IN, <, <= or > is tested as >=.
    for (Object c : vals) {
      if (v != null && c != null) {
        int cmp = ((Comparable) v).compareTo(c);
        if (op.equals("=") || op.equals("IN") ? cmp == 0 : op.equals("<") ? cmp < 0 : op.equals("<=") ? cmp <= 0 : op.equals(">") ? cmp > 0 : cmp >= 0) {
          return true;
        }
      }
    }
    return false;
  }

  /** Keeps the asked columns of the rows, in the asked order. */
  private static Result project(SchemaTag[] f, List<Object[]> rows, StatementContext q) throws ConnectorException {
    SchemaTag[] cols = tags(f, "attr");
    // A null column list means SELECT *, which returns every attr in file order.
    if (q.columns == null) {
      return new Result(cols, rows, -1);
    }
    int[] idx = new int[q.columns.size()];
    SchemaTag[] out = new SchemaTag[idx.length];
    for (int i = 0; i < idx.length; i++) {
      // Names resolve through column(), so a requested name in any case maps to the file's
      // spelling and an unknown name throws.
      idx[i] = index(cols, column(f, q.columns.get(i)).name);
      out[i] = cols[idx[i]];
    }
    List<Object[]> projected = new ArrayList<Object[]>();
    for (Object[] row : rows) {
      Object[] p = new Object[idx.length];
      for (int i = 0; i < idx.length; i++) {
        p[i] = row[idx[i]];
      }
      projected.add(p);
    }
    return new Result(out, projected, -1);
  }

  /** The JSON body of the given columns by internal name; columns that fill a path placeholder stay out. */
  private static JSONObject body(SchemaTag[] f, StatementContext q, String path) throws ConnectorException {
    JSONObject body = new JSONObject();
    for (int i = 0; i < q.columns.size(); i++) {
      SchemaTag c = column(f, q.columns.get(i));
      // A column whose name fills a placeholder in this path goes into the URL, not the body, for
      // example TicketId for tickets/{TicketId}/time_entries.
      if (!path.contains("{" + c.name + "}")) {
        // internalName may be dotted, which put() turns into nesting; toJson converts the bound
        // value for the request.
        put(body, c.internalName(), c.toJson(q.value(q.values.get(i))));
      }
    }
    return body;
  }

  private static void put(JSONObject o, String dotted, Object value) {
    // Walks or creates one nested object per dot, so custom_fields.region with x yields
    // {custom_fields:{region:x}}. A non-object value at a middle key is replaced by an empty
    // object.
    String[] parts = dotted.split("\\.");
    for (int i = 0; i < parts.length - 1; i++) {
      if (o.optJSONObject(parts[i]) == null) {
        o.put(parts[i], new JSONObject());
      }
      o = o.getJSONObject(parts[i]);
    }
    o.put(parts[parts.length - 1], value);
  }

  private Result insert(SchemaTag[] f, StatementContext q, int timeout) throws SQLException {
    Map<String, Object> given = given(q);
    SchemaTag[] cols = tags(f, "attr");
    // Required attrs must be supplied before any request. given holds both inserted columns and
    // '=' conditions, so either one satisfies the check.
    for (SchemaTag c : cols) {
      if (c.isRequired() && !given.containsKey(c.name)) {
        throw ConnectorException.sql("INSERT into " + title(f) + " needs the required column " + c.name + ".");
      }
    }
    // Index 2 of the PATHS entry is the create path.
    String path = paths(f)[2];
    Object answer = api("POST", fill(path, f, given), body(f, q, path), timeout);
    List<Object[]> created = new ArrayList<Object[]>();
    // The API answer becomes the single returned row, and the update count is 1.
    created.add(row(cols, answer));
    return new Result(cols, created, 1);
  }

  /** UPDATE (PUT) or DELETE: directly for {@code key = v}, else on each row that a select finds. */
  private Result change(SchemaTag[] f, StatementContext q, String method, int timeout) throws SQLException {
    SchemaTag key = key(f);
    String item = paths(f)[1];
    List<Object> ids = new ArrayList<Object>();
    // The direct path needs exactly one condition, an '=' on the key. WHERE Id = 7 sends one
    // request for 7, while WHERE Status = 2 first reads the matching rows, then calls once per
    // row's key.
    Object[] c = q.conditions.size() == 1 ? q.conditions.get(0) : null;
    if (c != null && c[1].equals("=") && key.name.equalsIgnoreCase((String) c[0])) {
      ids.add(key.convert(q.value(((List<?>) c[2]).get(0))));
    } else {
      int k = index(tags(f, "attr"), key.name);
      for (Object[] row : rows(f, q, timeout)) {
        ids.add(row[k]);
      }
    }
    // PUT bodies come from the SET columns, minus any used in the item path; DELETE sends no body.
    JSONObject body = method.equals("PUT") ? body(f, q, item) : null;
    // Any placeholder in the item path is filled from the '=' conditions.
    String path = fill(item, f, given(q));
    int count = 0;
    for (Object id : ids) {
      try {
        // Null ids are skipped and a 404 is not counted, so the count equals the calls that
        // succeeded.
        if (id != null) {
          api(method, path + "/" + id, body, timeout);
          count++;
        }
      } catch (ConnectorException e) {
        if (e.getErrorCodeFromSource("HTTP") != 404) {
          throw e;
        }
      }
    }
    // The result carries no rows; its count reports the changes made.
    return new Result(tags(f, "attr"), null, count);
  }

  /**
   * Builds one JSON object per table in the schema list, with Id counting from 1. filter then
   * reads these through the calling table's attr tags, just like API objects.
   */
  private List<Object> sysTables() {
    List<Object> rows = new ArrayList<Object>();
    List<String[]> tables = schemas.getTables();
    for (int i = 0; i < tables.size(); i++) {
      rows.add(new JSONObject().put("Id", i + 1).put("SchemaName", "FreshDesk").put("CatalogName", "FreshDesk")
          .put("TableType", tables.get(i)[0]).put("TableName", tableTitle(tables.get(i))));
    }
    return rows;
  }

  private static String tableTitle(String[] row) {
    // Each row holds the table type at index 0, then name/value pairs; the value after the first
    // title name is returned, or null if there is none.
    for (int i = 1; i + 1 < row.length; i += 2) {
      if (row[i].equals("title")) {
        return row[i + 1];
      }
    }
    return null;
  }

  /** The column rows of sys_tablecolumns, or the key rows of sys_indexes, for TableName or every table. */
  private List<Object> describeTables(StatementContext q, boolean indexes) throws ConnectorException {
    // Only an '=' on TableName narrows the list; otherwise every table's file is loaded, which
    // parses and caches each one.
    Object name = given(q).get("TableName");
    List<String> names = new ArrayList<String>();
    if (name != null) {
      names.add(name.toString());
    } else {
      for (String[] row : schemas.getTables()) {
        names.add(tableTitle(row));
      }
    }
    List<Object> rows = new ArrayList<Object>();
    for (String n : names) {
      SchemaTag[] f = schema(n, ".RSD");
      for (SchemaTag c : tags(f, "attr")) {
        // Column mode emits one row per attr. Index mode emits one PrimaryKey row per key attr, so
        // a table with two key columns gives two rows.
        if (!indexes) {
          rows.add(new JSONObject().put("ColumnName", c.name).put("IsKey", c.isKey()).put("SystemDataType", c.type())
              .put("IsReadOnly", c.isReadOnly()).put("Description", c.description()));
        } else if (c.isKey()) {
          rows.add(new JSONObject().put("IndexName", "PrimaryKey").put("ColumnName", c.name).put("CatalogName", "FreshDesk")
              .put("SchemaName", "FreshDesk").put("TableName", title(f)).put("IsUnique", true).put("IsPrimary", true).put("Type", c.type()));
        }
      }
    }
    return rows;
  }

  // ---- procedures

  private Result procedure(StatementContext q, int timeout) throws SQLException {
    SchemaTag[] f = schema(q.table, ".RSB");
    Map<String, Object> in = given(q);
    // Each required input must be present and non-null in the given values.
    for (SchemaTag i : tags(f, "input")) {
      if (i.isRequired() && in.get(i.name) == null) {
        throw ConnectorException.sql("Procedure " + title(f) + " needs the input " + i.name + ".");
      }
    }
    // A null method selects the first push or call that has no method attribute.
    String op = op(f, null);
    switch (op) {
      case "freshdeskadoCreateNote":
        return createNote(f, in, timeout);
      case "freshdeskadoAttachToTicket":
        return attachToTicket(in, timeout);
      case "coreInstallLicense":
        return installLicense(in, timeout);
      case "coreClearMetadataCache":
        // Clearing holds the cache lock. Given a Name, only that table's and that procedure's
        // entries are removed, using the same upper-cased key form as schema(), so the next use
        // reparses those files.
        synchronized (cache) {
          if (in.get("Name") == null) {
            cache.clear();
          } else {
            cache.remove((in.get("Name") + ".RSD").toUpperCase());
            cache.remove((in.get("Name") + ".RSB").toUpperCase());
          }
        }
        // An empty result, with no columns, no rows and count -1.
        return new Result(new SchemaTag[0], null, -1);
      default:
        throw ConnectorException.sql("Procedure " + title(f) + " calls the unknown op " + op + ".");
    }
  }

  /**
   * Converts an input through a temporary SchemaTag of the given type, or returns dflt when the
   * input is absent or null.
   */
  private static Object typed(Map<String, Object> in, String name, String type, Object dflt) throws ConnectorException {
    Object v = in.get(name);
    return v == null ? dflt : new SchemaTag(name, type).convert(v);
  }

  private Result createNote(SchemaTag[] f, Map<String, Object> in, int timeout) throws SQLException {
    // Private defaults to true and Incoming to false when they are not given.
    JSONObject body = new JSONObject().put("body", in.get("Body").toString())
        .put("private", typed(in, "Private", "boolean", true)).put("incoming", typed(in, "Incoming", "boolean", false));
    if (in.get("NotifyEmails") != null) {
      JSONArray emails = new JSONArray();
      // NotifyEmails is a comma-separated list, and each address is trimmed.
      for (String e : in.get("NotifyEmails").toString().split(",")) {
        emails.put(e.trim());
      }
      body.put("notify_emails", emails);
    }
    if (in.get("UserId") != null) {
      body.put("user_id", typed(in, "UserId", "bigint", null));
    }
    Object payload = body;
    // Attachments switch the request to multipart. Each ';'-separated item is name,content, with
    // the text after the first comma sent as UTF-8 bytes, so a.txt,hi gives a file a.txt holding
    // hi.
    if (in.get("Attachments") != null) {
      List<Object[]> files = new ArrayList<Object[]>();
      for (String a : in.get("Attachments").toString().split(";")) {
        int comma = a.indexOf(',');
        if (comma < 0) {
          throw ConnectorException.sql("An attachment must be given as name,content: " + a + ".");
        }
        files.add(new Object[] { a.substring(0, comma).trim(), a.substring(comma + 1).getBytes(StandardCharsets.UTF_8) });
      }
      payload = multipart(body, files);
    }
    // The note is posted under the ticket given as Id; the answer is discarded, and the output row
    // only reports Success as true.
    api("POST", "tickets/" + typed(in, "Id", "bigint", null) + "/notes", payload, timeout);
    List<Object[]> rows = new ArrayList<Object[]>();
    rows.add(row(tags(f, "output"), new JSONObject().put("Success", true)));
    return new Result(tags(f, "output"), rows, -1);
  }

  private Result attachToTicket(Map<String, Object> in, int timeout) throws SQLException {
    // FullPath and FileName are parallel comma lists paired by position, so two paths need two
    // names.
    String[] paths = in.get("FullPath").toString().split(",");
    String[] names = in.get("FileName").toString().split(",");
    if (paths.length != names.length) {
      throw ConnectorException.sql("FullPath names " + paths.length + " files but FileName names " + names.length + ".");
    }
    List<Object[]> files = new ArrayList<Object[]>();
    for (int i = 0; i < paths.length; i++) {
      try {
        // Each file is read fully into memory before any request, and a read failure stops the
        // call.
        files.add(new Object[] { names[i].trim(), Files.readAllBytes(Path.of(paths[i].trim())) });
      } catch (IOException | RuntimeException e) {
        throw ConnectorException.sql("Cannot read the file " + paths[i].trim() + ": " + e.getMessage());
      }
    }
    SchemaTag[] tickets = schema("Tickets", ".RSD");
    SchemaTag[] cols = tags(tickets, "attr");
    JSONObject fields = new JSONObject();
    // Every other non-null input becomes a form field. A Tickets column name maps to its internal,
    // possibly dotted, name and its JSON form; an unknown name is sent as given.
    for (Map.Entry<String, Object> e : in.entrySet()) {
      String n = e.getKey();
      if (e.getValue() != null && !n.equalsIgnoreCase("Id") && !n.equalsIgnoreCase("FullPath") && !n.equalsIgnoreCase("FileName")) {
        int i = index(cols, n);
        put(fields, i < 0 ? n : cols[i].internalName(), i < 0 ? e.getValue() : cols[i].toJson(e.getValue()));
      }
    }
    Object id = typed(in, "Id", "bigint", null);
    // Without Id a new ticket is created by POST; with Id that ticket is updated by PUT. Either
    // answer becomes one row in Tickets columns.
    Object answer = api(id == null ? "POST" : "PUT", id == null ? "tickets" : "tickets/" + id, multipart(fields, files), timeout);
    List<Object[]> rows = new ArrayList<Object[]>();
    rows.add(row(cols, answer));
    return new Result(cols, rows, -1);
  }

  /** Posts the inputs to the licence server; only an accepted answer is written to FileLocation. */
  private Result installLicense(Map<String, Object> in, int timeout) throws SQLException {
    String server = props.get("LicenseServer");
    if (server == null) {
      throw new ConnectorException(new ErrorRecord("License", 0, "No LicenseServer is set, so no licence can be installed."));
    }
    JSONObject body = new JSONObject();
    // Every input except FileLocation is sent as a string field.
    for (Map.Entry<String, Object> e : in.entrySet()) {
      if (!e.getKey().equalsIgnoreCase("FileLocation")) {
        body.put(e.getKey(), String.valueOf(e.getValue()));
      }
    }
    // Sent to the LicenseServer URL as given, without the API key.
    HttpResponse<String> r = http("POST", server, "application/json", body.toString().getBytes(StandardCharsets.UTF_8), timeout, false);
    if (r.statusCode() / 100 != 2) {
      throw new ConnectorException(new ErrorRecord("License", r.statusCode(), "The licence server refused: HTTP " + r.statusCode() + " " + r.body())
          .with("Url", server).with("Response", r.body()));
    }
    try {
      // The response body is written as the file's text, replacing any existing file.
      Files.writeString(Path.of(in.get("FileLocation").toString()), r.body());
    } catch (IOException e) {
      throw new ConnectorException(new ErrorRecord("License", 0, "Cannot write the licence file: " + e.getMessage()));
    }
    return new Result(new SchemaTag[0], null, -1);
  }

  // ---- java.sql.Connection

  private void checkOpen() throws SQLException {
    if (closed) {
      throw ConnectorException.sql("The connection is closed.");
    }
  }

  public Statement createStatement() throws SQLException {
    return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    return createStatement(resultSetType, resultSetConcurrency, holdability);
  }

  /**
   * Type and concurrency are ignored: the statement is created read-only, with a lock timeout of
   * 0.
   */
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    checkOpen();
    return newStatement(ResultSet.CONCUR_READ_ONLY, resultSetHoldability, 0);
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return prepareStatement(sql, resultSetType, resultSetConcurrency, holdability);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    checkOpen();
    // Whatever the caller asks, the statement is forward-only and read-only; only holdability is
    // passed through.
    return newPreparedStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, resultSetHoldability, 0);
  }

  /**
   * Generated-key and column choices are ignored, and the plain form is used.
   */
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    return prepareStatement(sql);
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    return prepareStatement(sql);
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    return prepareStatement(sql);
  }

  public CallableStatement prepareCall(String sql) throws SQLException { throw new SQLFeatureNotSupportedException("prepareCall"); }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException { throw new SQLFeatureNotSupportedException("prepareCall"); }

  public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw new SQLFeatureNotSupportedException("prepareCall"); }

  public String nativeSQL(String sql) throws SQLException {
    return sql;
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    checkOpen();
    this.autoCommit = autoCommit;
  }

  public boolean getAutoCommit() throws SQLException {
    return autoCommit;
  }

  /** Every statement takes effect at once, so there is nothing to commit. */
  public void commit() throws SQLException {
    checkOpen();
  }

  /**
   * Only checks that the connection is open; requests already sent stay in effect.
   */
  public void rollback() throws SQLException {
    checkOpen();
  }

  public void close() throws SQLException {
    // Only sets the flag, after which every call that runs checkOpen fails.
    closed = true;
  }

  public boolean isClosed() throws SQLException {
    return closed;
  }

  public DatabaseMetaData getMetaData() throws SQLException { throw new SQLFeatureNotSupportedException("getMetaData"); }

  public void setReadOnly(boolean readOnly) throws SQLException {
    this.readOnly = readOnly;
  }

  public boolean isReadOnly() throws SQLException {
    return readOnly;
  }

  public void setCatalog(String catalog) throws SQLException {
    this.catalog = catalog;
  }

  public String getCatalog() throws SQLException {
    return catalog;
  }

  /**
   * Any level is accepted and dropped; getTransactionIsolation reports TRANSACTION_NONE.
   */
  public void setTransactionIsolation(int level) throws SQLException {
    checkOpen();
  }

  public int getTransactionIsolation() throws SQLException {
    return java.sql.Connection.TRANSACTION_NONE;
  }

  public SQLWarning getWarnings() throws SQLException {
    return null;
  }

  public void clearWarnings() throws SQLException {
  }

  public Map<String, Class<?>> getTypeMap() throws SQLException {
    // A new empty map on each call.
    return new HashMap<String, Class<?>>();
  }

  public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw new SQLFeatureNotSupportedException("setTypeMap"); }

  public void setHoldability(int holdability) throws SQLException {
    this.holdability = holdability;
  }

  public int getHoldability() throws SQLException {
    return holdability;
  }

  public Savepoint setSavepoint() throws SQLException { throw new SQLFeatureNotSupportedException("setSavepoint"); }

  public Savepoint setSavepoint(String name) throws SQLException { throw new SQLFeatureNotSupportedException("setSavepoint"); }

  public void rollback(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException("rollback"); }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException("releaseSavepoint"); }

  public Clob createClob() throws SQLException { throw new SQLFeatureNotSupportedException("createClob"); }

  public Blob createBlob() throws SQLException { throw new SQLFeatureNotSupportedException("createBlob"); }

  public NClob createNClob() throws SQLException { throw new SQLFeatureNotSupportedException("createNClob"); }

  public SQLXML createSQLXML() throws SQLException { throw new SQLFeatureNotSupportedException("createSQLXML"); }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw new SQLFeatureNotSupportedException("createArrayOf"); }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw new SQLFeatureNotSupportedException("createStruct"); }

  /** Runs sys_connect: one authenticated call to the API. */
  public boolean isValid(int timeout) throws SQLException {
    try {
      // Any SQLException, including HTTP and authentication failures, makes the check report
      // false.
      execute(new StatementContext("SELECT * FROM sys_connect"), timeout);
      return true;
    } catch (SQLException e) {
      return false;
    }
  }

  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    clientInfo.setProperty(name, value);
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    // Replaces the whole set with the caller's object, which later single-name setClientInfo calls
    // then modify.
    clientInfo = properties;
  }

  public String getClientInfo(String name) throws SQLException {
    return clientInfo.getProperty(name);
  }

  public Properties getClientInfo() throws SQLException {
    return clientInfo;
  }

  public void setSchema(String schema) throws SQLException {
    this.schema = schema;
  }

  public String getSchema() throws SQLException {
    return schema;
  }

  public void abort(Executor executor) throws SQLException {
    // Like close, it only sets the flag, and the executor is not used.
    closed = true;
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw new SQLFeatureNotSupportedException("setNetworkTimeout"); }

  public int getNetworkTimeout() throws SQLException {
    return 0;
  }

  public <T> T unwrap(Class<T> iface) throws SQLException {
    // Unwraps only to types this connection itself implements.
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw ConnectorException.sql("Not a wrapper for " + iface.getName() + ".");
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }
}

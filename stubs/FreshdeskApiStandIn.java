/*
 * Stand-in for the Freshdesk API v2, for tests and the README's example on this machine. It is not
 * Freshdesk: in-memory collections keyed by path, HTTP Basic auth with one API key, JSON and
 * multipart bodies. Nothing is preloaded; data arrives by POST.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FreshdeskApiStandIn {
  /** Parent collection: the key field its children get. */
  private static final Map<String, String> PARENT_KEYS = Map.of("tickets", "ticket_id", "canned_response_folders", "folder_id");
  /** Child path names stored in another collection. */
  private static final Map<String, String> STORED_AS = Map.of("notes", "conversations", "responses", "canned_responses");

  private final HttpServer server;
  private final String auth;
  private final Map<String, Map<Long, JSONObject>> collections = new LinkedHashMap<>();
  private final Map<String, Long> lastIds = new LinkedHashMap<>();

  public FreshdeskApiStandIn(int port, String apiKey) throws IOException {
    auth = "Basic " + Base64.getEncoder().encodeToString((apiKey + ":X").getBytes(StandardCharsets.UTF_8));
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/api/v2/", this::handle);
    server.start();
  }

  public int port() {
    return server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    FreshdeskApiStandIn s = new FreshdeskApiStandIn(Integer.parseInt(args[0]), args[1]);
    System.out.println("Freshdesk API stand-in on http://localhost:" + s.port());
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    try {
      if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
        send(ex, 401, new JSONObject().put("code", "invalid_credentials").put("message", "You have to be logged in to perform this action."));
        return;
      }
      String path = ex.getRequestURI().getPath().substring("/api/v2/".length()).replaceAll("/+$", "");
      Map<String, String> query = new LinkedHashMap<>();
      String raw = ex.getRequestURI().getRawQuery();
      for (String pair : raw == null ? new String[0] : raw.split("&")) {
        String[] kv = pair.split("=", 2);
        query.put(kv[0], kv.length > 1 ? kv[1] : "");
      }
      String[] segs = path.split("/");
      String method = ex.getRequestMethod();
      JSONObject body = method.equals("POST") || method.equals("PUT") ? body(ex) : null;
      // Email is the only field validated, and only by the presence of @. Every other field is
      // stored as sent, unlike Freshdesk, which rejects a ticket that lacks its required fields.
      if (body != null && body.has("email") && !body.optString("email").contains("@")) {
        send(ex, 400, new JSONObject().put("description", "Validation failed").put("errors", new JSONArray().put(
            new JSONObject().put("field", "email").put("message", "It should be a valid email address").put("code", "invalid_value"))));
        return;
      }
      String collection = path;
      Long id = null;
      String parentKey = null;
      Long parentId = null;
      int n = segs.length;
      if (n >= 3 && PARENT_KEYS.containsKey(segs[n - 3]) && segs[n - 2].matches("\\d+")) {
        parentKey = PARENT_KEYS.get(segs[n - 3]);
        parentId = Long.valueOf(segs[n - 2]);
        if (!items(String.join("/", List.of(segs).subList(0, n - 2))).containsKey(parentId)) {
          send(ex, 404, new JSONObject().put("code", "not_found").put("message", "The parent record does not exist."));
          return;
        }
        collection = STORED_AS.getOrDefault(segs[n - 1], segs[n - 1]);
      } else if (n >= 2 && segs[n - 1].matches("\\d+")) {
        collection = path.substring(0, path.lastIndexOf('/'));
        id = Long.valueOf(segs[n - 1]);
      }
      Map<Long, JSONObject> items = items(collection);
      if (id != null && !items.containsKey(id)) {
        send(ex, 404, new JSONObject().put("code", "not_found").put("message", "There is no record " + id + " in " + collection + "."));
      } else if (method.equals("GET") && id != null) {
        send(ex, 200, items.get(id));
      } else if (method.equals("GET")) {
        // per_page has no upper limit in this stub, while Freshdesk accepts at most 100.
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "30"));
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject o : items.values()) {
          if (parentKey == null || parentId.equals(o.optLong(parentKey))) {
            all.add(o);
          }
        }
        send(ex, 200, new JSONArray(all.subList(Math.min(all.size(), (page - 1) * perPage), Math.min(all.size(), page * perPage))));
      } else if (method.equals("POST") && id == null) {
        long next = lastIds.merge(collection, 1L, Long::sum);
        String now = Instant.now().toString();
        body.put("id", next).put("created_at", now).put("updated_at", now);
        if (parentKey != null) {
          body.put(parentKey, parentId);
        }
        items.put(next, body);
        send(ex, 201, body);
      } else if (method.equals("PUT") && id != null) {
        JSONObject item = items.get(id);
        for (String k : body.keySet()) {
          item.put(k, body.get(k));
        }
        send(ex, 200, item.put("updated_at", Instant.now().toString()));
      } else if (method.equals("DELETE") && id != null) {
        items.remove(id);
        send(ex, 204, null);
      } else {
        send(ex, 405, new JSONObject().put("code", "method_not_allowed").put("message", method + " is not allowed on " + path + "."));
      }
    } catch (RuntimeException e) {
      send(ex, 400, new JSONObject().put("code", "invalid_json").put("message", String.valueOf(e.getMessage())));
    }
  }

  private Map<Long, JSONObject> items(String collection) {
    return collections.computeIfAbsent(collection, k -> new LinkedHashMap<>());
  }

  /** A JSON body, or a multipart one: fields kept ({@code a[b]} nested, {@code a[]} listed), files as {name, size}. */
  private static JSONObject body(HttpExchange ex) throws IOException {
    String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
    byte[] bytes = ex.getRequestBody().readAllBytes();
    if (!type.startsWith("multipart/form-data")) {
      return bytes.length == 0 ? new JSONObject() : new JSONObject(new String(bytes, StandardCharsets.UTF_8));
    }
    String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
    String text = new String(bytes, StandardCharsets.ISO_8859_1);
    JSONObject o = new JSONObject();
    for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
      int split = part.indexOf("\r\n\r\n");
      if (split < 0) {
        continue;
      }
      String head = part.substring(0, split);
      String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
      String name = attribute(head, "name");
      String file = attribute(head, "filename");
      if (file != null) {
        o.append("attachments", new JSONObject().put("name", file).put("size", content.length()));
        continue;
      }
      String value = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
      if (name.endsWith("[]")) {
        o.append(name.substring(0, name.length() - 2), value);
      } else if (name.endsWith("]") && name.indexOf('[') > 0) {
        String outer = name.substring(0, name.indexOf('['));
        o.put(outer, o.optJSONObject(outer, new JSONObject()).put(name.substring(name.indexOf('[') + 1, name.length() - 1), value));
      } else {
        o.put(name, value);
      }
    }
    return o;
  }

  private static String attribute(String head, String name) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
    return m.find() ? m.group(1) : null;
  }

  private static void send(HttpExchange ex, int status, Object body) throws IOException {
    byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json");
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}

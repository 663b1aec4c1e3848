/*
 * Base class for the test classes. Before each class it starts a FreshdeskApiStandIn that accepts
 * key k1 and a LicenseServerStandIn, both given port 0, and builds the JDBC URL from the ports
 * they report. After the class it stops both. Subclasses connect with that URL, seed or inspect
 * data with http, and read single columns with column.
 */
package cdata.jdbc.freshdesk;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONTokener;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import stubs.FreshdeskApiStandIn;
import stubs.LicenseServerStandIn;

/** Starts both stand-ins on free loopback ports for one test class. */
abstract class StandInTest {
	static FreshdeskApiStandIn api;
	static LicenseServerStandIn licence;
	static String url;

	@BeforeAll
	static void start() throws Exception {
		api = new FreshdeskApiStandIn(0, "k1");
		licence = new LicenseServerStandIn(0);
		url = "jdbc:freshdesk:Domain=http://localhost:" + api.port() + ";APIKey=k1;LicenseServer=http://localhost:" + licence.port() + ";";
	}

	@AfterAll
	static void stop() {
		api.stop();
		licence.stop();
	}

	static Connection connect() throws SQLException {
		return DriverManager.getConnection(url);
	}

	/** Calls the stand-in straight over HTTP and returns the parsed answer. */
	static Object http(String method, String path, String json) throws Exception {
		// Uses Basic auth with key k1 and password X, the key the API was started with.
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://localhost:" + api.port() + "/api/v2/" + path))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("k1:X".getBytes()))
				.header("Content-Type", "application/json")
				.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
		// nextValue returns a JSONObject or a JSONArray depending on the body, and callers cast
		// the result to the type they expect.
		return new JSONTokener(HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).body()).nextValue();
	}

	/** One column of every row of a query. */
	static List<Object> column(Connection conn, String sql, String col) throws SQLException {
		List<Object> values = new ArrayList<Object>();
		try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				values.add(rs.getObject(col));
			}
		}
		return values;
	}
}

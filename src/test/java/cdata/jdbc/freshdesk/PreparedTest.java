/*
 * Tests FreshDeskPreparedStatement: binding and rebinding parameters on a SELECT, converting each
 * Java type to its column type on INSERT, batches, and metadata from a statement that is only
 * prepared. The seed posts three tickets straight to the API, so the typed INSERT becomes ticket
 * 4.
 */
package cdata.jdbc.freshdesk;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PreparedTest extends StandInTest {

	@BeforeAll
	static void seed() throws Exception {
		// Each priority/status pair picks out exactly one subject: (1,2) is A, (1,3) is B and
		// (2,2) is C.
		http("POST", "tickets", "{\"subject\":\"A\",\"priority\":1,\"status\":2}");
		http("POST", "tickets", "{\"subject\":\"B\",\"priority\":1,\"status\":3}");
		http("POST", "tickets", "{\"subject\":\"C\",\"priority\":2,\"status\":2}");
	}

	@Test
	void preparedSelectRunsWithBoundValues() throws SQLException {
		try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement("SELECT Subject FROM Tickets WHERE Priority = ? AND Status = ?")) {
			assertInstanceOf(FreshDeskPreparedStatement.class, ps);
			// Strings bound to integer columns still match. Later, setInt on parameter 2 replaces
			// only that value, and parameter 1 keeps "1".
			ps.setString(1, "1");
			ps.setString(2, "2");
			assertEquals(List.of("A"), subjects(ps.executeQuery()));
			ps.setInt(2, 3);
			assertEquals(List.of("B"), subjects(ps.executeQuery()));
			ps.clearParameters();
			// After clearParameters nothing is bound, so execution fails and names the first
			// unbound parameter.
			assertTrue(assertThrows(SQLException.class, ps::executeQuery).getMessage().contains("Parameter 1"));
		}
	}

	private static List<String> subjects(ResultSet rs) throws SQLException {
		List<String> l = new ArrayList<String>();
		while (rs.next()) {
			l.add(rs.getString(1));
		}
		return l;
	}

	@Test
	void boundValuesAreConvertedToTheColumnType() throws Exception {
		try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO Tickets (Subject, Description, Email, EmailConfigId, GroupId, Priority, Status, Spam, DueBy, ProductId, Type) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, "typed");
			ps.setObject(2, "d");
			ps.setString(3, "a@b.c");
			ps.setLong(4, 7L);
			ps.setBigDecimal(5, new BigDecimal("8"));
			ps.setDouble(6, 2.0);
			ps.setString(7, "3");
			ps.setBoolean(8, true);
			ps.setTimestamp(9, Timestamp.from(java.time.Instant.parse("2026-01-02T03:04:05Z")));
			ps.setInt(10, 9);
			ps.setNull(11, Types.VARCHAR);
			assertEquals(1, ps.executeUpdate());
			// Reads the ticket back from the API to see the JSON the driver sent. The long, the
			// BigDecimal, the double 2.0 and the string "3" all arrive as integers, and setNull
			// arrives as JSON null.
			JSONObject sent = (JSONObject) http("GET", "tickets/4", null);
			assertEquals(7, sent.get("email_config_id"));
			assertEquals(8, sent.get("group_id"));
			assertEquals(2, sent.get("priority"));
			assertEquals(3, sent.get("status"));
			assertEquals(true, sent.get("spam"));
			assertEquals("2026-01-02T03:04:05Z", sent.get("due_by"));
			assertEquals(JSONObject.NULL, sent.get("type"));
			ps.setDouble(6, 2.5);
			// 2.5 cannot become an integer Priority without loss, so execution fails and names the
			// column.
			assertTrue(assertThrows(SQLException.class, ps::executeUpdate).getMessage().contains("Priority"));
			ps.setInt(6, 2);
			ps.setString(8, "maybe");
			assertTrue(assertThrows(SQLException.class, ps::executeUpdate).getMessage().contains("Spam"));
			// The statement has only 11 placeholders, so index 12 is rejected when it is bound.
			assertThrows(SQLException.class, () -> ps.setString(12, "x"));
		}
	}

	@Test
	void batchRunsEachParameterSet() throws SQLException {
		try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement("INSERT INTO Groups (Name, Description) VALUES (?, ?)")) {
			for (String g : new String[] { "g1", "g2", "g3" }) {
				ps.setString(1, g);
				ps.setString(2, "about " + g);
				ps.addBatch();
			}
			ps.setString(1, "g4");
			ps.setString(2, "about g4");
			// The batch holds three parameter sets. g4 was bound after the last addBatch, so it is
			// not in the batch and is inserted by executeUpdate instead.
			assertArrayEquals(new int[] { 1, 1, 1 }, ps.executeBatch());
			assertEquals(1, ps.executeUpdate());
			assertEquals(List.of("about g1", "about g2", "about g3", "about g4"), column(conn, "SELECT Description FROM Groups", "Description"));
		}
	}

	@Test
	void metadataOfASelectComesFromTheSchemaAlone() throws SQLException {
		// Port 1 with key "none" leaves no usable API, so the column types must come from the
		// schema without running the query.
		try (Connection conn = DriverManager.getConnection("jdbc:freshdesk:Domain=http://localhost:1;APIKey=none;");
				PreparedStatement ps = conn.prepareStatement("SELECT Id, AgentEmail FROM Agents WHERE Id = ?")) {
			ResultSetMetaData md = ps.getMetaData();
			assertEquals(2, md.getColumnCount());
			assertEquals("AgentEmail", md.getColumnName(2));
			assertEquals(Types.BIGINT, md.getColumnType(1));
			// A DELETE yields no result set, so it has no metadata.
			assertNull(conn.prepareStatement("DELETE FROM Agents").getMetaData());
		}
	}
}

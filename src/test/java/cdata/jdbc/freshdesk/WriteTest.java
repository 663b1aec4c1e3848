/*
 * Tests INSERT, UPDATE, DELETE and batched statements against the driver's tables. Each outcome is
 * checked by querying it back through SQL or by reading the stored record straight from the API
 * with the inherited http() helper. The checks cover update counts and generated keys. They also
 * cover the conversion of literal values into the JSON body, required and unknown columns, and
 * parent ids that become part of a request path. Several tests compare against Id 1, 2 or 3, so
 * they assume each collection numbers its records from 1 in creation order.
 */
package cdata.jdbc.freshdesk;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class WriteTest extends StandInTest {
	/**
	 * Shared prefix for ticket inserts, naming seven columns. Each test appends a VALUES tuple in
	 * this column order.
	 */
	static final String TICKET = "INSERT INTO Tickets (Subject, Description, Email, EmailConfigId, GroupId, Priority, Status) VALUES ";

	@Test
	void insertCreatesTheRecordAndReturnsIt() throws Exception {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			// The doubled quote is SQL escaping, so the stored subject is It's new with a single
			// apostrophe.
			assertEquals(1, st.executeUpdate(TICKET + "('It''s new', '<p>d</p>', 'a@b.c', 5, 6, 1, 2)"));
			// The generated-keys result carries the created record, not only its key, so Subject
			// can be read from it as well.
			ResultSet keys = st.getGeneratedKeys();
			assertTrue(keys.next());
			int id = keys.getInt("Id");
			assertEquals("It's new", keys.getString("Subject"));
			try (ResultSet rs = st.executeQuery("SELECT Subject, Email, GroupId FROM Tickets WHERE Id = " + id)) {
				assertTrue(rs.next());
				assertEquals("It's new", rs.getString(1));
				assertEquals("a@b.c", rs.getString(2));
				// GroupId must come back as a Long, not an Integer or a String.
				assertEquals(6L, rs.getObject(3));
			}
		}
	}

	@Test
	void insertChecksRequiredColumnsAndTypesTheBody() throws Exception {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			// Subject is left out, and the insert must fail with a message that names that column.
			SQLException e = assertThrows(SQLException.class,
					() -> st.executeUpdate("INSERT INTO Tickets (Description, Email, EmailConfigId, GroupId, Priority, Status) VALUES ('d', 'a@b.c', 5, 6, 1, 2)"));
			assertTrue(e.getMessage().contains("Subject"));
			// String literals such as '5', '3' and 'true' must be converted to the column types.
			// CustomFields and TagsAggregate must be sent as a JSON object and a JSON array, as
			// the checks on the raw record below show.
			st.executeUpdate("INSERT INTO Tickets (Subject, Description, Email, EmailConfigId, GroupId, Priority, Status, Spam, DueBy, CustomFields, TagsAggregate) "
					+ "VALUES ('Typed', 'd', 'x@y.z', '5', 6, '3', 2, 'true', '2026-05-06 07:08:09', '{\"cf_a\": 1}', '[\"t\"]')");
			ResultSet keys = st.getGeneratedKeys();
			assertTrue(keys.next());
			// Reads the record as the API stored it, bypassing the driver's mapping back to
			// columns.
			JSONObject sent = (JSONObject) http("GET", "tickets/" + keys.getInt("Id"), null);
			// The Email column is sent inside a requester object, not as a top-level email field.
			assertEquals("x@y.z", sent.getJSONObject("requester").getString("email"));
			assertEquals(3, sent.get("priority"));
			assertEquals(5, sent.get("email_config_id"));
			assertEquals(true, sent.get("spam"));
			// Only the prefix is checked, so the exact day and time of the stored value are not
			// pinned down.
			assertTrue(sent.getString("due_by").startsWith("2026-05-0"));
			assertEquals(1, sent.getJSONObject("custom_fields").getInt("cf_a"));
			assertEquals("t", sent.getJSONArray("tags").getString(0));
			// A non-numeric Priority is refused with a message naming the column, and so is an
			// unknown column on Groups below.
			assertTrue(assertThrows(SQLException.class, () -> st.executeUpdate(TICKET + "('S', 'd', 'a@b.c', 5, 6, 'high', 2)")).getMessage().contains("Priority"));
			assertTrue(assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO Groups (Name, Nope) VALUES ('g', 1)")).getMessage().contains("Nope"));
		}
	}

	@Test
	void createPathPlaceholdersGoIntoThePath() throws Exception {
		http("POST", "tickets", "{\"subject\":\"for time\"}");
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			// TicketId fills the parent id in the request path, so the entry is created under
			// ticket 1, the ticket posted above.
			assertEquals(1, st.executeUpdate("INSERT INTO TimeEntries (TicketId, Note, Billable) VALUES (1, 'worked', TRUE)"));
			JSONObject entry = ((JSONArray) http("GET", "tickets/1/time_entries", null)).getJSONObject(0);
			assertEquals("worked", entry.getString("note"));
			assertEquals(1, entry.getInt("ticket_id"));
			// Ticket 999 does not exist, so the API's 404 must appear in the SQLException message.
			assertTrue(assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO TimeEntries (TicketId, Note) VALUES (999, 'x')")).getMessage().contains("404"));
		}
	}

	@Test
	void updateChangesTheMatchingRecords() throws Exception {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			// Creates three skills in order, with Ids 1 to 3. Two of them have Rank '1'.
			for (int p : new int[] { 1, 1, 2 }) {
				st.executeUpdate("INSERT INTO Skills (Name, Rank) VALUES ('p" + p + "', '" + p + "')");
			}
			// The update count is the number of matching records, here the two with Rank '1'.
			assertEquals(2, st.executeUpdate("UPDATE Skills SET Name = 'first' WHERE Rank = '1'"));
			assertEquals(List.of("first", "first", "p2"), column(conn, "SELECT Name FROM Skills", "Name"));
			assertEquals(1, st.executeUpdate("UPDATE Skills SET Name = 'by key' WHERE Id = 3"));
			// A WHERE clause that matches nothing gives a count of 0, not an error.
			assertEquals(0, st.executeUpdate("UPDATE Skills SET Name = 'none' WHERE Id = 99"));
			// With no WHERE clause every record is updated, so the count is all 3. Record 2 is
			// then read from the API to confirm that it got the agents array.
			assertEquals(3, st.executeUpdate("UPDATE Skills SET Agents = '[{\"id\": 1}]'"));
			assertEquals(List.of("by key"), column(conn, "SELECT Name FROM Skills WHERE Id = 3", "Name"));
			assertEquals(1, ((JSONObject) http("GET", "admin/skills/2", null)).getJSONArray("agents").getJSONObject(0).getInt("id"));
		}
	}

	@Test
	void deleteRemovesTheMatchingRecords() throws Exception {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			for (String g : new String[] { "a", "b", "c" }) {
				st.executeUpdate("INSERT INTO Groups (Name, Description) VALUES ('" + g + "', 'x')");
			}
			// Group a has Id 1, so deleting it leaves b and c in creation order.
			assertEquals(1, st.executeUpdate("DELETE FROM Groups WHERE Id = 1"));
			assertEquals(List.of("b", "c"), column(conn, "SELECT Name FROM Groups", "Name"));
			// The IN list includes a value that matches nothing, so only c is deleted and the
			// count is 1.
			assertEquals(1, st.executeUpdate("DELETE FROM Groups WHERE Name IN ('c', 'z')"));
			// Only b remains, so an unfiltered delete counts 1 and leaves the table empty.
			assertEquals(1, st.executeUpdate("DELETE FROM Groups"));
			assertEquals(List.of(), column(conn, "SELECT Name FROM Groups", "Name"));
		}
	}

	@Test
	void statementsTheTableDoesNotBindAreRefused() throws SQLException {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			// Products is one of the views listed in sys_tables. An INSERT on it must fail with a
			// message that names both the table and the statement kind.
			String m = assertThrows(SQLException.class, () -> st.executeUpdate("INSERT INTO Products (Name) VALUES ('x')")).getMessage();
			assertTrue(m.contains("Products") && m.contains("INSERT"));
		}
	}

	@Test
	void batchRunsEachStatementInTurn() throws SQLException {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			st.addBatch("INSERT INTO Companies (Name) VALUES ('one')");
			st.addBatch("INSERT INTO Companies (Name) VALUES ('two')");
			st.addBatch("UPDATE Companies SET Note = 'n' WHERE Name = 'two'");
			// executeBatch returns one update count per statement, in order. The UPDATE finds the
			// row from the second insert, which shows the statements run one after another.
			assertArrayEquals(new int[] { 1, 1, 1 }, st.executeBatch());
			assertEquals(List.of("n"), column(conn, "SELECT Note FROM Companies WHERE Name = 'two'", "Note"));
		}
	}
}

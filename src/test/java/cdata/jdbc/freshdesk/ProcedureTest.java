/*
 * Tests the CreateNote and AttachToTicket procedures through EXEC and EXECUTE, and the errors for
 * missing inputs, unknown procedures and absent tickets. The seed creates ticket 1 and two files
 * of 5 and 11 bytes, which all tests in the class share. Results are checked both through the
 * driver's result set and by reading the API directly.
 */
package cdata.jdbc.freshdesk;

import static org.junit.jupiter.api.Assertions.*;

import IxdaLin.ConnectorException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcedureTest extends StandInTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void seed() throws Exception {
		http("POST", "tickets", "{\"subject\":\"first\",\"priority\":1,\"status\":2}");
		Files.writeString(dir.resolve("a.txt"), "hello");
		Files.writeString(dir.resolve("b.txt"), "hello world");
	}

	@Test
	void createNoteAddsANoteToTheTicket() throws SQLException {
		try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement("EXEC CreateNote Id = ?, Body = ?")) {
			ps.setInt(1, 1);
			ps.setString(2, "<p>noted</p>");
			ResultSet rs = ps.executeQuery();
			assertInstanceOf(FreshDeskSPResultSet.class, rs);
			// The procedure returns one row with a Success column. The note itself is then found
			// through the Conversations table.
			assertTrue(rs.next());
			assertTrue(rs.getBoolean("Success"));
			try (ResultSet notes = conn.createStatement().executeQuery("SELECT Body, Private, Incoming FROM Conversations WHERE TicketId = 1 AND Body = '<p>noted</p>'")) {
				assertTrue(notes.next());
				// When only Id and Body are given, the note comes back private and not incoming.
				assertTrue(notes.getBoolean("Private"));
				assertFalse(notes.getBoolean("Incoming"));
			}
		}
	}

	@Test
	void createNoteSendsGivenFieldsAndAttachmentsAsMultipart() throws Exception {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			// Attachments is a semicolon-separated list of name,content pairs, so y.txt holds "de"
			// and has size 2. NotifyEmails is split at the comma into an array.
			assertTrue(st.execute("EXECUTE CreateNote Id = 1, Body = 'files', Private = FALSE, Incoming = 'true', NotifyEmails = 'a@b.c, d@e.f', UserId = 4, Attachments = 'x.txt,abc;y.txt,de'"));
			JSONArray notes = (JSONArray) http("GET", "tickets/1/conversations", null);
			JSONObject note = notes.getJSONObject(notes.length() - 1);
			assertEquals("files", note.getString("body"));
			// The fields go as multipart form parts, so booleans and numbers come back from the
			// API as strings.
			assertEquals("false", note.getString("private"));
			assertEquals("true", note.getString("incoming"));
			assertEquals("d@e.f", note.getJSONArray("notify_emails").getString(1));
			assertEquals("4", note.getString("user_id"));
			assertEquals("y.txt", note.getJSONArray("attachments").getJSONObject(1).getString("name"));
			assertEquals(2, note.getJSONArray("attachments").getJSONObject(1).getInt("size"));
		}
	}

	@Test
	void attachToTicketUpdatesOrCreatesATicketWithFiles() throws SQLException {
		// FullPath and FileName are parallel comma lists: b.txt on disk is uploaded as two.txt,
		// and its size is 11, the length of "hello world".
		String paths = dir.resolve("a.txt") + "," + dir.resolve("b.txt");
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("EXEC AttachToTicket Id = 1, FullPath = '" + paths + "', FileName = 'one.txt,two.txt'");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt("Id"));
			JSONArray files = new JSONArray(column(conn, "SELECT Attachments FROM Tickets WHERE Id = 1", "Attachments").get(0).toString());
			assertEquals("two.txt", files.getJSONObject(1).getString("name"));
			assertEquals(11, files.getJSONObject(1).getInt("size"));
			// Without an Id, the procedure creates a new ticket, here Id 2, from the given fields
			// and returns its row.
			rs = st.executeQuery("EXEC AttachToTicket FullPath = '" + dir.resolve("a.txt") + "', FileName = 'a.txt', Email = 'n@m.o', Subject = 'new', "
					+ "Description = 'd', Status = 2, Priority = 3, GroupId = 5, Type = 'Question'");
			assertTrue(rs.next());
			assertEquals(2, rs.getInt("Id"));
			assertEquals("n@m.o", rs.getString("Email"));
			assertEquals(3, rs.getObject("Priority"));
			assertEquals("Question", rs.getString("Type"));
			assertTrue(rs.getString("Attachments").contains("a.txt"));
		}
	}

	@Test
	void missingInputsUnknownProceduresAndAbsentTicketsAreErrors() throws SQLException {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			assertTrue(assertThrows(SQLException.class, () -> st.execute("EXEC CreateNote Id = 1")).getMessage().contains("Body"));
			assertTrue(assertThrows(SQLException.class, () -> st.execute("EXEC CreateNote Body = 'b'")).getMessage().contains("Id"));
			assertTrue(assertThrows(SQLException.class, () -> st.execute("EXEC AttachToTicket FullPath = 'x'")).getMessage().contains("FileName"));
			// A file that does not exist fails with a message that names its path.
			assertTrue(assertThrows(SQLException.class, () -> st.execute("EXEC AttachToTicket FullPath = '" + dir.resolve("none") + "', FileName = 'n'")).getMessage().contains("none"));
			assertTrue(assertThrows(SQLException.class, () -> st.execute("EXEC NoSuchProc")).getMessage().contains("NoSuchProc"));
			// Ticket 99 does not exist, so the API's 404 appears as the HTTP record of a
			// ConnectorException.
			ConnectorException e = assertThrows(ConnectorException.class, () -> st.execute("EXEC CreateNote Id = 99, Body = 'b'"));
			assertEquals(404, e.getErrorCodeFromSource("HTTP"));
		}
	}
}

/*
 * Sends an invalid email through a prepared INSERT and checks the layered error it raises: an HTTP
 * record followed by a FreshDesk record, their codes and properties, their formatted text, and the
 * order in which visit walks them.
 */
package cdata.jdbc.freshdesk;

import static org.junit.jupiter.api.Assertions.*;

import IxdaLin.ErrorRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

class ErrorsTest extends StandInTest {

	@Test
	void apiValidationErrorCarriesHttpAndFreshdeskRecords() throws Exception {
		try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement("INSERT INTO Contacts (Name, Email) VALUES (?, ?)")) {
			ps.setString(1, "Ann");
			ps.setString(2, "not-an-email");
			// The cast requires the thrown SQLException to implement IDriverSQLException.
			IDriverSQLException e = (IDriverSQLException) assertThrows(SQLException.class, ps::executeUpdate);
			assertTrue(e.containsErrorSource("HTTP") && e.containsErrorSource("FreshDesk"));
			assertFalse(e.containsErrorSource("SQL"));
			assertEquals(400, e.getErrorCodeFromSource("HTTP"));
			// A source with no record returns -1 rather than throwing.
			assertEquals(-1, e.getErrorCodeFromSource("License"));
			assertTrue(e.containsErrorCode(400));
			assertFalse(e.containsErrorCode(401));
			assertEquals("email", e.findErrorProperty("field"));
			assertEquals("invalid_value", e.findErrorProperty("code"));
			assertEquals("POST", e.findErrorProperty("Method"));
			assertTrue(e.findErrorProperty("Url").endsWith("/api/v2/contacts"));
			assertNull(e.findErrorProperty("nothing"));
			// The text has one line per record with HTTP first, and HTTP is also the record that
			// unwrap returns.
			String[] lines = e.formatErrorRecords().split("\n");
			assertEquals(2, lines.length);
			assertTrue(lines[0].contains("HTTP") && lines[1].contains("FreshDesk") && lines[1].contains("email"));
			assertEquals("HTTP", e.unwrap().getSource());
			List<String> seen = new ArrayList<String>();
			e.visit((Consumer<ErrorRecord>) r -> seen.add(r.getSource()));
			assertEquals(List.of("HTTP", "FreshDesk"), seen);
		}
	}

}

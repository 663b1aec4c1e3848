/*
 * Tests reads through plain statements: typed rows, WHERE filtering, long lists, views that need a
 * key, getter conversions, result set metadata, and messages for malformed queries. The seed
 * creates tickets 1 to 3, conversations on tickets 1 and 2, 150 agents, one product, one company
 * with a renewal date and one contact, and the tests assert against exactly these rows.
 */
package cdata.jdbc.freshdesk;

import static org.junit.jupiter.api.Assertions.*;

import IxdaLin.ConnectorException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SelectTest extends StandInTest {

	@BeforeAll
	static void seed() throws Exception {
		// A group_id of 3000000000 is above Integer.MAX_VALUE (2147483647), which the getInt check
		// relies on. Only ticket B has spam set to true.
		http("POST", "tickets", "{\"subject\":\"A\",\"priority\":1,\"status\":2,\"tags\":[\"x\",\"y\"],\"requester\":{\"email\":\"a@b.c\"},\"due_by\":\"2026-03-04T05:06:07Z\",\"group_id\":3000000000}");
		http("POST", "tickets", "{\"subject\":\"B\",\"priority\":2,\"status\":2,\"spam\":true}");
		http("POST", "tickets", "{\"subject\":\"C\",\"priority\":3,\"status\":3}");
		http("POST", "tickets/1/conversations", "{\"body\":\"on one\"}");
		http("POST", "tickets/2/conversations", "{\"body\":\"on two\"}");
		// The 150 agents feed listsAreReadPageByPage, which expects all of them in order with
		// agent149 last.
		for (int i = 0; i < 150; i++) {
			http("POST", "agents", "{\"contact\":{\"email\":\"agent" + i + "@x.y\"}}");
		}
		http("POST", "products", "{\"name\":\"P\"}");
		http("POST", "companies", "{\"name\":\"Co\",\"renewal_date\":\"2027-01-31\"}");
		http("POST", "contacts", "{\"name\":\"Ann\",\"email\":\"ann@x.y\"}");
	}

	@Test
	void queryReturnsTypedRowsThroughDriverManager() throws SQLException {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			assertTrue(st.execute("SELECT * FROM Tickets"));
			ResultSet rs = st.getResultSet();
			assertInstanceOf(FreshDeskResultSet.class, rs);
			assertTrue(rs.next());
			// Id comes back as an Integer, column labels match in any case ("subject"), and Email
			// is read from the nested requester object.
			assertEquals(Integer.valueOf(1), rs.getObject("Id"));
			assertEquals("A", rs.getString("subject"));
			assertEquals("a@b.c", rs.getString("Email"));
			// An array value comes back as its JSON text.
			assertEquals("[\"x\",\"y\"]", rs.getString("TagsAggregate"));
			assertEquals(Timestamp.from(java.time.Instant.parse("2026-03-04T05:06:07Z")), rs.getObject("DueBy"));
			assertInstanceOf(Timestamp.class, rs.getObject("CreatedAt"));
			assertTrue(rs.next() && rs.next());
			assertFalse(rs.next());
		}
	}

	@Test
	void whereConditionsKeepMatchingRows() throws SQLException {
		try (Connection conn = connect()) {
			assertEquals(List.of("B"), column(conn, "SELECT Subject FROM Tickets WHERE Id = 2", "Subject"));
			// Bracketed column names work, IN keeps table order, and 99 simply matches no row. In
			// the next line, a repeated value in the IN list still gives one row.
			assertEquals(List.of("A", "C"), column(conn, "SELECT Subject FROM Tickets WHERE [Id] IN (1, 3, 99)", "Subject"));
			assertEquals(List.of("B"), column(conn, "SELECT Subject FROM Tickets WHERE Id IN (2, 2)", "Subject"));
			assertEquals(List.of(), column(conn, "SELECT Subject FROM Tickets WHERE Id = 99", "Subject"));
			assertEquals(List.of("B", "C"), column(conn, "SELECT Subject FROM Tickets WHERE Priority >= 2", "Subject"));
			assertEquals(List.of("A"), column(conn, "SELECT Subject FROM Tickets WHERE Status = 2 AND Priority = 1", "Subject"));
			assertEquals(List.of("A"), column(conn, "select Subject from tickets where Priority < 2", "Subject"));
			assertEquals(List.of("B", "C"), column(conn, "SELECT Subject FROM Tickets WHERE Subject > 'A'", "Subject"));
			// Comparing with = NULL matches no row, as it does in SQL.
			assertEquals(List.of(), column(conn, "SELECT Subject FROM Tickets WHERE Spam = NULL", "Subject"));
			assertEquals(List.of("B"), column(conn, "SELECT Subject FROM Tickets WHERE Spam = TRUE", "Subject"));
			// A date-only string is compared with a timestamp column. Every creation time is
			// before 2100, so only Priority <= 2 removes C.
			assertEquals(List.of("A", "B"), column(conn, "SELECT Subject FROM Tickets WHERE CreatedAt <= '2100-01-01' AND Priority <= 2", "Subject"));
		}
	}

	@Test
	void listsAreReadPageByPage() throws SQLException {
		try (Connection conn = connect()) {
			List<Object> emails = column(conn, "SELECT AgentEmail FROM Agents", "AgentEmail");
			// Reading continues to the end of the list: 150 rows, with agent149 last.
			assertEquals(150, emails.size());
			assertEquals("agent149@x.y", emails.get(149));
		}
	}

	@Test
	void placeholdersViewsAndAnyCaseSchemaAttributesAreRead() throws SQLException {
		try (Connection conn = connect()) {
			assertEquals(List.of("on two"), column(conn, "SELECT Body FROM Conversations WHERE TicketId = 2", "Body"));
			// Conversations needs TicketId to build its request, so a query without it fails and
			// names that column.
			ConnectorException e = assertThrows(ConnectorException.class, () -> column(conn, "SELECT * FROM Conversations", "Body"));
			assertTrue(e.getMessage().contains("TicketId"));
			assertEquals(List.of("P"), column(conn, "SELECT Name FROM Products", "Name"));
			assertEquals(List.of("ann@x.y"), column(conn, "SELECT SearchEmail FROM Contacts", "SearchEmail"));
		}
	}

	@Test
	void gettersConvertValues() throws SQLException {
		try (Connection conn = connect(); ResultSet rs = conn.createStatement().executeQuery("SELECT Id, Priority, Spam, Type, DueBy, GroupId FROM Tickets WHERE Id = 1")) {
			assertTrue(rs.next());
			assertEquals(1L, rs.getLong(1));
			assertEquals(1, rs.getInt("priority"));
			assertEquals(1.0, rs.getDouble(2));
			assertEquals(new BigDecimal(1), rs.getBigDecimal(2));
			assertEquals("1", rs.getObject(2, String.class));
			assertEquals(1L, rs.getObject(1, Long.class));
			assertFalse(rs.getBoolean("Spam"));
			// Spam is unset on ticket 1, so getBoolean returns false and wasNull reports the null.
			assertTrue(rs.wasNull());
			assertNull(rs.getString("Type"));
			// getDate keeps the local calendar date of the timestamp, so the expected value
			// depends on the JVM's default time zone.
			assertEquals(Date.valueOf(java.time.LocalDate.ofInstant(java.time.Instant.parse("2026-03-04T05:06:07Z"), java.time.ZoneId.systemDefault())), rs.getDate("DueBy"));
			assertThrows(SQLException.class, () -> rs.getObject(1, java.util.UUID.class));
			assertThrows(SQLException.class, () -> rs.getString("Nope"));
			// Column indexes start at 1, so index 0 is rejected.
			assertThrows(SQLException.class, () -> rs.getTimestamp(0));
			// 3000000000 does not fit in an int, so getInt fails and quotes the value instead of
			// wrapping it around.
			assertTrue(assertThrows(SQLException.class, () -> rs.getInt("GroupId")).getMessage().contains("3000000000"));
		}
		try (Connection conn = connect(); ResultSet rs = conn.createStatement().executeQuery("SELECT RenewalDate FROM Companies")) {
			assertTrue(rs.next());
			// A date-only API value comes back as java.sql.Date, while DueBy comes back as a
			// Timestamp.
			assertEquals(Date.valueOf("2027-01-31"), rs.getObject(1));
		}
	}

	@Test
	void metadataDescribesTheColumns() throws SQLException {
		try (Connection conn = connect(); ResultSet rs = conn.createStatement().executeQuery("SELECT Id, Subject, UpdatedAt, Spam FROM Tickets")) {
			ResultSetMetaData md = rs.getMetaData();
			assertInstanceOf(FreshDeskResultSetMetaData.class, md);
			assertEquals(4, md.getColumnCount());
			assertEquals("Subject", md.getColumnName(2));
			assertEquals(Types.INTEGER, md.getColumnType(1));
			assertEquals("TIMESTAMP", md.getColumnTypeName(3));
			assertEquals(Boolean.class.getName(), md.getColumnClassName(4));
			// Subject is declared non-nullable and Spam nullable. In the next lines, UpdatedAt is
			// read-only and Subject is writable.
			assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(2));
			assertEquals(ResultSetMetaData.columnNullable, md.isNullable(4));
			assertTrue(md.isReadOnly(3) && !md.isWritable(3));
			assertTrue(md.isWritable(2));
			assertEquals("Tickets", md.getTableName(1));
		}
	}

	@Test
	void mistakesNameWhatIsWrong() throws SQLException {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Nope")).getMessage().contains("Nope"));
			assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT Foo FROM Tickets")).getMessage().contains("Foo"));
			assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Tickets WHERE Bar = 1")).getMessage().contains("Bar"));
			// Parse errors quote the token at fault, and an unterminated string literal is
			// reported as "not closed".
			assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELEKT * FROM Tickets")).getMessage().contains("SELEKT"));
			assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Tickets WHERE Id LIKE 1")).getMessage().contains("LIKE"));
			assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM Tickets WHERE Subject = 'x")).getMessage().contains("not closed"));
		}
	}
}

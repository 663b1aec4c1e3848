/*
 * Runs queries through a JDBC connection from the inherited connect() against the driver's system
 * tables (sys_tables, sys_tablecolumns, sys_indexes and sys_data) and the SYS_CLEARMETADATACACHE
 * procedure. It checks the metadata they report against fixed counts and values. Two tests first
 * post a record through the inherited http() helper, so their queries have a row to return. Each
 * test opens its own connection in try-with-resources.
 */
package cdata.jdbc.freshdesk;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

class SystemTablesTest extends StandInTest {

	@Test
	void sysTablesListsEveryTableAndView() throws SQLException {
		try (Connection conn = connect(); ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM sys_tables")) {
			int n = 0;
			while (rs.next()) {
				n++;
				// Ids come back as strings numbered from 1 in row order, so the n-th row must
				// carry Id "n", and the last of the 23 rows carries "23".
				assertEquals(String.valueOf(n), rs.getString("Id"));
				assertEquals("FreshDesk", rs.getString("SchemaName"));
				assertEquals("FreshDesk", rs.getString("CatalogName"));
				// Exactly these six names must report VIEW and every other name TABLE.
				// String.matches must match the whole name, so a name that only contains one of
				// them still counts as TABLE.
				assertEquals(rs.getString("TableName").matches("BusinessHours|CustomObjects|Products|Surveys|TicketActivities|TicketProperties") ? "VIEW" : "TABLE",
						rs.getString("TableType"));
			}
			assertEquals(23, n);
			// Because Ids follow row order, Id '5' must select the fifth row, which is Companies.
			// The filter compares Id as a quoted string.
			assertEquals(List.of("Companies"), column(conn, "SELECT TableName FROM sys_tables WHERE Id = '5'", "TableName"));
		}
	}

	@Test
	void sysTableColumnsDescribesOneTableOrAll() throws SQLException {
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT * FROM sys_tablecolumns WHERE TableName = 'Tickets'");
			int n = 0;
			while (rs.next()) {
				n++;
				String col = rs.getString("ColumnName");
				// Among the 43 Tickets columns, only Id may be flagged as a key.
				assertEquals(col.equals("Id"), rs.getBoolean("IsKey"));
				if (col.equals("UpdatedAt")) {
					assertTrue(rs.getBoolean("IsReadOnly"));
					assertEquals("datetime", rs.getString("SystemDataType"));
					assertEquals("Ticket updated timestamp.", rs.getString("Description"));
				}
			}
			assertEquals(43, n);
			// The table name is given here in lower case, so this checks that the TableName filter
			// ignores case.
			assertEquals(List.of("Name of the custom object."),
					column(conn, "SELECT Description FROM sys_tablecolumns WHERE TableName = 'customobjects' AND ColumnName = 'Name'", "Description"));
			// With no filter, the columns of every table are listed, which must come to more than
			// 300 rows.
			assertTrue(column(conn, "SELECT ColumnName FROM sys_tablecolumns", "ColumnName").size() > 300);
			// An unknown table name must fail with an SQLException whose message names that table,
			// rather than return no rows.
			assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM sys_tablecolumns WHERE TableName = 'Nope'")).getMessage().contains("Nope"));
		}
	}

	@Test
	void sysIndexesListsKeyColumns() throws SQLException {
		// 'agents' in lower case must resolve to Agents. Agents has a single bigint primary key
		// column and no other index row.
		try (Connection conn = connect(); ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM sys_indexes WHERE TableName = 'agents'")) {
			assertTrue(rs.next());
			assertEquals("PrimaryKey", rs.getString("IndexName"));
			assertEquals("Id", rs.getString("ColumnName"));
			assertEquals("Agents", rs.getString("TableName"));
			assertTrue(rs.getBoolean("IsPrimary") && rs.getBoolean("IsUnique"));
			assertEquals("bigint", rs.getString("Type"));
			assertFalse(rs.next());
			// Without a filter, sys_indexes lists 21 rows across all tables.
			assertEquals(21, column(conn, "SELECT ColumnName FROM sys_indexes", "ColumnName").size());
		}
	}

	@Test
	void sysDataRunsTheStatementOnTheNamedTable() throws Exception {
		// Adds one agent through the API, so the two queries below have a row to compare.
		http("POST", "agents", "{\"contact\":{\"email\":\"a@b.c\"}}");
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			// A query on sys_data with Table = 'Agents' must return the same AgentEmail values as
			// a query on Agents itself.
			assertEquals(column(conn, "SELECT * FROM Agents", "AgentEmail"), column(conn, "SELECT * FROM sys_data WHERE Table = 'Agents'", "AgentEmail"));
			// The Table column names the target, and the other columns are that table's columns.
			// The delete below uses Id 1 and relies on this being the first group created.
			assertEquals(1, st.executeUpdate("INSERT INTO sys_data (Table, Name) VALUES ('Groups', 'via sys_data')"));
			assertEquals(List.of("via sys_data"), column(conn, "SELECT Name FROM Groups", "Name"));
			assertEquals(1, st.executeUpdate("DELETE FROM sys_data WHERE Table = 'Groups' AND Id = 1"));
			// With no Table condition, sys_data has no target, and the error message must mention
			// Table.
			assertTrue(assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM sys_data")).getMessage().contains("Table"));
		}
	}

	@Test
	void clearMetadataCacheKeepsQueriesWorking() throws Exception {
		http("POST", "tickets", "{\"subject\":\"still\"}");
		try (Connection conn = connect(); Statement st = conn.createStatement()) {
			assertEquals(List.of("still"), column(conn, "SELECT Subject FROM Tickets", "Subject"));
			// execute returns true, so the procedure yields a result set. The same ticket must
			// still be readable before and after the call.
			assertTrue(st.execute("EXEC SYS_CLEARMETADATACACHE"));
			assertEquals(List.of("still"), column(conn, "SELECT Subject FROM Tickets", "Subject"));
			// Same procedure, limited by its parameters to one cached table named Tickets.
			assertTrue(st.execute("EXEC SYS_CLEARMETADATACACHE CacheType = 'Tables', Name = 'Tickets'"));
			assertEquals(List.of("still"), column(conn, "SELECT Subject FROM Tickets", "Subject"));
		}
	}
}

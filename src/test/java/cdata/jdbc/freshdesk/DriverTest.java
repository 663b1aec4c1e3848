/*
 * Checks that a connection opens through DriverManager, that a refused API key raises error code
 * 401, and that FreshdeskSchemas answers lookups by set name and file name.
 */
package cdata.jdbc.freshdesk;

import static org.junit.jupiter.api.Assertions.*;

import IxdaLin.ConnectorException;
import IxdaLin.FreshdeskSchemas;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class DriverTest extends StandInTest {

	@Test
	void connectsThroughDriverManagerAndRunsSysConnect() throws Exception {
		Properties info = new Properties();
		// The property name is lower case and the URL uses "domain" in lower case, so both
		// spellings must be accepted.
		info.setProperty("apikey", "k1");
		try (Connection conn = DriverManager.getConnection("jdbc:freshdesk:domain=http://localhost:" + api.port() + ";", info);
				ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM sys_connect")) {
			assertInstanceOf(FreshDeskConnection.class, conn);
			assertTrue(rs.next());
			assertTrue(rs.getBoolean("Success"));
			assertFalse(rs.next());
			assertTrue(conn.isValid(5));
		}
	}

	@Test
	void refusedKeyCarriesHttp401() throws Exception {
		// Only the key in the shared URL is changed, so the request reaches the same API on
		// api.port() and is refused with 401.
		try (Connection conn = DriverManager.getConnection(url.replace("APIKey=k1", "APIKey=wrong"))) {
			ConnectorException e = assertThrows(ConnectorException.class, () -> conn.createStatement().executeQuery("SELECT * FROM sys_connect"));
			assertEquals(401, e.getErrorCodeFromSource("HTTP"));
			assertEquals(401, e.getErrorCode());
			// After the refusal, isValid must return false rather than throw.
			assertFalse(conn.isValid(5));
		}
	}

	@Test
	void schemaSetAnswersItsPublicCalls() throws SQLException {
		FreshdeskSchemas set = FreshdeskSchemas.getDefault();
		assertTrue(FreshdeskSchemas.isSupported("freshdesk"));
		assertFalse(FreshdeskSchemas.isSupported("other"));
		assertEquals(0, FreshdeskSchemas.open("other").getFileNames().length);
		// The set name is matched in any case. There are 23 tables but 34 file names, so some
		// files are not tables.
		assertTrue(FreshdeskSchemas.open("FRESHDESK").getTables().size() == 23 && set.getTables().size() == 23);
		assertTrue(set.getSchema("tickets.rsd").contains("title=\"Tickets\""));
		// Lookups go by file name with its extension in any case: "tickets.rsd" is found, but the
		// bare table name "Tickets" returns null.
		assertNull(set.getSchema("Tickets"));
		assertTrue(set.hasSchema("CreateNote.rsb"));
		assertFalse(set.hasSchema("CreateNote"));
		assertEquals(34, set.getFileNames().length);
		assertTrue(Arrays.asList(set.getFileNames()).contains("COMPANIES_INTERNAL.RSD"));
	}
}

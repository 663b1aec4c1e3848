/*
 * Runs both licence procedures with a file path in a temporary folder. Each must fail with a
 * License-source error and leave no licence file behind.
 */
package cdata.jdbc.freshdesk;

import static org.junit.jupiter.api.Assertions.*;

import IxdaLin.ConnectorException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseTest extends StandInTest {
	/**
	 * JUnit creates a new directory for each test, so the final file check cannot see files left
	 * by another run.
	 */
	@TempDir
	Path dir;

	@Test
	void bothLicenceProceduresAreRefusedAndWriteNoFile() throws SQLException {
		Path file = dir.resolve("licence.lic");
		try (Connection conn = connect();
				PreparedStatement activate = conn.prepareStatement("EXEC SYS_ACTIVATELICENSE ProductKey = ?, FileLocation = ?");
				PreparedStatement trial = conn.prepareStatement("EXEC SYS_INSTALLTRIALLICENSE Name = ?, Email = ?, FileLocation = ?")) {
			activate.setString(1, "KEY-1");
			activate.setString(2, file.toString());
			ConnectorException e = assertThrows(ConnectorException.class, activate::execute);
			// The 403 is read from the License record itself, not from whichever record comes
			// first.
			assertEquals(403, e.getErrorCodeFromSource("License"));
			trial.setString(1, "Ann");
			trial.setString(2, "ann@example.com");
			trial.setString(3, file.toString());
			e = assertThrows(ConnectorException.class, trial::execute);
			assertTrue(e.containsErrorSource("License"));
			assertFalse(Files.exists(file));
		}
	}

}

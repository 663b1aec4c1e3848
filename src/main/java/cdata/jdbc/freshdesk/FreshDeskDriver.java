/*
 * Registers one instance with DriverManager when the class loads, then opens a FreshDeskConnection
 * for any URL that starts with the prefix, in any letter case. It reports version 1.0, says it is
 * not JDBC compliant and has no parent logger.
 */
package cdata.jdbc.freshdesk;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for Freshdesk: takes {@code jdbc:freshdesk:Domain=...;APIKey=...;} URLs.
 */
public class FreshDeskDriver implements Driver {
	/**
	 * Only the start of the URL is matched; the whole URL, prefix included, goes to
	 * FreshDeskConnection.
	 */
	static final String PREFIX = "jdbc:freshdesk:";

	static {
		try {
			DriverManager.registerDriver(new FreshDeskDriver());
		} catch (SQLException e) {
			// If registration fails, class initialisation fails too, rather than leaving the class
			// loaded but unregistered.
			throw new ExceptionInInitializerError(e);
		}
	}

	/** Returns null for a URL of another driver, as JDBC asks. */
	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		return acceptsURL(url) ? new FreshDeskConnection(url, info) : null;
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		// regionMatches with ignoreCase true accepts "JDBC:FRESHDESK:..." and rejects a null URL
		// or one shorter than the prefix.
		return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[] { new DriverPropertyInfo("Domain", null), new DriverPropertyInfo("APIKey", null),
				new DriverPropertyInfo("LicenseServer", null) };
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
}

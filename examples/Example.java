/*
 * Opens a connection from the first argument, prepares the second as a statement, and binds each
 * later argument as a string to the parameter one position lower, so args[2] fills parameter 1.
 * After execute, the loop walks every result in turn. A result set prints a tab-separated header
 * and its rows, and an update count prints once.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Runs one SQL statement through the Freshdesk JDBC driver and prints each result.
 * Arguments: the JDBC URL, the statement, then one value for each ? marker.
 */
public class Example {
	public static void main(String[] args) throws SQLException {
		try (Connection conn = DriverManager.getConnection(args[0]);
				PreparedStatement stmt = conn.prepareStatement(args[1])) {
			for (int i = 2; i < args.length; i++) {
				stmt.setString(i - 1, args[i]);
			}
			boolean isResultSet = stmt.execute();
			while (true) {
				if (isResultSet) {
					ResultSet rs = stmt.getResultSet();
					ResultSetMetaData md = rs.getMetaData();
					StringBuilder header = new StringBuilder();
					for (int c = 1; c <= md.getColumnCount(); c++) {
						header.append(c > 1 ? "\t" : "").append(md.getColumnName(c));
					}
					System.out.println(header);
					while (rs.next()) {
						StringBuilder line = new StringBuilder();
						for (int c = 1; c <= md.getColumnCount(); c++) {
							line.append(c > 1 ? "\t" : "").append(rs.getString(c));
						}
						System.out.println(line);
					}
				} else if (stmt.getUpdateCount() >= 0) {
					System.out.println("Update count: " + stmt.getUpdateCount());
				} else {
					break;
				}
				isResultSet = stmt.getMoreResults();
			}
		}
	}
}

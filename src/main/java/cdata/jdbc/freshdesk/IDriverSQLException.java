/*
 * Declares lookups over an error's sources, codes and properties, plus formatting, visiting and
 * unwrapping to an ErrorRecord.
 */
package cdata.jdbc.freshdesk;

import IxdaLin.ErrorRecord;

public interface IDriverSQLException {
	boolean containsErrorSource(String source);

	int getErrorCodeFromSource(String source);

	boolean containsErrorCode(int code);

	String findErrorProperty(String name);

	String formatErrorRecords();

	/**
	 * Takes an untyped visitor and may throw any checked exception.
	 */
	void visit(Object visitor) throws Exception;

	ErrorRecord unwrap();
}

package cdata.jdbc.freshdesk;

import IxdaLin.ErrorRecord;

public interface IDriverSQLException {
	boolean containsErrorSource(String str);

	int getErrorCodeFromSource(String str);

	boolean containsErrorCode(int iCode);

	String findErrorProperty(String str);

	String formatErrorRecords();

	/**
	 * Callers must handle any checked exception here, not only SQLException.
	 */
	void visit(Object obj) throws Exception;

	ErrorRecord unwrap();
}

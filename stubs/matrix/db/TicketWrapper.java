/*
 * Stand-in for the platform kernel's file-store ticket: its export string and action URL.
 */
package matrix.db;

public class TicketWrapper {
	private final String _exportString;
	private final String _actionURL;

	public TicketWrapper(String pExportString, String pActionURL) {
		_exportString = pExportString;
		_actionURL = pActionURL;
	}

	public String getExportString() {
		return _exportString;
	}

	public String getActionURL() {
		return _actionURL;
	}
}

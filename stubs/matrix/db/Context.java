/*
 * Stand-in for the platform kernel's Context: a user's connection to the platform. It holds the
 * host, user, password, role, locale, an empty tenant and a transaction flag; sign-in is not
 * rebuilt, so connect and resetContext check nothing.
 */
package matrix.db;

import java.util.Locale;

import matrix.util.MatrixException;

public class Context {
	private final Session _session;
	private String _user = "";
	private String _password = "";
	private String _role = "";
	private Locale _locale = Locale.getDefault();
	private boolean _transactionActive;

	/** The server session a context runs on. */
	public static class Session {
		private final String _host;

		Session(String pHost) {
			_host = pHost;
		}

		public String getHost() {
			return _host;
		}
	}

	public Context(String pHost) {
		_session = new Session(pHost);
	}

	public static String makeFileBasedPassword(String pFile) {
		return pFile;
	}

	public Session getSession() {
		return _session;
	}

	public String getTenant() {
		return "";
	}

	public String getUser() {
		return _user;
	}

	public void setUser(String pUser) {
		_user = pUser;
	}

	public void setPassword(String pPassword) {
		_password = pPassword;
	}

	public String getRole() {
		return _role;
	}

	public void setRole(String pRole) {
		_role = pRole;
	}

	public void resetRole(String pRole) throws MatrixException {
		_role = pRole;
	}

	public Locale getLocale() {
		return _locale;
	}

	public void setLocale(Locale pLocale) {
		_locale = pLocale;
	}

	public void connect() throws MatrixException {
	}

	public void resetContext(String pUser, String pPassword, String pVault) throws MatrixException {
		_user = pUser;
		_password = pPassword;
	}

	public boolean isTransactionActive() {
		return _transactionActive;
	}

	public void start(boolean pUpdate) throws MatrixException {
		_transactionActive = true;
	}

	public void commit() throws MatrixException {
		_transactionActive = false;
	}

	public void abort() throws MatrixException {
		_transactionActive = false;
	}

	public void shutdown() throws MatrixException {
		_transactionActive = false;
	}
}

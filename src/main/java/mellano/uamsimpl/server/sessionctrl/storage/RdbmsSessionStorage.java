package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.sessionctrl.PermanentSessionStorage;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;
import mellano.uamsimpl.shared.utils.ResourcePool;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;
import mellano.uamsimpl.shared.utils.rdbms.UamsDBHelper;
import mellano.uamsimpl.shared.utils.rdbms.UniversalDBHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The permanent session storage of the class-configured session control (UamsSessionCtrlServiceImpl,
 * BaseCachedSessionStorage): one row a session in the table UAMS_SESSION of uams_session.sql, the
 * session serialized in SESSION_OBJ. The connections come from a JDBC pool configured by the uams
 * properties rdbms.session.url, rdbms.session.user, rdbms.session.password and
 * rdbms.session.driverClassName.
 */
public class RdbmsSessionStorage implements PermanentSessionStorage {

	public static final String PN_PREFIX = "rdbms.session.";

	protected static final String SELECT_STM = "select SESSION_OBJ from UAMS_SESSION where ";
	protected static final String ADD_STM = "insert into UAMS_SESSION (UAMS_UID, IDLE, EXPIRATION, CLIENT_HOST, "
		+ "ACCESS_HOST, LOG_SID, UAMS_SID) values (?, ?, ?, ?, ?, ?, ?)";
	protected static final String UPDATE_STM = "update UAMS_SESSION set UAMS_UID=?, IDLE=?, EXPIRATION=?, "
		+ "CLIENT_HOST=?, ACCESS_HOST=?, LOG_SID=? where UAMS_SID=?";
	protected static final String DELETE_STM = "delete from UAMS_SESSION where ";

	protected final JDBCObjectPool pool;
	protected final UamsDBHelper helper = new UniversalDBHelper();

	public RdbmsSessionStorage() {
		Properties props = new Properties();
		for (String key : new String[] { JDBCConnectionPool.URL, JDBCConnectionPool.USER,
				JDBCConnectionPool.PASSWORD, JDBCConnectionPool.DRIVER }) {
			String value = UamsSystem.getProperty(PN_PREFIX + key, null);
			if (value != null)
				props.put(key, value);
		}
		pool = new JDBCObjectPool(props);
	}

	public void addSession(UamsSession session) throws UamsException {
		write(ADD_STM, session, row(session));
	}

	public UamsSession getSession(String name) throws UamsException {
		Vector found = read("UAMS_SID = ?", name, 1);
		if (found.isEmpty())
			throw new UamsNotFoundException("Session " + name + " was not found");
		return (UamsSession) found.firstElement();
	}

	public void setSession(UamsSession ses) throws UamsException {
		if (!setSession(ses, null))
			throw new UamsNotFoundException("Session " + ses.getName() + " was not found");
	}

	/**
	 * The table has no lock column: the session is written, and false tells that it is no longer
	 * stored (BaseCacheSynchronizer then drops it from its cache).
	 */
	public boolean setSession(UamsSession ses, String owner) throws UamsException {
		return write(UPDATE_STM, ses, row(ses)) > 0;
	}

	public void removeSession(String name) throws UamsException {
		if (write(DELETE_STM + "UAMS_SID = ?", null, name) == 0)
			throw new UamsNotFoundException("Session " + name + " was not found");
	}

	public void removeSession(UamsSession ses) throws UamsException {
		removeSession(ses.getName());
	}

	public void resetIdleTime(UamsSession session) throws UamsException {
		session.resetIdleTime();
		setSession(session);
	}

	public void resetIdleTime(String name) throws UamsException {
		resetIdleTime(getSession(name));
	}

	public UamsEnumeration getSessions(String uid, int max) throws UamsException {
		return new UamsSerializableEnumeration(read("UAMS_UID = ?", uid, max <= 0 ? Integer.MAX_VALUE : max).elements());
	}

	public UamsEnumeration getSessionByUID(String uid) throws UamsException {
		return getSessions(uid, 0);
	}

	public void closeSessions(String uid) throws UamsException {
		write(DELETE_STM + "UAMS_UID = ?", null, uid);
	}

	/**
	 * The values of ADD_STM and UPDATE_STM: IDLE is the time of the last activity, as the module
	 * storages keep it.
	 */
	protected Object[] row(UamsSession s) {
		return new Object[] { s.getUserName(), Long.valueOf(System.currentTimeMillis() - s.getIdleTime()),
			Long.valueOf(s.getExpiration()), s.getProperty("clientHost"), s.getProperty("accessHost"), "ENABLED", s.getName() };
	}

	/**
	 * Runs one statement with its values in one transaction and returns its update count; with a
	 * session, the session object is then written to SESSION_OBJ.
	 */
	protected int write(String sql, UamsSession session, Object... values) throws UamsException {
		Connection conn = null;
		boolean bad = false;
		try {
			conn = (Connection) pool.getIndividualResource();
			conn.setAutoCommit(false);
			try (PreparedStatement stmt = conn.prepareStatement(sql)) {
				for (int i = 0; i < values.length; i++)
					stmt.setObject(i + 1, values[i]);
				int count = stmt.executeUpdate();
				if (count > 0 && session != null)
					helper.updateObject(conn, "UAMS_SESSION", "UAMS_SID", session.getName(), "SESSION_OBJ",
						session, UamsDBHelper.BLOB);
				conn.commit();
				return count;
			}
		} catch (Exception e) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException ignored) {
			}
			if (e instanceof UamsException)
				throw (UamsException) e;
			if (e instanceof SQLException && String.valueOf(((SQLException) e).getSQLState()).startsWith("23"))
				throw new UamsDuplicationException(UamsException.getNestedMessage(e));
			bad = e instanceof SQLException && ResourcePool.checkErrorCode((SQLException) e);
			throw new UamsOperationException(bad ? 5 : 2, UamsException.getNestedMessage("Failed to store session : ", e));
		} finally {
			if (conn != null)
				pool.releaseResource(conn, bad);
		}
	}

	/** The sessions of the rows that match the condition with its one value, at most max of them. */
	protected Vector read(String condition, String value, int max) throws UamsException {
		Vector found = new Vector();
		Connection conn = null;
		boolean bad = false;
		try {
			conn = (Connection) pool.getIndividualResource();
			try (PreparedStatement stmt = conn.prepareStatement(SELECT_STM + condition)) {
				stmt.setString(1, value);
				ResultSet rs = stmt.executeQuery();
				while (found.size() < max && rs.next())
					found.addElement(helper.getObject(rs, 1));
			}
			return found;
		} catch (SQLException e) {
			bad = ResourcePool.checkErrorCode(e);
			throw new UamsOperationException(bad ? 5 : 2, UamsException.getNestedMessage("Failed to get sessions : ", e));
		} catch (UamsException e) {
			throw e;
		} catch (Exception e) {
			throw new UamsOperationException(2, UamsException.getNestedMessage("Failed to get sessions : ", e));
		} finally {
			if (conn != null)
				pool.releaseResource(conn, bad);
		}
	}
}

package mellano.uamsimpl.server.storage.rdbms;

import mellano.uamsimpl.shared.utils.JDBCConnectionPool;

import java.util.Properties;

/**
 * JDBC connection pool of the RDBMS storages, which also knows the vendor error code of a
 * duplicate key.
 */
public class JDBCObjectPool extends JDBCConnectionPool {

	/**
	 * Vendor error code of a duplicate key (Oracle 1, SQL Server 2627, H2 23505).
	 */
	protected int m_keyDuplicationCode;

	public JDBCObjectPool() {
	}

	/**
	 * A pool configured by props; the duplicate-key code is their duplication.code, else the
	 * UamsSystem property of that name, else Oracle's.
	 */
	public JDBCObjectPool(Properties props) {
		init(props);
		String code = getPropVal(props, "duplication.code");
		m_keyDuplicationCode = code == null ? 1 : Integer.parseInt(code.trim());
	}

	public int getKeyDuplicationCode() {
		return m_keyDuplicationCode;
	}
}

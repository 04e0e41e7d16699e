/*
 * Wraps one JDBC connection pool as a UamsPoolDeactivator whose deactivate call deactivates that
 * pool directly on the calling thread.
 */
package mellano.uamsimpl.server.storage.ha;

import mellano.uams.storage.UamsPoolDeactivator;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;

public class UamsCloseConnectionManager 
	implements UamsPoolDeactivator
{
	
	/**
	 * The pool to deactivate
	 */
	private JDBCConnectionPool m_pool = null;
	
	public UamsCloseConnectionManager(JDBCConnectionPool pool)
	{
		m_pool = pool;
	}

	@Override
	public void deactivate()
	{
		m_pool.deactivate();
	}

}

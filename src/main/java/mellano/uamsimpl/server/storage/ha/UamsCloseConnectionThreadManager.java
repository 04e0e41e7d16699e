package mellano.uamsimpl.server.storage.ha;

import mellano.uams.storage.UamsPoolDeactivator;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;

/**
 * Deactivates the given pool on a separate thread.
 */
public class UamsCloseConnectionThreadManager extends Thread implements UamsPoolDeactivator {
	
	/**
	 * The pool to deactivate
	 */
	private JDBCConnectionPool m_pool = null;
	
	public UamsCloseConnectionThreadManager(JDBCConnectionPool pool)
	{
		m_pool = pool;
	}

	@Override
	public void deactivate()
	{
		// Thread.start returns before the pool is deactivated. A second call on the same instance
		// throws IllegalThreadStateException.
		start();
	}
	
	@Override
	public void run()
	{
		m_pool.deactivate();
	}

}

/*
 * A pool of Jolt sessions that reads its connection settings from Properties and runs creation,
 * validation and expiry on helper threads, so the caller can bound how long it waits. init must
 * run before createResource, since the session is built from the url, user and password it stores.
 * createResource and validateResource each start a helper that is given the calling thread, then
 * sleep in slices until m_actionTime milliseconds have passed; an interrupt during the sleep lets
 * them check the helper's result and return early once it has one.
 */
package mellano.uamsimpl.shared.utils;

import bea.jolt.JoltSession;

import java.rmi.RemoteException;
import java.util.Properties;

public class ThreadJoltConnectionPool extends JoltConnectionPool {
	public static final String   URL = "joltUrl";
	public static final String  USER = "joltUser";
	public static final String PASSWORD = "joltPwd";
	public static final String  IDLE = "idleTimeout";

	private String  joltUrl;
	private String joltUser;
	private String  joltPwd;
	private int       idle = 0;

	public void init(Properties props) {
		TRACE("init","");
		joltUrl = props.getProperty(URL);
		if (joltUrl == null)
			TRACE("init","Failed to get property joltUrl");

		joltUser = props.getProperty(USER);
		if (joltUser == null)
			TRACE("init","Failed to get property joltUser");

		joltPwd = props.getProperty(PASSWORD);
		if (joltPwd == null)
			TRACE("init","Failed to get property joltPwd");

		String idleTimeout = props.getProperty(IDLE);
		// idleTimeout is optional and stays 0 when absent; a non-numeric value makes init throw
		// NumberFormatException before the superclass is initialised.
		if (idleTimeout != null)
			idle = Integer.parseInt(idleTimeout);

		super.init(props);
	}

	/*
	 * validates the resource in a separate thread and gives up
	 * after m_actionTime milliseconds
	 */
	public boolean validateResource(Object res) {
		ValidateJoltSessionThread cout =
				new ValidateJoltSessionThread(Thread.currentThread(), res);
		cout.start();
		long startTime = System.currentTimeMillis();

		do {
			try {
				long deltaTime = System.currentTimeMillis() - startTime;
				// With m_actionTime 5000 and 1200 ms already spent, this sleeps 3800 ms; after an
				// interrupt with no valid result yet, the loop sleeps again for whatever time
				// remains.
				long waitTime = m_actionTime - deltaTime; // deltaTime < m_actionTime ==> waitTime > 0
				if (waitTime >= 0)
					Thread.sleep(waitTime); // wait till timeout
			} catch (InterruptedException e) {
				if (cout.isValid())
					break;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} while ((System.currentTimeMillis() - startTime) < m_actionTime); // until timeout exceeded

		// Once the deadline passes, the helper's current answer is returned, whatever isValid
		// reports at that moment.
		return cout.isValid();
	}

	public Object createResource() throws RemoteException {

		JoltSession res = null;
		CreateJoltSessionThread cout =
			new CreateJoltSessionThread(joltUrl, joltUser, joltPwd, Thread.currentThread());
		cout.start();
		long startTime = System.currentTimeMillis();

		do {
			try {
				long deltaTime = System.currentTimeMillis() - startTime;
				long waitTime = m_actionTime - deltaTime;// deltaTime < m_actionTime ==> waitTime > 0
				if (waitTime >= 0)
					Thread.sleep(waitTime);
			} catch (InterruptedException e) { // someone notifies us on response
				// res is read only here, on an interrupt; if no interrupt brings a session before
				// the deadline, res stays null and the call fails with RemoteException.
				res = cout.getJoltSession();
				if (res != null)
					break;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} while ((System.currentTimeMillis() - startTime) < m_actionTime); // until timeout exceeded

		if (res == null)
			throw new RemoteException(
				"Failed to create new Jolt session: creation time over " + m_actionTime + " milliseconds");
		else
			return res;
	}

	public void expireResource(Object res) {
		// Expiry runs on its own thread, and the call returns without waiting for it.
		new ExpireJoltSessionThread(Thread.currentThread(), res).start();
	}

	/**
	 * The body is empty, so the messages init traces for missing properties produce no output.
	 */
	protected void TRACE(String m, Object o) {
	}
	
	/*
	 * main - the example demonstrating usage
	 */
	public static void main(String args[]) throws RemoteException {
		// The demo needs the URL as args[0], and it sets no user or password properties.
		JoltConnectionPool jcp = new ThreadJoltConnectionPool();
		Properties props = new Properties();
		props.put(URL, args[0]);
		jcp.init(props);

		Object res = jcp.createResource();
		if (((JoltSession) res).isAlive())
			System.out.println("Alive");
		else
			System.out.println("Dead");

		System.out.println("Res created");

		// and for testing - let's wait for a while to check if session dies
		synchronized (Thread.currentThread()) {
			try {
				// Waiting on the thread's own object requires holding its monitor, which the
				// enclosing synchronized block provides; this pauses about two seconds.
				Thread.currentThread().wait(2000); // timeout is set to 2 second
			} catch (InterruptedException e) {
			}
		}

		System.out.println("Stop waiting.");

		jcp.expireResource(res);
		System.out.println("OK");
	}

}

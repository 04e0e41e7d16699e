/*
 * Stand-in for BEA Jolt's JoltSession (bea.jolt), which no registry serves: a session with the
 * Tuxedo application at the address APPADDRESS (see TuxedoApplication); the session is alive until
 * it is ended or has been idle longer than IDLETIMEOUT seconds.
 */
package bea.jolt;

public class JoltSession {

	final TuxedoApplication application;
	private final long idleTimeout;
	private long lastUse = System.currentTimeMillis();
	private boolean ended;

	public JoltSession(JoltSessionAttributes attributes, String user, String role, String password, String appPassword) {
		application = TuxedoApplication.connect((String) attributes.values.get("APPADDRESS"));
		Integer idle = (Integer) attributes.values.get("IDLETIMEOUT");
		idleTimeout = idle == null ? 0L : idle.intValue() * 1000L;
	}

	public boolean isAlive() {
		return !ended && (idleTimeout == 0L || System.currentTimeMillis() - lastUse <= idleTimeout);
	}

	public void endSession() {
		ended = true;
	}

	void use() {
		if (!isAlive())
			throw new IllegalStateException("The Jolt session is not alive.");
		lastUse = System.currentTimeMillis();
	}
}

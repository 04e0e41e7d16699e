/*
 * Wraps a pooled resource object with its creation, last-check and last-use times and a lock flag,
 * and every accessor takes the instance monitor so the pool's threads see consistent values. The
 * pool can mark the resource locked while it is in use and ask validateTime whether it was checked
 * or used recently enough to still be trusted.
 */
package mellano.uamsimpl.shared.utils;

public class ConnectionRes {
    private Object m_connectionResource;
    private long m_lastChecked = 0;
    private long m_created = 0;
    private long m_lastUsed = 0;
    private long m_validityInterval = 0;
    private boolean m_locked = false;
    private long m_startUse = 0;
    protected static final long DEFAULT_VALIDITY_INTERVAL = 600000L;

    public ConnectionRes(Object resource, long validityInterval) {
        m_connectionResource = resource;
        m_created = System.currentTimeMillis();
        m_lastChecked = m_created;
        m_lastUsed = m_created;
        // A zero or negative interval falls back to the 600000 ms default, so validateTime never
        // works with a non-positive window.
        if(validityInterval > 0L) {
            m_validityInterval = validityInterval;
        } else {
            m_validityInterval = 600000L;
        }
        m_locked = false;
        m_startUse = 0L;
    }
    public synchronized Object getResource() {
        return m_connectionResource;
    }
    public synchronized long getLastChecked() {
        return m_lastChecked;
    }
    public synchronized long getCreated() {
        return m_created;
    }
    public synchronized long getLastUsed() {
        return m_lastUsed;
    }
    public synchronized void setlastChecked() {
        m_lastChecked = System.currentTimeMillis();
    }
    /**
     * Using the resource also counts as a check, so validateTime restarts its window from this
     * moment.
     */
    public synchronized void setLastUsed() {
        m_lastUsed = System.currentTimeMillis();
        m_lastChecked = m_lastUsed;
    }
    /**
     * True while fewer than m_validityInterval ms have passed since the last check or use; with
     * the 600000 default, a resource checked at t=0 passes until t=599999 and fails from t=600000.
     */
    public synchronized boolean validateTime() {
        return (System.currentTimeMillis() - m_lastChecked < m_validityInterval);
    }
	public synchronized void setLocked() {
		m_locked = true;
		m_startUse = System.currentTimeMillis();
	}
	public synchronized void setUnlocked() {
		m_locked = false;
		m_startUse = 0L;
	}
	public synchronized boolean isLocked() {
		return m_locked;
	}
}

package mellano.uams.sessionctrl;

/**
 * The interface describes extended session.
 *
 */
public interface UamsExtendedSession extends UamsSession {
    /**
     * Returns the session last touch time.<br>
     */
    public long getLastTouchTime();

    /**
     * Sets the last touch time of the session<br>
     */
    public void setLastTouchTime(long val);

    /**
     * Returns session duration time.<br>
     */
    public long getAbsoluteIdleTime();
    
}

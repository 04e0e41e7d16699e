package mellano.uamsimpl.shared.comm.generic;

/**
 * The class abstracts most of the work common to all application genereted responses.
 */
public abstract class UamsAbstractAppResponse implements UamsAppResponse {
    
    static final long serialVersionUID = -2993334016533641767L;
    
    /**
     * This public flag is only ever set to true here and never cleared.
     */
    public boolean UAMS_FAILURE = false;
    
    protected Object m_obj = null;
    
    /**
     * Sets flag to identify request from client generated response to server generated response objects.
     */
    public void setUamsFailure() {
        UAMS_FAILURE = true;
    }

  
    /**
     * Returns response object.
     *
     * @return response object.
     */
    public Object getResponse() {
        return m_obj;
    }
    
    /**
     * Equality depends only on the payload, so responses of different subclasses with equal
     * payloads compare equal.
     */
    public boolean equals(Object other) {
        if (this==other) {
            return true;
        } else if (!(other instanceof UamsAbstractAppResponse)) {
            return false;
        }
        UamsAppResponse otherResp = (UamsAppResponse)other;
        // Two null payloads count as equal.
        if (m_obj == null) {
            return (otherResp.getResponse()==null);
        } else {
            return m_obj.equals(otherResp.getResponse());
        }
    }

    /**
     * Hash code depends only on the payload, consistent with equals.
     */
    public int hashCode() {
        return (m_obj == null) ? 0 : m_obj.hashCode();
    }
}

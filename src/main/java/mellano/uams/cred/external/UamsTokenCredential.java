package mellano.uams.cred.external;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;

import java.io.Serializable;

public class UamsTokenCredential implements UamsCredential, Serializable {
    /**
     * Fixed so serialized tokens stay readable after compatible class changes.
     */
    private static final long serialVersionUID = -818640229528859947L;
    private String m_token;

    /**
     * Creates a token credential. The second argument is not stored.
     */
    public UamsTokenCredential(String token, String application) {
        // Only the token is kept; the application argument is dropped.
        m_token = token;
    }

    /**
     * Returns the token.
     * 
     * @return token
     */
    public String getToken() {
        return m_token;
    }

    /**
     * @see mellano.uams.UamsCredential#check(mellano.uams.UamsCredential)
     */
    public int check(UamsCredential credential) {
        // Always returns 0, whatever credential is passed.
        return 0;
    }

    /**
     * @see mellano.uams.UamsCredential#isExpired()
     */
    public boolean isExpired() {
        // Never expired; isExpiring below likewise always returns false.
        return false;
    }

    /**
     * @see mellano.uams.UamsCredential#isExpiring()
     */
    public boolean isExpiring() {
        return false;
    }

    /**
     * @see mellano.uams.UamsCredential#getDN()
     */
    public String getDN() {
        // No distinguished name is held, so this is always null.
        return null;
    }

    /**
     * Returns a clone of this object
     * 
     * @return cloned object
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This will never happen.
            // Cloneable is implemented, so that clone() should always succeed.
            String msg = UamsException.getNestedMessage(null, e);
            throw new InternalError(msg);
        }
    }
}

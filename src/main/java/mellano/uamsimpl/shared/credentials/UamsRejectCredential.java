package mellano.uamsimpl.shared.credentials;

import mellano.uams.UamsCredential;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * This class provides the functionality of a credential that always rejects.
 */
public class UamsRejectCredential 
    implements UamsCredential, UamsSerializable, Serializable
{
	static final long serialVersionUID = 8499137500637679851L;

    /**
     * Check the given credential
     * @param cred The credential to check
     * @return <code>int</code> - the return status code
     */
    public int check(UamsCredential cred)
    {
        // Rejects every credential with status 2, the same code a mismatch gets in
        // UamsDigestCredential.
        return 2;
    }

    /**
     * Is expired
     * @see mellano.uams.UamsExpirableCredential
     * @return boolean - return true if expired
     */
    public boolean isExpired()
    {
        // Never expires, so nothing can mark this credential as expired.
        return false;
    }

    public boolean isExpiring()
    {
        return false;
    }

    /**
     * Clone the current credential
     * @return Object - a copy of this credential
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }
    
    /**
     * Get the DN
     * @return String - the string representation of the DN
     */
    public String getDN()
    {
        // The class name serves as the DN.
        return this.getClass().getName();
    }
    
}

package mellano.uamsimpl.shared.credentials;

import mellano.uams.UamsCredential;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * This class provides the functionality of a dummy credential.
 */
public class UamsDummyCredential 
    implements UamsCredential, UamsSerializable, Serializable
{
	static final long serialVersionUID = -5762145710129761439L;

    /**
     * Check the given credential
     * @param cred The credential to check
     * @return <code>int</code> - the return status code
     */
    public int check(UamsCredential cred)
    {
        // Accepts every credential, including null, with status 0.
        return 0;
    }

    /**
     * Is expired
     * @see mellano.uams.UamsExpirableCredential
     * @return boolean - return true if expired
     */
    public boolean isExpired()
    {
        // Never expires or nears expiry, so check never reports status 1.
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

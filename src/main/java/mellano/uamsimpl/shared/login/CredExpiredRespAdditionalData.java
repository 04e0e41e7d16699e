/*
 * Marks a login response about expired credentials. The type alone carries the meaning: nothing is
 * written or read, and readExternal returns the same instance.
 */
package mellano.uamsimpl.shared.login;

import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.IOException;

public class CredExpiredRespAdditionalData
        implements LoginAdditionalData
{
    static final long serialVersionUID = -4899665525278669098L;
    
    public void writeExternal(UamsObjectOutput out) throws IOException{}
    public Object readExternal(UamsObjectInput in) throws IOException
    {
        return this;
    }
    
    public String toString()
    {
        return "Credential Expired Additional Data.";
    }
    
}

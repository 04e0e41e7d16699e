/*
 * Marks a login response whose new credentials were not verified. The type alone carries the
 * meaning: no fields are written or read, and readExternal returns the instance as it is.
 */
package mellano.uamsimpl.shared.login;

import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.IOException;

public class CredChangeNotVerifiedAdditionalData
        implements LoginAdditionalData
{
    static final long serialVersionUID = -4909699280876950573L;
    
    public void writeExternal(UamsObjectOutput out) throws IOException{}
    public Object readExternal(UamsObjectInput in) throws IOException
    {
        return this;
    }
    
    public String toString()
    {
        return "New Credentials Not Verified Additional Data";
    }
    
}

/*
 * Carries the list of environments a user may choose from during login, sent as additional login
 * data. It writes a code, a length and the array, or a null code. readExternal reads back in the
 * same order.
 */
package mellano.uamsimpl.shared.login;

import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.EOFException;
import java.io.IOException;

public class EnvironmentAdditionalData
        implements LoginAdditionalData
{
    static final long serialVersionUID = -3836352597992021450L;
    public static String SELECTED_USER_ENV_KEY = "environment";
    String[] environments = null;
    
    public EnvironmentAdditionalData(String[] envs)
    {
        // Copies the caller's array, so later changes by the caller do not show here. A null array
        // throws NullPointerException.
        environments = envs.clone();
    }
    
    public String[] getEnvironments()
    {
        // Returns the internal array itself, not a copy.
        return environments;
    }
    
    /**
     * writes the additional data
     * @param to target for output
     */    
    public void writeExternal(UamsObjectOutput to) throws IOException
    {
        if(environments != null)
        {
            to.writeCode('r');
            to.writeShort(environments.length);
            // The length is written as a short before the array, so the reader must consume it
            // first.
            to.writeArray(environments, null);
        } else
        {
            to.writeCode('{');
        }
    }
    
    /**
     * reads the additional data
     * @param from source for input
     */    
    public Object readExternal(UamsObjectInput from) throws IOException
    {
        byte cod = from.readCode();
        switch(cod)
        {
            case 'r':
                // array length is written but not needed here
                from.readShort();
                environments = (String[]) from.readArray();
            break;
            case '{':
                environments = null;
            break;
            default:
                // Any code other than 'r' or '{' means the stream is out of step, and reading
                // stops.
                throw new EOFException("Unexpected code : " + cod);
        }
        
        return this;
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer("Login Environment Additional Data. \n\tAvailable environments:");
        
        for(int i=0; environments!= null && i<environments.length; i++)
        {
            String env = environments[i];
            sb.append("\n\t\t").append(env);
        }
        return sb.toString();
    }
}

/*
 * Exception type for security failures whose constructors only pass a message, an error id, or an
 * error id with parameters to UamsException.
 */
package mellano.uams;

import java.io.Serializable;

public class UamsSecurityException extends UamsException implements Serializable
{
    public UamsSecurityException()
    {
        super();
    }

    public UamsSecurityException( String s )
    {
        super(s);
    }

    public UamsSecurityException( int errorId )
    {
        super(errorId);
    }

    public UamsSecurityException( int errorId, String[] params )
    {
        super(errorId, params);
    }

}

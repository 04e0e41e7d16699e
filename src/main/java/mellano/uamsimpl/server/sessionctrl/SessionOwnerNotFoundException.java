package mellano.uamsimpl.server.sessionctrl;

import java.io.IOException;

/**
 * Session owner not found exception. This exception is thrown when a session
 * owner cannot be located.
 *
 */
public class SessionOwnerNotFoundException extends IOException
{
    public final String sessionName;
    public final String ownerName;

    public SessionOwnerNotFoundException(String sessName, String ownerName)
    {
        super("Session owner not found: " + "Owner: " + ownerName + "  Session: " + sessName);
        this.ownerName = ownerName;
        this.sessionName = sessName;
    }

    /**
     * Uses the given message as is instead of building one, while still keeping both names in the
     * public fields.
     */
    public SessionOwnerNotFoundException(String sessName, String message, String ownerName)
    {
        super(message);
        this.ownerName = ownerName;
        this.sessionName = sessName;
    }
}

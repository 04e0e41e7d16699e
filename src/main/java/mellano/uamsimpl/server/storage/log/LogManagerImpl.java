package mellano.uamsimpl.server.storage.log;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uamsimpl.server.storage.DelegationManagerImpl;
import mellano.uamsimpl.shared.log.LogEvents;

import java.security.Principal;

/**
 * LogManagerImpl is delegation storage Manager
 * that is responsible for *successfull* state modifying operations logging
 */
public class LogManagerImpl extends DelegationManagerImpl
{
    // define parameters used by this class
    protected static final String PN_UAMS_MANAGER_CLASS = "log.storage.class";
    protected static final String DEFAULT_UAMS_MANAGER_CLASS = "mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl";

    /** the internal instance of logger */
    protected LogEvents m_events;

    /** 
     * Sole constructor of the Manager 
     *
     * Creates the underlying storage Manager
     */
    public LogManagerImpl() 
    {
        // get Manager
        String clName = null;
        // The class is read from log.storage.class and defaults to the RDBMS manager. On any
        // failure only a message is printed and setManager is not called, so construction still
        // succeeds.
        try
        {
            UamsManager mngr = 
                (UamsManager) Class.forName(clName = UamsSystem.getProperty(PN_UAMS_MANAGER_CLASS, DEFAULT_UAMS_MANAGER_CLASS)).newInstance();
            setManager(mngr);
        }
        catch(Exception e)
        {
            System.out.println("LogManagerImpl: Couldn't create storage manager " + clName);
        }

        // get logger instance
        m_events = (LogEvents)UamsLogEventBundle.getBundle("mellano.uamsimpl.shared.log.LogEvents");
    }

    /**
     * The returned value is the session ID that addUser and setUser later cast to String as the
     * logged caller name. It is the principal's name, or the principal name carried in a ticket,
     * or "N/A" for a null principal. The delegate's own return value is discarded.
     */
    public Object openUamsSession(Principal principal)
        throws UamsException
    {
        String cllrPN = "N/A";
        super.openUamsSession(principal);

        if (principal != null) {
            String name = principal.getName();
            //
            // extract UAMS session requestees' principal name from its ticket (if one exists)
            //
            UamsTicketHelper tickHelper =
                UamsAuthentication.getTicketHelper(null);
            cllrPN = tickHelper.isTicket(null, name) ?
                tickHelper.getPrincipalName(null, name) : name;
        }
        return cllrPN;
    }


    public void addUser(Object sessionID, UamsUser user)
        throws UamsException
    {
        try
        {
            String cllrPN = sessionID == null ? "N/A" : (String)sessionID;
    
            // Logging comes after the delegated call, so a failed add is never logged. A
            // UamsException passes through unwrapped; others are rethrown wrapped with code -1.
            super.addUser(sessionID, user);                    // process the Manager which performs operations

            m_events.reportNewUserLogEvent(cllrPN, user.getName());
        }
        catch (UamsException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            System.out.println("failed: " + e);
            e.printStackTrace();
            throw new UamsOperationException(-1,
                UamsException.getNestedMessage(e.getMessage(),
                e));
        }
    }

    public void setUser(Object sessionID, UamsUser user)
        throws UamsException
    {
        try
        {
            String cllrPN = sessionID == null ? "N/A" : (String)sessionID;

            // check whether credentials were modified, so the change can be logged
            boolean credsChanged = false;
            // Stored credentials must be read before super.setUser. Afterwards they would equal
            // the new ones and no change would be seen.
            UamsManager man = UamsSystem.getUamsManager();

            if(!(man.getUser(sessionID, user).getCredentials().equals(user.getCredentials())))
                credsChanged = true;

            super.setUser(sessionID, user);                    // process the Manager which performs operations

            if(credsChanged)    
                m_events.reportCredentialChangeLogEvent(cllrPN, user.getName());
        }
        catch (UamsException e)
        {
            // UamsException passes through unwrapped; only other exceptions get code -1.
            throw e;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new UamsOperationException(-1,
                UamsException.getNestedMessage(e.getMessage(),
                e));
        }
    }

}

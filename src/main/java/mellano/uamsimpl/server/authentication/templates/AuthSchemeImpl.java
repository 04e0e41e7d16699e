package mellano.uamsimpl.server.authentication.templates;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.auth.UamsTicketHelper;

import java.util.Hashtable;

/**
 * AuthSchemeImpl is a common serverside implementation of the authentication scheme.
 * It resolves a ticket/principal string and looks up the necessary user through it.
 * Unless the authentication.service.readonly property is set to "true", the implementation updates
 * login dates and bad login counts.
 * <p>After a rejection the implementation waits authentication.service.manager.rejectDelay seconds
 * to slow down malicious use.</p>
 */
public abstract class AuthSchemeImpl implements UamsAuthenticationService {

    // readonly property. Nothing is updated in readonly mode. Allowed values = [ "true", "false"] (default - false)
    public static final String PN_READONLY = "authentication.service.readonly";
    // manager to use for read operations. Class name (the default UamsManager is used if null)
    public static final String PN_MANAGER_READ = "authentication.service.manager.read";
    // manager to use for write operations. Class name (the default UamsManager is used if null)
    public static final String PN_MANAGER_WRITE = "authentication.service.manager.write";
    // reject delay in seconds. (default - 1 second)
    public static final String PN_REJECT_DELAY = "authentication.service.manager.rejectDelay";

    // default readonly property. if not defined in properties
    protected static boolean DEFAULT_READONLY = false;
    // default class name for the read manager
    protected static String DEFAULT_MANAGER_READ = null;
    // default class name for the write manager (null - the default UamsManager)
    protected static String DEFAULT_MANAGER_WRITE = null;
    // default reject delay is 1 second
    protected static int DEFAULT_REJECT_DELAY = 1;

    protected UamsManager    m_manager = null; // could be the same as m_writeManager
    protected UamsManager    m_writeManager = null;
    protected UamsTicketHelper m_helper = null;
    protected Object m_secret = null; // secret passed to the ticket helper

    // per-instance settings read in init()
    protected boolean m_readonly;
    protected int m_rejectDelay;

    public AuthSchemeImpl() throws UamsException {
        init();
    }

    // Reads the settings and creates the read/write UamsManager instances; the default UamsManager is used
    // when no class name is configured
    protected void init() throws UamsException {
        m_readonly = UamsSystem.getPropertyBoolean(PN_READONLY, DEFAULT_READONLY);
        m_rejectDelay = UamsSystem.getPropertyInt(PN_REJECT_DELAY, DEFAULT_REJECT_DELAY)*1000;

        String className = UamsSystem.getProperty(PN_MANAGER_READ, DEFAULT_MANAGER_READ);
        if( className != null ) {
            try {
                m_manager = (UamsManager)(Class.forName(className).newInstance());
            } catch (Exception e) {
                className = "AuthSchemeImpl: Couldn't instantiate class "+className;
                className = UamsException.getNestedMessage(className, e);
                System.out.println(className);
                throw new Error(className);
            }
        }else {
            m_manager = UamsSystem.getUamsManager();  // the default manager
        }

        if( ! m_readonly ) { // create write manager
            className = UamsSystem.getProperty(PN_MANAGER_WRITE, DEFAULT_MANAGER_WRITE);
            if( className != null ) {
                try {
                    m_writeManager = (UamsManager)(Class.forName(className).newInstance());
                } catch (Exception e) {
                    className = "AuthSchemeImpl: Couldn't instantiate class "+className;
                    className = UamsException.getNestedMessage(className, e);
                    System.out.println(className);
                    throw new Error(className);
                }
            }else {
                m_writeManager = UamsSystem.getUamsManager();  // the default manager
            }
        }
        // create ticket helper
        m_helper = UamsAuthentication.getTicketHelper(m_secret);
    }

    protected Object[] openSession() throws UamsException {
        Object[] sessions = new Object[2];
        sessions[0] = m_manager.openUamsSession(null);
        if( m_writeManager != null && m_writeManager != m_manager )
            sessions[1] = m_writeManager.openUamsSession(null);
        return sessions;
    }

    protected void closeSession(Object[] sessions) throws UamsException {
        Object session = null;
        Object session2 = null;
        if( sessions != null && sessions.length >= 2 ) {
            session = sessions[0];
            session2 = sessions[1];
        }
        m_manager.closeUamsSession(session);
        if( m_writeManager != null && m_writeManager != m_manager )
            m_writeManager.closeUamsSession(session2);
    }

    // returns the new auth context
    // Public method which handles the real work by the caller and housekeeping.
    public UamsAuthenticationContext authenticate(
            UamsAuthenticationContext context,
            String ticket,
            UamsCredential credential,
            String audience,
            long options,
            long    flags,
            Object  extraData ) {

        long       userFlags = 0L;
        UamsUser   ticketUser = null;
        UamsUser   user = null;

        boolean impersonating = (4L & options)!=0L;
        boolean testing = (8L & options)!=0L;
        UamsCredential newCredential = null;

        if( context == null ) {
            context = getAuthenticationContext();
        }

        if (testing) { // test and return
            try {
                if (m_helper.isTicket(m_secret,ticket) && m_helper.isValid(m_secret,ticket))
                    setAuthenticationContext(context, 1, 0L, ticket, null);
                else
                    setAuthenticationContext(context, 4, 0L, null, null);
            } catch (UamsOperationException e) {
                setAuthenticationContext(context, 3, 0L, ticket, e);
            } catch (UamsSecurityException e) {
                setAuthenticationContext(context, 3, 0L, ticket, e);
            }
            return context;
        }

        //validate "new credential" option settings
        if((options & 1L) != 0L && !impersonating) {
            if( extraData instanceof UamsCredential ) {
                newCredential = (UamsCredential)extraData;
            }
            if( extraData instanceof Hashtable )
                newCredential = (UamsCredential)((Hashtable)extraData).get("new_credential");
        }

        String principal = getTicketString(null, ticket, credential, audience, options, flags, extraData);
        Object[] sessions = null;
        if (principal != null) {
            try {
                sessions = openSession();
                ticketUser = m_manager.getUser(null,principal);
                userFlags = ticketUser.flagsToLong(); // account flags

                boolean locked = ticketUser.getFlags(UamsUser.ACCOUNT_LOCKED)  ;
                boolean passwordOk = false;

                // when impersonating, the credential carries the ticket of the user being impersonated
                if( impersonating ) {
                        String relatedUserTicket = ((UamsTicketCredential)credential).getTicket();
                        user = m_manager.getUser(null, relatedUserTicket);

                        if( ! checkImpersonationAccess(ticketUser, user, null, ticket, credential, audience, options, flags, extraData) ) {
                            setAuthenticationContext(context, 4, 0L, null, null);
                            return context;
                        }
                }

                /* reject, if
                   the account carries a rejecting flag,
                   or credentials do not match (not checked when impersonating),
                   or a credential change is required but no new credential is supplied,
                   or checkUser() fails
                 */
                if ( locked
                        || (!impersonating &&
                            !(passwordOk = checkUserCredentials(ticketUser, credential)))
                        || (newCredential == null && ticketUser.getFlags(512L) )
                        || ticketUser.getFlags(1L)
                        || ticketUser.getFlags(4L)
                        || !checkUser(ticketUser)
                    ) {
                    setAuthenticationContext(context, 4, locked ? 2L : passwordOk ? userFlags : 0L, null, null);

                    if( ! passwordOk && !m_readonly && !impersonating ) {
                        ticketUser.setLoginDate(false);
                        ticketUser.setBadLoginCount(ticketUser.getBadLoginCount() + 1);
                        m_writeManager.setUser(null,ticketUser);
                    }
                    try {
                        Thread.currentThread().sleep(m_rejectDelay);
                    } catch (InterruptedException irp) {
                        irp.printStackTrace();
                    }
                    return context;
                }
                // At this point everything checks OK
                setAuthenticationContext(context, 1, userFlags, principal,
                        ((options & 2L) == 0L)? null :
                         getProfileProperties(ticketUser,user,context, ticket, credential, audience, options, flags, extraData)
                );

                if( !m_readonly && !impersonating ) {
                    ticketUser.setLoginDate(true);
                    ticketUser.setBadLoginCount(0);
                    ticketUser.setFlags(UamsUser.ACCOUNT_ACTIVE);

                    if( newCredential != null ) {
                        ticketUser.setCredentials(newCredential);
                    }
                    m_writeManager.setUser(null,ticketUser);
                }
            } catch (UamsNotFoundException e) {
                setAuthenticationContext(context, 4, 0L ,null, null);
            }catch (UamsVerificationException e) {
                userFlags |= 0x100L;
                setAuthenticationContext(context, 4, userFlags ,null, e);
            }catch (UamsException e) {
                setAuthenticationContext(context, 3, 0L ,null, e);
            }catch (Exception e) {

                setAuthenticationContext(context, 3, 0L ,null
                        , new UamsOperationException(e.getMessage()));
                e.printStackTrace();
            } finally {
                try { closeSession(sessions); } catch( UamsException e) {}
            }
        }
        return context;
    }

     // To be overridden by concrete method implementation.
    protected boolean checkUserCredentials(UamsUser user, UamsCredential credential) {
        return user.checkCredentials(credential);
    }

     // To be overridden by concrete method implementation.
    protected boolean checkImpersonationAccess(UamsUser ticketUser, UamsUser user, UamsAuthenticationContext context,
                                               String ticket, UamsCredential credential, String audience, long options,
                                               long flags, Object extraData) {
        return false;
    }


    // returns a new authentication context used by the scheme.
    protected abstract UamsAuthenticationContext getAuthenticationContext();

    // returns ticket/principal name based on the supplied ticket/credential data.
    // Implemented by the scheme using the authentication method parameters
    protected abstract String getTicketString(UamsAuthenticationContext context, String ticket, UamsCredential credential, String audience, long options, long flags, Object extraData);

    // updates context with returned information
    // Implemented by the scheme using the authentication method parameters
    protected abstract void setAuthenticationContext(UamsAuthenticationContext context, int status,  long userFlags, String ticket, Object userData);
    protected abstract UamsProperties getProfileProperties(UamsUser user);

    protected UamsProperties getProfileProperties(UamsUser user, UamsUser user1, UamsAuthenticationContext context,
                                                  String ticket, UamsCredential credential, String audience, long options,
                                                  long flags, Object extraData) {
        return getProfileProperties(user);
    }

    /** Checks if user is valid for authenticationService. For example if user is designer we may not allow authenticationService
     *  to provide service. We may perform other checks also.
     */
    protected boolean checkUser(UamsUser user) {
        return true;
    }
}

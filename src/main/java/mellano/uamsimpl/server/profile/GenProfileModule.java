/*
 * Resolves a session controller, an ordered list of profile creation handlers and a ticket
 * attribute helper from the module context at init, then exposes a profile service that builds a
 * Hashtable profile from a session or a ticket. Each profile gets the user name under
 * "UamsUsername" and "userId", is then passed through every handler in configured order, and
 * finally receives the initial ticket under "UamsTicket". The ticket-based lookups first normalize
 * the ticket through the helper and fetch the session from the controller, returning an empty
 * table if that fetch fails. terminate clears all three references.
 */
package mellano.uamsimpl.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsProfileService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * Default implementation of Profile Manager.
 */
public class GenProfileModule extends UamsAbstractModule {

    /** Session Controller. */
    public static final String PN_SESSION_CTRL = "session.ctrl";

    /** Profile Creation Handlers. */
    public static final String PN_PROF_HANDLERS = "profile.creation.handlers";

    /** Ticket Attribute helper. */
    public static final String PN_TICKET_ATTR_HELPER = "ticket.attribute.helper";

    /** Session controller. */
    protected UamsSessionCtrlService sessionCtrl = null;

    /** Profile creation handlers. */
    protected ProfileCreHandler[] handlers = null;

    /**
     * Maps a session or ticket to its initial ticket and reads ticket attributes such as "appId";
     * both getProfile overloads that take a ticket depend on it.
     */
    protected UamsTicketAttrHelper tktAttrHelper = null;

    /**
     * @see mellano.uams.module.UamsAbstractModule#init(UamsModuleManagmentContext,
     *      UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
            throws UamsOperationException {
        super.init(context, properties);
        String moduleName = null;

        // The session controller is mandatory: a missing name is a configuration error, while a
        // name that does not resolve is an operation error.
        moduleName = properties.getString(PN_SESSION_CTRL, null);
        if (moduleName == null) {
            throw new UamsConfigurationException("not configured: " + PN_SESSION_CTRL);
        }
        sessionCtrl = (UamsSessionCtrlService) context.lookup(moduleName);
        if (sessionCtrl == null) {
            throw new UamsOperationException("sessionCtrl not found: " + moduleName);
        }
        // prepare handlers
        String[] names = properties.getStringArray(PN_PROF_HANDLERS, null);
        // The handler list is optional; an absent property yields a zero-length array, so the
        // loops in getProfile simply do nothing.
        int len = names == null ? 0 : names.length;
        handlers = new ProfileCreHandler[len];
        for (int n = 0; n < len; n++) {
            // The configured order is the order handlers run in, and since Hashtable.put replaces
            // values, a later handler overwrites keys set by an earlier one.
            ProfileCreHandler handler = (ProfileCreHandler) context.lookup(names[n]);
            if (handler == null) {
                throw new UamsOperationException("ProfileHandler not found: " + names[n]);
            }
            handlers[n] = handler;
        }
        // The ticket attribute helper is mandatory and is checked the same way as the session
        // controller.
        moduleName = properties.getString(PN_TICKET_ATTR_HELPER, null);
        if (moduleName == null) {
            throw new UamsConfigurationException("not configured: " + PN_TICKET_ATTR_HELPER);
        }
        tktAttrHelper = (UamsTicketAttrHelper) context.lookup(moduleName);
        if (tktAttrHelper == null) {
            throw new UamsOperationException("ticket attibute helper not found: " + moduleName);
        }
    }

    /**
     * @see mellano.uams.module.UamsModule#introduce()
     */
    public UamsModuleDescriptor introduce() {
        return null;
    }

    /**
     * @see mellano.uams.module.UamsModule#terminate()
     */
    public void terminate() {
        sessionCtrl = null;
        handlers = null;
        tktAttrHelper = null;
    }

    /**
     * @see mellano.uams.module.UamsAbstractModule#createService()
     * @return GenProfileServiceImpl
     * @throws UamsOperationException -
     */
    protected UamsService createService() throws UamsOperationException {
        return new GenProfileServiceImpl();
    }

    /** UAMS profile service. */
    protected class GenProfileServiceImpl implements UamsProfileService {

        /**
         * @see mellano.uams.login.UamsProfileService#getProfile(UamsSession,
         *      String)
         */
        public Hashtable getProfile(UamsSession session, String appId) throws UamsNotFoundException, UamsNotActiveException, UamsException {
            // A null application id becomes an empty string, so handlers never receive null for
            // it.
            if (appId == null) {
                appId = ""; //$NON-NLS-1$
            }

            String userName;
            Hashtable hash = new Hashtable();
            // With no session, an error is logged and an empty table is returned; no handler runs
            // and no ticket is added.
            if (session == null) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_PROFILE_SERVICE, "GenProfileService: the session is null"); //$NON-NLS-1$
                return hash;
            }
            userName = session.getUserName();
            if (userName != null) {
                hash.put("UamsUsername", userName);
                hash.put("userId", userName);
            }
            // handlers to modify the profile
            for (int i = 0; i < handlers.length; i++) {
                handlers[i].handle(hash, session, appId);
            }
            // The ticket is written after the handlers, so any "UamsTicket" value a handler set is
            // replaced.
            hash.put("UamsTicket", tktAttrHelper.getInitTicket(session,
                    session.getName()));
            return hash;
        }

        /**
         * @see mellano.uams.login.UamsProfileService#getProfile(java.lang.String)
         */
        public Hashtable getProfile(String ticket) throws UamsNotFoundException, UamsNotActiveException, UamsException {
            // Uses the ticket's "appId" attribute, if present, to choose the application; for
            // example, an attribute value "crm" leads to getProfile(initialTicket, "crm").
            UamsTicketAttribute tattr = tktAttrHelper.getAttribute(ticket, ticket,
                    "appId");
            if (tattr != null) {
                return getProfile(tktAttrHelper.getInitTicket(ticket, ticket), (String) tattr
                        .get());
            }
            else {
                // Without an "appId" attribute, an empty application id is used, and the
                // two-argument overload normalizes the ticket itself.
                return getProfile(ticket, ""); //$NON-NLS-1$
            }
        }

        /**
         * @see mellano.uams.login.UamsProfileService#getProfile(java.lang.String,
         *      java.lang.String)
         */
        public Hashtable getProfile(String ticket, String app) throws UamsNotFoundException, UamsNotActiveException, UamsException {
            if (app == null) {
                app = ""; //$NON-NLS-1$
            }
            // The normalized initial ticket is used both for the session lookup and as the
            // "UamsTicket" value returned.
            ticket = tktAttrHelper.getInitTicket(ticket, ticket);

            UamsSession session;
            String userName;

            Hashtable hash = new Hashtable();
            session = null;
            // A failed session fetch is logged and yields an empty table rather than an exception;
            // exceptions thrown by handlers are not caught and propagate to the caller.
            try {
                session = sessionCtrl.getSession(ticket, ticket);
            }
            catch (UamsException ex) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_PROFILE_SERVICE, ex);
                return hash;
            }

            userName = session.getUserName();
            if (userName != null) {
                hash.put("UamsUsername", userName);
                hash.put("userId", userName);
            }
            // handlers to modify the profile
            for (int i = 0; i < handlers.length; i++) {
                handlers[i].handle(hash, session, app);
            }
            hash.put("UamsTicket", ticket);
            return hash;
        }
    }
}

/*
 * Wraps a configured UamsSessionAttributesService so that writing attributes also triggers a cache
 * invalidation for the session. setAttributes resolves the incoming ticket to its init ticket
 * through the ticket helper, writes the attributes under that init ticket via the delegate, then
 * asks the cache invalidator to invalidate that same init ticket. Removals and reads go straight
 * to the delegate. init must resolve all three collaborators before the service is used, and
 * terminate clears them again.
 */
package mellano.uamsimpl.server.sessionctrl.attr;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionAttribute;
import mellano.uams.sessionctrl.UamsSessionAttributesService;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uamsimpl.shared.service.cache.UamsCacheInvalidatorService;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
 * Exposes its behaviour through the inner implementation returned by createService, which reads
 * the module's three fields.
 */
public class InvalidateSessionAttributeService
        extends UamsAbstractModule {

    public static final String PN_TICKET_HELPER = "ticket.attr.helper";
    public static final String PN_INVALIDATOR_SRVCE = "invalidator.service";
    public static final String PN_SESSION_ATTR_DELEGATE = 
        "session.attributes.delegate";

    protected UamsSessionAttributesService m_delegator = null;
    protected UamsTicketAttrHelper m_tickethelper = null;
    protected UamsCacheInvalidatorService m_invalidator = null;
    
    protected UamsService createService() {
        return new InvalidateSessionAttributesImpl();
    }

    public void init(UamsModuleManagmentContext manager,
            UamsConfigProperties props) throws UamsOperationException {

        super.init(manager, props);

        // Lookups run in the order ticket helper, invalidator, delegate; each missing property
        // raises UamsConfigurationException and each unresolved name UamsOperationException,
        // stopping init with the later fields still null.
        String tffsDelegate = props.getString(PN_TICKET_HELPER, null);
        if (tffsDelegate == null) {
            throw new UamsConfigurationException("Not configured: "
                    + PN_TICKET_HELPER);
        }
        m_tickethelper = 
            (UamsTicketAttrHelper) manager.lookup(tffsDelegate);
        if (m_tickethelper == null) {
            throw new UamsOperationException(
                    "UamsTicketAttrHelper service not found: " + tffsDelegate);
        }

        String invServName = props.getString(PN_INVALIDATOR_SRVCE, null);
        if (invServName == null) {
            throw new UamsConfigurationException("Not configured: "
                    + PN_INVALIDATOR_SRVCE);
        }
        m_invalidator = 
            (UamsCacheInvalidatorService) manager.lookup(invServName);
        if (m_invalidator == null) {
            throw new UamsOperationException(
                "UamsCacheInvalidatorService service not found: "+invServName);
        }
        
        // tffsDelegate is reused here to hold the delegate's service name.
        tffsDelegate = props.getString(PN_SESSION_ATTR_DELEGATE, null);
        if (tffsDelegate == null) {
            throw new UamsConfigurationException("Not configured: "
                    + PN_SESSION_ATTR_DELEGATE);
        }
        m_delegator = 
            (UamsSessionAttributesService) manager.lookup(tffsDelegate);
        if (m_delegator == null) {
            throw new UamsOperationException(
                "Session Attributes service not found: " + tffsDelegate);
        }

    }
    
    /**
     * Clears all three collaborators after the parent terminates, so the service needs a new init
     * before further calls.
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        m_tickethelper = null;
        m_invalidator = null;
        m_delegator = null;
    }
    
    protected class InvalidateSessionAttributesImpl implements
            UamsSessionAttributesService {

        public void setAttributes(Object caller, String ticket,
                UamsSessionAttribute[] attrs) throws UamsSecurityException,
                UamsIllegalArgumentException, UamsNotFoundException,
                UamsOperationException {

            // Resolve the ticket into an Init Ticket
            String origTicket = null;
            // Only UamsNotImplementedException is translated here; other exceptions from
            // getInitTicket are not caught.
            try {
                origTicket = 
                    m_tickethelper.getInitTicket(caller, ticket);
            }
            catch (UamsNotImplementedException e) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, e);
                String[] pnames = { ticket };
                // The message parameters carry the ticket as passed in, not the resolved init
                // ticket; the same code and parameters are used for an invalidation failure below.
                throw new UamsOperationException(200005, pnames, e);
            }
            // Set the attributes as usual:
            m_delegator.setAttributes(caller,origTicket,attrs);
            // Add the invalidate:
            try {
                // Runs only after the delegate write returns, so a failed write leaves the cache
                // untouched; if invalidation fails, the attributes already written stay in place
                // while the caller still receives an exception.
                m_invalidator.invalidate(caller, origTicket);
            }
            catch (UamsException e) {
                // Any UamsException from the invalidator is logged and wrapped, keeping the
                // original as its cause.
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, e);
                String[] pnames = { ticket };
                throw new UamsOperationException(200005, pnames, e);
            }
        }

        /**
         * Uses the ticket as given: no init-ticket resolution and no cache invalidation take place
         * on removal.
         */
        public void removeAttributes(Object caller, String ticket, 
                String[] attrNames)
                throws UamsSecurityException, UamsIllegalArgumentException,
                UamsNotFoundException, UamsOperationException {

            // For removal only:
            m_delegator.removeAttributes(caller, ticket, attrNames);

        }

        /**
         * Both getAttributes variants forward the caller's ticket unchanged, with no resolution to
         * an init ticket.
         */
        public UamsSessionAttribute[] getAttributes(Object caller,
                String ticket, String[] attrNames) throws UamsSecurityException,
                UamsIllegalArgumentException, UamsNotFoundException,
                UamsOperationException {

            // For reading only, get it from the delegate:
            return m_delegator.getAttributes(caller, ticket, attrNames);

        }

        public UamsSessionAttribute[] getAttributes(Object caller,
                String ticket) throws UamsSecurityException,
                UamsIllegalArgumentException, UamsNotFoundException,
                UamsOperationException {
            
            // For reading only, get it from the delegate:
            return m_delegator.getAttributes(caller, ticket);
            
        }

        
    }

}

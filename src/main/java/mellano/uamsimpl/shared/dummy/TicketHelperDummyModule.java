/*
 * Provides a ticket helper that treats any string as a valid ticket and extracts the user name
 * from tickets of the form Tk_<name>_<suffix>; wrap and unwrap are unsupported, and idle-time
 * resets do nothing.
 */
package mellano.uamsimpl.shared.dummy;

import mellano.uams.UamsException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsAbstractModule;

import java.util.StringTokenizer;

public class TicketHelperDummyModule extends UamsAbstractModule {

    public TicketHelperDummyModule() {
        super();
        
    }
    
    protected UamsService createService() {
        return new THelperDummyImpl();
    }
    
    protected class THelperDummyImpl implements UamsTicketHelper {
        
        public THelperDummyImpl() {}
        public boolean isTicket(Object secret, String str) { return true; }
        public boolean isValid(Object secret, String ticket) { return true; }
        public String getPrincipalName(Object secret, String ticket) 
        throws UamsException { 
            // The first nextToken drops the text before the first underscore, and nextToken("")
            // then switches to an empty delimiter set and returns the rest, leading underscore
            // included. For Tk_alice_X, rest is _alice_X, its last underscore is at index 6, and
            // substring(1, 6) gives alice. For Tk_alice, rest is _alice and end is 0, so the name
            // runs to the end. A ticket with no underscore makes the second nextToken throw
            // NoSuchElementException.
            StringTokenizer strtokens = null;
            strtokens = new StringTokenizer(ticket, "_");
            strtokens.nextToken();
            String rest = strtokens.nextToken("");
            int end = rest.lastIndexOf('_');
            return rest.substring(1, end > 0 ? end : rest.length());
        }
        public String wrap(Object secret, byte[] data) throws UamsException {
            throw new UamsNotImplementedException();
        }
        public byte[] unwrap(Object secret, String ticket) 
        throws UamsException {
            throw new UamsNotImplementedException();
        }
        public void resetIdleTime(Object secret, String ticket) 
        throws UamsSecurityException, UamsOperationException {
        }
        
        public void refresh(Object secret, String ticket) 
            throws UamsSecurityException,
            UamsOperationException {
                // Refreshing does only what resetIdleTime does, which is nothing.
                resetIdleTime(secret, ticket);
            }
    }
}

/*
 * Handles tickets that are session names. wrap and unwrap only convert between bytes and string,
 * validity rests on the session alone, and the principal is the session's user name. The delegate
 * inherited from TicketHelper is still the fallback in isTicket and getPrincipalName.
 */
package mellano.uamsimpl.server.authentication.session.extended;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.authentication.session.base.TicketHelper;

/**
 * Ticket helper whose tickets are the session names themselves 
 */
public class TicketSwitchingTicketHelper extends TicketHelper {

    protected SessionTicketInfoGenerator infoGen = null;
   
    public TicketSwitchingTicketHelper() throws UamsException {
       super();
       infoGen = SessionTicketInfoGenerator.getGenerator();
    }
        
/* (non-Javadoc)
     * @see mellano.uams.auth.UamsTicketHelper#isTicket(java.lang.Object, java.lang.String)
     */
    public boolean isTicket(Object secret, String ticket) throws UamsOperationException, UamsSecurityException {
       // A null ticket is never a ticket. Otherwise the generator's format check comes first, and
       // the delegate is asked only when that check fails.
       return (ticket == null) ? false :  
             (infoGen.isValidTicketString(ticket) || super.isTicket(secret,ticket));
    }

/* (non-Javadoc)
     * @see mellano.uams.auth.UamsTicketHelper#isValid(java.lang.Object, java.lang.String)
     */
    public boolean isValid(Object secret, String ticket) {
       // Unlike TicketHelper, the delegate is not asked. The caller's secret goes to getSession,
       // and any exception from the lookup or verify yields false.
       boolean ret = false;
       try {
          UamsSession s = sessionService.getSession(secret,ticket);
          s.verify();
          ret = true;
       } catch (Exception ignored) {
          ret = false;
       }
       return ret;
    }

/* (non-Javadoc)
     * @see mellano.uams.auth.UamsTicketHelper#getPrincipalName(java.lang.Object, java.lang.String)
     */
    public String getPrincipalName(Object secret, String ticket) throws UamsException {
       UamsSession s = null;
       String ret = null;
       try {
          // If the lookup or reading the user name throws, the delegate is asked instead, and any
          // exception it throws propagates.
          s = sessionService.getSession(null,ticket);
          ret = s.getUserName();
       } catch (Exception ignored) {
          ret = super.getPrincipalName(secret,ticket);
       }
       return ret;
    }

/* (non-Javadoc)
     * @see mellano.uams.auth.UamsTicketHelper#wrap(java.lang.Object, byte[])
     */
    public String wrap(Object secret, byte[] data) throws UamsException {
       // Uses the platform default charset; the secret is ignored, as in unwrap.
       return new String(data);	
    }

    
/* (non-Javadoc)
     * @see mellano.uams.auth.UamsTicketHelper#unwrap(java.lang.Object, java.lang.String)
     */
    public byte[] unwrap(Object secret, String token) throws UamsException {
       // Returns the token's bytes in the platform default charset, without decoding them.
       return token.getBytes();
    }
    
    
}

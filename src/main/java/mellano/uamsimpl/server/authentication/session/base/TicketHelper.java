/*
 * Wraps a UamsTicketHelper named by the PN_DELEGATE_HELPER property and adds a session check. A
 * ticket is valid only if the delegate accepts it and a session of that name exists and verifies,
 * and refreshing a ticket resets that session's idle time. isTicket, getPrincipalName, wrap and
 * unwrap pass straight to the delegate. The constructor fetches the session control service and
 * then loads the delegate; it throws UamsOperationException if the delegate cannot be created.
 */
package mellano.uamsimpl.server.authentication.session.base;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

/**
 * Updates delegated ticket helper to make it "refreshable" 
 */
public class TicketHelper implements UamsTicketHelper {

  /**
   * Delegate helper class used when PN_DELEGATE_HELPER gives no value.
   */
  protected static String DEFAULT_DELEGATE_HELPER = 
   "mellano.uamsimpl.server.authentication.cred.CredTicketHelperImpl";


  /**
   * Property name ("session.helper.class").
   * Specifies name of delegate ticket helper 
   */
  public static final String PN_DELEGATE_HELPER = "session.helper.class";
    
  protected UamsTicketHelper delegateHelper = null;
  protected UamsSessionCtrlService sessionService = null;
  protected Object m_secret = null;

  public TicketHelper() throws UamsException {
    sessionService = UamsSessionCtrl.getSessionCtrlService();
    String hClass = UamsSystem.getProperty(PN_DELEGATE_HELPER,DEFAULT_DELEGATE_HELPER);
    // A null class name would otherwise make Class.forName throw NullPointerException; this turns
    // it into UamsOperationException.
    if (hClass == null) {
        String mess = "Delegated helper is not defined";
        System.out.println(mess); 
        throw new UamsOperationException(mess);
    }
    try {
        // The class needs a public no-argument constructor; load, create or cast failures are
        // printed and rethrown as UamsOperationException.
        delegateHelper = (UamsTicketHelper) Class.forName(hClass).newInstance();
    } catch (Exception e) {
        String mess = UamsException.getNestedMessage("Failed to get delegated helper "+hClass+" : ",e);
        System.out.println(mess); 
        throw new UamsOperationException(mess);
    }
  }
        
/* (non-Javadoc)
     * @see mellano.uams.auth.UamsTicketHelper#isTicket(java.lang.Object, java.lang.String)
     */
    public boolean isTicket(Object secret, String ticket) throws UamsSecurityException, UamsOperationException {
       return delegateHelper.isTicket(secret,ticket);
    }

/* (non-Javadoc)
     * @see mellano.uams.auth.UamsTicketHelper#isValid(java.lang.Object, java.lang.String)
     */
    public boolean isValid(Object secret, String ticket) throws UamsSecurityException, UamsOperationException {
       // The delegate is asked first, so the session lookup only happens for tickets it accepts.
       // The session lookup then uses a null secret, whatever the caller passed.
       boolean ret = false;
       try {
          ret = delegateHelper.isValid(secret,ticket);
          if (ret == false) {
            return false;
          }
          UamsSession s = sessionService.getSession(null,ticket);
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
       return delegateHelper.getPrincipalName(secret,ticket);
       
    }

/* (non-Javadoc)
     * @see mellano.uams.auth.UamsTicketHelper#wrap(java.lang.Object, byte[])
     */
    public String wrap(Object secret, byte[] data) throws UamsException {
       return delegateHelper.wrap(secret,data);  
    }

    
/* (non-Javadoc)
     * @see mellano.uams.auth.UamsTicketHelper#unwrap(java.lang.Object, java.lang.String)
     */
    public byte[] unwrap(Object secret, String token) throws UamsException {
       return delegateHelper.unwrap(secret,token);
    }
    
    
/* (non-Javadoc)
     * @see mellano.uams.auth.UamsTicketHelper#resetIdleTime(java.lang.Object, java.lang.String)
     */
    public void resetIdleTime(Object secret, String ticket) throws UamsSecurityException, UamsOperationException {
      // A UamsOperationException passes through unchanged; any other UamsException becomes a new
      // UamsOperationException carrying only its nested message.
      try {
         sessionService.resetIdleTime(secret,ticket);
      } catch (UamsOperationException uoe) {
        throw uoe;
      } catch (UamsException e) {
        throw new UamsOperationException(UamsException.getNestedMessage(e));
      }
    }

    /* (non-Javadoc)
     * @see mellano.uams.auth.UamsTicketHelper#refresh(java.lang.Object, java.lang.String)
     */
    public void refresh(Object secret, String ticket) throws UamsSecurityException, UamsOperationException {
       // Refreshing only extends the session's idle time; the ticket string stays the same.
       resetIdleTime(secret,ticket);
    }

}

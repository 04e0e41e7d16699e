/*
 * Authenticates through another UamsAuthenticationService named by the PN_AUTH_SERVICE property.
 * When that service reports success, it opens a session for the user and returns the session name
 * as the ticket. The constructor resolves the delegate class and the optional ticket flag, opens a
 * UAMS manager session and fetches the session control service, and authenticate relies on all of
 * these. Subclasses can override getConnectionRequestProperties and generateSessionName to change
 * the session properties and the session name. authenticate calls the first and passes its result
 * to the second.
 */
package mellano.uamsimpl.server.authentication.session.base;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

import java.util.Hashtable;

/**
 * Implements UamsAuthenticationService.
 * Basically an extendable wrapper for some other authentication service (customized by PN_AUTH_SERVICE 
 * property). The point is that after successful authentication new session is opened and it's id is
 * returned as a ticket
 */
public class AuthenticationService implements UamsAuthenticationService {
   
  /**
  * Authentication context with session informatin
  */
  static class SessionAuthenticationContext implements UamsAuthenticationContext {

    /**
    * authentication status: -1 = undefined; 1 = success; 3 = failure; 4 = rejected
    * 
    * @see mellano.uams.auth.UamsAuthenticationContext
    */
    int status = -1;
    /**
     * These stay at -1, null and null unless the copying constructor or code in this package sets
     * them.
     */
    long userStatus = -1;
    String ticket = null;
    Object outData = null;

    public SessionAuthenticationContext() {
    }
  
    /**
     * Copies all four values from the delegate's result into a new object, so authenticate can
     * replace the ticket without touching the delegate's context.
     */
    public SessionAuthenticationContext(UamsAuthenticationContext from) {
      status = from.getStatus();
      userStatus = from.getUserStatus();
      ticket = from.getTicket();
      outData = from.getOutData();
    }

    /* (non-Javadoc)
    * @see mellano.uams.auth.UamsAuthenticationContext#getStatus()
    */
    public int getStatus() {return status;}
  
  
    /* (non-Javadoc)
    * @see mellano.uams.auth.UamsAuthenticationContext#getUserStatus()
    */
    public long getUserStatus() {return userStatus;}
  
  
    /* (non-Javadoc)
    * @see mellano.uams.auth.UamsAuthenticationContext#getTicket()
    */
    public String getTicket() {return ticket;}
  
  
    /* (non-Javadoc)
     * @see mellano.uams.auth.UamsAuthenticationContext#getOutData()
     */
    public Object getOutData() {return outData;}
  }

  /**
   * Delegate class used when PN_AUTH_SERVICE gives no value.
   */
  protected static String DEFAULT_AUTH_SERVICE = 
  "mellano.uamsimpl.server.authentication.cred.CredAuthImpl";
   
  /**
  * Property name ("session.auth.class"): specifies class for delegated authentication
  */
  public static final String PN_AUTH_SERVICE = "session.auth.class";
  /**
   * Compared without regard to case with the text after the first colon in the PN_AUTH_SERVICE
   * value; when it matches, users are looked up by the delegate's ticket instead of by uid.
   */
  public static final String USE_TICKET_FLAG = "T";
    
  protected UamsSessionCtrlService sessionService = null;
  protected UamsAuthenticationService delegateAUService = null;
  protected UamsManager um = null;
  /**
   * Passed as the secret to every user and session call in this class; this class never assigns
   * it, so it is null unless a subclass sets it.
   */
  protected Object m_secret = null;
  protected boolean useTicket = false;

  /**
   * Built once per instance by the constructor: status 4 and 3, user status 0, an empty ticket and
   * no out data; authenticate returns FAIL_AUTH_CTX itself, not a copy.
   */
  protected SessionAuthenticationContext REJECT_AUTH_CTX; 
  protected SessionAuthenticationContext FAIL_AUTH_CTX; 

  public AuthenticationService() throws UamsException {
     useTicket = false;
     // The value is "class" or "class:flag"; for example "a.b.Auth:t" gives class a.b.Auth with
     // useTicket true, while "a.b.Auth:x" or "a.b.Auth" leave it false.
     String asClass = UamsSystem.getProperty(PN_AUTH_SERVICE,DEFAULT_AUTH_SERVICE);
     int inx = asClass.indexOf(':');
     if (inx != -1) {
        String val = asClass;
        asClass = val.substring(0,inx);
        String ticketFlag = val.substring(inx+1);
        if (ticketFlag.equalsIgnoreCase(USE_TICKET_FLAG)) {
           useTicket = true;
        }
     }
     try {
        // The class needs a public no-argument constructor; any failure to load, create or cast it
        // is printed and rethrown as UamsOperationException.
        delegateAUService = (UamsAuthenticationService) Class.forName(asClass).newInstance();
     } catch (Exception e) {
        String mess = UamsException.getNestedMessage("CredSessionAuth:AU: ",e);
        System.out.println(mess); 
        throw new UamsOperationException(mess);
     }
     // um and sessionService must be set here because authenticate uses both without checking
     // them.
     um = UamsSystem.getUamsManager();
     um.openUamsSession(null);
     sessionService = UamsSessionCtrl.getSessionCtrlService();
     UamsPropertiesReader mr0 = null;
     UamsUser u0 = null;
     long sessionId0 = -1;
     // These ones just to reuse from here. Be careful !!!
     REJECT_AUTH_CTX = new SessionAuthenticationContext();
     REJECT_AUTH_CTX.status = 4;
     REJECT_AUTH_CTX.userStatus = 0;
     REJECT_AUTH_CTX.ticket = ""; 
     REJECT_AUTH_CTX.outData = null;
     FAIL_AUTH_CTX = new SessionAuthenticationContext();
     FAIL_AUTH_CTX.status = 3;
     FAIL_AUTH_CTX.userStatus = 0;
     FAIL_AUTH_CTX.ticket = ""; 
     FAIL_AUTH_CTX.outData = null;
  }
        

  /**
   * The default uses the delegate's ticket unchanged as the session name.
   */
  protected String generateSessionName(String uid, UamsPropertiesReader requestProperties, UamsAuthenticationContext delegatedAuthContext) {
     return delegatedAuthContext.getTicket(); // default
  }    


  
  // Calls with more or less authentic parameters set but with empty credentials
  // Useful for session extensions to determine default session properties
  protected UamsPropertiesReader getConnectionRequestProperties(String uid) {
     // Passes null and zero for everything except uid, which is the only value the base
     // implementation reads.
     return getConnectionRequestProperties(null,uid,null,null,0,0,null);
  }

  /**
   * Builds a reader over a single entry, "uid", so any other name yields null or the given
   * default. The other parameters are ignored here, and a null uid makes Hashtable.put throw
   * NullPointerException.
   */
  protected UamsPropertiesReader getConnectionRequestProperties
                              (UamsAuthenticationContext authCtx,
                              String uid,UamsCredential userCred, String domain, long timeToLive,
                              long sessinId, Object additional) {
    final Hashtable<String,String> mr = new Hashtable<>();
    mr.put("uid",uid);
    return new UamsPropertiesReader() {
      Hashtable<String,String> props = mr;
      public Object getProperty(String n) {
        return props.get(n);
      }
      public Object  getProperty(String n,Object defaultValue) {
        Object val = props.get(n);
        return val == null ? defaultValue : val;
      }
    }; 
  }


  /**
  * Main. Generally calls original authenticating service. Then opens new session using
  * attributes available in authentication context
  */
  public UamsAuthenticationContext authenticate(UamsAuthenticationContext authCtx,
                               String uid,
                               UamsCredential userCred,
                               String domain,
                               long timeToLive,
                               long sessionId,
                               Object additional)
  {
      // A status other than 1 (success) is returned as a copy and no session is opened.
      UamsAuthenticationContext gotAuthCtx = delegateAUService.authenticate(authCtx,uid,userCred,domain,timeToLive,sessionId,additional);
      SessionAuthenticationContext authenticationContext = new SessionAuthenticationContext(gotAuthCtx);
      if (gotAuthCtx.getStatus() != 1) {
         return authenticationContext;
      }
      UamsSession session = null;
      try {
         // The properties are built first because generateSessionName receives them and uses them
         // as the session's properties.
         UamsPropertiesReader mr = getConnectionRequestProperties(authCtx,uid,userCred,domain,timeToLive,sessionId,additional);
         String sessionName = generateSessionName(uid,mr,gotAuthCtx);
         // With useTicket the user is looked up by the delegate's ticket; otherwise by uid.
         UamsUser user = um.getUser(m_secret,(useTicket) ? gotAuthCtx.getTicket() : uid);
         session = sessionService.openSession(m_secret,sessionName,user,mr);
         // The delegate's ticket is kept on the session as "ticket" before the session is stored,
         // and the caller gets the session name in its place.
         session.setProperty("ticket",gotAuthCtx.getTicket());
         sessionService.setSession(m_secret, session);
         authenticationContext.ticket = sessionName;
         return authenticationContext;
      } catch (Exception e) {
         System.out.println("=========================================");
         System.out.println("CredSessionAuth.auth: unexpected failure: "+e);
         System.out.println("Unknown error. to be checked");
         e.printStackTrace();
         System.out.println("=========================================");
         try {
            // Any exception from closing is ignored, including when openSession failed and session
            // is still null.
            sessionService.closeSession(m_secret,session.getName());
         } catch (Exception notUsed) {
         }
         return FAIL_AUTH_CTX;
      }
  }

}

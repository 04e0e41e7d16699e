package mellano.uamsimpl.client.login.direct;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.login.DirectLoginContext;
import mellano.uamsimpl.shared.login.RejectReason;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Module implementation for strategy-less login operation.
 * The module uses LoginSP as the base service to perform login.
 *
 */
public class DirectLoginServiceModule extends UamsAbstractModule {
  /**
   * The LoginSP service, which provides the login service.
   */
  protected UamsLoginSP loginSP = null;

  /**
   * @param context             the module management context.
   * @param initialProperties   the module properties.
   * @throws UamsOperationException if failed to initialize module.
   * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
   */
  public void init(UamsModuleManagmentContext context,
      UamsConfigProperties initialProperties)
      throws UamsOperationException {
    super.init(context, initialProperties);
    //locate the loginSP service
    String serviceName = initialProperties.getString("loginsp.service", null);
    // loginsp.service must name a registered LoginSP, otherwise init fails and loginSP stays null.
    if (serviceName == null) {
      throw new UamsConfigurationException("LoginSP service is not configured.");
    }
    this.loginSP = (UamsLoginSP) context.lookup(serviceName);
    if (this.loginSP == null) {
      throw new UamsConfigurationException("LoginSP " + serviceName + " is not found.");
    }
  }

  /**
   * @throws UamsOperationException if failed to finalize module
   * @see mellano.uams.module.UamsAbstractModule#terminate()
   */
  public void terminate()
      throws UamsOperationException {
    super.terminate();
    this.loginSP = null;
  }

  /**
   * @see mellano.uams.module.UamsAbstractModule#createService()
   * @return UamsService
   * @throws UamsOperationException never gonna be raised...
   */
  protected UamsService createService()
      throws UamsOperationException {
    // When toTrace is set, the variant that logs entry and exit of every call is used.
    if (toTrace) {
      return new TraceMyLoginService();
    }
    return new MyLoginService();
  }
  /**
   * The direct login service implementation.
   *
   */
  protected class MyLoginService 
      implements DirectLoginService {
    
    /**
     * @param ctx                 the previous login context (from previous
     *                            login for first factor may be passed here, in case
     *                            of LDAP each consequent call have to pass the context
     *                            back in to allow up LDAP strategy update.
     * @param name              the user name .
     * @param cred              the user credentials.
     * @param target            the target of login
     * @param requestedFlags    the flags requested by the client
     * @param clientHost        the host from which the client is working.
     * @param accessPointHost   the access point, used for connection.
     * @param inData            the null or additional parameters
     * @return UamsDirectLoginContext login context returned by the underlying direct 
     *         login service. 
     * @see mellano.uams.login.direct.DirectLoginService
     *        #login(mellano.uams.login.UamsLoginContext, 
     *        java.lang.String, 
     *        mellano.uams.UamsCredential, 
     *        java.lang.String, long, java.lang.String, java.lang.String, java.util.Hashtable)
     */
    public UamsDirectLoginContext login(
        UamsLoginContext ctx,
        String name,
        UamsCredential cred,
        String target,
        long requestedFlags,
        String clientHost,
        String accessPointHost,
        Hashtable inData) {
      // inData goes into the request by reference, not copied.
      LoginInputData data = new LoginInputData(name, cred, target, requestedFlags, 
          clientHost, accessPointHost, inData);
      //check if the context is provided as on of the Direct login related one,
      //then delegate ctx appropriatly
      if (ctx instanceof DirectLoginContext) {
        // The wrapper returned by an earlier call is unwrapped, so LoginSP receives the context it
        // issued itself.
        ctx = ((DirectLoginContext) ctx).getContext();
      }
      UamsLoginSPResponse resp = loginSP.login(ctx, data);
      Object addInfo = resp.getInteractionData();
      // The status comes from the LoginSP context. Below, only an error message is added, chosen
      // by the status and by the type of interaction data.
      DirectLoginContext retResp = new DirectLoginContext(
          resp.getLoginCtx());
      //rejected - get the reject message for the requested locale
      if (retResp.getStatus() == 4
          && addInfo instanceof RejectReason) {
        // A "Locale" entry, if present, must hold a java.util.Locale, or the cast throws. A
        // missing entry or null inData falls back to the JVM default locale.
        Locale requestedLocale = inData == null ? null : (Locale) inData.get("Locale");
        if (requestedLocale == null) {
          requestedLocale = Locale.getDefault();
        }
        retResp.setErrorMessage(((RejectReason) addInfo).getMessage(requestedLocale));
      }
      if (retResp.getStatus() == 3
          && addInfo instanceof Exception) {
        // For status 3 with an exception, that exception's message becomes the error message.
        retResp.setErrorMessage(((Exception) addInfo).getMessage());
      }
      if (retResp.getStatus() == 2) {
        //set the error message
        if (addInfo instanceof CredChangeNotVerifiedAdditionalData) {
          retResp.setErrorMessage("New password was already in use or it does not meet minimum complexity requirements");
        }
        else if (addInfo instanceof CredExpiredRespAdditionalData) {
          retResp.setErrorMessage("User credentials have expired");
        }
        else if (addInfo != null) {
          retResp.setErrorMessage(addInfo.toString());
        }
      }
      return retResp;
    }
    /**
     * @see mellano.uams.login.direct.DirectLoginService#isValidTicket(java.lang.String)
     * @param ticket to validate
     * @return <code>true</code> if ticket is valid, <code>false</code> otherwise
     */
    public boolean isValidTicket(String ticket) {
      return loginSP.isValidTicket(ticket);
    }
    
    /**
     * logout method
     * @see mellano.uams.login.direct.DirectLoginService#logout(java.lang.String)
     * @param ticket to log out
     * @return the result of the LoginSP logout
     */
    public boolean logout(String ticket) {
      return loginSP.logout(ticket);
    }
   
  }
  
  protected class TraceMyLoginService extends MyLoginService {

    protected TraceMyLoginService() {
      super();
    }

    /**
     * @see MyLoginService#login(mellano.uams.login.UamsLoginContext, java.lang.String, mellano.uams.UamsCredential, java.lang.String, long, java.lang.String, java.lang.String, java.util.Hashtable)
     */
    public UamsDirectLoginContext login(UamsLoginContext ctx, 
                                        String name,
                                        UamsCredential cred, 
                                        String target, 
                                        long requestedFlags,
                                        String clientHost, 
                                        String accessPointHost, 
                                        Hashtable inData) {
      
      // The trace table is built only when this debug level is enabled, and the check is repeated
      // before the exit trace.
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        //trace the login service api call
        Hashtable trace = new Hashtable();
        
        trace.put("ctx", ((ctx == null) ? "null" : ctx));
        trace.put("name", ((name == null) ? "null" : name));
        // Only the credential's class name is logged, never its value.
        trace.put("cred", ((cred == null) ? "null" : cred.getClass().getName()));
        trace.put("target", ((target == null) ? "null" : target));
        trace.put("req_flags", new Long(requestedFlags));
        trace.put("clientHost", ((clientHost == null) ? "null" : clientHost));
        trace.put("accessHost", ((accessPointHost == null) ? "null" : accessPointHost));
        // inData is logged in full, including any module properties copied into it.
        trace.put("indata", inData == null ? "null" : inData);
        
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", trace);
      }
      UamsDirectLoginContext retValue = super.login(ctx, name, cred, target, 
          requestedFlags, clientHost, accessPointHost, inData);
      //log context
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable trace = new Hashtable();
        
        trace.put("returnObject", (retValue ==  null ? "null" : retValue));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", trace);
      }
      return retValue;
    }

    /**
     * @see MyLoginService#isValidTicket(java.lang.String)
     */
    public boolean isValidTicket(String ticket) {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        //trace the login service api call, without the ticket value
        Hashtable trace = new Hashtable();
        
        // A ticket is masked as *** so its value never reaches the debug log, while a null ticket
        // still shows as null.
        trace.put("ticket", ((ticket == null) ? "null" : "***"));
        
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", trace);
      }
      boolean retValue = super.isValidTicket(ticket);
      //log context
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable trace = new Hashtable();
        
        trace.put("returnObject", new Boolean(retValue));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", trace);
      }
      return retValue;
    }

    /**
     * @see MyLoginService#logout(java.lang.String)
     */
    public boolean logout(String ticket) {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        //trace the login service api call, without the ticket value
        Hashtable trace = new Hashtable();
        
        trace.put("ticket", ((ticket == null) ? "null" : "***"));
        
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", trace);
      }
      boolean retValue = super.logout(ticket);
      //log context
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable trace = new Hashtable();
        
        trace.put("returnObject", new Boolean(retValue));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", trace);
      }
      return retValue;
    }
    
    
  }
  
}

package mellano.uamsimpl.client.login.direct;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.credentials.CTCFileHelper;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.login.DirectLoginContext;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.File;
import java.net.InetAddress;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements DirectLoginService which reads the user credential from a ctc
 * file and delegates the login to the configured direct login service,
 * filling the login input data with the module properties.
 *
 *
 */
public class CTCLoginWrapperModule extends UamsAbstractModule {
  /** Property name for the flag, which marks if should use root directories. */
  public static final String PN_USE_SEC_ROOT = "use.sec.root";
  /** the default value for the previous property. */
  public static final boolean DEFAULT_USE_SEC_ROOT = false;
  /** the property name of the delegate service. */
  public static final String PN_DELEGATE_DIRECT_LOGIN = "delegate.direct.login";
  
  /**
   * The actual delegate login service.
   */
  protected DirectLoginService loginService = null;
  /**
   * The properties of current module.
   */
  protected UamsConfigProperties props;
  /**
   * The local host name (to report in log events).
   */
  protected String localHost = null;
  /**
   * The secRoot.
   */
  protected String secRoot = null;
  /**
   * The secHome.
   */
  protected String secHome = null;
  /**
   * The indicator if should use secRoot.
   */
  protected boolean useRoot = false;
  /**
   * The events.
   */
  protected UamsEvents events = null;
  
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
    // Kept so that fillIndata can copy every module property into each login's input data.
    this.props = initialProperties;
    //locate the delegate login service
    String serviceName = initialProperties.getString(PN_DELEGATE_DIRECT_LOGIN, null);
    // A missing delegate name or an unknown service fails init, so loginService is never null
    // after a successful init.
    if (serviceName == null) {
      throw new UamsConfigurationException("Service " + PN_DELEGATE_DIRECT_LOGIN 
          + " was not configured.");
    }
    this.loginService = (DirectLoginService) context.lookup(serviceName);
    if (this.loginService == null) {
      throw new UamsConfigurationException("Service " + serviceName + " was not found.");
    }
    try {
      // Resolved once and reused as both client and access point host for every file or credential
      // login, and in failure events.
      this.localHost = InetAddress.getLocalHost().getHostName();
    }
    catch (Exception ex) {
      //could not resolve the local host name - throw an exception
      String errMsg = UamsException.getNestedMessage("Failed to obtain host name: ", ex);
      // The cause is logged first, then init fails with UamsOperationException carrying the nested
      // message.
      DebugLog.log("NA", ex);
      throw new UamsOperationException(errMsg);
      
    }
    // The system.properties service is mandatory because the security root and home are read from
    // it.
    UamsEnvironmentLoader propsSvc = (UamsEnvironmentLoader) context.lookup("system.properties");
    if (propsSvc == null) {
      throw new UamsConfigurationException("Service system.properties was not found.");
    }
    
    this.secRoot = propsSvc.getProperty("mellano.security.root");
    this.secHome = propsSvc.getProperty("mellano.security.home");
    // The literal false equals DEFAULT_USE_SEC_ROOT.
    this.useRoot = initialProperties.getBoolean(PN_USE_SEC_ROOT, false);
    this.events = (UamsEvents)
        UamsLogEventBundle.getBundle(UamsEvents.class.getName());
  }

  /**
   * @throws UamsOperationException if failed to finalize module
   * @see mellano.uams.module.UamsAbstractModule#terminate()
   */
  public void terminate()
      throws UamsOperationException {
    super.terminate();
    // After terminate, calls on the service can no longer reach the delegate.
    this.loginService = null;
    this.props = null;
  }

  /**
   * @see mellano.uams.module.UamsAbstractModule#createService()
   * @return UamsService
   * @throws UamsOperationException never gonna be raised...
   */
  protected UamsService createService()
      throws UamsOperationException {
    return new CredDirectLoginImpl();
  }
  
  /**
   * Login context, instructing about failure.
   */
  protected static final UamsLoginContext failureCtx = new  UamsLoginContext() {
    // This context is stateless, so one static instance is shared by all failed CTC logins. It has
    // status 3, zero auth level and user status, and no ticket or profile.
    public int getStatus() {
      return 3;
    }
    
    public int getAuthLevel() {
      return 0;
    }
    
    public long getUserStatus() {
      return 0;
    }
    
    public String getTicket() {
      return null;
    }
    
    public Hashtable getProfile() {
      return null;
    }
    
  };
  
  /**
   * The direct login service implementation.
   */
  protected class CredDirectLoginImpl 
      implements CredDirectLoginService {
    
  /**
   * The login method which uses the CTC file 
   * in order to transparently perform the login, 
   * and provide an easier usage.
   * @param ctcFile               file to read the credential from.
   * @param userName              the name of user to use in login process.
   * @return UamsDirectLoginContext login context returned by the underlying direct 
   *         login service. 
   */
  public UamsDirectLoginContext login(String userName, File ctcFile) {
    return login(userName, ctcFile, null, null);
  }
  /**
   * The login method which uses the CTC file 
   * in order to transparently perform the login, 
   * and provide an easier usage.
   * @param ctcFile               file to read the credential from.
   * @param userName              the name of user to use in login process.
   * @param appId                 the applicationId to be used. 
   * @param selectedUserEnv       the user environment provided, usually null.
   * @return UamsDirectLoginContext login context returned by the underlying direct 
   *         login service. 
   */
  public UamsDirectLoginContext login(String userName, File ctcFile, String appId, String selectedUserEnv) {
    UamsCredential cred = null;
    try {
      // The user name doubles as the environment id when reading the CTC file.
      cred = extractCTC(userName, ctcFile);
    }
    catch (UamsException ex) {
      // A CTC failure is returned rather than thrown, with the exception message as the context's
      // error message.
      UamsDirectLoginContext ret  = new DirectLoginContext(
          failureCtx, ex.getMessage());
      // A null appId or user name is reported as an empty string in the failure event. The change
      // to appId stays inside this failure path.
      if (appId == null) {
        appId = "";
      }
      String name = userName;
      if (name == null) {
        name = "";
      }
      events.reportLOGIN_FAILUREEvent(
          "UAMS",
          "N/A", 
          "UAMS",
          localHost,
          localHost,
          appId,
          ret.getUserStatus(),
          name,
          "CTC extract from uams_ctc.xml file");
      return ret;
    }
    // A fresh table per call lets fillIndata add module properties without touching caller data.
    Hashtable indata = new Hashtable(8);
    if (ctcFile != null) {
      // The path of the given file is recorded even when the file does not exist and the
      // credential came from another location.
      indata.put("CtcFileName", ctcFile.getAbsolutePath());
    }
    if (appId != null) {
      indata.put("appId", appId);
    }
    if (selectedUserEnv != null) {
      indata.put(
          EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, selectedUserEnv);
    }
    //NOTE : using local host for client and access point
    return login(null, userName, cred, null, 0L,
        localHost, localHost, indata);
  }
    
    /**
     * The login method which uses the given credentials 
     * in order to perform the login, 
     * and provide an easier usage.
     * @param cred                  the user credentials.
     * @param userName              the name of user to use in login process.
     * @return UamsDirectLoginContext login context returned by the underlying direct 
     *         login service. 
     */
    public UamsDirectLoginContext login(String userName, UamsCredential cred) {
      return login(userName, cred, null, null);
    }
    
    /**
     * The login method which uses the given credentials 
     * in order to perform the login, 
     * and provide an easier usage.
     * @param cred                  the user credentials.
     * @param userName              the name of user to use in login process.
     * @param appId                 the applicationId to be used. 
     * @param selectedUserEnv       the user environment provided, usually null.
     * @return UamsDirectLoginContext login context returned by the underlying direct 
     *         login service. 
     */
    public UamsDirectLoginContext login(String userName, UamsCredential cred, String appId, String selectedUserEnv) {
      // Same input data as the file variant, minus CtcFileName, since no file is involved.
      Hashtable indata = new Hashtable(8);
     if (appId != null) {
       indata.put("appId", appId);
     }
     if (selectedUserEnv != null) {
       indata.put(
           EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, selectedUserEnv);
     }
     //NOTE : using local host for client and access point
      return login(null, userName, cred, null, 0L,
          localHost, localHost, indata);
    }
    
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
     * @param inData            the additional parameters, filled with the module properties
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
      // inData must not be null, because fillIndata calls containsKey on it. The table is changed
      // in place and then passed on to the delegate.
      fillIndata(inData);
      return CTCLoginWrapperModule.this.loginService.login(
          ctx, name, cred, target, requestedFlags, clientHost, accessPointHost, inData);
    }
    /**
     * @see mellano.uams.login.direct.DirectLoginService#isValidTicket(java.lang.String)
     * @param ticket to validate
     * @return <code>true</code> if ticket is valid, <code>false</code> otherwise
     */
    public boolean isValidTicket(String ticket) {
      return CTCLoginWrapperModule.this.loginService.isValidTicket(ticket);
    }
    
    /**
     * logout method
     * @see mellano.uams.login.direct.DirectLoginService#logout(java.lang.String)
     * @param ticket to log out
     * @return the result of the delegate login service
     */
    public boolean logout(String ticket) {
      return CTCLoginWrapperModule.this.loginService.logout(ticket);
    }
    
    /**
     * Fills in the indata with all missing properties.
     * @param inData    the input data to fill in values.
     */
    protected void fillIndata(Hashtable inData) {
      //set values : 
      for (Iterator iter = CTCLoginWrapperModule.this.props.entrySet().iterator(); iter.hasNext();) {
        Map.Entry element = (Map.Entry) iter.next();
        // Values supplied by the caller are never overwritten. Module properties only fill in keys
        // that are absent.
        if (!inData.containsKey(element.getKey())) {
          inData.put(element.getKey(), element.getValue());
        }
      }
    }
    /**
     * Extracts the cred object from ctc file.
     * @param envId   the environ Id
     * @param ctcFile the ctc file
     * @return UamsCredential the user credential
     * @throws UamsOperationException on failure to extract CTC from XML file
     * @throws UamsSecurityException on security failure
     */
    protected UamsCredential extractCTC(String envId, File ctcFile) throws UamsOperationException,
        UamsSecurityException {

      // A null or nonexistent file gives a null name, leaving CTCFileHelper to resolve the path
      // from secHome, secRoot and useRoot.
      String ctcFileName = ((ctcFile != null) && ctcFile.exists()) ? ctcFile.getAbsolutePath() : null;
      File ctcFilePath = CTCFileHelper.getCtcFile(ctcFileName, secHome, secRoot, useRoot);
      return CTCFileHelper.readCTC(envId, ctcFilePath);
    }
    
  }
}

/*
 * Configures a WebLogic authentication provider from module properties. init resolves the ticket
 * helper, login service, principal validator and identity asserter through the management context,
 * reads the login module class names, control flag and default environment, and caches the local
 * host name. createService hands out an inner provider object that reads these outer fields at
 * each call rather than copying them, so a later terminate that nulls them is seen by providers
 * already handed out. The provider turns the control flag text into a JAAS flag in initialize,
 * which must run before either configuration getter. Each configuration call packs the services
 * into a fresh options map that the login module classes of this package read in their own
 * initialize; with tracing on, a subclass wraps the same calls in entry and exit debug logs.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.authentication;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Hashtable;

import javax.security.auth.login.AppConfigurationEntry;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.AuthenticationProvider;
import weblogic.security.spi.IdentityAsserter;
import weblogic.security.spi.PrincipalValidator;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

/**
 * UAMS Authentication Provider module
 */
public class UamsAuthenticationProviderModule extends UamsAbstractModule {

  /**
   * Pre-defined property names
   */
  public static final String PN_TICKET_HELPER = "ticket.helper";
  /**
   * Also the options key under which the login service reaches login modules; PN_TICKET_HELPER,
   * PN_LOCAL_HOST, PN_ACCESS_HOST and PN_USE_WL_PRINCIPAL serve the same double role as property
   * name and option key.
   */
  public static final String PN_LOGIN_SP = "loginsp.service";
  public static final String PN_PRINCIPAL_VALIDATOR = "principal.validator";
  public static final String PN_IDENTITY_ASSERTER = "identity.asserter";
  /**
   * Both host keys receive the same local host name in populateOptions.
   */
  public static final String PN_LOCAL_HOST = "local.host";
  public static final String PN_ACCESS_HOST = "access.host";
  public static final String PN_AUTHENTICATION_LOGIN_MODULE = "authentication.login.module";
  public static final String PN_IDENTITY_ASSERTION_LOGIN_MODULE = "identity_assert.login.module";
  /**
   * Matched case-insensitively against the four JAAS flag names in the provider's initialize.
   */
  public static final String PN_LOGIN_CONTROL_FLAG = "control.flag";
  /**
   * Optional; when the property is unset, no entry for it is put in the login module options.
   */
  protected static final String PN_DEFAULT_LE_ENVIRONMENT = "default.le.environment";
  /**
   * Used when the matching property is absent; the class names reach JAAS through the
   * AppConfigurationEntry built by the provider.
   */
  public static final String DEFAULT_AUTHENTICATION_LOGIN_MODULE = "mellano.uamsimpl.server.ejb.wl7.providers.authentication.UamsUserPwdLoginModuleImpl";
  public static final String DEFAULT_IDENTITY_ASSERTION_LOGIN_MODULE = "mellano.uamsimpl.server.ejb.wl7.providers.authentication.UamsTicketLoginModuleImpl";
  public static final String DEFAULT_LOGIN_CONTROL_FLAG = "REQUIRED";

  /**
   * When true, the validator is built by reflection from its class name instead of looked up, and
   * the password login module adds a WebLogic user principal instead of a UAMS one.
   */
  public static final String PN_USE_WL_PRINCIPAL = "use.weblogic.principal";
  public static final boolean DEFAULT_USE_WL_PRINCIPAL = false;

  /**
   * User properties
   */
  protected boolean useWLPrincipal;

  /**
   * Set by init and cleared by terminate; the inner provider reads these on each call.
   */
  protected UamsTicketHelper ticket_helper = null;
  protected UamsLoginSP loginSP = null;
  protected PrincipalValidator validator = null;
  protected IdentityAsserter asserter = null;
  protected String authn_login_module = null;
  protected String assert_login_module = null;
  /**
   * Static, so every instance of this module shares one value and the latest init wins, even when
   * it resets it to null.
   */
  protected static String le_default_environment = null;
  protected String control_flag = null;
  protected String localHost = null;


  /**
   * Initialization.
   *
   * @param ctx   - the module/service manager
   * @param props - the module's properties
   * @throws UamsOperationException - on UAMS system error
   * @see UamsAbstractModule#init
   */
  public void init( UamsModuleManagmentContext ctx, UamsConfigProperties props ) throws UamsOperationException {
    super.init( ctx, props );

    // Each required service follows one pattern: a missing property is a configuration error,
    // while a name the context cannot resolve is an operation error.
    String name = props.getString( PN_TICKET_HELPER, null );
    if ( name == null ) {
      throw new UamsConfigurationException( "Not configured: " + PN_TICKET_HELPER );
    }
    ticket_helper = (UamsTicketHelper) ctx.lookup( name );
    if ( ticket_helper == null ) {
      throw new UamsOperationException( "Service not found: " + name );
    }

    name = props.getString( PN_LOGIN_SP, null );
    if ( name == null ) {
      throw new UamsConfigurationException( "Not configured: " + PN_LOGIN_SP );
    }
    loginSP = (UamsLoginSP) ctx.lookup( name );
    if ( loginSP == null ) {
      throw new UamsOperationException( "Service not found: " + name );
    }

    name = props.getString( PN_PRINCIPAL_VALIDATOR, null );
    if ( name == null ) {
      throw new UamsConfigurationException( "Not configured: " + PN_PRINCIPAL_VALIDATOR );
    }

    // The flag decides how the validator name is read: a class name to instantiate when true, a
    // service name to look up when false. Any instantiation failure, including a class that is not
    // a PrincipalValidator, becomes an operation error carrying the nested message.
    useWLPrincipal = props.getBoolean( PN_USE_WL_PRINCIPAL, DEFAULT_USE_WL_PRINCIPAL );
    if ( useWLPrincipal ){
      try {
        validator = (PrincipalValidator)Class.forName( name ).newInstance();
      }
      catch ( Exception ex ){
        throw new UamsOperationException( "Validator class not instantiated: " + name + " " + UamsException.getNestedMessage( ex ));
      }
    }
    else {
      validator = (PrincipalValidator) ctx.lookup( name );
      if ( validator == null ) {
        throw new UamsOperationException( "Service not found: " + name );
      }

    }

    name = props.getString( PN_IDENTITY_ASSERTER, null );
    if ( name == null ) {
      throw new UamsConfigurationException( "Not configured: " + PN_IDENTITY_ASSERTER );
    }
    asserter = (IdentityAsserter) ctx.lookup( name );

    try {
      // Resolved once here; both host options in populateOptions come from this value, and a
      // failure aborts init.
      localHost = InetAddress.getLocalHost().getHostName();
    }
    catch ( Exception e ) {
      throw new UamsOperationException( "Failed to obtain local host name", e );
    }

    // Optional settings fall back to the DEFAULT_ constants; the control flag text is not checked
    // here, only when a provider is initialized.
    authn_login_module = props.getString( PN_AUTHENTICATION_LOGIN_MODULE, DEFAULT_AUTHENTICATION_LOGIN_MODULE );
    assert_login_module = props.getString( PN_IDENTITY_ASSERTION_LOGIN_MODULE, DEFAULT_IDENTITY_ASSERTION_LOGIN_MODULE );

    control_flag = props.getString( PN_LOGIN_CONTROL_FLAG, DEFAULT_LOGIN_CONTROL_FLAG );

    le_default_environment = props.getString( PN_DEFAULT_LE_ENVIRONMENT, null );
  }

  /**
   * Termination.
   *
   * @throws UamsOperationException - on UAMS system error
   * @see UamsAbstractModule#terminate
   */
  public void terminate() throws UamsOperationException {
    // Clears the service references after base termination; providers already created then return
    // null from getPrincipalValidator and getIdentityAsserter and put null services into login
    // module options.
    super.terminate();

    validator = null;
    asserter = null;
    loginSP = null;
    ticket_helper = null;
  }


  /**
   * Service factory.
   *
   * @see UamsAbstractModule#createService
   */
  protected UamsService createService() throws UamsOperationException {
    // toTrace comes from the base module; it picks the logging subclass, which otherwise behaves
    // exactly like the plain provider.
    if ( toTrace ) {
      return new TraceUamsAuthenticationProvider();
    }
    else {
      return new UamsAuthenticationProvider();
    }
  }


  /**
   *
   * Authentication Provider implementation.
   * The main provider class is implemented as an internal class of
   * UamsAuthenticationProviderModule module.
   *
   */
  protected class UamsAuthenticationProvider implements AuthenticationProvider, VersionableApplicationProvider, UamsService {

    /**
     * Null until initialize runs, so initialize must come before either configuration getter,
     * since AppConfigurationEntry rejects a null flag.
     */
    private AppConfigurationEntry.LoginModuleControlFlag controlFlag;

    //=================================================================================================================
    // implementation of VersionableApplicationProvider interface
    //=================================================================================================================

    public void     createApplicationVersion( String applicationName, String versionIdentifier)
      throws         ApplicationVersionCreationException {
    }

    /**
     * These callbacks and createApplicationVersion above do nothing; the provider keeps no
     * per-application state.
     */
    public void     deleteApplicationVersion( String versionIdentifier) throws ApplicationVersionRemovalException {
    }

    public void     deleteApplication( String applicationName ) throws ApplicationRemovalException {
    }

    //=================================================================================================================
    // provider lifecycle
    //=================================================================================================================


    public void initialize(ProviderMBean mbean, SecurityServices services) {
      // Translates the configured text case-insensitively, so "sufficient" yields SUFFICIENT; any
      // other value fails with IllegalArgumentException. control_flag is never null here after
      // init because of its default.
      if (control_flag.equalsIgnoreCase("REQUIRED")) controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
      else if (control_flag.equalsIgnoreCase("OPTIONAL")) controlFlag = AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
      else if (control_flag.equalsIgnoreCase("REQUISITE")) controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
      else if (control_flag.equalsIgnoreCase("SUFFICIENT")) controlFlag = AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
      else throw new IllegalArgumentException("Invalid flag value" + control_flag);
    }

    public String getDescription() {
      return null;
    }

    public void shutdown() {
    }

    //=================================================================================================================
    // implementation of AuthenticationProvider interface
    //=================================================================================================================

    protected void populateOptions( HashMap options ) {
      // Keys match what UamsUserPwdLoginModuleImpl and its base read in initialize; booleans are
      // boxed because the map holds objects.
      options.put( PN_TICKET_HELPER, ticket_helper );
      options.put( PN_LOGIN_SP, loginSP );
      options.put( PN_LOCAL_HOST, localHost );
      options.put( PN_ACCESS_HOST, localHost );
      options.put( "trace", new Boolean( toTrace ) );
      // Left out when unset, so the login module reads null from the map and adds no environment
      // entry to its login input.
      if ( le_default_environment != null ) {
        options.put( PN_DEFAULT_LE_ENVIRONMENT, le_default_environment );
      }
      options.put( PN_USE_WL_PRINCIPAL, new Boolean( useWLPrincipal ));
    }

    public AppConfigurationEntry getLoginModuleConfiguration() {
      // A new map per call keeps the assertion entry's extra key out of the password entry.
      HashMap options = new HashMap();

      populateOptions( options );

      return new AppConfigurationEntry( authn_login_module, controlFlag, options );
    }

    public AppConfigurationEntry getAssertionModuleConfiguration() {
      HashMap options = new HashMap();

      populateOptions( options );

      // Only the assertion entry gets this key; otherwise it shares every option and the control
      // flag with the password entry and differs only in module class.
      options.put( "IdentityAssertion", "true" );

      return new AppConfigurationEntry( assert_login_module, controlFlag, options );
    }

    public PrincipalValidator getPrincipalValidator() {
      return validator;
    }

    public IdentityAsserter   getIdentityAsserter() {
      return asserter;
    }

  }


  /**
   *
   * Trace implementation of Authentication Provider.
   * This wrapper is created in case that trace=true,
   * otherwise - not.
   *
   */
  protected class TraceUamsAuthenticationProvider extends UamsAuthenticationProvider {

    /**
     * Inner subclass: all state comes from the enclosing module instance.
     */
    protected TraceUamsAuthenticationProvider() {
    }


    public void initialize(ProviderMBean mbean, SecurityServices services) {
      // Null arguments are logged as the text "null" because Hashtable rejects null values.
      if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY )) {
        Hashtable msgData = new Hashtable();
        msgData.put( "mbean", mbean == null ? (Object)"null" : mbean );
        msgData.put( "services", services == null ? (Object)"null" : services );
        DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", msgData );
      }

      // If the control flag is invalid, the exception propagates and no exit entry is logged.
      super.initialize(mbean, services);

      if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY )) {
        Hashtable msgData = new Hashtable();
        DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", msgData );
      }
    }




    /**
     * The base getters call populateOptions virtually, so each configuration request through this
     * class logs this entry and exit pair nested inside its own.
     */
    protected void populateOptions( java.util.HashMap options ) {
      if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY )) {
        Hashtable msgData = new Hashtable();
        msgData.put( "options", options == null ? (Object)"null" : options );
        DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", msgData );
      }

      super.populateOptions( options );

      if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY )) {
        Hashtable msgData = new Hashtable();
        DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", msgData );
      }
    }



    public javax.security.auth.login.AppConfigurationEntry getLoginModuleConfiguration() {
      if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY )) {
        Hashtable msgData = new Hashtable();
        DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", msgData );
      }

      javax.security.auth.login.AppConfigurationEntry result;
      // The result is logged as returnObject and returned unchanged.
      result = super.getLoginModuleConfiguration();

      if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY )) {
        Hashtable msgData = new Hashtable();
        msgData.put( "returnObject", result == null ? (Object)"null" : result );
        DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", msgData );
      }

      return result;
    }



    public javax.security.auth.login.AppConfigurationEntry getAssertionModuleConfiguration() {
      if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY )) {
        Hashtable msgData = new Hashtable();
        DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", msgData );
      }

      javax.security.auth.login.AppConfigurationEntry result;
      result = super.getAssertionModuleConfiguration();

      if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY )) {
        Hashtable msgData = new Hashtable();
        msgData.put( "returnObject", result == null ? (Object)"null" : result );
        DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", msgData );
      }

      return result;
    }
  }

}

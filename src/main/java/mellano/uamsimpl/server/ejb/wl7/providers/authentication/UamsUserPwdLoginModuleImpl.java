/*
 * Extends the ticket login module with a password path. login first accepts any subject principal
 * the ticket helper validates, then asks the callback handler for a name and password. A name that
 * is itself a ticket is only validated, while a real name and password go to the UAMS login
 * service, whose ticket becomes the module's ticket. commit adds a principal named by that ticket;
 * abort and logout remove it and close the service session only when this module opened it. All
 * services and flags come from the options map built by the provider module.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.authentication;

import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

import weblogic.security.principal.WLSUserImpl;

/**
 * UAMS user password login module.
 * Falls back to a user/password login through the UAMS login service
 * when the subject carries no valid ticket.
 *
 */
public class UamsUserPwdLoginModuleImpl extends UamsTicketLoginModuleImpl {

  /**
   * Filled from the options map in initialize; null when the provider did not supply them.
   */
  protected UamsLoginSP         loginSP        = null;
  protected CallbackHandler     handler        = null;

  protected String              localHost;
  protected String              accessHost;
  
  /**
   * True only when this module got its ticket from loginSP; abort and logout call loginSP.logout
   * only then.
   */
  protected boolean             loginPerformed = false;
  protected boolean             toTrace        = false;
  protected String              le_default_environment = null;
  protected boolean             useWLPrincipal = false;

  public UamsUserPwdLoginModuleImpl() {
  }

  public void initialize( Subject subject, CallbackHandler ch, Map shardedSto, Map options ) {
    super.initialize( subject, ch, shardedSto, options );

    handler   = ch;
    loginSP     = (UamsLoginSP) options.get( UamsAuthenticationProviderModule.PN_LOGIN_SP );
    localHost   = (String) options.get( UamsAuthenticationProviderModule.PN_LOCAL_HOST );
    accessHost  = (String) options.get( UamsAuthenticationProviderModule.PN_ACCESS_HOST );

    // A missing trace option means false; the same holds for use.weblogic.principal below.
    Boolean bool = (Boolean) options.get( "trace" );
    toTrace = bool != null ? bool.booleanValue() : false;

    le_default_environment = (String)options.get( UamsAuthenticationProviderModule.PN_DEFAULT_LE_ENVIRONMENT );

    bool = (Boolean) options.get( UamsAuthenticationProviderModule.PN_USE_WL_PRINCIPAL );
    useWLPrincipal = bool != null ? bool.booleanValue() : false;
  }

  public boolean login() throws LoginException {
    // Reset so a repeated login on the same instance starts without a stale ticket or session
    // flag.
    loginPerformed = false;
    ticket = null;

    if ( super.login() ) {
      return true;
    }

    // original user principal does not contain a valid ticket
    // (super already tries the provided principals as tickets);
    // try to login with the provided credentials

    if ( loginSP == null ) {
      // system error - service not configured/deployed
      LoginException ex = new LoginException( "UAMS login service provider is null" );
      DebugLog.log( UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex );

      throw ex;
    }

    NameCallback nameCallback       = new NameCallback( "Username: " );
    PasswordCallback passwordCallback = new PasswordCallback( "Password: ", false );
    Callback[] callbacks            = new Callback[] { nameCallback, passwordCallback };

    try {
       handler.handle( callbacks );
    }
    catch ( Exception ex ) {
      DebugLog.log( UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex );

      throw new LoginException( "Failed to collect login data: " + ex.getMessage() );
    }

    String username = nameCallback.getName();

    try {
      // A ticket typed as the user name is validated without the password; ticket is set only when
      // valid, and loginPerformed stays false, so logout leaves that session open.
      if ( ticket_helper.isTicket( m_secret, username )) {
        boolean valid = ticket_helper.isValid( m_secret, username );
        ticket = valid ? username : null;
        return valid;
      }
    }
    catch ( UamsException ex ) {
      throw new LoginException( ex.getMessage() );
    }

    Hashtable inputCredList = new Hashtable();
    if ( le_default_environment != null ) {
      inputCredList.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY , le_default_environment);
    }
    
    LoginInputData loginData =
      new LoginInputData( nameCallback.getName(), 
                          new UamsPasswordCredential( new String( passwordCallback.getPassword() )),
                          null, 0L, localHost, accessHost, inputCredList );

    // A null login context or any status other than 1 ends in the LoginException below, which
    // names the status or "unknown".
    UamsLoginContext lc = loginSP.login( null, loginData ).getLoginCtx();

    if ( toTrace ) {
      String msg =
        "Trying to JAAS login with user/password. Expecting ticket instead.";

      Hashtable msgData = new Hashtable(8);
      msgData.put( "UamsUsername", nameCallback.getName() );
      msgData.put( "UamsClientHost", localHost );
      DebugLog.log( UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_CONNECTIVITY, msg, msgData );
    }

    // status 1: logged in
    if ( lc != null && lc.getStatus() == 1 ) {
      ticket = lc.getTicket();
      loginPerformed = true;
      return true;
    }

    throw new LoginException( "Login failed with status " + ( lc == null ? "unknown" : String.valueOf( lc.getStatus() )));
  }

  public boolean commit() throws LoginException {
    if ( ticket == null ) {
      return false;
    }

    Set principals = subject.getPrincipals();

    Object principal;
    if (useWLPrincipal){
      principal = new WLSUserImpl(ticket);
    }
    else {
      principal = new UamsPrincipalImpl(ticket);
    }

    // The principal's name is the ticket; its class follows use.weblogic.principal, as in abort
    // and logout.
    if ( !principals.contains( principal )) {
      principals.add( principal );
    }

    return true;
  }

  public boolean abort() throws LoginException {
    if ( ticket == null ) {
      return true;
    }

    Set principals = subject.getPrincipals();
    // Builds the principal the same way commit does, so the set removal matches it by equals.
    Object princMem = useWLPrincipal ? (Object) new WLSUserImpl( ticket ) : new UamsPrincipalImpl( ticket );
    if ( principals.contains( princMem )) {
      principals.remove( princMem );
    }

    if ( loginPerformed ) {
      loginSP.logout( ticket );
    }
    // Clearing both fields after logging out keeps a later logout from closing the same session
    // again.
    loginPerformed = false;
    ticket = null;

    return true;
  }

  public boolean logout() throws LoginException {
    if ( loginPerformed ) {
      // only log out the session this module opened itself
      loginSP.logout( ticket );
    }
    if ( ticket != null ) {
      subject.getPrincipals().remove( useWLPrincipal ? (Object) new WLSUserImpl( ticket ) : new UamsPrincipalImpl( ticket ));
    }
    loginPerformed = false;
    ticket = null;

    return true;
  }
}

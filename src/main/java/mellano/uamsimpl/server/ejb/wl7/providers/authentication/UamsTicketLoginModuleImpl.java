package mellano.uamsimpl.server.ejb.wl7.providers.authentication;

import mellano.uams.UamsException;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.security.Principal;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * UAMS ticket login module.
 * This implementation of login module is used to perform
 * assertion based on a valid ticket.
 *
 * This module is intended to be used as 'identity assertion
 * login module' and performs the authentication when the
 * user principal object contains valid UAMS ticket rather
 * than user credentials.
 *
 */
public class UamsTicketLoginModuleImpl  implements LoginModule {

  protected UamsTicketHelper    ticket_helper = null;

  protected Subject             subject       = null;
  protected String              ticket        = null;
  protected Object              m_secret      = null;

  public UamsTicketLoginModuleImpl() {
  }
  
  public void initialize( Subject subject, CallbackHandler ch, Map shardedSto, Map options ) {
    this.subject = subject;

    ticket_helper = (UamsTicketHelper) options.get( UamsAuthenticationProviderModule.PN_TICKET_HELPER );
  }

  public boolean login() throws LoginException {
    if ( ticket_helper == null ) {
      // system error - service not configured/deployed
      LoginException ex = new LoginException( "UAMS ticket helper is null" );
      DebugLog.log( UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, ex );

      throw ex;
    }

    Set    principals = subject.getPrincipals();
    Iterator it       = principals.iterator();
    while( it.hasNext() ) {
      try {
        String tk = ((Principal)it.next()).getName();
        if ( ticket_helper.isValid( m_secret, tk )) {
           ticket = tk;
           return true;
        }
      }
      catch ( UamsException ex ) {
        LoginException le = new LoginException( ex.getMessage() );
        le.initCause( ex );
        throw le;
      }
    }
    return false;
  }

  public boolean commit() throws LoginException{
    if ( ticket == null ) {
      return false;
    }

    return true;
  }

  public boolean abort() throws LoginException{
    return true;
  }

  public boolean logout() throws LoginException{
    return true;
  }

}

package mellano.uamsimpl.server.ejb.wl7.providers.authentication;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;

import java.io.UnsupportedEncodingException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import weblogic.security.service.ContextHandler;
import weblogic.security.spi.IdentityAsserter;
import weblogic.security.spi.IdentityAsserterV2;

/**
 * UAMS Identity Asserter module (the service named by identity.asserter).
 *
 * The asserted token is a UAMS ticket (a string, or its UTF-8 bytes): the
 * returned callback handler gives it as the user name, which the login
 * modules check as a ticket.
 */
public class UamsIdentityAsserterModule extends UamsAbstractModule {

  protected UamsService createService() throws UamsOperationException {
    return new UamsIdentityAsserter();
  }

  protected class UamsIdentityAsserter implements IdentityAsserter, IdentityAsserterV2, UamsService {

    public CallbackHandler assertIdentity( String type, Object token ) {
      final String ticket;
      try {
        ticket = token instanceof byte[] ? new String( (byte[]) token, "UTF-8" ) : String.valueOf( token );
      }
      catch ( UnsupportedEncodingException e ) {
        throw new IllegalArgumentException( e.getMessage() );
      }
      return new CallbackHandler() {
        public void handle( Callback[] callbacks ) throws UnsupportedCallbackException {
          for ( int i = 0; i < callbacks.length; i++ ) {
            if ( !( callbacks[i] instanceof NameCallback )) {
              throw new UnsupportedCallbackException( callbacks[i] );
            }
            ((NameCallback) callbacks[i]).setName( ticket );
          }
        }
      };
    }

    public CallbackHandler assertIdentity( String type, Object token, ContextHandler context ) {
      return assertIdentity( type, token );
    }
  }
}

package mellano.uamsimpl.server.ejb.wl7.providers.authentication;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.security.Principal;
import java.util.Hashtable;

import weblogic.security.spi.PrincipalValidator;

/**
 * UAMS Principal Validator Provider module
 *
 * This module performs minimal functionality required to implement
 * Principal Validator provider.
 *
 */
public class UamsPrincipalValidatorModule extends UamsAbstractModule {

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
  }

  /**
   * Termination.
   *
   * @throws UamsOperationException - on UAMS system error
   * @see UamsAbstractModule#terminate
   */
  public void terminate() throws UamsOperationException {
    super.terminate();
  }


  /**
   * Service factory.
   *
   * @see UamsAbstractModule#createService
   */
  protected UamsService createService() throws UamsOperationException {
    if ( toTrace ) {
      return new TraceUamsPrincipalValidator();
    }
    else {
      return new UamsPrincipalValidator();
    }
  }


  /**
   *
   * Principal Validator implementation.
   *
   */
  protected class UamsPrincipalValidator implements PrincipalValidator, UamsService {

    public  Class getPrincipalBaseClass(){
      return UamsPrincipalImpl.class;
    }

    public  boolean sign(Principal principal){
      return true;
    }

    public  boolean validate(Principal principal) throws SecurityException{
      return (principal instanceof UamsPrincipalImpl);
    }
  }

  /**
   *
   * Trace implementation of Principal Validator.
   *
   */
  protected class TraceUamsPrincipalValidator extends UamsPrincipalValidator {
    protected TraceUamsPrincipalValidator() {
    }

    public boolean validate(Principal principal) throws SecurityException{

      if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY )) {
        Hashtable msgData = new Hashtable();
        msgData.put( "principal", principal == null ? (Object)"null" : principal );
        DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", msgData );
      }

      boolean result = super.validate( principal );

      if ( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY )) {
        Hashtable msgData = new Hashtable();
        msgData.put( "returnObject", new Boolean( result ));
        DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", msgData );
      }

      return result;
    }
  }
}

/*
 * Provides a session-control service that forwards every call to a lower-level session service.
 * init finds that lower service by the id set in the configuration. A not-found error from
 * getSession or closeSession reaches the caller unchanged. Every other UamsException from the
 * delegate is logged and rethrown as a UamsOperationException with a fixed code from 200001 to
 * 200005, one code per method.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionControlService;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;


/**
 * Session control module.
 *
 */
public class UamsSessionControlModule extends UamsAbstractModule
{

  public final static String PN_SESS_CTRL_SERVICE = "sess.ctrl";

  protected UamsSessionCtrlService sessCtrlSrv = null;


  /**
   * The base class is initialised before the configuration is read. If the id is missing or the
   * lookup returns null, init throws a configuration exception and the module has no delegate.
   */
  public void init( UamsModuleManagmentContext ctx, UamsConfigProperties cfg ) throws UamsOperationException
  {
    super.init( ctx, cfg );
    String id = cfg.getString( PN_SESS_CTRL_SERVICE, null );
    if ( id == null )
      throw new UamsConfigurationException( "Service " + PN_SESS_CTRL_SERVICE + " was not configured." );
    sessCtrlSrv = (UamsSessionCtrlService) ctx.lookup( id );
    if ( sessCtrlSrv == null )
      throw new UamsConfigurationException( "Service " + id + " was not found." );
  }


  public void terminate() throws UamsOperationException
  {
    // Once the field is cleared, service calls hit a null delegate, so they need init before them
    // and must not run after terminate.
    super.terminate();
    sessCtrlSrv = null;
  }


  /**
   * The inner service reads the module's sessCtrlSrv field on every call, so it sees the reference
   * set by init and cleared by terminate.
   */
  protected UamsService createService() throws UamsOperationException
  {
    return new SessionControlService();
  }


	//////////////////////////////////////////////////////////////////////////////////////
	/**
	 * SessionControl service representation.
	 *
	 */
	protected class SessionControlService implements UamsSessionControlService {

      public UamsSession getSession(Object key, String sid)
		  throws UamsSecurityException, UamsOperationException, UamsNotFoundException {
          UamsOperationException myex  = null;
          // The not-found catch comes first so that error passes through unwrapped. Other failures
          // get code 200001, with the session id as the message argument.
          try {
              return sessCtrlSrv.getSession(key, sid);
          } catch (UamsNotFoundException ex) {
              throw ex;
          } catch (UamsException ex) {
              myex = new UamsOperationException(200001, new String[] {sid}, ex);
              DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, myex);
              throw myex;
          }
      }

      public void closeSession(Object key, String sid)
		  throws  UamsSecurityException, UamsOperationException, UamsNotFoundException {
          UamsOperationException myex  = null;
          // Uses the same rule as getSession: not-found passes through, and other UamsException
          // failures are wrapped with code 200002 and the session id.
          try {
              sessCtrlSrv.closeSession(key, sid);
          } catch (UamsNotFoundException ex) {
              throw ex;
          } catch (UamsException ex) {
              myex = new UamsOperationException(200002, new String[] {sid}, ex);
              DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, myex);
              throw myex;
          }
      }

      public UamsEnumeration getSessions(Object key, String filter, int limit)
		  throws UamsSecurityException, UamsOperationException {
          UamsOperationException myex = null;
          // There is no not-found pass-through here, so every UamsException from the delegate
          // becomes code 200003 with no message arguments.
          try {
              return sessCtrlSrv.getSessions(key, filter, limit);
          } catch (UamsException ex) {
              myex = new UamsOperationException(200003, ex);
              DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, myex);
              throw myex;
          }
      }

      public UamsEnumeration getNames(Object key, String filter, int limit)
		  throws UamsSecurityException, UamsOperationException {
          UamsOperationException myex = null;
          // Every UamsException from the delegate is wrapped as code 200004 with no message
          // arguments.
          try {
              return sessCtrlSrv.getNames(key, filter, limit);
          } catch (UamsException ex) {
              myex = new UamsOperationException(200004, ex);
              DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, myex);
              throw myex;
          }
      }

      public void closeSessions(Object key, String filter)
		  throws UamsSecurityException, UamsOperationException {
          UamsOperationException myex = null;
          // This bulk close wraps every delegate UamsException as code 200005, including any
          // not-found errors.
          try {
              sessCtrlSrv.closeSessions(key, filter);
          } catch (UamsException ex) {
              myex = new UamsOperationException(200005, ex);
              DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, myex);
              throw myex;
          }
      }
	}

}

package mellano.uamsimpl.shared.utils.jolt;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsTuxedoApplicationException;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltRemoteServiceResult;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;
import bea.jolt.Message;

/**
 * This class is responsible for communicating with a Jolt 
 * Server. This is done by the calling the one method this class
 * implements: callService().
 * <p>
 * This method gets the name of the service (Tuxedo service) and data to
 * send it with. The method acquires a connection from a pool of connections
 * and creates a service stub. It initializes the remote services and
 * returns the result from  the remote server to the caller. 
 */
public class JoltAccessServiceImpl implements JoltAccessService {
  JoltConnectionPool joltPool = null;

  public JoltAccessServiceImpl(JoltConnectionPool joltPool) {
    this.joltPool = joltPool;
  }

  public JoltResult callService(String serviceName, JoltDataSet outSet) throws UamsOperationException  {
    JoltSession jSession = null;
    JoltRemoteService jRemoteService = null;
    // Decides whether the session goes back to the pool as reusable. It stays true only if the
    // call never returned; it is cleared as soon as call() completes.
    boolean reusable = true;
    
    JoltRemoteServiceResult retValue = null;
    try {
      jSession = (JoltSession)joltPool.getIndividualResource();
    } catch (Exception ex) {
      // Acquisition failure is reported as 900001. Nothing is released because no session was
      // taken.
      UamsOperationException e = new UamsOperationException(900001 ,new String[] {serviceName}, ex);
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, e);
      throw e;
    }

    try {
	try {
	  jRemoteService = new JoltRemoteService(serviceName, jSession);
	} catch(Exception ex) {
	  UamsOperationException e = new UamsOperationException(900002 ,new String[] {serviceName}, ex);
	  DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, e);
	  throw e;
	}
		
    	// Inputs must be copied before call(), and outputs read after it.
    	JoltDataSet.messageCopy(outSet, jRemoteService.getInputs());
	jRemoteService.call(null);
        reusable = false;
	jRemoteService.getOutputs();
	retValue = new JoltRemoteServiceResult(jRemoteService);
    } catch(Exception e) {
      UamsOperationException e1 = new UamsOperationException(900002 ,new String[] {serviceName}, e);
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, e1);
      throw e1;
    } finally {
      // Runs on every path after a session was acquired, so the session is always handed back to
      // the pool.
      joltPool.releaseResource(jSession, reusable);
    }
    // Checked after the session is released. An application error is raised as
    // UamsTuxedoApplicationException, which the multi-service wrapper does not retry.
    checkError(retValue, serviceName);
    return retValue;
  }
    
  private void checkError(Message mes, String serv) throws UamsTuxedoApplicationException {
    // A missing ERR_COUNTER counts as 0, and missing ERR_TEXT items show as empty text. For
    // example, a count of 2 with texts a and b gives " error #0: a error #1: b".
    int error = mes.getIntDef("ERR_COUNTER", 0);
    if (error > 0) {
      StringBuffer buf = new StringBuffer();
      for (int i =0; i<error; i++)
	buf.append(" error #" + i + ": ").append(mes.getStringItemDef("ERR_TEXT", i, ""));
      UamsTuxedoApplicationException e = new UamsTuxedoApplicationException(900003,
									    new String[] {serv, buf.toString()});
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, e);
      throw e;
    }
  }
}

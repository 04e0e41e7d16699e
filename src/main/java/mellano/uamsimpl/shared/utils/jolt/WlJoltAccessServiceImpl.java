package mellano.uamsimpl.shared.utils.jolt;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsTuxedoApplicationException;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.jolt.JoltWlResult;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import bea.jolt.Message;
import bea.jolt.pool.DataSet;
import bea.jolt.pool.Result;
import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.servlet.ServletSessionPoolManager;

/**
 * This class is responsible for communicating with a Jolt 
 * Server. This is done by the calling the one method this class
 * implements: callService().
 * <p>
 * This method gets the name of the service (Tuxedo service) and data to
 * send it with. The method looks up the named session pool once, calls the
 * service through it and returns the result from the remote server to the caller. 
 */
public class WlJoltAccessServiceImpl implements JoltAccessService {
  protected String poolName = null;
  protected SessionPool sPool = null;

  public WlJoltAccessServiceImpl(String poolName) {
    this.poolName = poolName;
  }

  public JoltResult callService(String serviceName, JoltDataSet outSet) throws UamsOperationException  {
    // The pool is looked up on first use and cached. A failed lookup leaves sPool null, so the
    // next call looks it up again.
    if (this.sPool == null) {
      // get it
      ServletSessionPoolManager pmgr = (ServletSessionPoolManager)SessionPoolManager.poolmgr;
      // A missing pool manager is reported as 900004 and nothing is cached.
      if (pmgr == null) {
	UamsOperationException e = new UamsOperationException(900004); 
	DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, e);
	throw e;
      }
      this.sPool = pmgr.getSessionPool(this.poolName);
      if (this.sPool == null) {
	UamsOperationException e = new UamsOperationException(900005 , new String[] {this.poolName});
	DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, e);
	throw e;
      }
    }
    // A fresh DataSet is built for each call, and outSet is copied into it.
    DataSet inputs = new DataSet();
    JoltDataSet.messageCopy(outSet, inputs);
    Result wlResult = null;
    try {
      // Any failure of the pool call becomes 900002, which the multi-service wrapper retries on
      // the next service.
      wlResult = this.sPool.call(serviceName, inputs, null);
    } catch (Exception e) {
      UamsOperationException e1 = new UamsOperationException(900002 ,new String[] {serviceName}, e);
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, e1);
      throw e1;
    }
    JoltWlResult retValue = new JoltWlResult(wlResult);
    // Uses the same ERR_COUNTER check as JoltAccessServiceImpl and raises
    // UamsTuxedoApplicationException, which is not retried.
    checkError(retValue, serviceName);
    return retValue;
  }
    
  private void checkError(Message mes, String serv) throws UamsTuxedoApplicationException {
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

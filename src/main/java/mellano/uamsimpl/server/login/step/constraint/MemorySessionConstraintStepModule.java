/*
 * Checks session constraints much like the base step, except that the session is first looked up
 * under "UAMS_SESSION" in the login context's shared state. Only when that entry is absent is the
 * session read from the configured session manager by login ticket. The inherited login calls the
 * overridden getSession, so constraint handling and status results stay as in the base step.
 * createService picks the traced or plain variant by toTrace.
 */
package mellano.uamsimpl.server.login.step.constraint;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 *         This step checks constraints against the Session object (if
 *         exists). The session is taken from the shared login state when
 *         present, otherwise it is retrieved from the session manager.
 */
public class MemorySessionConstraintStepModule extends SessionConstraintStepModule
{
	/**
	 * Both variants resolve the session through the getSession override below, so tracing only
	 * adds entry and exit records.
	 */
	protected UamsService createService() throws UamsOperationException
	{
		if(toTrace)
			return new TraceMemSessionConstraintStep();
		else
			return new MemSessionConstraintStep();
	}

	protected class MemSessionConstraintStep extends SessionConstraintStep
	{
		protected UamsSession getSession(Object request,StepLoginContext ctx) throws UamsException
		{
			Hashtable sharedState = getSharedState(ctx);
			
			// A session already put in the shared state is used without a manager read; a null
			// entry falls through to storage.
			UamsSession session = (UamsSession)sharedState.get("UAMS_SESSION");
			if(session == null)
			{
				// The request argument is passed on unchanged. A null result is returned as is,
				// and the inherited login then fails with status 3.
				session =  (UamsSession)manager.getObject(request,ctx.getTicket());
				if(toTrace)
					DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,"Session not found in memory and retrieved from storage: "+
													(session == null ? "null" : session.getName()));
			}
			else if(toTrace)
					DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,"Session taken from memory: "+
													session.getName());
			return session;
		}
	}
	
	protected class TraceMemSessionConstraintStep extends MemSessionConstraintStep
	{
      	public UamsLoginSPResponse login(StepLoginContext loginContext,UamsLoginInputData inputData)
      	{
      		// Entry and exit records are built only when debug output is enabled. The "null"
      		// strings stand in for null arguments because Hashtable.put rejects null values.
      		if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE))
      		{
      			Hashtable hash = new Hashtable();
	      		hash.put("ctx",loginContext == null ? "null" : loginContext);
	      		hash.put("data",inputData == null ? "null" : inputData); 
      			DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,"method entry",hash);
      		}
      		UamsLoginSPResponse res = super.login(loginContext,inputData); 
	      	if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE))
	      	{
	      		Hashtable hash = new Hashtable();
		      	hash.put("returnObject",res == null ? "null" : res);
	      		DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",hash);
	      	}
      		return res; 
      	}
   }

}

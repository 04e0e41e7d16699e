/*
 * Runs a configured chain of login steps, and separately a chain of logout steps, as one login
 * service. init turns the names in the properties into step objects, which keep the configured
 * order; it must run before login or logout. login feeds the caller's input into the context's
 * shared map, runs steps from the index saved in the context, and stops at the first step whose
 * status is not 1. Afterwards it either commits every step or rolls back, in reverse, from the
 * step that stopped. The saved step index lets a multi-call login resume where the previous call
 * ended.
 */
package mellano.uamsimpl.shared.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * Abstract Login Service Provider implementation based on steps.<br>
 * Each Login Step represents a phase in the login process.<br>
 * The login and logout steps are looked up by the names configured in the
 * <code>login.steps</code> and <code>logout.steps</code> properties.
 * The login steps are run in order and are then committed or rolled back;
 * on logout all logout steps are called.
 */
public abstract class AbstractStepLoginSPModule extends UamsAbstractModule
{
	public static final String PN_LOGIN_STEPS = "login.steps";
	public static final String PN_LOGOUT_STEPS = "logout.steps";

	protected Object m_secret = null;

	/**
	 * Filled by init, one entry per configured name; the array index is the step's position in the
	 * chain and is what the login context stores.
	 */
	protected UamsLoginSPStep[]             login_step;
	protected UamsLoginSPStep[]             logout_step;

	protected String[]							login_step_names=null;
	protected String[]							logout_step_names=null;

    /**
     * {@inheritDoc}
     */
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
		super.init(ctx, props);
		
		// With a null default, a missing property and an empty list both end in a configuration
		// exception, so the module cannot start without at least one login step.
		login_step_names = props.getStringArray(PN_LOGIN_STEPS,null);

		if (login_step_names==null || login_step_names.length==0)
			throw new UamsConfigurationException("No login steps congifured.");
		else { 
		login_step = new UamsLoginSPStep[login_step_names.length];
		for (int i = 0; i < login_step_names.length; i++) {
			// Each looked-up object is cast to a step, so a name bound to some other type fails
			// with a ClassCastException, while an unbound name gives the configuration exception
			// below.
			login_step[i] = (UamsLoginSPStep)ctx.lookup(login_step_names[i]);
			if (login_step[i] == null) {
				throw new UamsConfigurationException("Login step "+login_step_names[i]+" was not found.");
			}
		}			
		}

		// Logout steps follow the same rules, so both lists are required for init to succeed.
		logout_step_names = props.getStringArray(PN_LOGOUT_STEPS,null);
		if (logout_step_names==null || logout_step_names.length==0)
			throw new UamsConfigurationException("No logout steps congifured.");
		else {
		logout_step = new UamsLoginSPStep[logout_step_names.length];
		for (int i = 0; i < logout_step_names.length; i++) {
			logout_step[i] = (UamsLoginSPStep)ctx.lookup(logout_step_names[i]);
			if (logout_step[i] == null) {
				throw new UamsConfigurationException("Logout step "+logout_step_names[i]+" was not found.");
			}
		}
		}		
	}

	public void terminate() throws UamsOperationException {

		super.terminate();
		// Only the slots are cleared; the arrays keep their lengths.
		for (int i = 0; i < login_step.length; i++) login_step[i] = null;
		for (int i = 0; i < logout_step.length; i++) logout_step[i] = null;
	}

	
	protected abstract class  AbstractStepLoginSP implements UamsLoginSP
	{

		public UamsLoginSPResponse login(UamsLoginContext loginCtx, UamsLoginInputData inputData)
		{
			StepLoginContext 				ctx = null;
			UamsLoginSPResponse 				ret_val = null;
			int								res;
			int								len_step;
			int								val;
	
			// A null context marks a fresh login, and the first step will create the context. Any
			// other context must be a StepLoginContext, because the saved step index and shared
			// state live there.
			if( loginCtx != null ) {
				if( !(loginCtx instanceof StepLoginContext) ) {
					UamsIllegalArgumentException exc = new UamsIllegalArgumentException(100001);
					DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, exc);
					return new SPResponse(LoginContext.FAILURE_CTX, exc);
				}
				ctx = (StepLoginContext)loginCtx;
				if (inputData.getIndata() != null ) {
					ctx.getSharedState().putAll(inputData.getIndata());
				}
			}
			val = -1;
			if (toTrace)
			{
				String s = "login_steps=";
				for (String nextStepName:login_step_names)	s += nextStepName+", ";
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, s);
			}					
	

			// Resume point: a context saved at step 2 of 4 runs only steps 2 and 3 on this call.
			len_step = ctx==null ? 0 : ctx.getLoginStep();

			for( res = len_step; res < login_step.length; ++res ) {
				ret_val = login_step[res].login(ctx, inputData);
				// On a fresh login the first step's response supplies the context. It is adopted,
				// stamped with the current index and given the input data so later steps can see
				// it.
				if (ctx==null)
				{
					loginCtx = ret_val.getLoginCtx();
					if( !(loginCtx instanceof StepLoginContext) ) {
						UamsIllegalArgumentException exc = new UamsIllegalArgumentException(100001);
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, exc);
						return new SPResponse(LoginContext.FAILURE_CTX, exc);
					}
					ctx = (StepLoginContext)loginCtx;
					ctx.setLoginStep(res);
					if (inputData.getIndata() != null ) {
						ctx.getSharedState().putAll(inputData.getIndata());
					}
				}
				// Status 1 moves the saved index past this step. Any other status leaves res at
				// the step that stopped, which is where rollback starts.
				val = ret_val.getLoginCtx().getStatus();
				if (val == 1) ctx.setLoginStep(res+1);
				else {
					if (toTrace)
						DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Login step " + res + " represented by class " + 
							login_step[res].getClass().getName() + " return " + val + " status.");						
					// status 2 is handed back as is, without commit or rollback
					if( val == 2 ) return ret_val;
					if(val == 3) { 
						// A status-3 step is expected to carry an Exception as interaction data;
						// it is logged wrapped with the step's class name.
						Exception e = (Exception)ret_val.getInteractionData();
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, new UamsOperationException("Error in login step " + login_step[res].getClass().getName(), e));
					}
					break;
				}
			}
			StepLoginContext ctx2 = (StepLoginContext)ret_val.getLoginCtx();
			// val stays 1 only when every step returned 1, and then res equals the step count.
			// Hence the extra i < length guard: with 3 steps, res is 3 and commits run for 0, 1
			// and 2. The first commit failure returns a failure response, and later steps are not
			// committed.
			if (val == 1) {
				for (int i = 0; i <= res && i < login_step.length; i++) {
					try { login_step[i].commit(ctx2); }
					catch(UamsException x) {
						UamsException ex = new UamsException("Error in login step " + login_step[i].getClass().getName() + " in commit method",x);
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
						return new SPResponse(LoginContext.FAILURE_CTX, ex);
					}
				}
			} else {
				// Reverse order, including the step that stopped: with res 1, step 1 rolls back
				// and then step 0. A rollback failure ends the loop and skips earlier steps.
				for (int i = res; i >= 0; i--) {
					try { login_step[i].rollback(ctx2); }
					catch(UamsException x) {
						UamsException ex = new UamsException("Error in login step " + login_step[i].getClass().getName() + " in rollback method",x);
						DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
						return new SPResponse(LoginContext.FAILURE_CTX, ex);
					}					
				}
			}

			// These two keys are removed whatever the outcome, so they do not stay in the context
			// handed back; login.username is removed only when tracing.
			ctx2.getSharedState().remove("login.user.status");
			ctx2.getSharedState().remove("login.wrong.password.value");

			if(toTrace) {
				String userName = (String)ctx2.getSharedState().remove("login.username");
				if( val == 1 ) DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Login success for user " + userName + " with ticket " + loginCtx.getTicket() + " .");
				else DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Login failed for user " + userName + " .");
			}
			return ret_val;
		}

		/**
		 * {@inheritDoc}
		 */
		public abstract boolean isValidTicket(String ticket);

		/**
		 * Sets the given ticket on the given <code>StepLoginContext</code>.
		 * 
		 * @param p_ctx The given <code>StepLoginContext</code>.
		 * @param p_ticket The given ticket.
		 */
		protected void setTicketOnContext( StepLoginContext p_ctx, String p_ticket )
		{
			p_ctx.setTicket( p_ticket );
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean logout(String ticket)
		{
			printLogoutCallTrace();
			boolean ret_val = true;
			// Created fresh for each logout call, so no state carries from one logout to the next.
			Hashtable  logout_state = new Hashtable();

			if (toTrace)
			{
				String s = "logout_steps=";
				for (String nextStepName:logout_step_names)	s += nextStepName+", ";
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, s);
			}					

			for( int i = 0; i < logout_step.length; ++i ) {
				// Every logout step is called, even after one returns false; the result is false if
				// any step failed. All steps share one logout_state map, in configured order.
				ret_val = logout_step[i].logout(ticket, logout_state) && ret_val;
			}
			
			if(toTrace) {
				if( ret_val == true ) DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Logout success for ticket " + ticket + " .");
				else DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Logout failed for ticket " + ticket + " .");
			}
			
			return ret_val;

		}
		

		
		/**
		 * Logs the whole current stack when tracing, showing which caller triggered the logout.
		 */
		private void printLogoutCallTrace() {
			if( toTrace ) {
				StackTraceElement[] elements = Thread.currentThread().getStackTrace();
				StringBuilder sb = new StringBuilder();
				for (StackTraceElement element : elements) {
					sb.append(element.toString()).append("\n");
				}
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, sb.toString());
			}
		}
	}

	/**
	 * Wraps the base login and logout with entry and exit trace records. Null arguments are logged
	 * as the string "null" because a Hashtable rejects null values.
	 */
	protected class TraceAbstractStepLoginSP extends AbstractStepLoginSP {
		public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData inData) {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("ctx", ctx == null? "null": ctx);
				parameters.put("data", inData == null? "null": inData);
					
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", parameters);
			}						
			UamsLoginSPResponse retrunObject = super.login(ctx, inData);
			if(DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE)) {
				Hashtable parameters = new Hashtable();
					parameters.put("returnObject",retrunObject == null? "null": retrunObject);
					DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", parameters);
			}						
			return retrunObject;
		}

		/**
		 * Gives false for any ticket; it only writes the trace entry and exit records.
		 */
		public boolean isValidTicket(String ticket) {
			boolean retrunObject = false;
			if(DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("ticket", ticket == null? "null": ticket);
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", parameters);
			}						
			if(DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", new Hashtable());
			}						
			return retrunObject;
		}

		public boolean logout(String ticket) {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE)) {
				Hashtable parameters = new Hashtable();
				parameters.put("ticket", ticket == null? "null": ticket);
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", parameters);
			}						
			boolean retrunObject = super.logout(ticket);
			if(DebugLog.isLoggable(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE)) {
				Hashtable parameters = new Hashtable();
					// Wrapped in a Boolean because a Hashtable holds only objects.
					parameters.put("returnObject",new Boolean(retrunObject));
				DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", parameters);
			}						
			return retrunObject;
		}
	}


}

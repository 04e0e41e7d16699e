package mellano.uamsimpl.shared.login.step;

import mellano.uams.UamsException;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsAbstractModule;
import mellano.uamsimpl.shared.login.SPResponse;

import java.util.Hashtable;
import java.util.Map;

/**
 * Abstract UamsLoginSPStep implementation that can be inherited from to reduce coding
 */
public abstract class AbstractStepModule extends UamsAbstractModule {
	
	/**
	 * Defaults: login returns the given context unchanged with no interaction data, and logout,
	 * commit and rollback report success. A subclass overrides only the phases it needs.
	 */
	protected class AbstractStep implements UamsLoginSPStep {
		
		/**
		 * The response status is whatever the context already holds. The step runner advances only
		 * when that status is 1.
		 */
		public UamsLoginSPResponse login(StepLoginContext stepLoginCtx, UamsLoginInputData inputData) {
			return new SPResponse(stepLoginCtx, null);
		}
		
		public boolean logout(String ticket, Map stateData) {
			return true;
		}
		
		public boolean commit(StepLoginContext stepLoginCtx) throws UamsException {
			return true;
		}
		
		public boolean rollback(StepLoginContext stepLoginCtx) throws UamsException {
			return true;
		}
		
		protected void setLoginStep(StepLoginContext ctx, int i) {
			ctx.setLoginStep(i);
		}

		protected Hashtable getSharedState(StepLoginContext ctx)
		{
			return ctx.getSharedState();
		}
		
		/**
		 * These setters return the same context so a step can write new SPResponse(setStatus(ctx,
		 * 1)) in one expression.
		 */
		protected StepLoginContext setStatus( StepLoginContext ctx, int status )
		{
			ctx.setStatus( status );
			return ctx;
		}
		
		protected StepLoginContext setAuthLevel( StepLoginContext ctx, int authLevel )
		{
			ctx.setAuthLevel( authLevel );
			return ctx;
		}
		
		protected StepLoginContext setUserStatus( StepLoginContext ctx, long userStatus )
		{
			ctx.setUserStatus( userStatus );
			return ctx;
		}
		
		protected StepLoginContext setTicket( StepLoginContext ctx, String ticket )
		{
			ctx.setTicket( ticket );
			return ctx;
		}
		
		/**
		 * Sets the profile on a given login context.
		 * 
		 * @param ctx The LoginContext on which the profile should be set.
		 * @param profile The profile to set.
		 * @return The login context.
		 */
		protected StepLoginContext setProfile( StepLoginContext ctx, Hashtable profile )
		{
			ctx.setProfile( profile );
			return ctx;
		}
	}
}

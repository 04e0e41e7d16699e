/*
 * Login step that loads the session for the login ticket and runs each configured session
 * constraint against it. init requires a session manager alias, reads the flags, and instantiates
 * each constraint class reflectively, initializing those that are UamsInitializable. At login the
 * session gets the interoperability flag, then every applicable constraint is applied in order,
 * raising the context's authentication level from the session's "AuthLevelKey" property. A
 * violation returns status 4 with a ConstraintReason, while other failures return status 3.
 * terminate nulls the constraints and manager, so login needs a prior init.
 */
package mellano.uamsimpl.server.login.step.constraint;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.UamsSessionConstraint;
import mellano.uamsimpl.shared.login.ConstraintReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.UamsInitializable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 *         This step checks constraints against the Session object (if
 *         exists), as returned by the configured session manager.
 */
public class SessionConstraintStepModule extends AbstractStepModule
{
	/**
	 * Each listed class needs a public no-argument constructor, since init creates it through
	 * Class.newInstance.
	 */
	public static final String PN_CONSTRAINTS = "constraints";

	public static final String PN_SESSION_MANAGER = "session.manager";

	public static final String PN_DISABLE_CONSTRAINTS = "disable.constraints";
	public final static boolean DEFAULT_DISABLE_CONSTRAINTS = false;

	public static final String PN_IGNORE_IMPERSONATED_SESSION_COUNT_LIMIT = "ignore.impersonated.sessioncountlimit";
	public final static boolean DEFAULT_IGNORE_IMPERSONATED_SESSION_COUNT_LIMIT = false;

	public static final String PN_INTROPBLTY_MODE = "interoperability.mode";


	/**
	 * Filled by init and never null after it: zero length when constraints are disabled or none
	 * are listed, so the login loop then runs zero times.
	 */
	protected UamsSessionConstraint []constraints;
	
	/**
	 * Resolved in init from the session.manager alias; getSession reads the session from it by
	 * ticket.
	 */
	protected UamsObjectManager manager = null;

	protected boolean m_intropbltyMode = false;

	protected boolean m_ignoreImpersonatedSessionCountLimit = DEFAULT_IGNORE_IMPERSONATED_SESSION_COUNT_LIMIT;

	public void init(UamsModuleManagmentContext ctx,
					UamsConfigProperties props) throws UamsOperationException
	{
		super.init(ctx,props);
		// A missing alias is a configuration error, while an alias the context cannot resolve is
		// an operation error; either one aborts init.
		String managerAlias = props.getString(PN_SESSION_MANAGER,null);
		if(managerAlias == null)
			throw new UamsConfigurationException("Session manager not configured : "+PN_SESSION_MANAGER);
		manager = (UamsObjectManager)ctx.lookup(managerAlias);
		if(manager == null)
			throw new UamsOperationException("Session manager not found: "+managerAlias);
	
		m_intropbltyMode = props.getBoolean(PN_INTROPBLTY_MODE,false);
		boolean disableConstraints = props.getBoolean(PN_DISABLE_CONSTRAINTS,DEFAULT_DISABLE_CONSTRAINTS);
		m_ignoreImpersonatedSessionCountLimit =
			props.getBoolean(PN_IGNORE_IMPERSONATED_SESSION_COUNT_LIMIT,DEFAULT_IGNORE_IMPERSONATED_SESSION_COUNT_LIMIT);
		String[] constraintClasses = props.getStringArray(PN_CONSTRAINTS,null);
		// With disable.constraints true the array has zero slots and the loop below never runs,
		// even if class names are configured. For example, three names with the flag false give
		// three slots filled in order.
		if(constraintClasses != null && !disableConstraints)
			constraints = new UamsSessionConstraint[constraintClasses.length];
			else constraints = new UamsSessionConstraint[0];
		for(int i = 0; !disableConstraints && constraintClasses != null
						&& i < constraintClasses.length; i++)
		{
			try
			{
				// Any reflective failure, including a class that is not a UamsSessionConstraint,
				// is wrapped as a configuration error naming the class.
				constraints[i] = (UamsSessionConstraint)Class.forName(constraintClasses[i]).newInstance();
			}
			catch(Exception ex)
			{
				throw new UamsConfigurationException("Failed to create session constraint "+
								constraintClasses[i]+" : "+ex);
			}
			// Each initializable constraint receives the module's whole property set and context,
			// not a per-constraint subset.
			if(constraints[i] instanceof UamsInitializable)
				((UamsInitializable)constraints[i]).init(ctx,props);
		}
	}
	
	public void terminate() throws UamsOperationException
	{
		super.terminate();
		constraints = null;
		manager = null;
	}
	
	protected UamsService createService() throws UamsOperationException
	{
		if(toTrace)
			return new TraceSessionConstraintStep();
		else
			return new SessionConstraintStep();
	}

	protected class SessionConstraintStep extends AbstractStep
	{
		public UamsLoginSPResponse login(StepLoginContext loginContext,UamsLoginInputData inputData)
		{
			UamsSession session;
			// The request is always null here and is only passed through to the manager.
			Object request = null;
			try
			{
				session = getSession(request,loginContext);
			}
			catch(UamsException uex)
			{
				// A storage failure is wrapped with the ticket as its argument and returned with
				// status 3 instead of being thrown.
				UamsException ex = new UamsException(200001,new String[]{loginContext.getTicket()},uex);
				DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,"Failed to get session object "+loginContext.getTicket()+
									" from storage. Reason: "+uex.getMessage());
				return new SPResponse(setStatus(loginContext,3),ex);
			}

			// Read from shared state under login.props; it may be null and is handed to every
			// constraint as is.
			UamsPropertiesReader loginProps = (UamsPropertiesReader)getSharedState(loginContext).get("login.props");

			// A ticket with no stored session fails with status 3 rather than passing unchecked.
			if(session == null)
			{
				UamsOperationException ex = new UamsOperationException(100011);
				DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,ex);
				return new SPResponse(setStatus(loginContext,3),ex);
			}

			// Set before any constraint runs, so constraints can read the mode from the session.
			session.setProperty("InteroperabilityMode",m_intropbltyMode);
			for(int i = 0; i < constraints.length; i++)
			{
				try
				{
					// Constraints run in configured order. The first violation or error returns at
					// once, so later constraints are skipped.
					if(constraints[i].isApplicableOn(session,loginProps))
					{
						constraints[i].apply(session,loginProps);
						// Reread after every applied constraint and only ever raised. With a
						// context level of 1, "3" sets 3, but "0" changes nothing, and "abc" only
						// logs a warning. Missing or blank values are skipped.
						String authLevelStr = (String)session.getProperty("AuthLevelKey");
						int authLevel = 0;
						if(authLevelStr != null && !authLevelStr.trim().equals(""))
						{
							try
							{
								authLevel = Integer.parseInt(authLevelStr);
								if(authLevel > loginContext.getAuthLevel())
									setAuthLevel(loginContext,authLevel);
							}
							catch(NumberFormatException e)
							{
								DebugLog.log(UamsLog.S_UAMS_WARNING,UamsLog.F_UAMS_LOGIN_SERVICE,"Session authentication level is not an integer. Ignoring ...");
							}
						}
					}
				}
				catch(SessionConstraintViolationException sve)
				{
					// A violation is a rejection, not an error: status 4 with the fired constraint
					// and its data. It is logged only when tracing.
					ConstraintReason cr = new ConstraintReason(sve.getFiredConstraint(),sve.getRelevantData());
					if(toTrace)
						DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,"Login rejected. Reason: "+cr.getMessage());
						return new SPResponse(setStatus(loginContext,4),cr);

				}
				catch(UamsException e)
				{
					// Any other constraint failure is logged at error level and ends the login
					// with status 3.
					DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,"Login failed. Reason: "+e.getMessage());
						return new SPResponse(setStatus(loginContext,3),e);
				}

			}

			// Reached only when no constraint rejected or failed; the context is returned without
			// a status change.
			return new SPResponse(loginContext,null);
		}
		
		/**
		 * Overridable lookup hook; the memory variant checks the shared state before calling the
		 * manager.
		 */
		protected UamsSession getSession(Object request,StepLoginContext ctx) throws UamsException
		{
			return (UamsSession)manager.getObject(request,ctx.getTicket());
		}
	}
	
	protected class TraceSessionConstraintStep extends SessionConstraintStep
	{
      	public UamsLoginSPResponse login(StepLoginContext loginContext,UamsLoginInputData inputData)
      	{
      		// Entry and exit are logged only when debug output is enabled, with "null" strings in
      		// place of null arguments, which Hashtable.put would reject.
      		if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE))
      		{
      			Hashtable hash = new Hashtable();
	      		hash.put("ctx",loginContext == null ? "null" : loginContext);
	      		hash.put("data",inputData== null ? "null" : inputData); 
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

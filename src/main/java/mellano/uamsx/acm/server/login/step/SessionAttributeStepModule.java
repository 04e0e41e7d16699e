package mellano.uamsx.acm.server.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * Step module, configurable and mayuseCtxUser flag that defines the way
 * a user object is obtained: from context or from User manager.
 * Configuration property names:
 * <li><b>session_control.service</b> - Required. This property defines the
 * session control service reference. 
 * <li><b>user.manager</b> - Required. This property defines
 * the User manager service.
 * <li><b>object.name.helper</b> - Required. This property defines
 * the object name helper service.
 * <li><b>mayuse.context.user</b> - Optional, default is FALSE. If TRUE the flag
 * enables a user object to be obtained from current login context.
 */
public class SessionAttributeStepModule extends AbstractStepModule {
	// Module's properties 
	/** Name of session control service property */
	public static final String PN_SESSION_CONTROLE_SERVICE = "session_control.service"; 
	/** Session control service */
	protected UamsSessionCtrlService m_sessionService = null;
		
	/** mayuse.context.user property name */
	public static final String PN_MAYUSE_CONTEXT_USER = "mayuse.context.user";
	/** mayuse.context.user default value */
	public static final boolean DEFAULT_MAYUSE_CONTEXT_USER = false;
	
	/** user.manager property name */
	public static final String PN_USER_MANAGER = "user.manager";
	/** User Manager service */
	protected UamsObjectManager	userManager = null;
		
	/** Object name helper service name property */
	public static String PN_OBJECT_NAME_HELPER = "object.name.helper";
	/** Object name helper service */
	protected UamsObjectNameHelper	object_name_helper = null;		
	
	/** Current mayuseCtxUser value */
	protected boolean m_mayuseCtxUser;
	
	/**
	 * Base init runs first; then each of the three services must be both named in the
	 * configuration and found through the context, otherwise init fails. The context user flag
	 * defaults to false when absent.
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
		throws UamsOperationException 
	{					
		// initialize base class
		super.init(context, properties);
			
		// get Session Control Service name
		String sessionServiceName = properties.getString(PN_SESSION_CONTROLE_SERVICE, null);
		// check if name is configured
		if (sessionServiceName == null)
		{
			throw new UamsConfigurationException("not configured: "+PN_SESSION_CONTROLE_SERVICE);
		}
			
		// get session control service
		m_sessionService = (UamsSessionCtrlService)context.lookup(sessionServiceName);
		// check if the service was found
		if (m_sessionService == null)
		{
			throw new UamsOperationException("Session Control service not found: "+sessionServiceName);
		}
			
		// get User manager service name
		String userManagerName = properties.getString(PN_USER_MANAGER, null);
		// check if name is configured
		if (userManagerName == null)
		{
			throw new UamsConfigurationException("User manager service not configured : "+PN_USER_MANAGER);
		}
		// get user manager service
		userManager = (UamsObjectManager) context.lookup(userManagerName);
		// check if the service was found
		if (userManager == null)
		{
			throw new UamsConfigurationException("User manager service "+userManagerName+" was not found.");
		}
		
		// get help service name
		String nameHelperName = properties.getString(PN_OBJECT_NAME_HELPER,null);
		// check if name is configured
		if (nameHelperName == null)
		{
			throw new UamsConfigurationException("Service "+PN_OBJECT_NAME_HELPER+ " was not configured.");
		}
		// get help service
		object_name_helper = (UamsObjectNameHelper) context.lookup(nameHelperName);
		// check if the service was found
		if (object_name_helper == null)
		{
			throw new UamsConfigurationException("Service "+nameHelperName+ " was not found.");
		}
			
		// get mayuse context user flag
		m_mayuseCtxUser = properties.getBoolean(PN_MAYUSE_CONTEXT_USER,DEFAULT_MAYUSE_CONTEXT_USER);
	}
	
	/**
	 * Service references are released after the base class has terminated.
	 */
	public void terminate() throws UamsOperationException
	{			
		super.terminate();
		userManager = null;
		m_sessionService = null;
		object_name_helper = null;
	}
	
	protected UamsService createService() throws UamsOperationException
	{
		if ( toTrace )
		{
			// The traced variant wraps the same login logic with entry and exit logging.
			return new TraceSessAttrStep();
		}
			// default implementation
		return new SessAttrStep();
	}
	
	/**
	 * Step implementation class
	 */
	protected class SessAttrStep extends AbstractStepModule.AbstractStep
	{
		/**
		 * Every service call gets a null caller. The session is read, updated and written back;
		 * status 1 means success, and any UamsException becomes a status 3 response rather than
		 * propagating.
		 */
		public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data)
		{
			Object caller = null;
			
			try
			{
				// get session
				UamsSession session = getSession(caller,ctx);
				
				// get username 
				String username = (String)getSharedState(ctx).get("login.username");
					// get user object 
				UamsUser user = null;
				// With the flag on, the user must come from the login context under "login.user";
				// the user manager is not consulted even though init requires it, and a missing
				// user ends the step with the error status.
				if ( m_mayuseCtxUser )
				{
					// get user object from context
					user = (UamsUser)getSharedState(ctx).get("login.user");
					// check if user was found
					if (user==null)
					{
						// log error message
						UamsException err = new UamsOperationException("User object was not found in login context.");
						DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,err);
						// send returning error
						throw err;
					}
				}
				else if (userManager != null)
				{
					// get user object from User manager
					user = (UamsUser) userManager.getObject(caller,username);
				}
				else
				{
					// log error message
					UamsException err = new UamsConfigurationException("User manager is not configured and no context user is allowed.");
					// This path returns directly with the same status 3 the catch block uses.
					DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,err);
					// return login error response
					return new SPResponse(setStatus(ctx,3),err);
						}
					
					// received user should never be null
				String val = (String)user.getProperty("FullName");
				// A user without "FullName" leaves any existing session value in place.
				if ( val != null )
				{
					session.setProperty("FullName",val);
				}
	
				
				// get current BE			
				String current_BE = object_name_helper.getObjectNamespace(username);
				// A null namespace leaves both "origBE" and "BE" unset; otherwise both get the
				// same value.
				if ( current_BE != null)
				{							
					// Only the part after the last dot is kept: "a.b.Sales" becomes "Sales", and a
					// name without a dot is kept whole.
					int idx = current_BE.lastIndexOf(".");
					//If the current_BE has package hierarchy, extract the Basic name of the BE from the identifier.
					if(idx != -1)			
					{
						current_BE = current_BE.substring(idx + 1);
					}
		
					// set origBE property
					session.setProperty("origBE",current_BE);
							
					// set BE property
					session.setProperty("BE",current_BE);
				}
									
				// save session
				putSession(caller,ctx,session);
				
				// return login success response
				return new SPResponse(setStatus(ctx,1),null);
			}
			catch(UamsException err)
			{
				// log error message
				DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,err);
				// return login error response
				return new SPResponse(setStatus(ctx,3),err);
			}			
		}
		
		/**
		 * Get session from session control service
		 */
		protected UamsSession getSession(Object caller, StepLoginContext ctx)
			throws UamsException
		{
			// The session is located by the login context's ticket.
			return m_sessionService.getSession(caller,ctx.getTicket());
		}
		
		/**
		 * Save session in session control service
		 */
		protected void putSession(Object caller, StepLoginContext ctx, UamsSession session)
			throws UamsException
		{
			// Only the session itself is passed on; the context is not used when saving.
			m_sessionService.setSession(caller,session);
		}
	}
	
	/**
	 * Tracable Step implementation class
	 */
	protected class TraceSessAttrStep extends SessAttrStep
	{
		public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data)
		{
			final int comp = 1;
			// log method entry
			if ( DebugLog.isLoggable(32,comp) )
			{
				Hashtable arguments = new Hashtable();
				// Hashtable rejects null values, so a null argument is logged as the string "null"
				// instead of throwing NullPointerException.
				arguments.put("ctx",(ctx==null)?"null":ctx);
				arguments.put("data",(data==null)?"null":data);
				DebugLog.log(32,comp,"method entry",arguments);
			}

			// execute service functionality
			UamsLoginSPResponse ret = super.login(ctx,data);
			
			// log exit info
			if ( DebugLog.isLoggable(32,comp) )
			{
				Hashtable arguments = new Hashtable();
				// Same null guard as on entry, applied to the returned response.
				arguments.put("returnObject",(ret==null)?"null":ret);
				DebugLog.log(32,comp,"method exit",arguments);
			}

			// return to caller
			return ret;
		}
	}
	
}

/*
 * Login step that chooses the user's environment and adds the matching roles to the session. The
 * env/role table is a two-row String array: row 0 holds environment names and row 1 the role at
 * the same index. On the first pass the table is moved from shared state onto the session and
 * saved, so a later call finds it there. With no selection and no usable default, the step returns
 * status 2 listing the environments. A matching selection adds the roles, sets Env, drops the
 * table from the session, saves it and returns status 1. commit and rollback remove the table from
 * shared state.
 */
package mellano.uamsimpl.server.login.step.env;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.login.InvalidEnvReason;
import mellano.uamsimpl.shared.login.NoEnvAvailableReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * @uamsservice@ impl = "mellano.uamsimpl.server.login.step.env.EnvStepModule"
 * @uamsservice@ description = "Sets Env and appropriate role to UamsSession"
 * @uamsservice@ managed_props = "session.manager"
 * @uamsservice.property@ name = "use.default"
 *                        description="whether the default environment shall be used when no environment was selected"
 *                        type="java.lang.Boolean"
 *  @uamsservice.property@ name = "multiple.roles.enabled"
 *                         description="whether in case multiple roles are available to the user for the selected env, all possible roles of the user will
 * 									   be added to the session"
 *                         type="java.lang.Boolean"                        
 * @uamsservice.property@ name = "default.env"
 *                        description="the default environment to use if none specified"
 *                        type="java.lang.String"
 * @uamsservice.property@ name = "failon.noenv"
 *                        description="whether in case of no environment available (or none was found against the properties collection) an exception shall be thrown or continue"
 *                        type="java.lang.Boolean"
 * @uamsservice.property@ name = "clean.roles"
 *                        description="whether or not all roles currently assigned to the session object shall be removed"
 *                        type="boolean"
 */
public class EnvStepModule extends AbstractStepModule
{
	/**
	 * Whether default.env fills in a missing selection; true unless configured.
	 */
	public static final String PN_USE_DEFAULT_ENV = "use.default";
	public static final boolean DEFAULT_USE_DEFAULT_ENV = true;
	public static final String PN_DEFAULT_ENV = "default.env";
	public static final String PN_FAIL_ON_NOENV = "failon.noenv";
	/**
	 * When true, a missing table or an unmatched selection rejects with status 4. When false, the
	 * step passes without setting an environment.
	 */
	public static final boolean DEFAULT_FAIL_ON_NOENV = true;
	public static final String PN_CLEAN_ROLES = "clean.roles";
	/**
	 * When true, every role already on the session is removed on the first pass, before the table
	 * is copied in.
	 */
	public static final boolean DEFAULT_CLEAN_ROLES = true;
	public static final String PN_MULTIPLE_ROLES_ENABLED = "multiple.roles.enabled";
	/**
	 * When true, every column matching the selected environment adds its role and the offered list
	 * is deduplicated. When false, only the first match counts.
	 */
	public static final boolean DEFAULT_MULTIPLE_ROLES_ENABLED = true;
	
	public static final String PN_OBJECT_MANAGER = "session.manager";
	
	protected boolean useDefaultEnv;	
	protected boolean failOnNoEnv;
	protected boolean cleanRoles;
	protected UamsObjectManager manager = null;
	protected String defaultEnv;
	protected boolean m_multipleRolesEnabled;

	public void init(UamsModuleManagmentContext ctx,
					UamsConfigProperties props) throws UamsOperationException
	{

		super.init(ctx,props);
		String managerAlias = props.getString(PN_OBJECT_MANAGER,null);
		if(managerAlias == null)
			throw new UamsConfigurationException("Session manager not configured : "+PN_OBJECT_MANAGER);
		manager = (UamsObjectManager)ctx.lookup(managerAlias);
		if(manager == null)
			throw new UamsOperationException("Session manager not found: "+managerAlias);
		useDefaultEnv = props.getBoolean(PN_USE_DEFAULT_ENV,DEFAULT_USE_DEFAULT_ENV);
		failOnNoEnv = props.getBoolean(PN_FAIL_ON_NOENV,DEFAULT_FAIL_ON_NOENV);
		cleanRoles = props.getBoolean(PN_CLEAN_ROLES,DEFAULT_CLEAN_ROLES);
		defaultEnv = props.getString(PN_DEFAULT_ENV,null);
		// Both defaults being true means a usable default.env is required at startup; "NOTDEFINED"
		// counts as unset here and in login.
		if(failOnNoEnv && useDefaultEnv &&
					(defaultEnv == null || defaultEnv.equals("NOTDEFINED")))
		{
			throw new UamsConfigurationException("No default env was configured, even though the "+
													"useDefaultEnv indicator was set to true");
		}
		m_multipleRolesEnabled = props.getBoolean(PN_MULTIPLE_ROLES_ENABLED,DEFAULT_MULTIPLE_ROLES_ENABLED);
	}

	public void terminate() throws UamsOperationException
	{
		super.terminate();
		manager = null;
	}

	protected UamsService createService() throws UamsOperationException
	{
		if(toTrace)
			return new TraceEnvStep();
		else
			return new EnvStep();
	}

	/**
	 * selects the session environment and adds the matching roles to the session
	 */
	protected class EnvStep extends AbstractStep
	{
		/**
	     * 
	     * @uamsmethod@ desc="processes LOGIN login request"
	     * @uamsparam@ index = 0 name="loginContext" className="mellano.uamsimpl.shared.login.step.StepLoginContext"
	     *             desc = "the login context" 
	     * @uamsparam@ index=1 name="inputData" className="mellano.uams.login.UamsLoginInputData"
	     *             desc="input data object"
	     *  @uamsreturn@  className="mellano.uams.login.UamsLoginSPResponse" desc = "the step response"
	     */
		public UamsLoginSPResponse login(StepLoginContext loginContext,UamsLoginInputData inputData)
		{

			UamsSession session; 
			Object request = null;
			try
			{
				session = getSession(request,loginContext);	
			}
			catch(UamsException uex)
			{
				UamsException ex = new UamsException(200001,new String[]{loginContext.getTicket()},uex);
				DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,ex);
				return new SPResponse(setStatus(loginContext,3),ex);
			}
			// A table already on the session marks a later call. Role cleanup and the shared-state
			// copy therefore run only on the first pass.
			String [][]env_role_array = (String[][])session.getProperty("login.envrole.arr");
			if(env_role_array == null) //if it hasn't already been prepared by another step
			{
				if(cleanRoles)
				{
					// Roles are collected into a list first, so removal does not run while the
					// enumeration is still being read.
					Enumeration enumRoles = session.getRoles();
					ArrayList arr = new ArrayList();
					while(enumRoles.hasMoreElements())
						arr.add(enumRoles.nextElement());
					for(Iterator i = arr.iterator();i.hasNext();)
						session.removeRole((String)i.next());
				}
				// The table moves from shared state to the session. The session is saved even
				// without a table, so the role cleanup is stored.
				env_role_array = (String[][])getSharedState(loginContext).get("login.envrole.arr");
				getSharedState(loginContext).remove("login.envrole.arr");
				if(env_role_array != null)
					session.setProperty("login.envrole.arr",env_role_array);
				try
				{
					putSession(request,loginContext,session);
				}
				catch(UamsException uex)
				{
					UamsException ex = new UamsException(200006,new String[]{loginContext.getTicket()},uex);
					DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,ex);
					return new SPResponse(setStatus(loginContext,3),ex);
				}
			}
			if(toTrace)
			{
				String sen = null;
				if(env_role_array != null)
				{
					StringBuffer strBuf = new StringBuffer();
					
					for(int i = 0;i < env_role_array.length; i++)
					{
						if(env_role_array[i] != null )
						{
							for(int j = 0;j < env_role_array[i].length; j++)
							{
								strBuf.append("\t").append(env_role_array[i][j]).append(" ");
							}
						}
						else
						{
							strBuf.append("\t"+"null");
						}
						strBuf.append("\n");
					}
					// Trims the newline appended after the last row.
					sen = strBuf.substring(0,strBuf.length()-1);
				}
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,"env_role_arr is: \n"+sen);
			}
			// An absent table, a null environment row or an empty one all mean no environment is
			// available.
			if(env_role_array == null || env_role_array[0] == null || env_role_array[0].length == 0)
			{
				if(failOnNoEnv)
				{
					if(toTrace)
					{
						DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,"No environment avialable and failon.noenv property="+
									failOnNoEnv);
					}
					return new SPResponse(setStatus(loginContext,4),
												new NoEnvAvailableReason());
				}
				else
				{
					// With failon.noenv false, any stale table is dropped from the session, which
					// is saved, and the login passes unchanged.
					session.getProperties().remove("login.envrole.arr");
					try
					{
						putSession(request,loginContext,session);
					}
					catch(UamsException uex)
					{
						UamsException ex = new UamsException(200006,new String[]{loginContext.getTicket()},uex);
						DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,ex);
						return new SPResponse(setStatus(loginContext,3),ex);
					}
					return new SPResponse(loginContext,null);
				}
			}
			else
			{
				String selected_env = null;
				Hashtable loginInputData = inputData.getIndata();
				if(loginInputData != null)
				{
					selected_env = (String)loginInputData.get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY);
				}
				// The default is written back into the input map when one exists; "NOTDEFINED" is
				// treated as no default.
				if(selected_env == null && useDefaultEnv && defaultEnv != null && !defaultEnv.equals("NOTDEFINED"))
				{
					selected_env = defaultEnv;
					if(loginInputData != null)
						loginInputData.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY,selected_env);
				}
				if(toTrace)
					DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,"selected env is: "+selected_env);
				// A blank selection copies row 0 and returns it with status 2, leaving the table
				// on the session for the next call.
				if(selected_env == null || selected_env.trim().equals(""))
				{
					String []envs = new String[env_role_array[0].length];
					for(int i = 0;i < env_role_array[0].length; i++)
					{
						envs[i] = env_role_array[0][i];
					}
					
					if(m_multipleRolesEnabled)
						envs = removeDuplicateEnvs(envs);
										
					try
					{
						// storeSession only logs here. An exception thrown by an override ends the
						// login with status 3.
						storeSession(session,loginContext);
					}
					catch(UamsException uex)
					{
						UamsException ex = new UamsException(200006,new String[]{loginContext.getTicket()},uex);
						DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,ex);
						return new SPResponse(setStatus(loginContext,3),ex);
					}
					if(toTrace)
						DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,"No environment avialable.");
					return new SPResponse(setStatus(loginContext,2),
											new EnvironmentAdditionalData(envs));
				}
				else
				{
					String role = null;
					// Row 1 must be at least as long as row 0. For envs [A, B, A] and roles [r1,
					// r2, r3], selecting A adds r1 and r3 when multiple roles are enabled, else
					// only r1; role keeps the last one added.
					for(int i = 0;i < env_role_array[0].length; i++)
					{
						if(selected_env.equals(env_role_array[0][i]))
						{
							role = env_role_array[1][i];
							session.addRole(role);
							
							if(!m_multipleRolesEnabled)
								break;
						}
					}
					// No column matched. With failon.noenv the login is rejected with status 4 and
					// an InvalidEnvReason; otherwise it passes and the session is not saved.
					if(role == null)
					{
						if(failOnNoEnv)
						{
							if(toTrace)
								DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,new InvalidEnvReason(selected_env).getMessage());
							return new SPResponse(setStatus(loginContext,4),
													new InvalidEnvReason(selected_env));
						}
						else
							return new SPResponse(loginContext,null);
					}
					else
					{
						// Removing the table before saving means a later call on this session
						// starts from the shared state again.
						session.setProperty("Env",selected_env);
						//
						// Remove the env/role array property from the session
						//
						session.getProperties().remove("login.envrole.arr");
						try
						{
							putSession(request,loginContext,session);
						}
						catch(UamsException uex)
						{
							UamsException ex = new UamsException(200006,new String[]{loginContext.getTicket()},uex);
							DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_LOGIN_SERVICE,ex);
							return new SPResponse(setStatus(loginContext,3),ex);
						}
		
						// Published for later steps; commit or rollback removes the table again.
						getSharedState(loginContext).put("sum.login.env",selected_env);
						getSharedState(loginContext).put("login.envrole.arr",env_role_array);
					
						return new SPResponse(setStatus(loginContext,1),null);
					}
				}
			}
		}
		
		/**
		 * Goes through a HashSet, so duplicates vanish but order is lost: [dev, prod, dev] yields
		 * dev and prod in hash order.
		 */
		private String[] removeDuplicateEnvs(String[] envs)
		{
			List envsList = Arrays.asList(envs);
			Set set = new HashSet(envsList);
			envs = (String[]) set.toArray(new String[0]);
			return envs;
		}

		// not implemented here; subclasses may override
		protected void storeSession(UamsSession session,StepLoginContext ctx) throws UamsException
		{
			if(toTrace)
				DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,"This method is not implemented. Ignore...");
		}
		
		protected UamsSession getSession(Object request,StepLoginContext ctx) throws UamsException
		{
			return (UamsSession)manager.getObject(request,ctx.getTicket());
		}

		/**
		 * Writes the whole session back through the manager; the context argument is not read
		 * here.
		 */
		protected void putSession(Object request,StepLoginContext ctx,UamsSession session) throws UamsException
		{
			manager.setObject(request,session);
		}
		
		public boolean commit(StepLoginContext loginContext) throws UamsException
		{
			// Both commit and rollback discard the shared table before delegating to the base
			// step, so it does not outlive the login.
			getSharedState(loginContext).remove("login.envrole.arr");
			return super.commit(loginContext);
		}
		
		public boolean rollback(StepLoginContext loginContext) throws UamsException
		{
			getSharedState(loginContext).remove("login.envrole.arr");
			return super.rollback(loginContext);
		}
	}
	
	protected class TraceEnvStep extends EnvStep
	{
      	public UamsLoginSPResponse login(StepLoginContext loginContext,UamsLoginInputData inputData)
      	{
      		// Entry and exit are logged only when debug output is enabled. Null arguments become
      		// "null" strings because Hashtable.put rejects null values.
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
		      	hash.put("returnObject", res == null ? "null" : res);
	      		DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_LOGIN_SERVICE,"method exit",hash);
	      	}
      		return res; 
      	}
	}
}

package mellano.uamsx.acm.server.login;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsExpirable;
import mellano.uams.UamsExpirableCredential;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.login.base.LoginSPModule;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintsService;
import mellano.uamsimpl.shared.login.FailureReason;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsx.acm.shared.log.ACMLogEvents;
import mellano.uamsx.acm.shared.login.ACMConstraintReason;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.login.InvalidEnvReason;
import mellano.uamsimpl.shared.login.NoEnvAvailableReason;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

public class ACMLoginSPModule extends LoginSPModule{

	// environment related properties
	public static String PN_ENVIRONMENT_STORAGE_SERVICE =
		"env.storage.service";
	
	// session constraints module property
	public static final String PN_SESS_CONSTRAINTS_SERVICE =
		"session.constraints.service";

	// log events bundle service name 
	public static final String PN_ACM_LOG_EVENTS = "acm.events.bundle";
	
	// environment storage service
	protected UamsObjectManager lenvManager = null;
	// constraints service
	protected SessionConstraintsService constrSrv = null;
	// events bundle
	protected ACMLogEvents acmLogEvents = null;


	 public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props)
	  throws UamsOperationException
	  {
	  	
	   super.init(ctx,props);

	   // init session constraint service
	   String constrSrvName = props.getString(PN_SESS_CONSTRAINTS_SERVICE, null);
	   
	   // The constraints service is optional, but a configured name that cannot be looked up stops
	   // initialisation.
	   if(constrSrvName != null)
	   {
		   constrSrv = (SessionConstraintsService)
		    ctx.lookup(constrSrvName);
		    
		   if(constrSrv == null) throw new UamsOperationException(
			           "constraints service not found: " + constrSrvName);
       }
       
    // init logic env service
    String envStorageName =
			props.getString(PN_ENVIRONMENT_STORAGE_SERVICE, null);
		
		// The environment storage service is required. A missing property is a configuration
		// error; an unresolvable name is an operation error.
		if(envStorageName == null)						
			throw new UamsConfigurationException("not configured: " + 
								 PN_ENVIRONMENT_STORAGE_SERVICE);
		lenvManager =
			(UamsObjectManager)ctx.lookup(envStorageName);
				
		if(lenvManager == null)
			throw new UamsOperationException("not found Env sorage svc: " +
																			envStorageName);
		
	// log events bundle assignment
    String eventsBundleName = props.getString(PN_ACM_LOG_EVENTS, null);
   	// The event bundle is optional. When one is named, any failure to load or cast it aborts
   	// initialisation.
   	try{
   		if(eventsBundleName != null)  
   	    acmLogEvents = (ACMLogEvents)UamsLogEventBundle.getBundle(eventsBundleName);
   	}
   	catch(Exception ex){
        
        String msg = UamsException.getNestedMessage("failed: ", ex);
        
        System.out.println(msg);
        throw new UamsOperationException(msg);
    }
   
}

	 /* -------------------- create service object ------------------- */
	protected UamsService createService()
	{
		return new ACMLoginSP();
	}

	protected class ACMLoginSP extends LoginSP
	{
		protected abstract class LoginReqHnd
		{
			public abstract UamsLoginSPResponse
			login(UamsLoginContext ctx, UamsLoginInputData inputData);
		}
	 	/********************************************************************
		 * SuperLoginStep 
		 * 
		 *   1. work like super class
		 *   2. if supplied and login approved, save the application ID in session
		 *   
		 *  Parameters:
		 *           UamsLoginContext ctx 
		 *  	     UamsLoginInputData inputData
		 */

		 protected class SuperLoginStep extends LoginReqHnd
		 {
			public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData inputData)
				{
				   UamsLoginSPResponse resp = ACMLoginSP.super.login(ctx, inputData);
				   
				   // Only an approved login (status 1) stores the application ID.
				   if(resp.getLoginCtx().getStatus() == 1)
				   {
				     // saving application ID
				     String appIdKey = "appId";
				
			         try{
			           Hashtable indata = inputData.getIndata();
			
					   if( indata != null)
					   {
						   String appId = (String)indata.get(appIdKey);
						   // An empty application ID is treated as absent.
						   if( appId != null && !"".equals(appId))
						   {							   
							   String ticket = resp.getLoginCtx().getTicket();
							
							   UamsSession sess = sessionService.getSession(m_secret,ticket);
							   sess.setProperty(appIdKey,appId);
							   sessionService.setSession(m_secret,sess);
						   }
				       }                     
			         }
			         catch(Exception e)
				     {
					    String msg = "FAILED : " + e;
					    System.out.println(msg);
					    e.printStackTrace();
				        // Failing to save the application ID turns the approved login into a
				        // failure.
				        return new SPResponse(LoginContext.FAILURE_CTX,
							     new FailureReason(e));
			         }
				   }
				   
				   return resp;
				}
		 }//end of SuperLoginStep 
		 
		/****************************************************************
		 * EnvListStep returns the logic environments available to this user.
		 * 
		 * Parameters:
		 *         UamsLoginContext ctx 
		 * 	       UamsLoginInputData inputData
		 */
		 protected class EnvListStep extends LoginReqHnd
		 {
		 	/* 1. take the session ticket from the supplied ctx
			 * 2. get session instance via the ticket
			 * 3. set the 'environments list only' session flag
			 * 4. permanently store modified session
			 * 5. invoke 'getUserLEnvironments' to fetch user's envs (arrays of logic names)
			 * 6. if the user has no logic env names, the login is rejected
			 * 7. otherwise return a challenged status with the embedded env names
			 * on failure the session is closed.
			 */
			public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData inputData)
				{
					String sessTicket = null;
					 
				    // Flag 4 is stored before the roles are read, so isValid rejects the session
				    // until SetEnvStep clears the flag.
				    try
				    {
					   sessTicket = ctx.getTicket();
					   // get session instance
					 
					   UamsSession sess = sessionService.getSession(m_secret,sessTicket);
					   // update session flags
					   sess.setFlags(4L);
					   // permanent session storage
					   sessionService.setSession(m_secret,sess);
					// get user environments
					   String[] lenvs = getUserLEnvironments(ctx, inputData);
					   // An empty list rejects the login with NoEnvAvailableReason.
					   if( lenvs == null || lenvs.length == 0)
					   {
					    return new SPResponse(SPResponse.DEFAULT_REJECTED.getLoginCtx(),
						    new NoEnvAvailableReason());    
					   }
					
					   // Status 2 challenges the client with the environment names. The same
					   // ticket is kept so the next call can resume at START_STEP.
					   return new SPResponse(new LoginContext(
							2, ctx.getAuthLevel(),
							ctx.getUserStatus(), sessTicket,
							ctx.getProfile()), new EnvironmentAdditionalData(lenvs));
				    }
				    catch(Exception e)
				    {
					   String msg = "FAILED: " + e;
					   System.out.println(msg);
					   e.printStackTrace();
					   // A failure here closes the session. Errors from closing are ignored so the
					   // original failure is the one returned.
					   try{
						  sessionService.closeSession(m_secret,sessTicket);
					   }
					   catch(Exception ex){}
					   return new SPResponse(LoginContext.FAILURE_CTX,
						 new FailureReason(e));
				     }
				}
			    
		 }//end of EnvListStep 	
		
		
		/********************************************************************
		 * SetEnvStep implements setting of logic name for this user.
		 * 
		 * Parameters: 
		 * 			  UamsLoginContext ctx 
		 * 			  UamsLoginInputData inputData
		 */

		 protected class SetEnvStep extends LoginReqHnd
		 {
			public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData inputData)
				{
		         String sessTicket = ctx.getTicket();
		         UamsLoginSPResponse resp = null;
		         UamsSession sess = null;
		         String envName = null;
		         
				 // The order matters: the environment must exist, then belong to the user, then
				 // the roles are narrowed. Only after that are flag 4 cleared and the session
				 // committed, so a rejected selection never reaches the clear and commit.
				 try{
				
						 // get session instance
						 sess = sessionService.getSession(m_secret, sessTicket);
						 // the environment name selected by the user
						 envName  = (String)inputData.getIndata().get(
								 EnvironmentAdditionalData.SELECTED_USER_ENV_KEY);
						 // check if this Logic Environment exists. Failure means no such logic environment exists
						 ACMLogicEnvironment lenv = null;
						 try{
							 lenv =
							 (ACMLogicEnvironment)lenvManager.getObject(m_secret,envName);
				
						 }  
						 catch (UamsNotFoundException notFoundException)
						 {
							 // An unknown name is rejected rather than failed, and the name is
							 // carried in the reason.
							 resp = new SPResponse(SPResponse.DEFAULT_REJECTED.getLoginCtx(),
									new InvalidEnvReason(envName));
							 return resp;
						 }
				
						 // fetch user-environments. if the envName doesn't belong to them,
						 // the selection is rejected
						 String[] lenvs = getUserLEnvironments(ctx,inputData);
						 boolean isEnvNameValid = false;
						 
						 // getUserLEnvironments returns an array, possibly empty, so a user
						 // without environment roles ends in the rejection below. A null name
						 // never matches.
						 for(String lenvName: lenvs)
						 {
							 if(lenvName.equals(envName))
							 {
								 isEnvNameValid = true;
								 break; 
							 }
						 }
				
						 if(!isEnvNameValid)
						 {
							 resp = new SPResponse(SPResponse.DEFAULT_REJECTED.getLoginCtx(),
									new NoEnvAvailableReason());
							 return resp;
						 }
				
						 // set the logic env. this operation assures that session contains only roles
						 // that belong to this logic environment.
						 boolean isEnvSet = setSessionEnv(sess,envName);
				
						 if(!isEnvSet)
						 {
							 resp = new SPResponse(SPResponse.DEFAULT_REJECTED.getLoginCtx(),
								   new InvalidEnvReason(envName));
							 return resp;
						 }
						 // clear special flags
						 sess.clearFlags(4L);
				
						 // save the logicEnv in session
						 sess.setProperty("Env",
								 envName);
				
						 // save the base logicEnv in session
						 sess.setProperty("origBE",
								 lenv.getBusinessEntity());
						 // save the current logicEnv in session
						 sess.setProperty("BE",
								 lenv.getBusinessEntity());
				
						 // commit session changes in session
						 sessionService.setSession(m_secret, sess);
						 
							Hashtable profile = null;
					           
						   // The application ID saved by SuperLoginStep, if any, selects the
						   // application-specific profile.
						   String appId = (String)sess.getProperty("appId");
						   
						   if (appId == null) 
							   profile = profileService.getProfile(sessTicket);
						   else 
							   profile = profileService.getProfile(sessTicket,appId);
							   
						   UamsUser u = null;
						   
						   String domain = (String)sess.getProperty("userDomain");
						   String loginName = sess.getUserName();
						   
						   
						   u = fetchUser(loginName,domain);
						   
						   long flags = u.flagsToLong();
						   
						   // Bit 8 of the user flags adds the account expiration. Bit 0x400 adds
						   // the credential expiration, only for an expirable credential. Either
						   // one creates the table when the profile service returned null.
						   if((flags & 8L) != 0){
							   if (profile == null) profile = new Hashtable();
							   profile.put("accExpiration",
							   		new Long(u.getExpiration())); 
						   } 
						   
						   if((flags & 0x400L) != 0)
						  {
						   	if (profile == null) profile = new Hashtable();
						   	UamsCredential cred = u.getCredentials();
						   	if (cred instanceof UamsExpirable){
				   			long expValue = ((UamsExpirableCredential)cred).getExpiration();
						   		profile.put("credExpiration",
						   			new Long(expValue));
						   }
						  } 
				         
						 // return response with session ticket
						 resp = new SPResponse(
								  new LoginContext(1,
								  ctx.getAuthLevel(), 
								  ctx.getUserStatus(),
								  sessTicket,
								  profile));
					
				}
				catch(Exception e)
				{
				   String msg = "failed: " + e;
				   System.out.println(msg);
				   e.printStackTrace();
				   resp = new SPResponse(LoginContext.FAILURE_CTX, new FailureReason(e));
				} finally 
				{ 
					// Every path in the try assigns resp before returning, so this block always
					// sees the outcome. Any status other than 1 is reported as a failed
					// environment selection, but only when a bundle is configured and the session
					// was read.
					if(resp.getLoginCtx().getStatus() != 1) {
		           	if (acmLogEvents != null) 
		                try {
							if (sess != null) 
								acmLogEvents.reportLOGIC_ENV_SET_FAILUREEvent(
									sess.getUserName(), envName, sessTicket);    
		                }
		                catch(Exception ee) {  
		                    System.out.println(" << UAMS >> failed to report : " + ee);
		                    ee.printStackTrace();
		                } 
		        } 		    
				}				
				return resp;
			}
		 }//end of SetEnvStep 
		 
		/********************************************************************
		 * ConstraintsStep implements session consistency operations,  
		 * 
		 * Parameters: 
		 * 			  UamsLoginContext ctx 
		 * 			  UamsLoginInputData inputData
		 */
		 

		 protected class ConstraintsStep extends LoginReqHnd
		 {
			public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData inputData)
				{
				   String sessTicket = ctx.getTicket();
				   UamsSession sess = null;
				
				   // get session instance
				   try{
					  sess = sessionService.getSession(m_secret, sessTicket);
					
				   }
				   catch(Exception e){
					  String msg = " Failed to get session : " + e;
					  System.out.println(msg);
					  e.printStackTrace();
					  // A session that cannot be read rejects the login instead of failing it.
					  return SPResponse.DEFAULT_REJECTED;
				   }
				   try{
				      // execute constraints suite 
					  if(constrSrv != null) constrSrv.runOn(sess, null);
					
					  // Passing the constraints returns the context unchanged, keeping status 1 so
					  // the success report runs.
					  return new SPResponse(ctx);
					
				   }
				   catch(SessionConstraintViolationException cre){
				
					  // A violated constraint rejects the login and carries the fired constraint
					  // and its data.
					  return new SPResponse(
						SPResponse.DEFAULT_REJECTED.getLoginCtx(),
						new ACMConstraintReason(
							cre.getFiredConstraint(),
							cre.getRelevantData()));
								   
				   }
				   catch(Exception e){
					  String msg = "FAILED: " + e;
					  System.out.println(msg);
					  e.printStackTrace();
					  return new SPResponse(LoginContext.FAILURE_CTX, new FailureReason(e)); 
				   }
				}
		 } // end of ConstraintsStep

 		/********************************************************************
		 * ReportSuccessLoginStep 
		 * 
		 * Parameters: 
		 * 			  UamsLoginContext ctx 
		 * 			  UamsLoginInputData inputData
		 */
		 
		 protected class ReportSuccessLoginStep extends LoginReqHnd
		 {
			public UamsLoginSPResponse login(UamsLoginContext ctx, UamsLoginInputData inputData)
				{
				 String ticket = ctx.getTicket();
				 
				 // base class report
				 ACMLoginSP.super.reportSuccessLogin(ticket, inputData);
				 
				 // report success 
		         
		         UamsSession session = null;
				 // Reporting problems are only logged; the login still succeeds.
				 try {
				 	session = sessionService.getSession(m_secret,ticket);
					String userName = session.getUserName();
					String logicEnv = (String)session.getProperty("Env");
						
		           	if (acmLogEvents != null) 
						acmLogEvents.reportLOGIC_ENV_SET_SUCCESSEvent(userName,logicEnv,
								ticket);    
				  } catch(Exception ee) { 
				      // does not matter , just report
				      System.out.println(" << UAMS >> failed to report : " + ee);
				      ee.printStackTrace();
				  }  
				 		 
				 return new SPResponse(ctx);
				}
		 } /// end of ReportSuccessLoginStep 

		/**********************************************************************
		 * statemachine data/operations 
		 *
		 */
		 protected LoginReqHnd loginSteps[] = null;
		 protected int START_STEP = -1, END_STEP = -2, UNKNOWN_STEP = -3;
		 protected int SUPER_LOGIN_STEP = 0, ENVLIST_STEP = 1,
		 SETENV_STEP = 2, CONSTRAINTS_STEP = 3, REPORT_SUCCESS_STEP = 4;

		/*
		 * constructor
		*/
		protected ACMLoginSP()
		{
			super();
			loginSteps = createStepHandlers();
		}

		/*
		 * creates the step handlers
		 */
		protected LoginReqHnd[] createStepHandlers()
		{
			LoginReqHnd[] steps = new LoginReqHnd[]{
			    new SuperLoginStep(),
				new EnvListStep(),
				new SetEnvStep(),
				new ConstraintsStep(),
				new ReportSuccessLoginStep()
			
			};
			return steps;
		}

		/** 
		 * login routine.
		 * @param ctx UAMS login context
		 * @param inputData UAMS login input data
		 */
		public UamsLoginSPResponse
		login(UamsLoginContext ctx, UamsLoginInputData inputData)
			{

				int nextStep;
				UamsLoginSPResponse resp = null;
				UamsLoginContext nextCtx = ctx;
				// the last context that named the session, for closing it when a step refuses
				UamsLoginContext ticketCtx = ctx;

				// The context each step returns drives the choice of the next step. The loop stops
				// at END_STEP or UNKNOWN_STEP.
				for(nextStep = nextStep(nextCtx, inputData, START_STEP);
				nextStep != END_STEP && nextStep != UNKNOWN_STEP;
				nextStep = nextStep(nextCtx, inputData, nextStep)){

					resp = loginSteps[nextStep].login(nextCtx, inputData);
					nextCtx = resp.getLoginCtx();
					if(nextCtx != null && nextCtx.getTicket() != null) ticketCtx = nextCtx;


				}

			// no step may have run when the flow is unknown from the start
			int status = (resp == null) ? 0 : resp.getLoginCtx().getStatus();
				// Statuses 3 and 4 and an unknown flow are reported, and their session closed,
				// through handleFailedLogin. Status 0 stands for "no step ran".
				if(status == 4 ||
				  status == 3 || nextStep == UNKNOWN_STEP){
			       handleFailedLogin(nextCtx != null && nextCtx.getTicket() != null ? nextCtx : ticketCtx, inputData);
		           }

			// An unknown flow replaces whatever the last step returned, including null when no
			// step ran.
			if(nextStep == UNKNOWN_STEP){

				String msg = " << UAMS >> ERROR : unknown flow. Please call UAMS team. ";
				System.out.println(msg);
				resp = new SPResponse(LoginContext.FAILURE_CTX, new UamsOperationException(msg));
			}

		    return resp;
		} // end of login

		/**
		 * Determines the validity of a UAMS session.
		 * The session is verified, and it is not valid while the
		 * 'environments list only' flag is still set on it.
		 */
		public boolean isValid(Object auth, String ticket)
		{
			
			UamsSession sess = null;
			boolean ret = false;
			
			// Any error, including a failed verify, leaves the result false.
			try{
		
			   // get session		
		       sess = sessionService.getSession(m_secret,ticket);
			   // verify session
		       sess.verify();
			   // not valid while the 'environments list only' flag is set
			   ret = !sess.getFlags(4L);
				 	   	
		    }catch(Exception e){ /* nothing to do */ }
				
			return ret;
		}

		public boolean isValidTicket(String ticket)
		{
			return isValid(m_secret, ticket);
		}

		/*
		 *Returns the value of environment name for this context's profile table;
		 * returns null on failure
		 */
		protected String storedEnvName(UamsLoginContext ctx)
		{
		  String ret = null;
			
		  if(ctx != null && ctx.getProfile() != null &&
			(ctx.getProfile().get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY)) != null)
				
			ret =	(String)ctx.getProfile().get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY);
			
			return ret;			
		}

		/*
		 *Returns the value of environment name for this login indata;
		 * returns null on failure
		 */
		protected String storedEnvName(UamsLoginInputData indata)
		{
		  String ret = null;			
		  // indata itself must not be null here.
		  Hashtable ht = indata.getIndata();
		  
		  if(ht != null  && (ht.get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY)) != null)
				
			ret =	(String)ht.get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY);
			
			return ret;			
		}
		/** 
		 * Stores the specified environment name as value in the supplied profile table
		 * @return true on success, false on failure
		 */
		protected boolean storeEnvName(UamsLoginContext lctx, String envName)
		{
			boolean ret = false;
			
			// Returns false only when there is no profile table; nextStep treats that as an
			// unknown flow.
			if(lctx != null && lctx.getProfile() != null)
			{
				lctx.getProfile().put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, envName);			    
				ret = true;			
			}
			
			return ret;
		}
		/** 
		 * Stores the specified environment name as value in the supplied data 
		 * @return true on success, false on failure
		 */
		protected boolean storeEnvName(UamsLoginInputData indata, String envName)
		{
			boolean ret = false;
			
			if(indata != null && indata.getIndata() != null)
			{
				indata.getIndata().put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, envName);			    
				ret = true;			
			}
			
			return ret;
		}
			
	
		/*
		 * Returns the next step to execute.
		 */
		protected int nextStep(UamsLoginContext prevCtx,
		 UamsLoginInputData indata,
		 int currentStep)
		{
				// Transitions of the login state machine. A call resumes at START_STEP with the
				// caller's context. From a challenged context (status 2) whose session still has
				// flag 4, it goes to SETENV_STEP when the input names an environment and to
				// ENVLIST_STEP otherwise. Any other status, or a readable session without flag 4,
				// gives UNKNOWN_STEP.
				int ret = END_STEP;

				// A missing context restarts at the super login whatever the current step is, so
				// this test must stay ahead of the step checks.
				if(prevCtx == null) 
					ret = SUPER_LOGIN_STEP;
				
				else if(currentStep == SUPER_LOGIN_STEP) 
				{
					switch(prevCtx.getStatus())
					{
					    case 1:
						    /* 1. The method first attempts to find if the login data contains 
							   an env name.  if so, we go to 'set env' step
							2. if not, it tries to fetch env name from the profile.
							3. if a name found in the profile and the login data is not null, then store 
							   the name in the login data, and go to the 'set env' step
							4. otherwise, we go to the 'environments list step', to allow the user to submit a name */
						   String envName = storedEnvName(indata);
						   if(envName == null)
						   {
							    envName = storedEnvName(prevCtx);
								if(envName == null || indata.getIndata() == null)
								   ret = ENVLIST_STEP; 
								else  //envName is not null and indata is not null 
								{
									storeEnvName(indata,envName);
									ret = SETENV_STEP;
								}
						   }
						   else ret = SETENV_STEP;
					   	   break;
                       // Here the super login itself returned a challenge. The name, if any, is
                       // kept in the context profile and the flow ends. Storing fails only when
                       // there is no profile table, which ends the flow as UNKNOWN_STEP.
                       case 2:
						   /* the challenged status is returned from the 'envList step'.
						      the env name, if any, is stored in the login context
						      and the flow ends. */ 
							envName = storedEnvName(indata);
						    if(envName == null) envName = storedEnvName(prevCtx); 
							if(envName != null)
							    if(!storeEnvName(prevCtx,envName))
							    {
								   System.out.println(" ::: FAILED TO STORE ENV ");
							        ret = UNKNOWN_STEP;
							        // This break leaves the switch and skips the END_STEP
							        // assignment below.
							        break;
								}
						   ret = END_STEP;
						   break;   
				           
				    default: 
					   ret = END_STEP;
				    }
				}
				else if(currentStep == ENVLIST_STEP)
				{
					// The environment list goes back to the client as a challenge. The selection
					// arrives in a later call, which re-enters at START_STEP.
					ret = END_STEP;
				}
				else if(currentStep == SETENV_STEP)
				{
					if(prevCtx.getStatus() == 1) 
						ret = CONSTRAINTS_STEP;
					else
						ret = END_STEP;
				}
				else if(currentStep == CONSTRAINTS_STEP)
				{
					if(prevCtx.getStatus() == 1) ret
					 = REPORT_SUCCESS_STEP;
					else ret = END_STEP;
				}
				else if(currentStep == REPORT_SUCCESS_STEP)
				{
					ret = END_STEP;
				}
				else if(currentStep == START_STEP)
				{

				
					if(prevCtx.getStatus() != 2)
					{
						ret = UNKNOWN_STEP;
					}
					else
					{
						String ticket = prevCtx.getTicket();
						
						// An empty ticket counts as absent and starts a fresh login.
						if(ticket == null || "".equals(ticket)) ticket = null;	
						if(ticket == null)
						{ 
						 ret = SUPER_LOGIN_STEP;
						}			    
						else
						{
							UamsSession session = null;
							try{
							session =
									sessionService.getSession(m_secret,ticket);
							}
							catch(Exception ouch)
							{
								// An unreadable session also restarts at the super login instead
								// of failing.
								ret = SUPER_LOGIN_STEP;
								return ret;
							}
							// Flag 4 marks a session waiting for an environment choice:
							// EnvListStep sets it and SetEnvStep clears it. A challenged session
							// without it cannot be resumed here.
							if(session.getFlags(4L))
							{
								if(indata.getIndata() != null
								 && indata.getIndata().get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY) != null)
								{
									ret = SETENV_STEP;
								}
								else ret = ENVLIST_STEP;
							}
							else ret = UNKNOWN_STEP;
						}

					}
				}
				else
				{
					System.out.println("nextStep :: Unknown step");
					ret = UNKNOWN_STEP;
				}
				return ret;
		}

		/*
		 * Returns the user logic names found in the roles of the authenticated session
		 * (the part of each role name before '&').
		 */
		protected String[] getUserLEnvironments(UamsLoginContext ctx,
		 UamsLoginInputData indata) throws Exception
		{
				// A TreeSet yields the names sorted and without duplicates. For the roles
				// "A&admin", "A&user", "B&view" and "guest" the result is {"A", "B"}.
				Set envs = new TreeSet();
				String[] ret = null;
				UamsSession sess = null;
			
				String ticket = ctx.getTicket();
			
				sess = sessionService.getSession(m_secret,ticket);
			
				for(Enumeration roles = sess.getRoles();roles.hasMoreElements(); ){
			           String rr = (String)roles.nextElement();
			           // Only the text before the first '&' is the environment name; roles without
			           // '&' are skipped.
			           int ampidx = rr.indexOf('&');
			           if(ampidx == -1) continue;
			           rr = rr.substring(0, ampidx);
				       envs.add(rr);
				}
					
				ret = new String[envs.size()];
		 		envs.toArray(ret);
		         
				return ret;					
		}

		/*
		 * Replaces the session roles by the roles of the given logic environment
		 * ("envName&role" becomes "role"); all other roles are removed.
		 */
		protected boolean setSessionEnv(UamsSession sess, String envName)
		throws UamsException
		{
				// The roles are copied first so the session is not changed while its enumeration
				// is in use.
				Enumeration roles = sess.getRoles();
				List allRoles = new ArrayList();
			
				while(roles.hasMoreElements())
					allRoles.add(roles.nextElement());
			
				// One iterator removes every role going forward, then walks back over the same
				// list to re-add the matching ones.
				ListIterator it = allRoles.listIterator();
			
				// remove all roles
				while(it.hasNext())
					sess.removeRole((String)it.next());
			
				// add back the roles of this environment
				while(it.hasPrevious())
				{
					String rr = (String)it.previous();
					// The '&' check right after the name keeps "AB&x" from matching environment
					// "A", while "A&admin" becomes "admin". A role equal to the bare name is
					// dropped.
					if(rr.startsWith(envName) && rr.length() > envName.length()
					 && rr.charAt(envName.length()) == '&')
						sess.addRole(rr.substring(envName.length() + 1));
				}
			
				// Session errors propagate as exceptions; otherwise the result is true.
				return true;
		}
		
		 /** hook to report success logins; does nothing here.
		 */
        protected void reportSuccessLogin(String ticket)
        {
            return;
        }


        /** overridden to skip reporting failed logins here;
		 * failures are reported by 'handleFailedLogin'.
		 */
		protected void reportFailedLogin(UamsLoginContext ctx,
			UamsLoginInputData indata)
		{
            return;
        }


		/** in order to skip the special 'profile' processing, just return
		 * an empty profile
		 */
		protected Hashtable createProfile(String ticket)
		throws UamsException
		{
			return new Hashtable();
		}
		/**
		 * Reports the failed login and closes its session.
		 */
		protected void handleFailedLogin(UamsLoginContext ctx,
							 UamsLoginInputData indata)
		{
			String ticket;
			String userName;
			String accessPointHost, clientHost, errorMessage;
			// reasonCode stays 0 when there is no context.
			long reasonCode = 0;

			// Try to extract the session and saved inputdata from the session.
			// These operations should succeed, but we don't want this code
			// generate another error, so we'll be careful.
		UamsSession session = null;

			if (ctx == null) {
			// without a ctx only the indata is used
			ticket = null;
			}
			else {
				ticket = ctx.getTicket();
				reasonCode = ctx.getUserStatus();
			}

			try {
			if (ticket != null)
				session = sessionService.getSession(m_secret,ticket);
			}
			catch(Exception excptn) {
			session = null;
			}

			// Retrieve the user name.
			userName = (indata == null ? null : indata.getName());
			// Values from the input data win; the session only fills in what the input lacks.
			if ((userName == null) && (session != null))
			userName = session.getUserName();
			
			// Retrieve the client host. 
			clientHost = (indata == null ? null : indata.getClientHost());
			if ((clientHost == null) && (session != null))
			clientHost = (String)session.getProperty("clientHost");

			// Retrieve the target host (virtual application program).
			accessPointHost = (indata == null
				   ? null : indata.getAccessPointHost());
			if ((clientHost == null) && (session != null))
			clientHost = (String)session.getProperty("clientHost");

			// Retrieve the target.
			errorMessage = (indata != null && indata.getTarget() != null)
				? "target="+indata.getTarget() : "target=Null";

			// Now use this information to generate a log/trace event.
			try {
                // Reporting uses the inherited logEvents, not acmLogEvents. A failed report is
                // logged and does not stop the session from being closed.
                if(logEvents != null)
                {
				    // login SP module name from the profile, if any
					String name = "";
					if (ctx != null && ctx.getProfile() != null) {
						// try retrieving module name
						if ( (ctx.getProfile()).get("loginsp.name") != null )
							name = (String)(ctx.getProfile()).get("loginsp.name");
					}
                    logEvents.reportLOGIN_FAILUREEvent("UAMS", 
                                                       ((ticket == null)
													    ? "N/A" : ticket),
                                                       "UAMS",
                                                       accessPointHost,
                                                       clientHost, 
                                                       "",
                                                       reasonCode, 
                                                       userName,
						       name);
                }
            }
			catch(Exception loggingException)
            {
                System.out.println(" << UAMS >> failed to report : "+loggingException);
                loggingException.printStackTrace();
            }

			// Delete the session
			try {
			// The session is closed last, after the report has read from it.
			if (ticket != null)
				sessionService.closeSession(m_secret,ticket);
			}
			catch(Exception sessionCloseException) {
			// Just ignore this.
			}

		}
	
	}// end of ACMloginSP
	
}//end of ACMloginSPModule

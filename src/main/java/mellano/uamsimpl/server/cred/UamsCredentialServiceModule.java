package mellano.uamsimpl.server.cred;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsCredentialService;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.credentials.UamsDigestCredential;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

/**
 * This is the default implementation of the {@link UamsCredentialService} 
 */
public class UamsCredentialServiceModule extends UamsAbstractModule {

	/**
	 * Session control service. The service which controls the session of the 
	 * user whose credential data was requested. 
	 */
	public static final String PN_SESSION_CONTROL = "session.ctrl.service";

	/**
	 * The object manager which stores the UamsUser objects
	 */
	public static final String PN_USERS_MANGER = "users.manager";
	

	/**
	 * The name of the service that stores events 
	 */
	public static final String PN_LOG_SERVICE = "log.service";
	
	public static final String UAMS_DIGEST_SERVICE = "digest.service";
	

	/**
	 * The session control service
	 */
	protected UamsSessionCtrlService sessionCtrl = null;

	/**
	 * The object manager which stores the UamsUser objects
	 */
	protected UamsObjectManager usersManager = null;

	/**
	 * The UamsService instance
	 */
	protected UamsService service = null;

	/**
	 * The security context secret.
	 */
	protected Object m_secret = null;
	

	protected UamsEvents logEvents = null;
		
	protected UamsLogService logService = null;
	
	protected UamsEncryptionService digestService = null;
	
	/**
	 * Do nothing
	 */
	public UamsModuleDescriptor introduce() {
		
		return null;
	}

	/**
	 * Get the session ctrl service.
	 * Get the users manager (module) service.
	 */
	public void init( UamsModuleManagmentContext context, UamsConfigProperties properties ) 
		throws UamsOperationException {
	
		// Get the session ctrl service:
		String name = properties.getString( PN_SESSION_CONTROL, null );
		if(name == null) 
			throw new UamsConfigurationException("Session control service " + 
				PN_SESSION_CONTROL + " not configured."); 
		sessionCtrl = (UamsSessionCtrlService)context.lookup(name); 
		if(sessionCtrl == null)
			throw new UamsConfigurationException("Session control service " + 
				name + " was not found.");
				
		// Get the users manager (module) service
		name = properties.getString( PN_USERS_MANGER, null );
		if(name == null) 
			throw new UamsConfigurationException("User manager service " + 
				PN_USERS_MANGER + " not configured."); 
		usersManager = (UamsObjectManager)context.lookup(name); 
		if(usersManager == null)
			throw new UamsConfigurationException("User manager service " + 
				name + " was not found.");
				
		
		
		name = properties.getString( PN_LOG_SERVICE, null );
		if(name != null)
		{
			logService = (UamsLogService)context.lookup(name);
		}
		
		logEvents = (UamsEvents)UamsLogEventBundle.getBundle(UamsEvents.class.getName());
		
		digestService = (UamsEncryptionService)context.lookup(UAMS_DIGEST_SERVICE);	
		if(digestService == null)
			throw new UamsOperationException("Digest service " + 
				UAMS_DIGEST_SERVICE+ " was not found.");
		
		
		service = createService();
		
	}//init

	/**
	 * Release the members.
	 */
	public void terminate() throws UamsOperationException {
				
		service = null;
		sessionCtrl = null;
		usersManager = null;
	}//terminate

	/**
	 * Return the implementation of UamsCredentialService 
	 */
	public UamsService getService() { return service; }

	/**
	 * Create the UamsService instance.
	 */
	protected UamsService createService() {
			
		return new CredentialService();
	}
		
	/**
	 * Implementation of the UamsCredentialService.
	 */
	protected class CredentialService implements UamsCredentialService { 

			/**
			 * Validate the old credential of the user and replace it with the new one.
			 * @param sessionRef the session reference (known only between the client and UAMS)
			 * @param userName the user name whose credential should be changed
			 * @param oldCredential the actual user credential - used for validation
             * @param newCredential the new user credential
             * 
			 * @throws UamsNotFoundException the user was not found
			 * @throws UamsSecurityException wrong credential or session
			 * @throws UamsVerificationException Not verified credentials
			 * @throws UamsOperationException any other errors
			 */
			public void changeCredentials( Object sessionRef,
								    	   String userName,
								    	   UamsCredential oldCredential,
								    	   UamsCredential newCredential)
				throws UamsSecurityException, 
					   UamsNotFoundException,
					   UamsVerificationException,
					   UamsOperationException {
					   	
				if(!isActive())
					throw new UamsNotActiveException();
					
				UamsUser user = null;
				
				if(userName == null)
					throw new UamsOperationException("Username can not be null");
						
				String sid = "N/A";
					
				String user1 = "N/A";
					
				if(sessionRef instanceof String)
					try {
								UamsSession session = sessionCtrl.getSession(sessionRef, (String)sessionRef);
							
								sid = session.getName();
																
								user1 = session.getUserName();
					} catch(UamsException e)
					{
							//do nothing
					}

				else if(sessionRef instanceof UamsSession)
				{
								UamsSession session = (UamsSession)sessionRef;
							
								sid = session.getName();
																
								user1 = session.getUserName();
					}
					
					if (user1.equals("N/A"))
					{
						user1 = userName;
					}

				try {
					// Get the user object
					user = (UamsUser)usersManager.getObject(m_secret, userName );
					
					//get current credential
					UamsCredential curCred = user.getCredentials();
						
					//if this is digest credential - encrypt the old password
					if(curCred instanceof UamsDigestCredential)
					{
						String resName = ((UamsDigestCredential)curCred).getCryptoResource();
						String encryptedPwd = digestService.encryptMsg(m_secret, resName, ((UamsPasswordCredential)oldCredential).getPassword().getBytes());
						oldCredential = new UamsDigestCredential(encryptedPwd,resName);
					}	
						
					// Validate the old credential 
					if(!user.checkCredentials( oldCredential )) {
							if (logService!=null)
							{
								logEvents.reportCRED_CHANGE_CRED_FAILUREEvent(user1,sid,
											"UAMS", userName, logService);
							}
							String err = "Invalid old credentials for user " + userName;
							throw new UamsSecurityException(err);
					}
					// Get the current user credential and replace it by the new one
					//the new credential must be encrypted in its holder
					user.setCredentials(newCredential);
                    // reset flags
                    user.clearFlags(0x800);
						
						
					// Store the user back
					usersManager.setObject( m_secret, user );
						
						
					if (logService!=null)
					{
						logEvents.reportCRED_CHANGE_CRED_SUCCESSEvent(user1,sid,
									"UAMS", userName, logService);
					}
						
				} catch(UamsVerificationException e)
				{	
						if (logService!=null)
						{
							logEvents.reportCRED_CHANGE_CRED_FAILUREEvent(user1,sid,
									"UAMS", userName, logService);
							}
							throw e;
				}catch(UamsNotFoundException e)
				{	
						if (logService!=null)
						{
							logEvents.reportCRED_CHANGE_CRED_FAILUREEvent(user1,sid,
									"UAMS", userName, logService);
							}
							throw e;
				}catch(UamsOperationException e)
				{	
					
					DebugLog.log("CredService",e);
					throw e;
				}catch(UamsSecurityException e)
				{	
						throw e;
				}catch(UamsException e)
				{	
					DebugLog.log("CredService",e);
					throw new UamsOperationException(UamsException.getNestedMessage(e));
				}
					
			} //changeCredential
	 
	} //CredentialService 
}

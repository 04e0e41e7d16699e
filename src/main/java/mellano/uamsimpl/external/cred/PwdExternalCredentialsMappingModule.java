/*
 * Looks up password credentials stored on a UAMS session under a given name. init resolves the
 * session control service named by sess.ctrl.service. On each call the inner service uses it to
 * load the session and then reads the session property "external.credentials.map", a Hashtable
 * from name to PwdExternalCredentialsWrapper.
 */
package mellano.uamsimpl.external.cred;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.cred.external.UamsPwdExternalCredentials;
import mellano.uams.cred.external.UamsPwdExternalCredentialsMappingService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

import java.util.Hashtable;

/**
 * Password credentials mapping service module implementation.
 * It returns the session's password credentials for the given name.
 *
 */

public class PwdExternalCredentialsMappingModule extends UamsAbstractModule {

	protected static final String PN_SESS_CTRL_SERVICE = "sess.ctrl.service";
	
	protected UamsSessionCtrlService m_sessCtrlService = null;
	
	public PwdExternalCredentialsMappingModule() {
		super();
	}
	
	public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
	  throws UamsOperationException {
		super.init(context, properties);

		// A missing property throws UamsConfigurationException, and a name that resolves to
		// nothing throws UamsOperationException.
		String serviceName = properties.getString(PN_SESS_CTRL_SERVICE, null);
		if (serviceName == null) {
			throw new UamsConfigurationException("Not configured: "+PN_SESS_CTRL_SERVICE);
		}

		m_sessCtrlService = (UamsSessionCtrlService)context.lookup(serviceName);
		if (m_sessCtrlService == null) {
			throw new UamsOperationException("Service " + serviceName + " not found");
		}
	}

	protected UamsService createService() throws UamsOperationException {
		return new UamsPwdExternalCredentialsMappingServiceImpl();
	}

	protected class UamsPwdExternalCredentialsMappingServiceImpl
				     implements UamsPwdExternalCredentialsMappingService
	{
		public UamsPwdExternalCredentialsMappingServiceImpl()
		{
		}
		
		/**
		 * Returns null when name is null, when the session has no map, or when the entry is
		 * missing or is not a PwdExternalCredentialsWrapper.
		 */
		public UamsPwdExternalCredentials getPwdExternalCredentials(
			String session,
			String name)
			throws UamsSecurityException,
			       UamsOperationException
		{
			if (name == null) {
				return null;
			}
			
			UamsSession currentSession;
			
			try {
				// The session string is passed as both arguments of getSession. A
				// UamsOperationException passes through unchanged, and any other UamsException is
				// wrapped with the session string as its message parameter.
				currentSession = m_sessCtrlService.getSession(session, session);
			} catch (UamsOperationException e) {
				throw e;
			} catch (UamsException e) {
				String msgParams[] = new String[] {session};
				throw new UamsOperationException(200001, msgParams, e);
			}
			
			PwdExternalCredentialsWrapper extCred = null;
			Hashtable sessExtCredMap = (Hashtable)currentSession.getProperty("external.credentials.map");
			
			if (sessExtCredMap != null) {
				Object o = sessExtCredMap.get(name);
				if (o != null && o instanceof PwdExternalCredentialsWrapper) {
					extCred = (PwdExternalCredentialsWrapper)o;
				}
			}
			return extCred;
		}
	}
}

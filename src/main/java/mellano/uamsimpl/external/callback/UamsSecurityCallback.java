/*
 * Forwards each SecurityCallback operation to a service looked up by name through UamsSystem. init
 * resolves the service named by the "callback.service" property, which defaults to
 * "UamsSecurityCallback", checks that it was found and initializes it with the same callback name
 * and properties. Every other method passes its arguments through unchanged and returns the
 * service's result or exception. terminate ends the service and clears the reference.
 */
package mellano.uamsimpl.external.callback;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.SecurityViolationException;
import mellano.uamsx.external.authz.AuthorizationResult;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.external.sess.SessionValidationException;

import java.util.Map;
import java.util.Properties;

public class UamsSecurityCallback implements SecurityCallback {

	public static final String PN_CALLBACK_SERVICE_LOOKUP_NAME = "callback.service";
	
	/**
	 * Set only by a successful init and cleared by terminate. Every forwarding method dereferences
	 * it directly, so calls made before init or after terminate throw NullPointerException.
	 */
	protected SecurityCallback m_uamsDelegate = null;
	
	public void init(String callbackName, Properties props) throws OperationException {
		String delegateName = props.getProperty(PN_CALLBACK_SERVICE_LOOKUP_NAME, 
			"UamsSecurityCallback");
		if (delegateName == null) {
			throw new OperationException("Not configured: " + PN_CALLBACK_SERVICE_LOOKUP_NAME);
		}
		try {
			// The result is cast to SecurityCallback, so a service of another type fails with
			// ClassCastException, which is not caught here.
			m_uamsDelegate = (SecurityCallback) UamsSystem.getService(null, delegateName);
		} catch (UamsException e) {
			// Only the message of the lookup failure is kept, not its cause.
			throw new OperationException(e.getMessage());
		}
		if (m_uamsDelegate == null) {
			// A null lookup result is reported at once as not found, instead of failing on a later
			// call.
			throw new OperationException("Service " + delegateName + " not found");
		}
		// The looked-up service is initialized here with this callback's name and properties, so
		// each call to init initializes it again.
		m_uamsDelegate.init(callbackName, props);
	}
	
    public String bind(String token,java.lang.String sessionName)
		throws SessionValidationException, OperationException {
    	return m_uamsDelegate.bind(token, sessionName);
    }

    public void changePassword(String token,String userName,char[] oldPassword,char[] newPassword)
      throws SessionValidationException, SecurityViolationException,
        IllegalArgumentException, ActivityNotSupportedException, OperationException {
        m_uamsDelegate.changePassword(token, userName, oldPassword, newPassword);
    }
    
    /**
     * Unlike the delegating proxy, there is no fallback mask here: the answer comes from the
     * service alone, and it is not caught if it throws.
     */
    public boolean checkSupportedActivities(long activities) {
        return m_uamsDelegate.checkSupportedActivities(activities);
    }

    public AuthorizationResult getAuthzDecision(String token,String actionName,java.util.Map resourceAttributes)
      throws SessionValidationException, ActivityNotSupportedException, OperationException {
        return m_uamsDelegate.getAuthzDecision(token, actionName, resourceAttributes);
    }

    public Object getSessionObject(String token)
      throws SessionValidationException, OperationException {
        return m_uamsDelegate.getSessionObject(token);
    }

    public String getUserName(String token)
      throws SessionValidationException, OperationException {
        return m_uamsDelegate.getUserName(token);
    }

    public Map getUserProfile(String token)
      throws SessionValidationException, ActivityNotSupportedException, OperationException {
        return m_uamsDelegate.getUserProfile(token);
    }

    public boolean isTokenValid(String token) throws OperationException {
        return m_uamsDelegate.isTokenValid(token);
    }

    public SecurityLoginResponse login(SecurityLoginContext ctx, SecurityLoginInputData inputData)
      throws ActivityNotSupportedException {
        return m_uamsDelegate.login(ctx, inputData);
    }

    public boolean logout(String token)
      throws ActivityNotSupportedException {
        return m_uamsDelegate.logout(token);
    }

    public void refreshSession(String token)
      throws SessionValidationException, ActivityNotSupportedException, OperationException {
        m_uamsDelegate.refreshSession(token);
    }

    public void terminate() throws OperationException {
        // If the service's terminate throws, the reference is kept and is not cleared.
        m_uamsDelegate.terminate();
        m_uamsDelegate = null;
    }

    public boolean validatePassword(String token,String userName,char[] oldPassword,
    		                               char[] newPassword)
        throws SessionValidationException, SecurityViolationException,
          ActivityNotSupportedException, OperationException {
        return m_uamsDelegate.validatePassword(token, userName, oldPassword, newPassword);
    }
}

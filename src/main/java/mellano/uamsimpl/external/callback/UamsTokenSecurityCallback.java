/*
 * Implements SecurityCallback with token validation as its only real operation, asking a
 * direct-login service found by name through UamsSystem. init sets that service name from config,
 * falling back to a default, and must run before isTokenValid. Login, logout, authorization,
 * password, profile and refresh calls throw ActivityNotSupportedException, and
 * checkSupportedActivities reports false for every mask. getSessionObject returns the token
 * unchanged, while getUserName and bind return null.
 */
package mellano.uamsimpl.external.callback;

import mellano.uams.UamsSystem;
import mellano.uams.login.direct.DirectLoginService;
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

public class UamsTokenSecurityCallback implements SecurityCallback
{
    /**
     * Config key naming the direct-login service that isTokenValid uses.
     */
    public static final String PN_DIRECT_LOGIN_SERVICE_NAME = "direct.login.service.name";
    /**
     * Used when the config key is absent or blank.
     */
    public static final String DEFAULT_DIRECT_LOGIN_SERVICE_NAME ="UamsProxyDirectLogin";

    protected String loginServiceName = null;
    protected String m_name = null;

    /**
     * Stores the callback name and resolves the login service name; nothing is looked up here.
     */
    public void init(String name, Properties config)
            throws OperationException
    {
        m_name = name;
        // Properties.get skips default properties, and a non-String value throws
        // ClassCastException.
        loginServiceName = (String)config.get(PN_DIRECT_LOGIN_SERVICE_NAME);
        // Whitespace-only counts as blank, so "  " selects the default; any other value is kept
        // untrimmed.
        if ((loginServiceName == null) || (loginServiceName.trim().length() == 0)){
            loginServiceName = DEFAULT_DIRECT_LOGIN_SERVICE_NAME;
        }
    }

    public void terminate()
            throws OperationException
    {

    }

    public boolean checkSupportedActivities(long activities)
    {
        // False for every mask, even 0.
        return false;
    }

    public boolean isTokenValid(String tokenRef)
            throws OperationException
    {
        try {
            // Looked up on every call rather than cached, so the service can be registered after
            // init.
            DirectLoginService lss =
                    (DirectLoginService)UamsSystem.getService(null, loginServiceName);
            return lss.isValidTicket(tokenRef);
        } catch (Throwable e) {
            // Any Throwable, including a failed lookup or cast, becomes OperationException
            // carrying only its message.
            throw new OperationException(e.getMessage());
        }
    }

    public Object getSessionObject(String tokenRef)
            throws SessionValidationException, OperationException
    {
        // Returns the token itself.
        return tokenRef;
    }

    public String getUserName(String tokenRef)
            throws SessionValidationException, OperationException
    {
        // No user name can be derived here; always null.
        return null;
    }

    public SecurityLoginResponse login(SecurityLoginContext loginContext,
                                       SecurityLoginInputData loginInputData)
            throws ActivityNotSupportedException
    {
        // Every activity-specific method throws ActivityNotSupportedException with the class name
        // in its message.
        throw new ActivityNotSupportedException(getClass().getName() + "does not support login activity");
    }

    public boolean logout(String token)
            throws ActivityNotSupportedException
    {
        throw new ActivityNotSupportedException(getClass().getName() + "does not support logout activity");
    }

    public String bind(String tokenRef, String sharedToken)
            throws SessionValidationException, OperationException
    {
        // Returns null rather than the token.
        return null;
    }

    public AuthorizationResult getAuthzDecision(String tokenRef,
                                                String resourceID,
                                                Map attributes)
            throws SessionValidationException, ActivityNotSupportedException,
            OperationException
    {
        throw new ActivityNotSupportedException(getClass().getName() + "does not support getAuthzDecision activity");
    }

    public boolean validatePassword(String tokenRef,
                                    String identity,
                                    char[] currPassword,
                                    char[] newPassword)
            throws SessionValidationException, SecurityViolationException,
            ActivityNotSupportedException, OperationException
    {
        throw new ActivityNotSupportedException(getClass().getName() + "does not support validatePassword activity");
    }

    public void changePassword(String tokenRef,
                               String identity,
                               char[] currPassword,
                               char[] newPassword)
            throws SessionValidationException, SecurityViolationException,
            IllegalArgumentException, ActivityNotSupportedException,
            OperationException
    {
        throw new ActivityNotSupportedException(getClass().getName() + "does not support changePassword activity");
    }

    public Map getUserProfile(String tokenRef)
            throws SessionValidationException, ActivityNotSupportedException,
            OperationException
    {
        throw new ActivityNotSupportedException(getClass().getName() + "does not support getUserProfile activity");
    }

    public void refreshSession(String tokenRef)
            throws SessionValidationException, ActivityNotSupportedException,
            OperationException
    {
        throw new ActivityNotSupportedException(getClass().getName() + "does not support refreshSession activity");
    }
}

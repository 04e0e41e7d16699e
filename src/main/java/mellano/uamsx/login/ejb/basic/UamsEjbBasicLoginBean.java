/*
 * Session bean that wraps the UAMS login service for EJB clients. Every login overload ends in the
 * five-argument login, which builds the login input and calls UamsLoginSP. That method maps the
 * returned context status either to a ticket or to a JAAS exception. Logout and ticket checks go
 * through the same service, and profiles come from UamsProfileService; both services are looked up
 * in UamsSystem on each call. The bean keeps no state of its own beyond the container's context.
 */
package mellano.uamsx.login.ejb.basic;

import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.login.UamsProfileService;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.net.InetAddress;
import java.security.spec.InvalidParameterSpecException;
import java.util.Hashtable;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * the session bean behind UamsEjbBasicLogin and UamsEjbBasicLoginLocal:
 * logs users in and out through the UAMS login service (UamsLoginSP)
 * and reads the profile of a session from UamsProfileService
 */
public class UamsEjbBasicLoginBean implements SessionBean
{
    /**
     * Names under which UamsSystem.getService finds the login and profile services.
     */
    public static final String LOGIN_SERVICE = "UamsLoginSP";
    public static final String PROFILE_SERVICE = "UamsProfileService";

    protected SessionContext m_ctx;

    public void setSessionContext(SessionContext ctx)
    {
        m_ctx = ctx;
    }

    /**
     * The bean holds no resources, so creation, removal, activation and passivation have nothing
     * to do.
     */
    public void ejbCreate()
    {
    }

    public void ejbRemove()
    {
    }

    public void ejbActivate()
    {
    }

    public void ejbPassivate()
    {
    }

    public String login(String principal, char[] credentials)
            throws LoginException
    {
        // Delegates to the overload with an application id, passing none.
        return login(principal, credentials, (String) null);
    }

    public String login(String principal, char[] credentials, String applicationId)
            throws LoginException
    {
        try
        {
            // Passes no new password and no client ID, so the client ID falls back to this host's
            // name.
            return login(principal, credentials, null, applicationId, null);
        }
        catch (InvalidParameterSpecException e)
        {
            // only a new password can be refused
            throw new LoginException(e.getMessage());
        }
    }

    /**
     * Password-change login: a non-null newPassword makes the login request a change, and a
     * refused new password surfaces as InvalidParameterSpecException.
     */
    public String login(String loginId, char[] oldPassword, char[] newPassword, String applicationId)
            throws LoginException, InvalidParameterSpecException
    {
        return login(loginId, oldPassword, newPassword, applicationId, null);
    }

    /**
     * logs in through the login service: the client ID is the client host of the login,
     * a new password asks for a password change (flag 1)
     *
     * @return the ticket of the new session
     * @throws FailedLoginException if the login is rejected
     * @throws CredentialExpiredException if the password is expired
     * @throws InvalidParameterSpecException if the new password is refused
     * @throws LoginException on any other failure
     */
    public String login(String principal, char[] credentials, char[] newCredentials, String applicationId, String clientId)
            throws LoginException, InvalidParameterSpecException
    {
        // Extra login input: "appId" and "new_credential" are added only when given, so null
        // arguments leave the table empty.
        Hashtable indata = new Hashtable();
        long flags = 0L;
        if (applicationId != null)
            indata.put("appId", applicationId);
        if (newCredentials != null)
        {
            indata.put("new_credential", new UamsPasswordCredential(new String(newCredentials)));
            // Flag 1 marks the request as a password change; without a new password the flag stays
            // 0.
            flags = 1L;
        }
        UamsLoginSPResponse response;
        try
        {
            // This is the host name of the machine running this bean. It is used as the client ID
            // when none is given and is always passed as the next argument.
            String host = InetAddress.getLocalHost().getHostName();
            // A null credentials array is passed as a null credential rather than as an empty
            // password.
            response = getLoginSP().login(null, new LoginInputData(principal,
                    credentials == null ? null : new UamsPasswordCredential(new String(credentials)),
                    null, flags, clientId == null ? host : clientId, host, indata));
        }
        catch (Exception e)
        {
            // Any failure, whether in the service lookup, the host lookup or the login call
            // itself, is logged and rethrown as a LoginException that keeps only the message.
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
            throw new LoginException(e.getMessage());
        }
        UamsLoginContext ctx = response.getLoginCtx();
        Object data = response.getInteractionData();
        // Status 1 returns the ticket. Status 2 is decided by the interaction data:
        // expired-password data throws CredentialExpiredException, and refused-new-password data
        // throws InvalidParameterSpecException. Status 4 throws FailedLoginException, and any
        // other status throws a plain LoginException.
        switch (ctx.getStatus())
        {
        case 1:
            return ctx.getTicket();
        case 2:
            if (data instanceof CredExpiredRespAdditionalData)
                throw new CredentialExpiredException("Password of " + principal + " is expired");
            if (data instanceof CredChangeNotVerifiedAdditionalData)
                throw new InvalidParameterSpecException("New password of " + principal + " is refused");
            throw new LoginException("Login of " + principal + " needs more data: " + data);
        case 4:
            throw new FailedLoginException("Login of " + principal + " is rejected: " + data);
        default:
            throw new LoginException("Login of " + principal + " failed: " + data);
        }
    }

    public boolean logout(String sessionId)
    {
        try
        {
            // A UamsException is logged and reported as false instead of being thrown.
            return getLoginSP().logout(sessionId);
        }
        catch (UamsException e)
        {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
            return false;
        }
    }

    public boolean isValid(String s)
    {
        try
        {
            // A failure to reach the service makes the ticket count as invalid.
            return getLoginSP().isValidTicket(s);
        }
        catch (UamsException e)
        {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
            return false;
        }
    }

    /**
     * the profile of the session, empty when the session is not valid
     */
    public Hashtable getUserProfile(String s)
    {
        try
        {
            // Any UamsException yields an empty table, so callers cannot tell an error from an
            // empty profile.
            return ((UamsProfileService) UamsSystem.getService(null, PROFILE_SERVICE)).getProfile(s);
        }
        catch (UamsException e)
        {
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
            return new Hashtable();
        }
    }

    protected UamsLoginSP getLoginSP() throws UamsException
    {
        // Looked up on every call instead of being cached, so the bean keeps no reference to the
        // service between calls.
        return (UamsLoginSP) UamsSystem.getService(null, LOGIN_SERVICE);
    }
}

package mellano.uamsimpl.client.login.jaas;

import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.jaas.TargetInputCallback;

import java.net.InetAddress;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * <p> This is an example sample login module for UAMS. 
 *     <p> If the user wants to change the cred, like password, 
 *	   two calls should be made. The first to get provider cred_change parameters, 
 *     another to get additional parameters from the user and return all 
 *     to UAMS provider to change and verify new password.
 *
 */
public class UamsJaasLoginModuleImpl implements LoginModule
{

    /**
     * These keys are the contract with UamsJaas2StepLoginModuleImpl through the JAAS shared state
     * map. Both modules must use the same strings.
     */
    public static final String LOGIN_STATE_KEY = "login.state";
    public static final String LOGIN_SP_SERVICE_KEY = "loginsp.service";
    public static final String LOGIN_SP_RESPONSE_KEY = "loginsp.response";
    public static final String USER_KEY = "user";
    public static final String PASSWORD_KEY = "password";
    public static final String TARGET_KEY ="target";
    public static final String URL_KEY = "url";

    public static final String USER_PROMPT = "User     : ";
    public static final String PWD_PROMPT =  "Password : ";
    public static final String TARGET_PROMPT = "Target   : ";

    // UAMS Ticket
    protected String ticket = null;
    // UAMS login service provider
    protected UamsLoginSP loginSP = null;

    protected String user;
    protected String password;
    protected String target;

    // initial state
    protected CallbackHandler handler = null; 	// callback handler
    protected Subject subject = null; 		// authenticated Subject
    protected String localHost = null;

    protected Map sharedState = null;
    protected Map options = null;
	

    /**
     * <p> This method is called if the LoginContext's 
     *     overall authentication failed.
     *     (the relevant REQUIRED, REQUISITE, SUFFICIENT and OPTIONAL LoginModules
     *     did not succeed).
     *
     * <p> If this LoginModule's own authentication attempt
     *     succeeded (checked by retrieving the private state saved by the
     *     <code>login</code> and <code>commit</code> methods),
     *     then this method cleans up any state that was originally saved.
     *
     * @exception LoginException if the abort fails.
     * @return false if this LoginModule's own login and/or commit attempts
     *		failed, and true otherwise.
     */
    public boolean abort() throws LoginException
    {

        // ticket is set only after UAMS returns a ticket, so null means no principal was added to
        // the subject.
        if(ticket == null)
        {
            return false;
        }

        Set principals = subject.getPrincipals();
        // The principal is rebuilt from the ticket. Finding and removing the one added in commit
        // depends on principals built from the same ticket being equal.
        UamsPrincipalImpl principal = new UamsPrincipalImpl(ticket);
        if(principals.contains(principal))
        {
            principals.remove(principal);
        }
        loginSP.logout(ticket);
        ticket = null;

        return true;
    }

    /**
     * <p> This method is called if the LoginContext's 
     *     overall authentication succeeded. If this LoginModule's
     *     own authentication attempt
     *     succeeded (checked by retrieving the private state saved by the
     *     <code>login</code> method), itthen commits it.
     *
     * <p> As long as this LoginModule has successfully authenticated the
     *     user, this commit method creates a UamsPrincipal
     *     Overwrites the JAAS login module interface.
     *
     * @return true if both the login and commit methods succeeded.
     *		false otherwise.
     * @exception LoginException if the commit fails.
     */
    public boolean commit() throws LoginException
    {

        if(ticket == null)
        {
            return false;
        }

        //Associate a UAMS principal with the subject
        Set principals = subject.getPrincipals();
        UamsPrincipalImpl principal = new UamsPrincipalImpl(ticket);
        if(!(principals.contains(principal)))
        {
            principals.add(principal);
        }

        return true;
    }

    /**
     * Stores the subject, callback handler, shared state and options.
     */

    public void initialize
    (
        Subject subject,
        CallbackHandler handler,
        Map sharedState,
        Map options
    ) {

        this.handler = handler;
        this.subject = subject;
        this.sharedState = sharedState;
        this.options = options;
    }

    /**
     * <p> This method is called when the user is prompted to log in.
     *
     * <p> This method prompts for username, password, and target values,
     * requests UAMS authentication from UamsLoginSP,
     * and depending upon the processing of the interaction data
     * returned by UAMS a logincontext
     * is returned from UAMS. 
     * If UAMS requires additional interactions,
     * the needed data
     * is stored in common map and the method returns
     * and is prompted more until a logincontext
     * is returned from UAMS.
     * Depending on the status of the UAMS LoginContext
     * this method decides on the authentication status
     * @return true if the authentication succeeded,
     *			false otherwise.
     * @exception LoginException if the login fails or the status is invalid.
     */
    public boolean login() throws LoginException
    {

        try
        {
            // The looked-up service is kept in loginSP, because logout uses it to end the session
            // for the ticket.
            loginSP = (UamsLoginSP) UamsSystem.getService(null,"UamsLoginSP");

            //Put all the Callback objects in an array
            NameCallback userCb = new NameCallback(USER_PROMPT);
            PasswordCallback pwdCb = 
                new PasswordCallback(PWD_PROMPT,false);
            TargetInputCallback targetCb = 
                new TargetInputCallback(TARGET_PROMPT); 

            Callback[] callbacks = new Callback[3];
            callbacks[0] = userCb;
            callbacks[1] = pwdCb;
            callbacks[2] = targetCb;

            //Trigger the CallbackHandler
            if(handler != null)
            {
                // With no handler the callbacks stay unfilled. getPassword then returns null, new
                // String on it throws, and the catch below turns that into a LoginException.
                handler.handle(callbacks);
            }

            //Populate userName, pwd, and target from the callbacks
            localHost  = InetAddress.getLocalHost().getHostName();
            user = userCb.getName();
            // The password is kept as a String because it is handed to the second step through
            // shared state and sent again there as the current credential.
            password = new String(pwdCb.getPassword());
            target = targetCb.getTarget();

            // Step 0L marks the first call. Passing a null context below starts a new UAMS login.
            LoginInputData inputData = new LoginInputData(
                    user,
                    new UamsPasswordCredential(password),
                    target,
                    0L,
                    localHost,
                    localHost,
                    null
            );

            //Invoke login service on UAMS provider and check returned state
            UamsLoginSPResponse response = null;
            UamsLoginContext loginCtx = null;
            int status;
            response = loginSP.login(null,inputData);

            // The body runs once. Every case of the switch returns or throws.
            for(int i=0; i < 1; i++)
            {
                loginCtx = response.getLoginCtx();
                status = loginCtx.getStatus();
                switch(status)
                {
                case 1: // pass
                    ticket = loginCtx.getTicket();

                    return true;

                // The second-step module reads these entries in its own login. The user name,
                // target and plain password stay in the shared map, where every later module
                // sharing it can see them.
                case 2: // continue
                    // Need to get new password interactively.
                    // This implementation does not support this so
                    // put our state in a shared state which
                    // will be read by the 2-step login module

                    //"login.state" => "Continue"
                    sharedState.put(LOGIN_STATE_KEY,
                                    new Integer(2));
                    sharedState.put(LOGIN_SP_SERVICE_KEY,loginSP);
		    sharedState.put(LOGIN_SP_RESPONSE_KEY,response);
                    sharedState.put(USER_KEY,user);
                    sharedState.put(PASSWORD_KEY,password);
                    sharedState.put(TARGET_KEY,target);
                    return false;

                // Statuses 3 and 4 both mean failure without an exception. Any other value is
                // treated as an invalid status.
                case 3:
                case 4:
                    return false;

                default:
                    throw new LoginException("Invalid UAMS login status - " + status);
                } 
            }
        }

        catch(Exception e)
        {
            // This also wraps the invalid-status LoginException thrown above. Only the message
            // survives, and the cause is dropped.
            throw new LoginException(e.getMessage());
        }

        return true;
    }

    /**
     * <p> This method is called to log out the Subject.
     * <p> This is implemented through calling UAMS interface to
     * destroy session state.
     *
     * @return true in all cases because this <code>LoginModule</code>
     *		   should not be ignored.
     */
    public boolean logout() throws 
        LoginException
    {
	// UAMS ticket saved by login
	if (ticket != null) {
	    // loginSP is never null here, because login assigns it before any ticket can be set.
	    loginSP.logout(ticket);
	    subject.getPrincipals().remove(new UamsPrincipalImpl(ticket));
	    ticket = null;
	}   

        return true;
    }
}

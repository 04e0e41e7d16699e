package mellano.uamsimpl.client.login.jaas;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Hashtable;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.login.LoginException;

/**
 * <p> This is a 2-step, 2-challenge, login module 
 *     for UAMS.  The first step uses callbacks to get the 
 *     user, password, and target from the user.
 *     We then call UAMS.  If the login is complete, return.
 *     otherwise, if the status is login continue,
 *     ask for a new password and retry.
 *
 */
public class UamsJaas2StepLoginModuleImpl extends UamsJaasLoginModuleImpl
{

    public static final String NEW_PASSWORD_PROMPT = "New password     : ";
    public static final String CONFIRM_PASSWORD_PROMPT = "Confirm password : ";


    /**
     * <p> Continues a UAMS login that the first-step login module left
     *     in the 'continue' state (saved in the shared state map),
     *     asking for a new password until UAMS no longer requires it.
     *
     * @return true if the continued login passed,
     *		false otherwise.
     * @exception LoginException if the login fails.
     */
    public boolean login() throws LoginException
    {

        //Get the login state saved by the first-step login module
        Integer loginStatus = (Integer) sharedState.get(LOGIN_STATE_KEY);
        // A null state means the first-step module never stored a 'continue' result (it passed,
        // failed or did not run), so this module does not take part in the outcome.
        if(loginStatus == null)
        {
            //first pass through login module, return no.
            return false;
        }

        // 2 = login continue
        if(2 == loginStatus.intValue())
        {
            //There is already a login context
            //Already got User, Pwd, and Target
            loginSP = (UamsLoginSP) sharedState.get(LOGIN_SP_SERVICE_KEY);
	    // The saved response holds the login context that must go back to UAMS so that this call
	    // continues the same login instead of starting a new one.
	    UamsLoginSPResponse loginResp = (UamsLoginSPResponse) sharedState.get(LOGIN_SP_RESPONSE_KEY);
            user =     (String) sharedState.get(USER_KEY);
            password = (String) sharedState.get(PASSWORD_KEY);
            target =   (String) sharedState.get(TARGET_KEY);

            //Check login status - if 'Continue', call UAMS again
            UamsLoginInputData inputData = null;
            try
            {
                // localHost must be set before createLoginInputData runs, because that method
                // copies it into both host fields of the input data.
                localHost = InetAddress.getLocalHost().getHostName();
                inputData = createLoginInputData(loginResp);
            }
            catch(Exception e)
            {
                // Any failure here, including one from the user's callback handler, becomes a
                // LoginException that keeps only the message.
                throw new LoginException(e.getMessage());
            }


            // Status 2 is 'continue'. Each pass sends a new password and reads the status again,
            // so the loop ends once UAMS answers anything else.
            while (loginResp.getLoginCtx().getStatus() == 2)
            {
                // A null input means the interaction data did not ask for a new password, so
                // calling UAMS again with nothing new is not attempted.
                if (inputData != null)
                {
                    loginResp = loginSP.login(loginResp.getLoginCtx(), inputData);
                    if (loginResp.getLoginCtx().getStatus() == 2) 
                    {
			// Need to get new password interactively                    
                     	try
                        {
                        	inputData = createLoginInputData(loginResp);
                        }
                        catch (UamsException e)
                        {
                        	throw new LoginException(e.getMessage());
                        }

                    }

                }
                else
                {
                    //No new password data available - stop retrying
                    break;
                }
            }

	    // The final response replaces the one saved by the first step, so later readers of the
	    // shared state see the latest result.
	    sharedState.put(LOGIN_SP_RESPONSE_KEY, loginResp);
            int loginStatus1 = loginResp.getLoginCtx().getStatus();
            // The ticket is taken whatever the final status is. commit and abort act on any
            // non-null ticket.
            ticket = loginResp.getLoginCtx().getTicket();
            // 1 = login pass
            return loginStatus1 == 1;

        }
        else
        {
            //Not a continued login - do nothing
            return false;
        }
    }

    /**
     * Prompts only for an expired credential or a rejected new value, and returns null for any
     * other interaction data, including null. The current password stays the login credential. The
     * new one goes under "new_credential" in the additional data, with SET_CREDENTIALS where the first step
     * sent 0L.
     */
    protected UamsLoginInputData createLoginInputData(UamsLoginSPResponse loginResp) throws UamsException
    {

    Object data = loginResp.getInteractionData();
    String textHead = null;
    TextOutputCallback headCb = null;
	Callback[] callbacks = null;
    // Checking the flow code to see, what scenario is required: password expired
	// or old password was not verified during password change
	if(data instanceof CredExpiredRespAdditionalData) 
	{
	     textHead = "Old cred expired and must be replaced.";
	}
	else if(data instanceof CredChangeNotVerifiedAdditionalData) 
	{
	     textHead = "Invalid new password value. Try another.";
	}
	else 
	{
		return null; // New password is not required, so callback is ignored
	}

	headCb = new TextOutputCallback
	(
	    TextOutputCallback.INFORMATION,textHead
	);

	PasswordCallback newPasswordCb = new PasswordCallback(NEW_PASSWORD_PROMPT,false);
	PasswordCallback confirmPasswordCb = new PasswordCallback(CONFIRM_PASSWORD_PROMPT,false);

	callbacks = new Callback[3];
	callbacks[0] = headCb;
	callbacks[1] = newPasswordCb;
	callbacks[2] = confirmPasswordCb;

	try 
	{
		handler.handle(callbacks);
	}

	catch(Exception e)
	{
		throw new UamsOperationException(e.getMessage());
	}

	// Arrays.equals compares char by char and treats two null arrays as equal.
	boolean match = Arrays.equals(newPasswordCb.getPassword(), confirmPasswordCb.getPassword());

	// If passwords do not match - repeat the password entry again
	if(!match)
		callbacks[0] = new TextOutputCallback
		(
				TextOutputCallback.INFORMATION,
				"Different password values entered."
		);

	// The whole set is shown again with the mismatch notice as its heading. There is no retry
	// limit, so this ends only on a match or a handler exception.
	while (!match)
	{
		try 
		{
			handler.handle(callbacks);
			match = Arrays.equals(newPasswordCb.getPassword(), confirmPasswordCb.getPassword());
		}
		catch(Exception e)
		{
			throw new UamsOperationException(e.getMessage());
		}
	}
                    
	Hashtable additionalData = new Hashtable();  
	additionalData.put("new_credential", 
		new UamsPasswordCredential(new String(newPasswordCb.getPassword())));

	return new LoginInputData(
	    user,
	    new UamsPasswordCredential(password),
	    target,
	    UamsLoginInputData.SET_CREDENTIALS,
	    localHost,
	    localHost,
	    additionalData);

    }



}

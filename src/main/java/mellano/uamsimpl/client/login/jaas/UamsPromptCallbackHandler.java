package mellano.uamsimpl.client.login.jaas;

import mellano.uamsimpl.shared.login.jaas.TargetInputCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * This is a standard callback handler.
 *			
 *      The class provides a way for an underlying 
 *      authentication service to interact with either an end-user or an 
 *      application to retrieve information such as username and password.
 *
 *      Preset username, password and target values are used when given;
 *      otherwise the prompt is written to standard error and the value
 *      is read from standard input.
 *
 */
public class  UamsPromptCallbackHandler implements CallbackHandler {

    private String username = null;
    private String password = null;
    private String target=null;

    // One reader is shared by all prompts so that lines it has buffered are not lost.
    private static BufferedReader stdin = null;
    private static java.io.InputStream stdinSource = null;

    protected static synchronized String readStdinLine() throws IOException {
        if (stdin == null || stdinSource != System.in) {
            stdinSource = System.in;
            stdin = new BufferedReader(new InputStreamReader(stdinSource));
        }
        return stdin.readLine();
    }

    /**
     * Creates an unspecified callback handler.
     */
    public UamsPromptCallbackHandler () {}

    /**
     * Creates a callback handler that supplies the given values instead of prompting.
     * @param    username    the username
     * @param    password    the password
     * @param    target      the target
     */
    public UamsPromptCallbackHandler ( String username, String password,String target) {
        this.username = username;
        this.password = password;

	this.target = target;	

    }

    /**
     * Handle the specified callbacks.
     * @param    callbacks    a callback array to be executed.
     */

    public void handle (Callback[] callbacks) 
        throws IOException, UnsupportedCallbackException {
	// Callbacks are handled in array order, so prompts appear in that order. The first exception
	// stops the remaining callbacks.
	for ( int i =0 ; i < callbacks.length ; i++ ) {
	    handleCallback ( callbacks[i] );
	}
    }

    /**
     * Handle the specified callback.
     * @param    callback    a callback to be executed.
     */

    protected void handleCallback (Callback callback) 
        throws IOException,UnsupportedCallbackException {

        // Messages go to standard output, while prompts go to standard error.
        if (callback instanceof TextOutputCallback) {
	    TextOutputCallback toc = (TextOutputCallback)callback;
            switch (toc.getMessageType()) {
            case TextOutputCallback.INFORMATION:
                System.out.println(toc.getMessage());
                break;
            case TextOutputCallback.ERROR:
                System.out.println("ERROR: " + toc.getMessage());
                break;
            case TextOutputCallback.WARNING:
                System.out.println("WARNING: " + toc.getMessage());
                break;
            default:
                System.out.println(toc.getMessage());
            }
        } 
        else if (callback instanceof NameCallback) {
            NameCallback nameCallback = (NameCallback) callback;
            // A preset value that is empty or only whitespace counts as absent, and the user is
            // prompted instead.
            if (username != null && 
                ! username.trim().equals("")) {
                System.out.println("username: " + username);
                nameCallback.setName(username);
            } 
            else {
                System.err.print(nameCallback.getPrompt());
                System.err.flush();
                nameCallback.setName(readStdinLine());
            }

        } 

        else if (callback instanceof TargetInputCallback) {
            TargetInputCallback targetCallback = (TargetInputCallback) callback;
            if (target != null &&
                !target.trim().equals("")) {
                System.out.println("target: " + target);
                targetCallback.setTarget(target);
            }
            else {
                System.err.print(targetCallback.getPrompt());
                System.err.flush();
                targetCallback.setTarget(readStdinLine());
            }
        } 

	else if (callback instanceof PasswordCallback) {
            PasswordCallback passwordCallback = (PasswordCallback) callback;
            if (password != null && 
                ! password.trim().equals("")) {
                // Prints one asterisk per character, e.g. a 6-character password shows as
                // "******", revealing only the length.
                String echo = new String();
                for (int i =0; i< password.length();i++) {
                    echo += "*";
                }
                System.out.println("password: " + echo);
                passwordCallback.setPassword(password.toCharArray());
            } 
            else {
                System.err.print(passwordCallback.getPrompt());
                System.err.flush();
                String input = readStdinLine();
                // readLine returns null at end of input, in which case no password is set.
                if (input == null) {
                    passwordCallback.setPassword(null);
                    return;
                }
                int len=input.length();
                // This copies the line char by char into a fresh array, the same result as
                // input.toCharArray().
                char[] inputArray = new char[len];
                for(int i=0;i < len;i++) 
                    inputArray[i]=input.charAt(i);
                passwordCallback.setPassword(inputArray);
            }
        }
        else if(callback instanceof TextInputCallback) {
            // There is no preset value for generic text input, so this callback always prompts.
            TextInputCallback tic = (TextInputCallback)callback;
            System.err.print(tic.getPrompt());
            System.err.flush();
            tic.setText(readStdinLine());
        }
        else {
            // Any callback type not matched above stops handle with this exception.
            throw new UnsupportedCallbackException
                (callback, "Unrecognized Callback");
        }

    }

}

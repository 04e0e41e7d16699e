package mellano.uamsimpl.client.login.jaas.wl7;

import mellano.uamsimpl.client.login.jaas.UamsPromptCallbackHandler;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;

import weblogic.security.auth.callback.URLCallback;

/**
 * This is a standard callback handler.
 *			
 *      The class provides a way for an underlying 
 *      authentication service to interact with either an end-user or an 
 *      application to retrieve information such as username and password.
 *
 *      In addition to the callbacks of the base handler, it handles the
 *      WebLogic URL callback by prompting on standard error and reading
 *      the URL from standard input.
 *
 */
public class  UamsWLCallbackHandler extends UamsPromptCallbackHandler 
{

	private String url = null;

	/**
	 * Creates an unspecified callback handler.
	 */
	public UamsWLCallbackHandler () 
	{
		super();
	}

	/**
	 * Creates a callback handler that supplies the given values instead of prompting.
	 * @param    username    the username
	 * @param    password    the password
	 * @param    target      the target
	 */
	public UamsWLCallbackHandler(
		String username, 		
		String password,
		String target
	) {
		super(username,password,target);
	}

	/**
	 * Handle the specified callback.
	 * @param    callback    a callback to be executed.
	 */

	protected void handleCallback(Callback callback) throws IOException,UnsupportedCallbackException 
	{
		// URL callbacks are taken here first. Every other type goes to the base handler, which
		// still throws for types it does not know.
		if (callback instanceof URLCallback) 
		{
			URLCallback urlCallback = (URLCallback) callback;
			// A non-blank url is echoed and used. Otherwise the prompt goes to standard error and
			// the URL is read from standard input, where end of input gives null.
			if (url != null && !url.trim().equals(""))
			{
				System.out.println("url: " + url);
				urlCallback.setURL(url);
			} 
			else 
			{
				System.err.print(urlCallback.getPrompt());
				System.err.flush();
				urlCallback.setURL(readStdinLine());
			}
		}
		else
			super.handleCallback(callback);
	}

}

/*
 * Installs request handlers named in configuration. init reads a list of
 * "requestClass:handlerClass" entries, and activate goes through them in order. For each entry it
 * finds a static setServerRequestHandler(UamsRequestHandler) method on the request class, creates
 * the handler with its no-argument constructor and passes the handler to that method. The module
 * offers no service of its own, since createService returns null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

import java.lang.reflect.Method;
import java.util.StringTokenizer;

/**
 * This module loads the configured request handlers.
 *
 */
public class HandlersLoadModule extends UamsAbstractModule
{
	public static final String REQUEST_HANDLER_DELIMITER	= ":";
	public static final String PN_HANDLERS					= "request_handlers";
	
	/**
	 * Null default, so without the property handlersList is null and activate fails with
	 * NullPointerException, reported as UamsOperationException.
	 */
	protected String[] DEFAULT_HANDLERS 							= null;
	protected String[] handlersList									= null;
	protected String SET_HANDLER_METHOD_NAME 						= "setServerRequestHandler";
	
	/**
	 *	@see mellano.uams.UamsModule#introduce()
	 *
	 */
	public UamsModuleDescriptor introduce() 
	{
		return null ;
	}
	
	/**
	 * @see mellano.uams.UamsModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 * 
	 */
	public void init(UamsModuleManagmentContext mgCtx, UamsConfigProperties props) throws UamsOperationException 
	{
		super.init(mgCtx,props);
		// Must be set before activate runs, since activate reads handlersList without a null
		// check.
		handlersList = props.getStringArray(PN_HANDLERS, DEFAULT_HANDLERS);	
	}
	
	/**
	 * Loads the handlers at server side
	 */
	public void activate() throws UamsOperationException
	{
		super.activate();
		try
		{
			String requestClassName = null;
			String handlerClassName = null;
			for(int i = 0; i < handlersList.length; i++)
			{
				// For an entry "a.LoginReq:b.LoginHandler" the tokens are "a.LoginReq" and
				// "b.LoginHandler". An entry without a second token throws NoSuchElementException,
				// and any tokens after the second are ignored.
				StringTokenizer tokenizer = new StringTokenizer(handlersList[i], REQUEST_HANDLER_DELIMITER);
				requestClassName = tokenizer.nextToken();
				handlerClassName = tokenizer.nextToken();
				Method method = Class.forName(requestClassName).getMethod(SET_HANDLER_METHOD_NAME, new Class[]{UamsRequestHandler.class});
				UamsRequestHandler handler = (UamsRequestHandler)Class.forName(handlerClassName).newInstance();
				// A null target is accepted only for a static method, so a non-static setter makes
				// invoke throw NullPointerException.
				method.invoke(null, new Object[]{handler});
			}
		}
		catch(Exception e)
		{
			// The first failing entry stops the loop. Handlers already installed by earlier
			// entries stay in place.
			String msg = UamsException.getNestedMessage("failed: ", e);
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}
	}


	/**
	 * @see mellano.uams.module.UamsAbstractModule#createService()
	 * 
	 */
	protected UamsService createService() throws UamsOperationException 
	{
		return null;
	}
}

package mellano.uamsimpl.server.ejb.wl7.util;

import mellano.uams.authz.pdp.UamsAccessContext;
import mellano.uams.obj.UamsContextEntry;

import weblogic.security.service.ContextElement;
import weblogic.security.service.ContextHandler;

/**
 * Access context backed by a wl context handler
 */
public class UamsWL7AccessContextImpl implements UamsAccessContext
{

	/******************************************************************************
	 * protected data
	 ******************************************************************************/

	// the wl context handler
	protected ContextHandler contextHandler = null;
	
	/******************************************************************************
	 * methods
	 ******************************************************************************/
	
	/**
	 * Construct from a wl context handler
	 * @param contextHandler
	 */
	public UamsWL7AccessContextImpl(ContextHandler contextHandler)
	{
		// The handler is stored as given; every method dereferences it, so it must be non-null.
		this.contextHandler = contextHandler;
	}/*end of method*/

	/**
	 * Return the keys in the context.
	 */
	public String[] getKeys()
	{
		return contextHandler.getNames();
	}/*end of method*/

	/**
	 * Return the values for the keys in the context.
	 */
	public Object[] getValues()
	{
		// Values are requested for exactly the names getKeys returns, and are unwrapped to their
		// raw values.
		ContextElement[] contextElements = contextHandler.getValues(contextHandler.getNames());
		// A null from the handler is passed on as null, not as an empty array.
		if(contextElements == null)
			return null;
		else
		{
			Object[] values = new Object[contextElements.length];
			for(int i=0; i<values.length; i++)
			{
				// Each element must be non-null; only its value is kept.
				values[i] = contextElements[i].getValue();
			}//end of for
			return values;
		}
	}/*end of method*/

	/**
	 * Return the value for the key specified.
	 */
	public Object getValue(String key)
	{
		return contextHandler.getValue(key);
	}/*end of method*/

	/**
	 * Return the context entries for the keys specified.
	 */
	public UamsContextEntry[] getValues(String[] keys)
	{
		ContextElement[] contextElements = contextHandler.getValues(keys);
		if(contextElements == null)
			return null;
		else
		{
			UamsContextEntry[] values = new UamsContextEntry[contextElements.length];
			for(int i=0; i<values.length; i++)
			{
				// Unlike getValues(), each element is wrapped whole rather than reduced to its
				// value.
				values[i] = new UamsWL7ContextEntry(contextElements[i]);
			}//end of for
			return values;
		}
	}/*end of method*/
}/*end of class*/

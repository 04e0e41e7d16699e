/*
 * Builds the "ticket.helper" module, whose service is an object of a class named in configuration.
 * init stores that class name from the module properties, and createService then loads and
 * instantiates the class reflectively, so init must run first. Any loading failure is reported as
 * a UamsOperationException carrying the module name.
 */
package mellano.uamsimpl.server.authentication.templates;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

public class TicketHelperModule extends UamsAbstractModule 
{
	public static final String PN_TICKET_HELPER_CLASS = "ticket.helper.class";
	public static final String MODULE_NAME = "ticket.helper" ;

	/**
	 * Holds the fully qualified helper class name read in init; it stays null until then, or when
	 * the property is absent.
	 */
	protected String helper_class = null ;

	public TicketHelperModule()
	{
		m_name = MODULE_NAME ;
	}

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
		
		// No default is given, so a missing property leaves the name null; Class.forName(null)
		// then throws NullPointerException, which createService reports as a load failure.
		helper_class = props.getString(PN_TICKET_HELPER_CLASS, null) ;
		super.init(mgCtx, props) ;
	}

	/**
	 * @see mellano.uams.module.UamsAbstractModule#createService()
	 * 
	 */
	protected UamsService createService() throws UamsOperationException 
	{
		try 
		{
			// Needs a public no-argument constructor; a class that is not a UamsTicketHelper fails
			// the cast with ClassCastException, which the catch below also handles.
			return (UamsTicketHelper)Class.forName(helper_class).newInstance() ;
		}
		catch(Exception e)
		{
			String msg = UamsException.getNestedMessage(getName() + " module: failed to load ticket helper class.", e) ;
			throw new UamsOperationException(msg) ;
		}
	}
}

package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * TicketReplacingManagerModule module delegates object manager operations with ticket replacment.<br>
 * It uses UamsTicketHelper service for replacing ticket with principal.<br>
 * If a ticket is given it will be replaced by helper to :
 *  - get.
 * <br>
 * <br>
 * <b>Configuration properties</b>:<br>
 * <ul>
 * 	<li>
 * ticket_helper.service - (required)
 * 	</li>
 * 	<li>
 * 	delegate.service - (required) object manager.
 * 	</li>
 * </ul>
 */
public class TicketReplacingManagerModule 
	extends DelegationObjectManagerModule {

	/** Configuration property name for ticket helper service */
	public static final String PN_TICKET_HELPER_SERVICE 	= "ticket_helper.service";
	
	/** ticket helper */
	protected UamsTicketHelper ticketHelper = null;
	
	/**
	 * Init module.
	 */
	public void init(final UamsModuleManagmentContext context, final UamsConfigProperties props) 
	throws UamsOperationException {
		// Base init runs first and resolves the delegate before the ticket helper is looked up.
		super.init(context, props);
		
		String jndi_name = props.getString(PN_TICKET_HELPER_SERVICE,null);
		if (jndi_name == null) {
			throw new UamsConfigurationException("not configured: " + PN_TICKET_HELPER_SERVICE);
		}
		
		// The ticket helper is required. A missing property is a configuration error, and an
		// unresolved name is an operation error.
		ticketHelper = (UamsTicketHelper)context.lookup(jndi_name);
		if (ticketHelper == null) {
			throw new UamsOperationException("ticket helper service not found: " + jndi_name);
		}
	}

	/** @inheritDoc */
	protected UamsService createService() {
		return new TicketReplaceService();
	}

	/**
	 * TicketReplacingManagerModule implementation of UamsObjectManager allows replacing 
	 * a ticket name with its principal name on get.
	 */
	protected class TicketReplaceService 
		extends DelegationObjectManagerModule.DelegationManagerService {

		protected TicketReplaceService() {
			super();
		}

		/** Replace on get. */
		public UamsObject getObject(Object session, String name) 
		throws UamsException {
			// Only getObject translates names, and every other operation forwards the name
			// unchanged. When the helper recognises the name as a ticket, the delegate is asked
			// for the principal's object instead, with the same session passed to both the helper
			// and the delegate.
			return super.getObject(session, ticketHelper.isTicket(session, name) ? 
					ticketHelper.getPrincipalName(session, name) : name);
		}

	} // TicketReplaceService
	
} // TicketReplacingManagerModule

/*
 * Plugs the credential scheme into the module framework. init resolves a read object manager, an
 * optional write manager, the log event bundle and a required ticket helper, then runs the base
 * module init. createService builds an inner scheme subclass whose empty init skips CredAuthImpl's
 * own setup. Its myinit instead copies the module's configuration values and resolved objects into
 * the new scheme. terminate drops those references after base termination, so services must be
 * created between init and terminate.
 */
package mellano.uamsimpl.server.authentication.cred;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.log.LogEvents;
import mellano.uamsimpl.shared.obj.manager.SimpleUamsManagerWrapper;

public class CredAuthModule extends UamsAbstractModule
{
	public static final String PN_LOG_EVENT_BUNDLE = "authentication.log.bundle";
	public static final String PN_TICKET_HELPER = "authentication.ticket.helper";
	protected UamsManager read_manager = null;
	protected UamsManager write_manager = null;
	protected LogEvents logbundle = null;
	protected UamsTicketHelper ticket_helper = null;
	/**
	 * Kept so that each service created later reads its settings from the same module
	 * configuration.
	 */
	protected UamsConfigProperties config = null;
	
	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	//will save the authentication service manager
	public void init ( UamsModuleManagmentContext context, UamsConfigProperties config )
	throws UamsOperationException
	{
		this.config = config;
		UamsObjectManager readUom = (UamsObjectManager)
			context.lookup( config.getString( "authentication.service.manager.read", null));
		this.read_manager = new SimpleUamsManagerWrapper( readUom, null );

		UamsObjectManager write = (UamsObjectManager)
			context.lookup( config.getString( "authentication.service.manager.write", null));
		// With no write manager configured, writes go through the same wrapper as reads.
		if ( write == null )
		{
			this.write_manager = this.read_manager;
		}
		else
		{
			this.write_manager = new SimpleUamsManagerWrapper( write, null );
		}

		logbundle = (LogEvents) UamsLogEventBundle.getBundle("mellano.uamsimpl.shared.log.LogEvents");
		
		this.ticket_helper = (UamsTicketHelper) context.lookup(
			config.getString( PN_TICKET_HELPER , null));
		// A missing ticket helper aborts init before the base module init runs.
		if ( ticket_helper == null )
		{
			throw new UamsOperationException(this.getName()+" module: Failed to load ticket helper.");
		}
		
		// Base init runs only after every resource above is in place.
		super.init(context, config);
	}

	public void terminate () throws UamsOperationException
	{
		super.terminate();
		this.ticket_helper = null;
		this.read_manager = null;
		this.write_manager = null;
		logbundle = null;
	}

	protected UamsService createService () throws UamsOperationException
	{
		try
		{
			return new MyCredAuthImpl ();
		}
		catch ( UamsException ex )
		{
			// The stack trace is printed before the failure is wrapped and rethrown.
			ex.printStackTrace();
			throw new UamsOperationException( "Failed to create CredAuthImpl" , ex );
		}
	}

	protected class MyCredAuthImpl extends CredAuthImpl
	{
		public MyCredAuthImpl() throws UamsException
		{
			super();
			// Runs once the superclass constructor has finished, copying the module's settings and
			// shared objects into this instance.
			this.myinit();
		}

		/**
		 * Does nothing, so CredAuthImpl.init never reads system properties or creates its own
		 * helper for module-built services.
		 */
		protected void init()  
		{
			
		}
		/**
		 * Runs after the superclass constructor; the reject delay and the ticket expiry are read in
		 * seconds and converted to ms, with 0 meaning no expiry.
		 */
		protected void myinit() throws UamsOperationException
		{
			this.m_readonly = CredAuthModule.this.config.getBoolean("authentication.service.readonly",
				CredAuthImpl.DEFAULT_READONLY);
			this.m_rejectDelay = CredAuthModule.this.config.getInt( "authentication.service.manager.rejectDelay",
				CredAuthImpl.DEFAULT_REJECT_DELAY ) * 1000; // ms
			this.ticketExpiration = CredAuthModule.this.config.getInt( CredAuthImpl.PN_TICKET_EXPIRATION,
				CredAuthImpl.DEFAULT_TICKET_EXPIRATION );
			if ( ticketExpiration != 0 ) ticketExpiration *= 1000; // ms
			// The configured helper must be a CredTicketHelperImpl, otherwise this cast throws
			// ClassCastException.
			this.m_helper = (CredTicketHelperImpl) CredAuthModule.this.ticket_helper;
			this.m_manager = CredAuthModule.this.read_manager;
			this.m_writeManager = CredAuthModule.this.write_manager;

			this.m_bundle = CredAuthModule.this.logbundle;
		}	
	}

}

/*
 * Base module for ticket-attribute services. `init` picks a ticket helper: either the service
 * looked up by the configured name, or a permissive dummy when the ignore flag is set. It also
 * builds an LRU cache of ticket data keyed by ticket string. `createService` returns a plain or
 * tracing service object; both pass validation and principal lookup to abstract hooks that
 * subclasses implement, while attribute reads and writes share the cache through `getTicketData`
 * and `setTicketData`. `init` must run before any service call, and `terminate` drops both the
 * helper and the cache.
 */
package mellano.uamsimpl.shared.ticket;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.shared.startup.UamsPrimaryStartupModule;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

public abstract class AbstractTicketAttrHelperModule extends UamsAbstractModule
{
	public static final String PN_TICKET_HELPER_IGNORE = "ticket.helper.ignore";
	public static final String PN_TICKET_HELPER = "ticket.helper.service";
	/**
	 * A null default means a missing `ticket.helper.service` property makes `init` fail with a
	 * configuration exception, unless the ignore flag is set.
	 */
	public static final String DEFAULT_TICKET_HELPER = null;
    public static final String PN_CACHE_SIZE = "cache.size";
    /**
     * Capacity passed to the `LRUTable` when `cache.size` is absent.
     */
    public static final int DEFAULT_CACHE_SIZE = 1001;
	public static final boolean DEFAULT_TICKET_HELPER_IGNORE = false;

	/**
	 * Underlying helper that receives wrap, unwrap and the validation of initial tickets; null
	 * before `init` and after `terminate`.
	 */
	protected UamsTicketHelper tktHelper = null;
	/**
	 * Maps a ticket string to its attribute data, holding both parsed tickets and tickets built by
	 * `setAttributes`.
	 */
	protected LRUTable tktCache = null;
	protected boolean noTicketHelper = false;

	/**
	 * Used when the ignore flag is set: it accepts every string as a ticket and as valid, and its
	 * idle-time reset does nothing. Principal lookup, wrap and unwrap throw
	 * `UamsNotImplementedException`.
	 */
	class DummyTicketHelper implements UamsTicketHelper
	{
		public boolean isTicket(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException
		{
			return true;
		}
		public boolean isValid(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException
		{
			return true;
		}
		public String getPrincipalName(Object driverParam, String ticket)
			throws UamsException
		{
			throw new UamsNotImplementedException(getClass().getName()
						+ ".getPrincipalName is not implemented");
		}
		public String wrap(Object driverParam, byte[] data)
			throws UamsException
		{
			throw new UamsNotImplementedException(getClass().getName()
						+ ".wrap is not implemented");
		}
		public byte[] unwrap(Object driverParam, String ticket)
			throws UamsException
		{
			throw new UamsNotImplementedException(getClass().getName()
						+ ".unwrap is not implemented");
		}
        public void resetIdleTime(Object driverParam, String ticket)
            throws UamsSecurityException, UamsOperationException
        {
        }

        public void refresh(Object driverParam, String ticket)
            throws UamsSecurityException, UamsOperationException
        {
            resetIdleTime(driverParam,ticket);
        }

	};

	public UamsModuleDescriptor introduce()
	{
		return null;
	}
	public void init(UamsModuleManagmentContext mgmtCtx,
						 UamsConfigProperties props)
		throws UamsOperationException
	{
		// The superclass is initialised first, and the helper is then chosen from the properties.
		// The cache is created last, after both branches, so it exists whichever helper was
		// picked.
		super.init(mgmtCtx,props);
		noTicketHelper = props.getBoolean(PN_TICKET_HELPER_IGNORE,DEFAULT_TICKET_HELPER_IGNORE);
		if(!noTicketHelper)
		{
			String th = props.getString(PN_TICKET_HELPER,DEFAULT_TICKET_HELPER);
			// For example, with the ignore flag false and no helper name configured, `th` is null
			// and `init` stops here with no cache created.
			if(th==null)
				throw new UamsConfigurationException(
						 "Ticket helper property was not specified");
			tktHelper = (UamsTicketHelper)mgmtCtx.lookup(th);
			if(tktHelper==null)
				throw new UamsConfigurationException(
						"Failed to obtain a ticket helper service '" + th + "'");
		}
		else
			{
				UamsPrimaryStartupModule.logInitMessages(
					"AbstractTicketAttrHelperModule: the DummyTicketHelper will be used.");
				tktHelper = new DummyTicketHelper();
			}

		tktCache = new LRUTable(props.getInt(PN_CACHE_SIZE,DEFAULT_CACHE_SIZE));
	}
	/**
	 * Both references are cleared, and every service method depends on them, so `init` has to run
	 * again before the service is used.
	 */
	public void terminate() throws UamsOperationException
	{
		tktCache = null;
		tktHelper = null;
	}
	protected UamsService createService() throws UamsOperationException
	{
		// `toTrace` comes from the superclass; the tracing service differs from the plain one only
		// in `isTicket` and `isValid`.
		return (toTrace)? new TraceTicketAttrHelperSrv() :
									new TicketAttrHelperSrv();
	}

	/**
	 * Parses a ticket string into its attribute data; called by `getTicketData` only on a cache
	 * miss.
	 */
	protected abstract TicketAttributeData ticketToData(Object driverParam,
		String ticket)
			throws UamsSecurityException, UamsOperationException;

	/**
	 * Builds a ticket string from attribute data; `setAttributes` uses it to produce the new
	 * ticket.
	 */
	protected abstract String dataToTicket(Object driverParam,
		TicketAttributeData data)
			throws UamsSecurityException, UamsOperationException;

	protected abstract boolean onIsTicket(Object driverParam, String ticket)
		throws UamsSecurityException, UamsOperationException;

    /**
     * Traced counterpart of `onIsTicket`, called only by `TraceTicketAttrHelperSrv`.
     */
    protected abstract boolean traceOnIsTicket(Object driverParam, String ticket)
		throws UamsSecurityException, UamsOperationException;

	protected abstract boolean onIsValid(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException;

    /**
     * Traced counterpart of `onIsValid`, called only by `TraceTicketAttrHelperSrv`.
     */
    protected abstract boolean traceOnIsValid(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException;

	protected abstract String onGetPrincipalName(Object driverParam, String ticket)
		throws UamsSecurityException, UamsOperationException;

	protected abstract void onResetIdleTime(Object driverParam, String ticket)
		throws UamsSecurityException, UamsOperationException;

	/**
	 * Returns the data for a ticket by checking the cache first and parsing with `ticketToData`
	 * only on a miss. It always hands back a clone, so callers can change the result without
	 * changing the cached entry.
	 */
	protected TicketAttributeData getTicketData(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException
	{
		// A null ticket is logged and rejected before the cache is touched.
		if(ticket == null){
			UamsOperationException e = new UamsOperationException("Null ticket string.");
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TICKET_SERVICE, e);
			throw e;
		}
		CacheResult cr = tktCache.get(ticket);
		TicketAttributeData data = (cr!=null)?
										(TicketAttributeData)cr.getObject() :
										ticketToData(driverParam,ticket);
		// Only a miss stores the result, so a cached ticket is never parsed twice.
		if(cr == null)
			tktCache.put(ticket,data);
		try
		{
		    return (TicketAttributeData)data.clone();
		}
		catch (Exception e)
		{
		    // Any failure from `clone`, such as `CloneNotSupportedException`, is reported as a
		    // `UamsOperationException` carrying the nested message.
		    throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	protected void setTicketData(String ticket, TicketAttributeData data)
	{
		// Stores the data as given, without cloning, so the caller must not change it afterwards.
		tktCache.put(ticket,data);
	}


	/**
	 * Service object exposing both interfaces. Validation, principal and idle-time calls go to the
	 * module's hooks; wrap and unwrap go straight to `tktHelper`; attribute calls work on copies
	 * from `getTicketData`.
	 */
	protected class TicketAttrHelperSrv implements UamsTicketAttrHelper,
												   UamsTicketHelper
	{
		protected TicketAttrHelperSrv(){super();}

		public boolean isTicket(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException
		{
			return onIsTicket(driverParam,ticket);
		}

		public boolean isValid(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException
		{
			return onIsValid(driverParam,ticket);
		}

		public String getPrincipalName(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException
		{
			return onGetPrincipalName(driverParam,ticket);
		}

		public String wrap(Object driverParam, byte[] data)
			throws UamsException
		{
			return tktHelper.wrap(driverParam,data);
		}

		public byte[] unwrap(Object driverParam, String ticket)
			throws UamsException
		{
			return tktHelper.unwrap(driverParam,ticket);
		}

		public String getInitTicket(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException,
					UamsNotImplementedException
		{
			return getTicketData(driverParam,ticket).getInitTicket();
		}

		public String setAttributes(Object driverParam, String ticket,
									UamsTicketAttribute[] attrs,
									String[] dnsToRemove)
			throws UamsSecurityException, UamsIllegalArgumentException,
				   UamsOperationException, UamsNotImplementedException
		{
			// Removals run before additions, so a DN present in both lists ends up set. For
			// example, removing "a" and setting an attribute with DN "a" leaves "a" holding the
			// new attribute.
			TicketAttributeData data = getTicketData(driverParam,ticket);
			if(dnsToRemove!=null)
				for(int i=0;i<dnsToRemove.length;i++)
					data.remove(dnsToRemove[i]);
			if(attrs!=null)
				for(int i=0;i<attrs.length;i++)
					data.set(attrs[i]);
		// The old ticket string and its cache entry are left untouched; the changed data is cached
		// under the new ticket, so reading that ticket later needs no parsing.
		String nt = dataToTicket(driverParam,data);
		setTicketData(nt,data);
			return nt;
		}

		public UamsTicketAttribute getAttribute(Object driverParam, String ticket,
												String dn)
			throws UamsSecurityException, UamsOperationException,
					UamsNotImplementedException
		{
			try
			{
				UamsTicketAttribute attr = getTicketData(driverParam,ticket).get(dn);
				// For `TicketAttributeDataImpl`, the data clone copies only the map, so attribute
				// objects are still shared with the cached entry; cloning the attribute keeps the
				// caller's copy separate.
				return (attr!=null)?((UamsTicketAttribute)attr.clone()) : null;
			}
			catch(UamsOperationException e) {
				// Passed through unchanged, while any other exception, such as a failed clone, is
				// wrapped instead.
				throw e;
			}
			catch(Exception e)
			{
				throw new UamsOperationException(UamsException.getNestedMessage(e));
			}
		}

		public UamsTicketAttribute[] getAttributes(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException,
					UamsNotImplementedException
		{
			return getTicketData(driverParam,ticket).toArray();
		}


        public void resetIdleTime(Object driverParam, String ticket)
            throws UamsSecurityException, UamsOperationException
        {
            onResetIdleTime(driverParam,ticket);
        }

        public void refresh(Object driverParam, String ticket)
            throws UamsSecurityException, UamsOperationException
        {
            // Refreshing is the same as resetting the idle time.
            resetIdleTime(driverParam,ticket);
        }

	}

	/** 
		A tracing implementation of the Service.
		Only isValid and isTicket are traced; the rest of the
		methods are delegated to the parent.
	*/
	protected class TraceTicketAttrHelperSrv extends TicketAttrHelperSrv
	{
		protected TraceTicketAttrHelperSrv(){super();}

		public boolean isValid(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException
		{
			return traceOnIsValid(driverParam,ticket);
		}

		public boolean isTicket(Object driverParam, String ticket)
			throws UamsSecurityException, UamsOperationException
		{
			return traceOnIsTicket(driverParam,ticket);
		}
    }

}

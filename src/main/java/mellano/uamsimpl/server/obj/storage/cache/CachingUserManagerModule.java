/*
 * Provides a caching object-manager module for user objects, whose service accepts either a user
 * name or a ticket when fetching an object. init obtains the ticket helper from the module context
 * by its configured name. The service built by createService uses that helper in getObject to turn
 * a ticket into its principal name before the inherited cached lookup. When toTrace is set, a
 * tracing subclass is returned instead; it wraps each cache operation in entry and exit debug
 * records and otherwise delegates unchanged. The helper must be set by init before any lookup, and
 * terminate clears it.
 */
package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

public class CachingUserManagerModule extends CachingObjectManagerModule {
    /**
     * Configuration key whose value is the name under which the ticket helper service is looked up
     * in the module context; it has no default, so init fails when it is absent.
     */
    protected static final String PN_TICKET_HELPER = "ticket.helper";
    /**
     * Opaque ticket helper object.
     */
    protected UamsTicketHelper m_ticketHelper = null;

    /**
     * Security opaque object.
     */
    protected Object m_secret = null;

    /**
     * Runs the inherited initialisation first, then resolves the ticket helper; a missing key, or
     * a name the context cannot resolve, stops initialisation with a UamsConfigurationException,
     * so a successfully initialised module holds a non-null helper.
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
	super.init(context, config);

	String ticket_helper_name = config.getString(PN_TICKET_HELPER, null);
	if (ticket_helper_name == null)
	    throw new UamsConfigurationException("Not configured: " + PN_TICKET_HELPER);
	// The cast throws ClassCastException if the name resolves to a service of another type.
	m_ticketHelper = (UamsTicketHelper) context.lookup(ticket_helper_name);
	if (m_ticketHelper == null)
	    throw new UamsConfigurationException("Service not found: " + ticket_helper_name);
    }

    public void terminate() throws UamsOperationException {
	super.terminate();
	// Cleared after the inherited shutdown; getObject dereferences it, so lookups after terminate
	// fail.
	m_ticketHelper = null;
    }

    /**
     * The tracing variant extends the plain one, so both resolve tickets the same way; toTrace
     * only adds the debug records.
     */
    protected UamsService createService() throws UamsOperationException {
	if (toTrace)
	    return new TraceUserCachingService();

	return new UserCachingService();
    }

    protected class UserCachingService extends CachingObjectManagerModule.ObjectCachingService {
	protected UserCachingService() {
	}

	/**
	 * A plain name passes through unchanged; both helper calls receive the same m_secret, and
	 * getPrincipalName is reached only for names that isTicket accepts.
	 */
	public UamsObject getObject(Object session, String obj_name) throws UamsNotFoundException, UamsNotActiveException, UamsException {
	    // A ticket is resolved to its principal name before the lookup.
	    return super.getObject(session, m_ticketHelper.isTicket(m_secret, obj_name) ? m_ticketHelper.getPrincipalName(m_secret, obj_name) : obj_name);
	}
    }

    /**
     * Every override checks isLoggable before building a message, so no Hashtable is allocated
     * when user-storage debugging is off; the check is repeated independently after the call, so
     * an entry record can appear without an exit record, or the reverse, if logging is switched
     * during the call.
     */
    protected class TraceUserCachingService extends UserCachingService {
	protected TraceUserCachingService() {
	}

	/**
	 * super here is UserCachingService.getObject, so ticket resolution still happens, but the
	 * entry record shows the name as received, possibly a ticket, not the resolved principal.
	 */
	public UamsObject getObject(Object session, String obj_name) throws UamsNotFoundException, UamsNotActiveException, UamsException {
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		// Hashtable rejects null values with NullPointerException, so nulls are logged as the
		// string "null".
		msg.put("session", session == null ? "null" : session);
		msg.put("name", obj_name == null ? "null" : obj_name);
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", msg);
	    }
	    // If the delegate throws, the exception propagates and no exit record is written.
	    UamsObject ret = super.getObject(session, obj_name);
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		msg.put("returnObject", ret == null ? "null" : ret);
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", msg);
	    }
	    return ret;
	}

	protected void putObject(Object session, UamsObject obj) {
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		msg.put("session", session == null ? "null" : session);
		msg.put("obj", obj == null ? "null" : obj);
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", msg);
	    }
	    super.putObject(session, obj);
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		// Void operations log an exit record carrying an empty map.
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", msg);
	    }
	}

	public void clear(Object session) throws UamsException {
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		msg.put("session", session == null ? "null" : session);
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", msg);
	    }
	    super.clear(session);
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", msg);
	    }
	}

	public void invalidate(Object session, String obj_name) throws UamsException {
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		msg.put("session", session == null ? "null" : session);
		msg.put("name", obj_name == null ? "null" : obj_name);
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", msg);
	    }
	    super.invalidate(session, obj_name);
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", msg);
	    }
	}

	public UamsEnumeration getNames(Object session, String pattern, long max_count) throws UamsNotActiveException, UamsException {
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		msg.put("session", session == null ? "null" : session);
		msg.put("filter", pattern == null ? "null" : pattern);
		// Hashtable stores only objects, so the long limit is boxed.
		msg.put("max", new Long(max_count));
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", msg);
	    }
	    UamsEnumeration ret = super.getNames(session, pattern, max_count);
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		msg.put("returnObject", ret == null ? "null" : ret);
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", msg);
	    }
	    return ret;
	}

	public void setObject(Object session, UamsObject obj) throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException {
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		msg.put("session", session == null ? "null" : session);
		msg.put("obj", obj == null ? "null" : obj);
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", msg);
	    }
	    super.setObject(session, obj);
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", msg);
	    }
	}

	public UamsEnumeration getObjects(Object session, String pattern, long max_count) throws UamsNotActiveException, UamsException {
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		msg.put("session", session == null ? "null" : session);
		msg.put("filter", pattern == null ? "null" : pattern);
		msg.put("max", new Long(max_count));
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", msg);
	    }
	    UamsEnumeration ret = super.getObjects(session, pattern, max_count);
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		msg.put("returnObject", ret == null ? "null" : ret);
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", msg);
	    }
	    return ret;
	}
	public void addObject(Object session, UamsObject obj) throws UamsDuplicationException, UamsVerificationException, UamsNotActiveException, UamsException {
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		msg.put("session", session == null ? "null" : session);
		msg.put("obj", obj == null ? "null" : obj);
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", msg);
	    }
	    super.addObject(session, obj);
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", msg);
	    }
	}

	/**
	 * The offset is passed through unchanged to the inherited prefix invalidation and logged
	 * boxed, like the count limits.
	 */
	public void invalidateStartingWith(Object session, String prefix, int toffset) throws UamsException {
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		msg.put("session", session == null ? "null" : session);
		msg.put("prefix", prefix == null ? "null" : prefix);
		msg.put("toffset", new Integer(toffset));
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", msg);
	    }
	    super.invalidateStartingWith(session, prefix, toffset);
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", msg);
	    }
	}

	public void removeObject(Object session, String obj_name) throws UamsNotFoundException, UamsNotActiveException, UamsException {
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		msg.put("session", session == null ? "null" : session);
		msg.put("name", obj_name == null ? "null" : obj_name);
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", msg);
	    }
	    super.removeObject(session, obj_name);
	    if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE)) {
		Hashtable msg = new Hashtable();
		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", msg);
	    }
	}


    }
}

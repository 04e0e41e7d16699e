/*
 * Keeps a cache consistent with object changes announced on an event topic. init resolves the
 * event service and topic name from configuration on top of the inherited setup. activate
 * registers a listener for that topic and deactivate removes the same listener, so the two must be
 * paired. The listener reacts only to object-change messages that pass isApplicable, and
 * invalidates the cache entry for the changed object's name.
 */
package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.events.UamsEventListener;
import mellano.uams.events.UamsEventMessage;
import mellano.uams.events.UamsEventService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.events.ObjectChangeEventMessage;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

/**
 * Implementation listns to incoming events, and applies invalidation on caching resources.
 */
public class NotifiedCacheInvalidatorModule extends CacheObjectInvalidatorModule {
    /**
     * Default event service used.
     */
    protected UamsEventService eventService;

    /**
     * Created afresh in each activate and kept so that deactivate removes the same instance that
     * was registered.
     */
    protected UamsEventListener listener = null;

    public static final String PN_EVENT_SERVICE = "event.service";

    public static final String PN_TOPIC_NAME = "event.topic";

    protected String eventsTopic = null;
    protected Object caller = null;

    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
	super.init(context, config);

	String eventservicename = config.getString(PN_EVENT_SERVICE, null);
	if (eventservicename == null)
	    throw new UamsConfigurationException("not configured: " + PN_EVENT_SERVICE);
	eventService = (UamsEventService) context.lookup(eventservicename);
	if (eventService == null)
	    throw new UamsOperationException("service not found:" + eventservicename);

	eventsTopic = config.getString(PN_TOPIC_NAME, null);
	if (eventsTopic == null)
	    throw new UamsConfigurationException("not configured: " + PN_TOPIC_NAME);
    }

    public void activate() throws UamsOperationException {
	// Registration happens before the inherited activation; on a security error the error is
	// logged and rethrown as UamsOperationException, and the inherited activation is skipped.
	listener = getChangeNotifocationListener();
	try {
	    eventService.addEventListener(caller, eventsTopic, listener);
	} catch (UamsSecurityException e) {
	    DebugLog.log("Add listener failed", e);
	    throw new UamsOperationException(UamsException.getNestedMessage(e));
	}
	super.activate();
    }

    public void deactivate() throws UamsOperationException {
	// Teardown runs in the reverse order of activate: inherited deactivation first, then the
	// listener is removed.
	super.deactivate();

	try {
	    eventService.removeEventListener(caller, eventsTopic, listener);
	} catch (UamsSecurityException e) {
	    DebugLog.log("Remove listener failed", e);
	    throw new UamsOperationException(UamsException.getNestedMessage(e));
	}
    }

    public void terminate() throws UamsOperationException {
	super.terminate();

	eventService = null;
    }

    
    /**
     * Creates a listener service to listen for object changes..
     */
    protected UamsEventListener getChangeNotifocationListener() {
	return new UamsEventListener() {
	    public boolean isSupported(UamsEventMessage message) {
		return message instanceof ObjectChangeEventMessage;
	    }
	    public void onEvent(UamsEventMessage event) throws UamsException {
		if (!(event instanceof ObjectChangeEventMessage))
		    return;

		ObjectChangeEventMessage changeEvent = (ObjectChangeEventMessage) event;

		if (!isApplicable(changeEvent))
		    return;

		// Invalidation uses a null session and the name carried by the event.
		m_cache.invalidate(null, changeEvent.getObjectName());		
	    }
	};
    }

    /**
     * Extentions can apply some additional filtering on input values.
     */
    protected boolean isApplicable(ObjectChangeEventMessage  event) {
	// Accepts every change event; subclasses override this to drop events before invalidation.
	return true;
    }
    
}

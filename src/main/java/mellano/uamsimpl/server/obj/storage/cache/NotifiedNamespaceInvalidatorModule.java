package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.events.UamsEventListener;
import mellano.uams.events.UamsEventMessage;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uamsimpl.shared.events.ObjectChangeEventMessage;

/**
 * Implementation listns to incoming events, and applies invalidation on caching resources.
 */
public class NotifiedNamespaceInvalidatorModule extends NotifiedCacheInvalidatorModule {
    public static final String PN_OBJECT_NAME_HELPER = "object.name.helper";

    /**
     * Instance of name helper.
     */
    protected UamsObjectNameHelper name_helper = null;

    /**
     * Adds a required name helper on top of the parent's event service and topic settings. A
     * missing or unresolvable helper raises UamsConfigurationException.
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
	super.init(context, config);

	String helper_name = config.getString(PN_OBJECT_NAME_HELPER, null);
	if (helper_name == null)
	    throw new UamsConfigurationException("Service " + PN_OBJECT_NAME_HELPER + " was not configured.");
	name_helper = (UamsObjectNameHelper) context.lookup(helper_name);
	if (name_helper == null)
	    throw new UamsConfigurationException("Service " + helper_name + " was not found.");
    }

    public void terminate() throws UamsOperationException {
	super.terminate();
	name_helper = null;
    }

    /**
     * Creates a listener service to listen for object changes..
     */
    protected UamsEventListener getChangeNotifocationListener() {
	// Replaces the parent listener. It keeps the same type and isApplicable filters but also
	// invalidates by prefix.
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

		// For example, namespace "A" and name "B" ("A@B") first invalidate every entry starting
		// with "A.B" from offset 0 ("B" in the root namespace: "B"), then the entry named exactly obj_name.
		String obj_name = changeEvent.getObjectName();
		m_cache.invalidateStartingWith(null, name_helper.fromCanonicalForm(obj_name), 0);
		m_cache.invalidate(null, obj_name);
	    }
	};
    }
}

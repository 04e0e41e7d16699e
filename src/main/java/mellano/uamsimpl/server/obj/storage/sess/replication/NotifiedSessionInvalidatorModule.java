/*
 * Mirrors session changes that another node publishes through its event service into a local
 * session storage. init looks up the storage and the event service by configured name, reads four
 * topic names and builds one listener. activate registers that listener on all four topics and
 * deactivate unregisters it, so the lifecycle order is init, activate, deactivate, terminate. Each
 * incoming message is first filtered by its class and then dispatched on its topic: refresh resets
 * idle time, update adds or overwrites, remove deletes one object by name, and removeall deletes
 * by filter.
 */
package mellano.uamsimpl.server.obj.storage.sess.replication;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.events.UamsEventListener;
import mellano.uams.events.UamsEventMessage;
import mellano.uams.events.UamsEventService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uamsimpl.shared.events.ObjectChangeEventMessage;
import mellano.uamsimpl.shared.events.ObjectUpdateEventMessage;
import mellano.uamsimpl.shared.events.ObjectsRemoveEventMessage;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
 * Receives replicated session changes published by NotifySessionManagerModule and applies them to
 * a local session storage. One listener serves four topics; onEvent picks the action from the
 * message topic.
 */
public class NotifiedSessionInvalidatorModule
    extends UamsAbstractModule
    {
    /**
     * Configuration keys read in init. The four topic keys use the same strings as
     * NotifySessionManagerModule, so one configuration can point publisher and receiver at the
     * same topics.
     */
    public static final String PN_DELEGATE_SERVICE = "delegate.service";
    public static final String PN_EVENT_SERVICE = "event.service";
    public static final String PN_EVENT_UPDATE_GROUP = "event.update.topic";
    public static final String PN_EVENT_REMOVE_GROUP = "event.remove.topic";
    public static final String PN_EVENT_REFRESH_GROUP = "event.refresh.topic";
    public static final String PN_EVENT_REMOVEALL_GROUP = "event.removeall.topic";

    /**
     * Local storage that receives every replicated change; it is looked up from the name
     * configured under delegate.service.
     */
    protected UamsSessionStorageService sessStorage = null;

    protected UamsEventService eventService;
    /**
     * A single instance is registered on all four topics, and deactivate must hand the event
     * service this same instance to unregister it.
     */
    protected UamsEventListener listener = null;
    protected String eventUpdateTopic = null;
    protected String eventRemoveTopic = null;
    protected String eventRefreshTopic = null;
    protected String eventRemoveAllTopic = null;

    /**
     * Passed as the caller argument to the event service and to most storage calls; it starts as
     * null and nothing in this class assigns it.
     */
    protected Object caller = null;

    /**
     * All six properties are mandatory: a missing name raises UamsConfigurationException, a name
     * that resolves to no service raises UamsOperationException.
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config)
            throws UamsOperationException
            {
            super.init(context, config);

            String serviceName;

            // Get delegate session storage service
            serviceName = config.getString(PN_DELEGATE_SERVICE, null);
            if (serviceName == null)
                throw new UamsConfigurationException("Not configured: " + PN_DELEGATE_SERVICE);
            // The cast runs before the null check, so a service of the wrong type raises
            // ClassCastException rather than UamsOperationException.
            sessStorage = (UamsSessionStorageService)context.lookup(serviceName);

            if (sessStorage == null)
                throw new UamsOperationException("Service not found: " + serviceName);

            // Get event service
            serviceName = config.getString(PN_EVENT_SERVICE, null);
            if (serviceName == null)
                throw new UamsConfigurationException("Not configured: " + PN_EVENT_SERVICE);
            eventService = (UamsEventService)context.lookup(serviceName);
            if (eventService == null)
                throw new UamsOperationException("Service not found: " + serviceName);

            // get event topics
            eventUpdateTopic = config.getString(PN_EVENT_UPDATE_GROUP, null);
            if (eventUpdateTopic == null)
                throw new UamsConfigurationException("Not configured: " + PN_EVENT_UPDATE_GROUP);

            eventRemoveTopic = config.getString(PN_EVENT_REMOVE_GROUP, null);
            if (eventRemoveTopic == null)
                throw new UamsConfigurationException("Not configured: " + PN_EVENT_REMOVE_GROUP);

            eventRefreshTopic = config.getString(PN_EVENT_REFRESH_GROUP, null);
            if (eventRefreshTopic == null)
                throw new UamsConfigurationException("Not configured: " + PN_EVENT_REFRESH_GROUP);

            eventRemoveAllTopic = config.getString(PN_EVENT_REMOVEALL_GROUP, null);
            if (eventRemoveAllTopic == null)
                throw new UamsConfigurationException("Not configured: " + PN_EVENT_REMOVEALL_GROUP);

            // The listener only reads the topic fields when an event arrives, but it must exist
            // before activate registers it, which is why it is built as the last step of init.
            this.listener = this.getChangeNotifocationListener();
            }

    /**
     * Activates module
     *
     * @exception UamsOperationException in case of error
     */
    public void activate() throws UamsOperationException
        {
        super.activate();
        try
            {
            // One listener serves all four topics, so onEvent has to tell messages apart by topic.
            // A UamsSecurityException from any of these calls is wrapped together with this
            // module's name.
            eventService.addEventListener(caller, eventUpdateTopic, listener);
            eventService.addEventListener(caller, eventRefreshTopic, listener);
            eventService.addEventListener(caller, eventRemoveTopic, listener);
            eventService.addEventListener(caller, eventRemoveAllTopic, listener);
            }
        catch (UamsSecurityException exc)
            {
            throw new UamsOperationException(1000007, new String[]{getName()}, exc);
            }
        }

    /**
     * Deactivates module
     *
     * @exception UamsOperationException in case of error
     */
    public void deactivate() throws UamsOperationException
        {
        super.deactivate();
        try
            {
            // Unregisters the same caller, topic and listener combinations that activate
            // registered.
            eventService.removeEventListener(caller, eventUpdateTopic, listener);
            eventService.removeEventListener(caller, eventRefreshTopic, listener);
            eventService.removeEventListener(caller, eventRemoveTopic, listener);
            eventService.removeEventListener(caller, eventRemoveAllTopic, listener);
            }
        catch (UamsSecurityException exc)
            {
            throw new UamsOperationException(1000011, exc);
            }
        }

    /**
     * Terminates module
     *
     * @exception UamsOperationException in case of error
     */
    public void terminate() throws UamsOperationException
        {
        super.terminate();
        // After these references are cleared, deactivate could no longer reach the event service,
        // so terminate must come last.
        eventService = null;
        sessStorage = null;
        listener = null;
        }

   protected UamsEventListener getChangeNotifocationListener()
        {
        return new UamsEventListener()
            {
            public boolean isSupported(UamsEventMessage message)
                {
                // Checks only the message class; which class belongs to which topic is relied on
                // in onEvent.
                if (message instanceof ObjectChangeEventMessage ||
                    message instanceof ObjectUpdateEventMessage ||
                    message instanceof ObjectsRemoveEventMessage)
                    return true;
                else
                    return false;
                }

            public void onEvent(UamsEventMessage message)
                    throws UamsException
                {
                // Messages of any other class are dropped without error.
                if (isSupported(message) == false)
                    return;
                String topic = message.getTopic();
                // Topics are tested in the order refresh, update, remove, removeall, and the first
                // match wins; for example, if refresh and update were configured with the same
                // name, update messages would take the refresh branch. A topic matching none of
                // them is ignored.
                if (topic.equals(eventRefreshTopic))
                    {
                    // The cast relies on the publisher sending ObjectChangeEventMessage on the
                    // refresh and remove topics, ObjectUpdateEventMessage on update and
                    // ObjectsRemoveEventMessage on removeall, as NotifySessionManagerModule does.
                    ObjectChangeEventMessage msg = (ObjectChangeEventMessage)message;
                    sessStorage.resetIdleTime(caller, msg.getObjectName());
                    }
                else if (topic.equals(eventUpdateTopic))
                    {
                    ObjectUpdateEventMessage msg = (ObjectUpdateEventMessage)message;
                    UamsObject obj = msg.getObject();
                    // An update without an object cannot be applied, so it is logged and the error
                    // is thrown back to the event service.
                    if (obj == null)
                        {
                        UamsOperationException exc;
                        exc = new UamsOperationException (1000002);
                        DebugLog.log(UamsLog.S_UAMS_ERROR,
                                     UamsLog.F_UAMS_NOTIFICATION_SERVICE, exc);
                        throw exc;
                        }
                    try
                        {
                        // The publisher sends both its addObject and its setObject on the update
                        // topic. Adding first and falling back to set on UamsDuplicationException
                        // covers both cases: a session that is new here gets added, and one that
                        // already exists gets overwritten.
                        sessStorage.addObject(caller, obj);
                        }
                    catch (UamsDuplicationException exc)
                        {
                        sessStorage.setObject(caller, obj);
                        }
                    }
                else if (topic.equals(eventRemoveTopic))
                    {
                    ObjectChangeEventMessage msg = (ObjectChangeEventMessage)message;
                    // Deletes the single object by name; here the session argument passed to the
                    // storage is null rather than caller.
                    sessStorage.removeObject(null, msg.getObjectName());
                    }
                else if (topic.equals(eventRemoveAllTopic))
                    sessStorage.removeObjects(caller, ((ObjectsRemoveEventMessage)message).getRemoveFilter());
                }
            };
        }

    /**
     * Always returns true; subclasses may override it.
     */
    protected boolean isApplicable(ObjectChangeEventMessage change)
        {
        return true;
        }
    }

/*
 * Wraps a delegate session storage and publishes an event after each change it applies, so that
 * receivers such as NotifiedSessionInvalidatorModule can repeat the change in their own storage.
 * init reads the event service and four topic names and reuses the inherited delegateManager as
 * the session storage. createService returns NotifyingObjectManager, or a subclass of it that adds
 * debug logging, depending on toTrace. Each mutating call first runs against the storage and only
 * then fires its event, so a call that throws publishes nothing. addObject and setObject both go
 * to the update topic, refresh and remove carry only a name, and removeObjects carries its filter.
 */
package mellano.uamsimpl.server.obj.storage.sess.replication;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.events.UamsEventService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uams.sessionctrl.UamsSessionUpdatableStorageService;
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;
import mellano.uamsimpl.shared.events.ObjectChangeEventMessage;
import mellano.uamsimpl.shared.events.ObjectUpdateEventMessage;
import mellano.uamsimpl.shared.events.ObjectsRemoveEventMessage;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.List;

public class NotifySessionManagerModule
    extends DelegationObjectManagerModule
    {
    /**
     * These keys use the same strings as NotifiedSessionInvalidatorModule. Giving both modules the
     * same event service and the same topic values is what links the publisher to its receivers.
     */
    public static final String PN_EVENT_SERVICE = "event.service";
    public static final String PN_EVENT_UPDATE_GROUP = "event.update.topic";
    public static final String PN_EVENT_REMOVE_GROUP = "event.remove.topic";
    public static final String PN_EVENT_REFRESH_GROUP = "event.refresh.topic";
    public static final String PN_EVENT_REMOVEALL_GROUP = "event.removeall.topic";

    protected UamsEventService eventService = null;
    protected String eventUpdateTopic = null;
    protected String eventRemoveTopic = null;
    protected String eventRefreshTopic = null;
    protected String eventRemoveAllTopic = null;

    /**
     * Assigned in init from delegateManager, so it is the same object viewed as session storage;
     * the manager methods below call it directly when they bypass super.
     */
    protected UamsSessionStorageService sessStorage = null; // Same as in super class

    public NotifySessionManagerModule()
        {
        }

    public void init(UamsModuleManagmentContext context, UamsConfigProperties config)
            throws UamsOperationException
            {
            // super.init runs first because the cast at the end of this method reads the inherited
            // delegateManager.
            super.init(context, config);
            String serviceName;

            // Get event service
            serviceName = config.getString(PN_EVENT_SERVICE, null);
            if (serviceName == null)
                throw new UamsConfigurationException("Not configured: " + PN_EVENT_SERVICE);
            // A service of the wrong type raises ClassCastException here before the null check.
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

            // Use the delegate manager as session storage
            sessStorage = (UamsSessionStorageService)delegateManager;
            // Determined once per init. When the delegate supports batch updates, updateSessions
            // hands the whole list over; otherwise it falls back to one resetIdleTime call per
            // session.
            m_updatable=(sessStorage instanceof UamsSessionUpdatableStorageService);
            }

    /**
     * Its initializer runs at construction, before init, so placing it after init does not change
     * the result.
     */
    private boolean m_updatable=false;

    /**
     * Terminates module
     *
     * @exception UamsOperationException in case of error
     */
    public void terminate() throws UamsOperationException
        {
        // Runs the base termination first, then drops the references this class added.
        super.terminate();
        eventService = null;
        sessStorage = null;
        }

    protected UamsService createService()
            throws UamsOperationException
        {
        // toTrace is inherited. When it is true, the returned manager logs entry and exit of each
        // overridden call while still publishing the same events.
        if (toTrace == true)
            return new TraceNotifyingObjectManager();
        else
            return new NotifyingObjectManager();
        }

    /**
     * Service handed out by createService. Each mutating method applies the change locally and
     * then fires one event on the matching topic. It declares the updatable interface whatever the
     * delegate supports, and updateSessions covers delegates that lack it.
     */
    protected class NotifyingObjectManager
        extends DelegationObjectManagerModule.DelegationManagerService
        implements UamsSessionUpdatableStorageService
        {
        protected NotifyingObjectManager()
            {
            super();
            }

        /**
         * Removes object by it's name
         *
         * @param  name object name
         *
         * @exception UamsNotFoundException if requested session not found
         * @exception UamsException generic exception
         */
        public void removeObject(Object sess, java.lang.String name)
                throws UamsNotFoundException, UamsNotActiveException, UamsException
            {
            super.removeObject(sess, name);
            // The remove event carries only the name and the UamsSession class name, and the
            // caller's sess is passed as the event source. For example, removing "s1" makes each
            // receiver call removeObject with "s1".
            eventService.fireEvent(sess, new ObjectChangeEventMessage(eventRemoveTopic, name, UamsSession.class.getName()));
            }

        /**
         * Sets object
         *
         * @param  object object
         *
         * @exception UamsNotFoundException if requested object not found
         * @exception UamsException generic exception
         */
        public void setObject(Object sess, UamsObject object)
                throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException
            {
            super.setObject(sess, object);
            // The whole object is sent, so a receiver can store it whether or not it already holds
            // that session.
            eventService.fireEvent(sess, new ObjectUpdateEventMessage(eventUpdateTopic, object));
            }

        /**
         * Resets idle time of object
         *
         * @param  name object name
         *
         * @exception UamsNotFoundException if requested object not found
         * @exception UamsException generic exception
         */
        public void resetIdleTime(Object sess, String name)
                throws UamsException
            {
            // Goes straight to the storage instead of super, then announces the name on the
            // refresh topic; receivers reset their own idle time for that name.
            sessStorage.resetIdleTime(sess, name);
            eventService.fireEvent(sess, new ObjectChangeEventMessage(eventRefreshTopic, name, UamsSession.class.getName()));
            }

        /**
         * Adds object
         *
         * @param  object object
         *
         * @exception UamsVerificationException if can't verify object
         * @exception UamsDuplicationException if object already exists
         * @exception UamsException generic exception
         */
        public void addObject(Object sess, UamsObject object)
                throws UamsException
            {
            super.addObject(sess, object);
            // Shares the update topic with setObject; a UamsDuplicationException from super
            // propagates before any event is fired.
            eventService.fireEvent(sess, new ObjectUpdateEventMessage(eventUpdateTopic, object));
            }

        /**
         * Removes objects from internal storage
         *
         * @param  sess system session
         * @param  filter used filter
         */
        public void removeObjects(Object sess, String filter)
                throws UamsException
            {
            // Calls the storage directly, as resetIdleTime does, and publishes the filter only
            // after the local removal has succeeded.
            sessStorage.removeObjects(sess, filter);
            // The receiver removes the sessions by the same filter.
            eventService.fireEvent(sess, new ObjectsRemoveEventMessage(eventRemoveAllTopic, filter, UamsSession.class.getName()));
            }

        /**
         * update sessions
         *
         * @param  list sessions to update
         */
        public void updateSessions(List<UamsSession> list) throws UamsException
            {
            // Each updated session is then published on the refresh topic. An empty list does
            // nothing; a null list raises NullPointerException in the loops below.
            if(m_updatable)
                ((UamsSessionUpdatableStorageService)sessStorage).updateSessions(list);
            else
                {
                // Fallback for a delegate without batch updates: one resetIdleTime per session,
                // with the session name passed both as the caller and as the object name.
                for (UamsSession sess : list)
                    {
                    sessStorage.resetIdleTime(sess.getName(),sess.getName());
                    }
                }
            // Publishing happens after the whole local update. A list holding sessions a and b
            // gives two refresh events, each using the session name as both source and object
            // name.
            for (UamsSession sess : list)
                {
                eventService.fireEvent(sess.getName(), new ObjectChangeEventMessage(eventRefreshTopic, sess.getName(), UamsSession.class.getName()));
                }
            }
        }

    /**
     * Adds debug logging around the inherited calls. Each log block is built only when isLoggable
     * allows it, so the logging costs little when debug output is off.
     */
    protected class TraceNotifyingObjectManager
        extends NotifySessionManagerModule.NotifyingObjectManager
        {
        protected TraceNotifyingObjectManager()
            {
            super();
            }

        /**
         * Returns object by it's name
         *
         * @param  name object name
         *
         * @return object or null
         */
        public UamsObject getObject(Object sess, String name)
                throws UamsException
            {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable params = new Hashtable();
                // Null arguments are stored as the string "null" because Hashtable rejects null
                // values.
                params.put("session", sess == null ? "null" : sess);
                params.put("name", name == null ? "null" : name);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method entry", params);
                }
            // getObject is not overridden in NotifyingObjectManager, so reads go to the delegating
            // base service and publish no event.
            UamsObject retObj = super.getObject(sess, name);
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable returnObj = new Hashtable();
                returnObj.put("returnObject", retObj == null ? "null" : retObj);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                             "method exit", returnObj);
                }
            return retObj;
            }

        /**
         * Returns enumeration of object names (only non empty string)
         *
         * @param  sess session
         * @param  filter query filter
         * @param  max maximum numbers of records (if <= 0, then not used)
         *
         * @return enumeration of object names
         */
        public UamsEnumeration getNames(Object sess, String filter, long max)
                throws UamsNotActiveException, UamsException
            {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable params = new Hashtable();
                params.put("session", sess == null ? "null" : sess);
                params.put("filter", filter == null ? "null" : filter);
                // Boxed so that the long can be stored in the Hashtable.
                params.put("max", new Long(max));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                             "method entry", params);
                }
            // The exit log is written only when super returns normally; an exception skips it.
            UamsEnumeration retObj = super.getNames(sess, filter, max);
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable returnObj = new Hashtable();
                returnObj.put("returnObject", retObj == null ? "null" : retObj);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method exit", returnObj);
                }
            return retObj;
            }

        /**
          * Sets object
          *
          * @param  object object
          *
          * @exception UamsNotFoundException if requested object not found
          * @exception UamsException generic exception
          */
        public void setObject(Object sess, UamsObject object)
                throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException
            {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable params = new Hashtable();
                params.put("session", sess == null ? "null" : sess);
                params.put("object", object == null ? "null" : object);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method entry", params);
                }
            // super here is NotifyingObjectManager.setObject, so the update event is still fired
            // between the entry and exit logs.
            super.setObject(sess, object);
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable returnObj = new Hashtable();
                // The exit entry has an empty table because the method returns nothing.
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method exit", returnObj);
                }
            }

        /**
         * Removes object by it's name
         *
         * @param  name object name
         *
         * @exception UamsNotFoundException if requested session not found
         * @exception UamsException generic exception
         */
        public void removeObject(Object sess, java.lang.String name)
                throws UamsNotFoundException, UamsNotActiveException, UamsException
            {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable params = new Hashtable();
                params.put("session", sess == null ? "null" : sess);
                params.put("name", name == null ? "null" : name);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method entry", params);
                }
            // Delegates to NotifyingObjectManager.removeObject, which removes the object and then
            // fires the remove event.
            super.removeObject(sess, name);
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable returnObj = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method exit", returnObj);
                }
            }

        /**
         * Resets idle time of object
         *
         * @param  name object name
         *
         * @exception UamsNotFoundException if requested object not found
         * @exception UamsException generic exception
         */
        public void resetIdleTime(Object sess, String name)
                throws UamsException
            {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable params = new Hashtable();
                params.put("session", sess == null ? "null" : sess);
                // Logged under the key sessionID rather than name.
                params.put("sessionID", name == null ? "null" : name);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method entry", params);
                }
            // Reaches NotifyingObjectManager.resetIdleTime, which calls the storage directly and
            // then fires the refresh event.
            super.resetIdleTime(sess, name);
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable returnObj = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method exit", returnObj);
                }
            }

        /**
         * Adds object
         *
         * @param  object object
         *
         * @exception UamsVerificationException if can't verify object
         * @exception UamsDuplicationException if object already exists
         * @exception UamsException generic exception
         */
        public void addObject(Object sess, UamsObject object)
                throws UamsException
            {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable params = new Hashtable();
                params.put("session", sess == null ? "null" : sess);
                params.put("object", object == null ? "null" : object);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method entry", params);
                }
            // Same path as setObject, through the update topic; a duplicate makes super throw
            // before the exit log.
            super.addObject(sess, object);
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable returnObj = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method exit", returnObj);
                }
            }

        /**
         * Removes objects from internal storage
         *
         * @param  sess system session
         * @param  filter used filter
         */
        public void removeObjects(Object sess, String filter)
                throws UamsException
            {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable params = new Hashtable();
                // The session argument is logged under the key reserved.
                params.put("reserved", sess == null ? "null" : sess);
                params.put("filter", filter == null ? "null" : filter);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method entry", params);
                }
            // Removes locally and publishes the filter on the removeall topic through
            // NotifyingObjectManager.
            super.removeObjects(sess, filter);
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable returnObj = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method exit", returnObj);
                }
            }

        /**
         * Returns enumeration of objects (only non empty string)
         *
         * @param  sess session
         * @param  filter query filter
         * @param  max maximum numbers of records (if <= 0, then not used)
         *
         * @return enumeration of objects
         */
        public UamsEnumeration getObjects(Object sess, String filter, long max)
                throws UamsException
            {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable params = new Hashtable();
                params.put("session", sess == null ? "null" : sess);
                params.put("filter", filter == null ? "null" : filter);
                params.put("max", new Long(max));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method entry", params);
                }
            // Like getNames and getObject, this read only gains logging and fires no event.
            UamsEnumeration retObj = super.getObjects(sess, filter, max);
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE))
                {
                Hashtable returnObj = new Hashtable();
                returnObj.put("returnObject", retObj == null ? "null" : retObj);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE,
                        "method exit", returnObj);
                }
            return retObj;
            }
        }
    }

/*
 * Extends the notifying object manager for sessions. Every call still reaches the delegate
 * storage, and some writes also publish events. Idle-time resets and batch session updates go
 * straight to the updatable delegate with no event. Filtered removals fire an
 * ObjectsRemoveEventMessage on a separate remove-all topic. Updates fire an
 * ObjectChangeEventMessage unless the session is flagged. createService returns a tracing subclass
 * when the inherited toTrace flag is set; it logs each call's arguments and result around the same
 * behaviour.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionUpdatableStorageService;
import mellano.uamsimpl.server.obj.storage.notif.NotifyingObjectManagerModule;
import mellano.uamsimpl.shared.events.ObjectChangeEventMessage;
import mellano.uamsimpl.shared.events.ObjectsRemoveEventMessage;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.List;

public class NotifyingSessionManagerModule extends NotifyingObjectManagerModule
{
    /**
     * Config key for the topic of remove-all events; init fails when it is absent.
     */
    public static final String PN_EVENT_REMOVEALL_GROUP  = "event.removeall.topic";
    /**
     * The inherited delegateManager seen as an updatable session storage; set in init and cleared
     * in terminate.
     */
    protected UamsSessionUpdatableStorageService sess_storage              = null;
    protected String                 eventRemoveAllTopic  = null;


    public void init( UamsModuleManagmentContext m_context, UamsConfigProperties m_config ) throws UamsOperationException
    {
        // The inherited init runs first; delegateManager is read only after it returns.
        super.init( m_context, m_config );

        eventRemoveAllTopic = m_config.getString(PN_EVENT_REMOVEALL_GROUP,  null );
        if ( eventRemoveAllTopic == null )
            throw new UamsConfigurationException( "Not configured: "+PN_EVENT_REMOVEALL_GROUP );

        // The delegate must implement UamsSessionUpdatableStorageService; any other type makes
        // this cast throw ClassCastException during init.
        sess_storage = (UamsSessionUpdatableStorageService)delegateManager;
    }

    public void terminate() throws UamsOperationException
    {
        // The inherited terminate runs before the session view is dropped.
        super.terminate();
        sess_storage = null;
    }

    /**
     * Picks the tracing variant from the inherited toTrace flag; both variants store and notify
     * the same way.
     */
    protected UamsService createService() throws UamsOperationException
    {
        if ( toTrace )
            return new TraceNotifyingSessionManagerService();
        else
            return new NotifyingSessionManagerService();
    }

    protected class NotifyingSessionManagerService extends NotifyingObjectManager implements UamsSessionUpdatableStorageService
    {
        protected NotifyingSessionManagerService()
        {
        }

        /**
         * Passed straight to the storage, with no event.
         */
        public void resetIdleTime(Object m_secret, String name) throws UamsException
        {
            sess_storage.resetIdleTime(m_secret, name);
        }

        public void removeObjects(Object m_secret,  String m_filter) throws UamsException
        {
            // The event is fired only after the storage call returns, so a removal that throws
            // sends nothing. The message carries the filter and the UamsSession class name, so
            // listeners get the filter rather than the names that were removed.
            sess_storage.removeObjects(m_secret, m_filter);

            eventService.fireEvent( m_secret, new ObjectsRemoveEventMessage(eventRemoveAllTopic, m_filter,UamsSession.class.getName()) );
        }

        public void setObject(Object m_secret, UamsObject m_object) throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException
        {
            // flagged sessions are stored without a change notification
            if(((UamsSession)m_object).getFlags( 20L ))
            {
                ( (UamsSession)m_object ).clearFlags( 16L );
                // Flags 16L are cleared on the session before it is stored, so the delegate
                // receives it with those flags off.
                sess_storage.setObject(m_secret, m_object);
            }
            else
            {
                // Storing comes first, so a failing store sends no change event; the event carries
                // the whole object on the inherited topic.
                sess_storage.setObject(m_secret, m_object);
                eventService.fireEvent( m_secret, new ObjectChangeEventMessage( eventTopic, m_object ) );
            }
        }

        /**
         * Passed through without an event, like resetIdleTime.
         */
        public void updateSessions( List<UamsSession> sessions ) throws UamsException
        {
            sess_storage.updateSessions( sessions );
        }
    }






    /**
     * Wraps calls of NotifyingSessionManagerService with entry and exit debug records when the
     * notification-service debug category is loggable; between the records the parent's behaviour
     * runs unchanged.
     */
    protected class TraceNotifyingSessionManagerService extends NotifyingSessionManagerService
    {
        protected TraceNotifyingSessionManagerService()
        {
        }


        public UamsObject getObject( Object m_secret, String m_object ) throws UamsException
        {
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                // Nulls are logged as the string "null" because java.util.Hashtable throws
                // NullPointerException on a null value; every method here does the same.
                parameters.put( "session", m_secret == null ? "null" : m_secret );
                parameters.put( "name", m_object == null ? "null" : m_object );
                DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", parameters );
            }

            // If this throws, the exit record is skipped and the exception passes up unchanged.
            UamsObject ret = super.getObject(m_secret, m_object);

            // Loggability is checked again, so a level change during the call can leave an entry
            // record without an exit record, or the reverse.
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                parameters.put( "returnObject", ret == null ? "null" : ret );
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", parameters);
            }
            return ret;
        }


        public UamsEnumeration getNames( Object m_secret, String m_filter, long m_max )
                throws UamsNotActiveException, UamsException
        {
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                parameters.put( "session", m_secret == null ? "null" : m_secret );
                parameters.put( "filter", m_filter == null ? "null" : m_filter );
                // The limit is boxed because a Hashtable holds only objects.
                parameters.put("max", new Long(m_max));
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", parameters);
            }
            UamsEnumeration ret = super.getNames(m_secret, m_filter, m_max);

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                parameters.put( "returnObject", ret == null ? "null" : ret );

                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", parameters );
            }
            return ret;
        }


        public void setObject( Object m_secret, UamsObject m_object )
            throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException
        {
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                parameters.put( "session", m_secret == null ? "null" : m_secret );
                parameters.put("object", m_object == null ? "null" : m_object);
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", parameters );
            }

            // Runs the parent's flag-dependent store and event. The exit record has an empty
            // parameter table because there is no result.
            super.setObject( m_secret, m_object );

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", parameters );
            }
        }


        public void resetIdleTime(Object m_secret, String name) throws UamsException
        {
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                // The secret is logged under "reserved" here and in removeObjects, not under
                // "session" as in the other methods.
                parameters.put( "reserved", m_secret == null ? "null" : m_secret );
                parameters.put( "sessionID", name == null ? "null" : name );
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", parameters );
            }

            super.resetIdleTime( m_secret, name );

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", parameters );
            }
        }

        public void removeObjects( Object m_secret, String m_filter ) throws UamsException
        {
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                parameters.put( "reserved", m_secret == null ? "null" : m_secret );
                parameters.put( "filter", m_filter == null ? "null" : m_filter );
                DebugLog.log(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", parameters );
            }

            // Goes through the parent, so the remove-all event is still fired after the storage
            // call.
            super.removeObjects(m_secret, m_filter);

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", parameters );
            }
        }

        public void removeObject( Object m_secret, String m_id )
            throws UamsNotFoundException, UamsNotActiveException, UamsException
        {
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                parameters.put( "session", m_secret == null ? "null" : m_secret );
                parameters.put( "name", m_id == null ? "null" : m_id );
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", parameters);
            }

            // Uses the inherited object-manager removal, which the session service does not
            // override.
            super.removeObject( m_secret, m_id );

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", parameters );
            }
        }

        public void addObject( Object m_secret, UamsObject storage )
            throws UamsException
        {
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                parameters.put( "session", m_secret == null ? "null" : m_secret );
                parameters.put( "object", storage == null ? "null" : storage );
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", parameters );
            }

            // Same inherited path as removeObject; only the logging is added.
            super.addObject( m_secret, storage );

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG,UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", parameters);
            }
        }

        public UamsEnumeration getObjects(Object m_secret, String m_filter, long m_max) throws UamsException
        {
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                parameters.put( "session", m_secret == null ? "null" : m_secret );
                parameters.put( "filter", m_filter == null ? "null" : m_filter );
                parameters.put( "max",  new Long( m_max ) );
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", parameters );
            }

            // The result is logged as returned; a null enumeration is logged as "null".
            UamsEnumeration ret = super.getObjects( m_secret, m_filter, m_max );

            if( DebugLog.isLoggable( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE) )
            {
                Hashtable parameters = new Hashtable();
                parameters.put( "returnObject", ret == null ? "null" : ret );
                DebugLog.log( UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", parameters );
            }
            return ret;
        }
    }
}

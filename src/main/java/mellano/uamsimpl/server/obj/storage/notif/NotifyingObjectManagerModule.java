/*
 * Wraps the delegating object manager so that each successful object update or removal is
 * announced on a configured event service under a configured topic. init reads the event-service
 * name and the topic from the module configuration and resolves the service through the
 * environment. init must run before any service call, because both event methods use that service
 * and topic. createService returns the plain notifying manager or, when toTrace is set, a subclass
 * that also writes entry and exit debug records. Events are fired only after the delegated call
 * returns, so a call that throws announces nothing.
 */
package mellano.uamsimpl.server.obj.storage.notif;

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
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;
import mellano.uamsimpl.shared.events.ObjectChangeEventMessage;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

public class NotifyingObjectManagerModule extends DelegationObjectManagerModule {
	/**
	 * Configuration key naming the event service that init looks up in the environment; it has no
	 * default, so leaving it out makes init fail.
	 */
	public static final String PN_EVENT_SERVICE = "event.service";
	/**
	 * Configuration key for the topic placed in each ObjectChangeEventMessage; it is required.
	 */
	public static final String PN_EVENT_GROUP = "event.topic";
	
	protected UamsEventService eventService = null;
	protected String eventTopic = null;
	
	/**
	 * Runs the parent initialisation first, then checks settings in a fixed order: a missing
	 * service key fails with a configuration error before any lookup, an unknown service name
	 * fails with an operation error, and a missing topic fails last with eventService already
	 * assigned.
	 */
	public void init(UamsModuleManagmentContext environment, UamsConfigProperties config) throws UamsOperationException {
		super.init(environment, config);
		
		String eventService = config.getString(PN_EVENT_SERVICE, null);
		if(eventService == null) {
			throw(new UamsConfigurationException("Not configured: "+PN_EVENT_SERVICE));
		}
		
		this.eventService = (UamsEventService) environment.lookup(eventService);
		if(this.eventService == null) {
			throw(new UamsOperationException("Service not found: "+eventService));
		}
		
		eventTopic = config.getString(PN_EVENT_GROUP, null);
		if(eventTopic == null) {
			throw(new UamsConfigurationException("Not configured: "+PN_EVENT_GROUP));
		}
		
	}
	
	/**
	 * Parent shutdown runs first, then the event-service reference is dropped; eventTopic keeps
	 * its value.
	 */
	public void terminate() throws UamsOperationException {
		super.terminate();
		eventService = null;
	}
	
	/**
	 * toTrace comes from the parent module; the tracing variant inherits the event firing, so
	 * either choice notifies listeners.
	 */
	protected UamsService createService() throws UamsOperationException {
        if(toTrace)
            return(new TraceNotifyingObjectManager());

		return(new NotifyingObjectManager());
	}
	
	/**
	 * Only setObject and removeObject are overridden here, so adds and reads reach the delegate
	 * without sending an event.
	 */
	protected class NotifyingObjectManager extends DelegationManagerService {
		protected NotifyingObjectManager() {
			super();
		}

		/**
		 * The removal event carries the name and a null object, because the object no longer
		 * exists once super.removeObject returns; if that call throws, no event is sent.
		 */
		public void removeObject(Object session, String name) throws UamsNotFoundException, UamsNotActiveException, UamsException {
			super.removeObject(session, name);
			eventService.fireEvent(session, new ObjectChangeEventMessage(eventTopic, name, null));
		}
		
		/**
		 * The update event carries the object as passed in, not a copy read back from storage.
		 */
		public void setObject(Object session, UamsObject obj) throws UamsNotFoundException, 
		UamsVerificationException,
		UamsNotActiveException, UamsException {
			super.setObject(session, obj);
			eventService.fireEvent(session, new ObjectChangeEventMessage(eventTopic, obj));
		}
	}
	
	/**
	 * Logs method entry and exit around reads and writes; the writes it wraps still fire events
	 * through the parent's overrides.
	 */
	protected class TraceNotifyingObjectManager extends NotifyingObjectManager {
		protected TraceNotifyingObjectManager() {
			super();
		}

        public UamsObject getObject(Object session, String name) throws UamsException {
			// The level check comes first so the parameter table is built only when notification
			// debug output is enabled; null arguments are logged as the string null because a
			// Hashtable rejects null values.
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
				Hashtable p = new Hashtable();
				p.put("session", (session==null) ? "null" : session);
				p.put("name", (name==null) ? "null" : name);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", p);
			}
			
			UamsObject rc = super.getObject(session, name);

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
				Hashtable p = new Hashtable();
				p.put("returnObject", (rc==null) ? "null" : rc);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", p);
			}
			
			return(rc);
        }

        public UamsEnumeration getNames(Object session, String query, long maxNumber) throws UamsNotActiveException, UamsException {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
				Hashtable p = new Hashtable();
				p.put("session", (session==null) ? "null" : session);
				p.put("filter", (query==null) ? "null" : query);
				// The limit is boxed because a Hashtable holds only objects.
				p.put("max", new Long(maxNumber));
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", p);
			}

			UamsEnumeration rc = super.getNames(session, query, maxNumber);

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
				Hashtable p = new Hashtable();
				p.put("returnObject", (rc==null) ? "null" : rc);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", p);
			}
			
			return(rc);
        }

        public void setObject(Object session, UamsObject obj) throws UamsNotFoundException, 
        		UamsVerificationException, 
        		UamsNotActiveException, UamsException {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
				Hashtable p = new Hashtable();
				p.put("session", (session==null) ? "null" : session);
				p.put("object", (obj==null) ? "null" : obj);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", p);
			}

			// This reaches NotifyingObjectManager.setObject, so the event is sent before the exit
			// record is logged; if the call throws, no exit record is written.
			super.setObject(session, obj);

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", new Hashtable());
			}
        }

		public void removeObject(Object session, String name) throws UamsNotFoundException, UamsNotActiveException, UamsException {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
				Hashtable p = new Hashtable();
				p.put("session", (session==null) ? "null" : session);
				p.put("name", (name==null) ? "null" : name);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", p);
			}

			super.removeObject(session, name);

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", new Hashtable());
			}
		}

		/**
		 * No event follows an add, since NotifyingObjectManager does not override addObject.
		 */
		public void addObject(Object session, UamsObject obj) throws UamsException {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
				Hashtable p = new Hashtable();
				p.put("session", (session==null) ? "null" : session);
				p.put("object", (obj==null) ? "null" : obj);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", p);
			}
			
			super.addObject(session, obj);

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", new Hashtable());
			}
		}
		
		public UamsEnumeration getObjects(Object session, String query, long maxNumber) throws UamsException {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
				Hashtable p = new Hashtable();
				p.put("session", (session==null) ? "null" : session);
				p.put("filter", (query==null) ? "null" : query);
				p.put("max", new Long(maxNumber));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method entry", p);
			}

			UamsEnumeration rc = super.getObjects(session, query, maxNumber);

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE)) {
				Hashtable p = new Hashtable();
				p.put("returnObject", (rc==null) ? "null" : rc);
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_NOTIFICATION_SERVICE, "method exit", p);
			}
			
			return(rc);
		}


	}
}

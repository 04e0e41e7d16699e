/*
 * Bounded priority queue between log producers and a writer log service. reportEvent files each
 * event into the LogList by its source's severity, and run, on a consumer thread, takes events
 * highest group first and passes them to the writer. When a list grows to the configured share of
 * its limit, or an event is rejected because its list is full, an audit-failure event goes to the
 * optional alert service. Subclasses may replace init, which the constructor calls, to skip the
 * default writer lookup and self-started thread.
 */
package mellano.uamsimpl.server.log.dispatcher;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
 * @common:control
 */
public class DispatcherLogService implements Runnable, UamsLogService {

	protected LogList m_list;
	protected UamsLogService m_logService;
	protected volatile boolean toRun = true;
	protected UamsLogService m_alertService;

	public static final String PN_MAX_EVENTS = "max.events.per.queue";
	public static final int DEFAULT_MAX_EVENTS = 1024;

	protected boolean m_sendAlert = DEFAULT_SEND_ALERT;
	public static final String PN_SEND_ALERT = "send.alert.email";
	public static final boolean DEFAULT_SEND_ALERT = true;

	protected boolean m_sendEvent = DEFAULT_SEND_EVENT;
	public static final String PN_SEND_EVENT = "send.event.email";
	public static final boolean DEFAULT_SEND_EVENT = false;

	/**
	 * Derived share of the queue limit; with the defaults, round(0.95 * 1024) = round(972.8) = 973
	 * events.
	 */
	protected long m_calculatedAlertThreshold = Math.round((DEFAULT_ALERT_THRESHOLD / (double) 100 ) * (double) DEFAULT_MAX_EVENTS);
	protected int m_alertThreshold = DEFAULT_ALERT_THRESHOLD;
	public static final String PN_ALERT_THRESHOLD = "alert.threshold";
	public static final int DEFAULT_ALERT_THRESHOLD = 95;
	/**
	 * Static, so it is shared by every instance; it holds the list size returned by the previous
	 * insert, whichever list that was.
	 */
	protected static int PREV_EVENT_INDEX = 0;

	public static final String PN_WRITER_LOGSERVICE_CLASS = "log.dispatcher.class";
	public static final String DEFAULT_WRITER_LOGSERVICE_CLASS = "mellano.uamsimpl.server.log.multi.MultiLogService";

	public DispatcherLogService() {
		// Calls the overridable init, so a subclass's version runs instead of the default one.
		init();
	}
	/**
	 * Default setup loads the writer class named by the system property log.dispatcher.class, takes
	 * the queue limit from max.events.per.queue and starts its own daemon consumer thread. Any
	 * failure becomes an Error.
	 */
	protected void init() {
		m_list = new LogList();
		try {
			m_list.setMaxEventsNum(UamsSystem.getPropertyInt(PN_MAX_EVENTS, DEFAULT_MAX_EVENTS));
			// The writer is created by reflection, so its class needs an accessible no-argument
			// constructor.
			m_logService = 
			  (UamsLogService)Class.forName (UamsSystem.getProperty(PN_WRITER_LOGSERVICE_CLASS, DEFAULT_WRITER_LOGSERVICE_CLASS))
			                       .newInstance () ;

        	Thread thread = new Thread(this);
			thread.setDaemon(true);
	  		thread.start();
		} catch (Exception e) {
			String msg = UamsException.getNestedMessage("Producer: Couldn't not instantiate writer log service" , e);
			System.out.println(msg);
			throw new Error(msg);
		}
	}

	/**
	 * @see mellano.uams.log.UamsLogService#reportEvent(UamsLogEvent)
	 */
	public void reportEvent(UamsLogEvent event) throws UamsIllegalArgumentException, UamsOperationException {
		int index;
	    UamsEvents bundle = (UamsEvents) UamsLogEventBundle.getBundle(UamsEvents.class.getName());
		try {
			// insert returns the new size of the list the event went into, and throws
			// UamsOperationException when that list already holds the limit.
			index = m_list.insert(event,event.getSource().getEventInfo(event.getEventID()).severity);
			// The alert fires only when this insert brought a list to exactly the threshold and
			// the size rose since the previous insert; with 973, going from 972 to 973 alerts,
			// while 974 or a repeated 973 does not.
			if (index > PREV_EVENT_INDEX && index == m_calculatedAlertThreshold && m_sendAlert && bundle != null && m_alertService != null)
					bundle.reportAUDIT_REPORT_FAILUREEvent(null, null, "UAMS",
						"The log queue size is over " + m_alertThreshold + "% of its maximum capacity", m_alertService);					
			PREV_EVENT_INDEX = index;
		} catch (mellano.uamsimpl.server.log.dispatcher.WrongTypeException e1) {
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,
					"Exception monitor: " + e1);
		} catch ( UamsOperationException e2) {
			// A full list drops the event unless event alerts are on and an alert service is set;
			// in that case the event itself goes to the alert service after the failure notice.
			if (bundle != null && m_alertService != null && m_sendEvent) {
				bundle.reportAUDIT_REPORT_FAILUREEvent(null, null, "UAMS",
						"The maximum events in log queue was exceeded", m_alertService);
				m_alertService.reportEvent(event);
			}
		}	
	}

	// take the next queued event and report it to the writer log service
	public void run() {
		// Every failure is logged and the loop continues; getService blocks until an event is
		// queued. An interrupted consumer stops, even if the flag was set again for a new one.
		while (toRun && !Thread.currentThread().isInterrupted()) {
			try {
				// The writer is called on this thread, so a slow writer lets the queue fill while
				// producers keep inserting.
				m_logService.reportEvent(m_list.getService());
			} catch (UamsOperationException e) {
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,
					"Consumer: report event failure: " + e);
          		UamsEvents bundle = (UamsEvents) UamsLogEventBundle.getBundle(UamsEvents.class.getName());
          		if (bundle != null && m_alertService != null && m_sendEvent)
    			bundle.reportAUDIT_REPORT_FAILUREEvent(null, null, "UAMS", 
    			e.getMessage() , m_alertService);   
			}
			catch (UamsIllegalArgumentException e) {
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,
					"Consumer: illegal argument: " + e);
			}
			
			catch(EmptyListException e) {
				// An interrupt is the module stopping this consumer, not a failure.
				if (!Thread.currentThread().isInterrupted())
					DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,
						"Consumer: empty list exception: " + e);
			}
			catch(Throwable e) {
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,
					"Unexpected failure: " +e );
				UamsEvents bundle = (UamsEvents) UamsLogEventBundle.getBundle(UamsEvents.class.getName());
          		if (bundle != null && m_alertService != null && m_sendEvent)
    			bundle.reportAUDIT_REPORT_FAILUREEvent(null, null, "UAMS", 
    			e.getMessage() , m_alertService);   
				
			}
		}
	}
	public void setProps(UamsConfigProperties props) {
		try {
			int maxEvents = props.getInt(PN_MAX_EVENTS,DEFAULT_MAX_EVENTS);
			m_list.setMaxEventsNum(maxEvents);
			m_sendAlert = props.getBoolean(PN_SEND_ALERT, DEFAULT_SEND_ALERT);
			m_sendEvent = props.getBoolean(PN_SEND_EVENT, DEFAULT_SEND_EVENT);
			m_alertThreshold = props.getInt(PN_ALERT_THRESHOLD, DEFAULT_ALERT_THRESHOLD);
			// Uses the limit just read, e.g. threshold 50 with 200 events gives 100; if a read
			// throws, fields already set keep their new values and the rest keep the old ones.
			m_calculatedAlertThreshold = Math.round((m_alertThreshold / (double) 100 ) * (double) maxEvents);
		} catch (UamsOperationException e) {
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_AUDIT_SERVICE,
				"setProps: property read failure: " + e);
			
		}	
	}
	protected void setEmailService(UamsLogService service) throws UamsOperationException {
		m_alertService = service;	
	}
}

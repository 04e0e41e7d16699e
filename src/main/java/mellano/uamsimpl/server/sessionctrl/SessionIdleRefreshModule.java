/*
 * Wraps a session storage service so that idle-time resets are handed to a
 * SessionIdleTimeframeManager instead of being written one by one. Sessions written back pass
 * through a rule that only moves a stored last-touch time forward. init looks up the storage
 * delegate and the timeframe size, and the created service combines the two; all other storage
 * calls pass straight to the delegate. activate and terminate start and stop the manager's dumper
 * thread through the module's service. That service must therefore be the
 * SessionIdleRefreshService built by createService, or those casts fail.
 */
package mellano.uamsimpl.server.sessionctrl;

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
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsExtendedSession;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionUpdatableStorageService;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//Session Idle Time control layer
//this is a wrapper layer for sessions storage
public class SessionIdleRefreshModule extends UamsAbstractModule {

	/**
	 * Configuration key holding the lookup id of the storage service that is wrapped.
	 */
	private final static String PN_CACHE_STORAGE = "cache.storage.class";
	protected int DEFAULT_EXPIRATION = 2 * 3600;
	protected int DEFAULT_IDLE = 15 * 60;

	public final static String PN_IDLE_REFRESH_TIMEFRAME_SIZE = "session.idle.refresh.timeframe.size";
	protected int DEFAULT_IDLE_REFRESH_TIMEFRAME_SIZE = 60;

	private UamsSessionUpdatableStorageService m_delegate;

	/**
	 * Static, so it is shared by every instance of this module; the last init to run sets it for
	 * all.
	 */
	static public long SESS_IDLE_REFRESH_TIMEFRAME_SIZE;

	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException {

		String delegateClassName = props.getString(PN_CACHE_STORAGE, null);
		if (delegateClassName == null) {
			throw new UamsConfigurationException("Not configured: " + PN_CACHE_STORAGE);
		}
		// The cast throws ClassCastException if the object found is not an updatable storage
		// service.
		m_delegate = (UamsSessionUpdatableStorageService) context.lookup(delegateClassName);
		if (m_delegate == null) {
			throw new UamsOperationException("Session caching service " + delegateClassName + " was not found.");
		}

		// The configured value is in seconds and is stored in milliseconds; the default of 60
		// gives 60000.
		SessionIdleRefreshModule.SESS_IDLE_REFRESH_TIMEFRAME_SIZE = 1000 * props.getInt(PN_IDLE_REFRESH_TIMEFRAME_SIZE, DEFAULT_IDLE_REFRESH_TIMEFRAME_SIZE);

		// The delegate and the timeframe size are assigned before this call because createService
		// reads both.
		super.init(context, props);
	}

	public void terminate() throws UamsOperationException {
		((SessionIdleRefreshService) m_service).terminate();
	}

	public void activate() throws UamsOperationException {
		((SessionIdleRefreshService) m_service).activate();
	}

	protected UamsService createService() {
		SessionIdleRefreshService srv = new SessionIdleRefreshService();
		// A subclass that overrides createService must return a SessionIdleRefreshService, because
		// activate and terminate cast to it.
		srv.init(m_delegate, SESS_IDLE_REFRESH_TIMEFRAME_SIZE);
		return srv;
	}

	protected static class SessionIdleRefreshService implements ISessionIdleTimeControl, SessionIdleTimeframeManager.ITimeframeUpdateListener {

		private SessionIdleTimeframeManager m_timeframeManager;
		private UamsSessionUpdatableStorageService m_delegate;

		public void init(UamsSessionUpdatableStorageService delegate, long timeframeSize) {
			m_delegate = delegate;

			m_timeframeManager = new SessionIdleTimeframeManager(timeframeSize);
			// Registers this service as the manager's update listener, whose updateTimeFrame takes
			// maps from session name to last-touch time.
			m_timeframeManager.registerIdleTimeUpdater(this);
		}

		public void updateTimeFrame(Map<String, Long> timeFrameMap) throws UamsException {
			List<UamsSession> sessions = new ArrayList<UamsSession>();
			for (Map.Entry<String, Long> sessPair : timeFrameMap.entrySet()) {
				try {
					UamsExtendedSession sess = getObjectFromCache(sessPair.getKey());
					// The time is written only if it moves forward. For example, with 1000 stored
					// and 1500 given, the session is set to 1500 and flushed; with 2000 stored, it
					// is skipped.
					if (sess.getLastTouchTime() < sessPair.getValue()) {
						sess.setLastTouchTime(sessPair.getValue());
						sessions.add(sess);
						DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL, "Flushing Session " + sessPair.getKey() + m_timeframeManager.formatNowIdleForDebug(sess.getAbsoluteIdleTime()));
					} else {
						DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_SESSION_CONTROL, "Session " + sess.getName() + " was already update to higher LTT in database.Skipping session update");
					}
				} catch (Exception e) {
					DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_SESSION_CONTROL, "Session " + sessPair.getKey() + " idle can not be update." + e.getMessage());
				}
			}
			// All collected sessions go to the delegate in one call, even if the list is empty.
			m_delegate.updateSessions(sessions);

		}

		public void resetIdleTime(Object session, String name) throws UamsException {
			UamsExtendedSession sess = getObjectFromCache(name);
			// Only sessions passing this check reach the manager; others are left unchanged.
			if (sess.getAbsoluteIdleTime() < sess.getExpiration())
			{
				m_timeframeManager.handleSession(sess);
			}

		}

		private UamsExtendedSession getObjectFromCache(String name) throws UamsException {
			// The name is passed as both arguments, the session and the object name.
			UamsObject obj = m_delegate.getObject(name, name);
			// A null result also fails this instanceof test, so a missing session is reported as
			// this UamsException.
			if (!(obj instanceof UamsExtendedSession)) {
				throw new UamsException("Unsupported UamsSession implementation. Session object must implement UamsExtendedSession interface");
			}

			return (UamsExtendedSession) obj;
		}

		public void removeObjects(Object session, String pattern) throws UamsException {
			m_delegate.removeObjects(session, pattern);
		}

		public void addObject(Object session, UamsObject obj) throws UamsDuplicationException, UamsVerificationException, UamsNotActiveException, UamsException {
			m_delegate.addObject(session, obj);
		}

		public UamsEnumeration getNames(Object session, String pattern, long nameAttribute) throws UamsNotActiveException, UamsException {
			return m_delegate.getNames(session, pattern, nameAttribute);
		}

		public UamsObject getObject(Object session, String name) throws UamsNotFoundException, UamsNotActiveException, UamsException {
			return m_delegate.getObject(session, name);
		}

		public UamsEnumeration getObjects(Object session, String pattern, long nameAttribute) throws UamsNotActiveException, UamsException {
			return m_delegate.getObjects(session, pattern, nameAttribute);
		}

		public void removeObject(Object session, String name) throws UamsNotFoundException, UamsNotActiveException, UamsException {
			m_delegate.removeObject(session, name);
		}

		public void setObject(Object session, UamsObject obj) throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException {
			m_delegate.setObject(session, obj);
		}

		public void terminate() throws UamsOperationException {
			m_timeframeManager.stopDumperThread();
		}

		public void activate() throws UamsOperationException {
			m_timeframeManager.startDumperThread();
		}

		/**
		 * Sessions written through this layer go through updateTimeFrame's forward-only rule
		 * rather than straight to the delegate. Each session must implement UamsExtendedSession,
		 * or the cast throws. If two sessions share a name, the later one's time wins in the map.
		 */
		public void updateSessions(List<UamsSession> collSessions) throws UamsException {
			Map<String, Long> m = new HashMap<String, Long>();
			for (UamsSession s : collSessions) {
				m.put(s.getName(), ((UamsExtendedSession) s).getLastTouchTime());
			}

			updateTimeFrame(m);
		}
	}

	/**
	 * A storage service that can also be wired to a delegate and a timeframe size after
	 * construction.
	 */
	public interface ISessionIdleTimeControl extends UamsSessionUpdatableStorageService {
		void init(UamsSessionUpdatableStorageService delegate, long timerSize);
	}
}

/*
 * Implements session control by loading its parts reflectively from system properties in the
 * constructor: a permanent storage class, a session class whose (String, UamsUser) constructor
 * makes new sessions, and a list of constraint classes. Any load failure is printed and rethrown
 * as UamsOperationException, so construction either completes fully or fails. Each public method
 * first runs a one-time lazy init that fetches a ticket helper, then works on the storage. The
 * appData argument is not passed to the storage. openSession retries creation until the name is
 * free, applies matching constraints, then stores the session.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class UamsSessionCtrlServiceImpl implements UamsSessionCtrlService {

	public static final String PN_SESSION_PERMANENT_STORAGE_CLASS = "session.storage.class";
	public static String DEFAULT_SESSION_PERMANENT_STORAGE_CLASS = "mellano.uamsimpl.server.sessionctrl.storage.RdbmsSessionStorage";

	public static final String PN_SESSION_CLASS = "session.class";
	public static String DEFAULT_SESSION_CLASS = "mellano.uamsimpl.server.sessionctrl.DefUamsSessionImpl";

	public static final String PN_SESSION_CONSTRAINTS = "session.constraints";

	protected PermanentSessionStorage storage = null;
	protected Constructor sessionCtor = null;
	/**
	 * Stays null when no constraint classes are configured; openSession treats null as an empty
	 * list.
	 */
	protected UamsSessionConstraint registeredConstrs[] = null;
	protected UamsTicketHelper ticketHelper = null;

	Object    m_secret = null;

	public UamsSessionCtrlServiceImpl() throws UamsException {
		String storageClassName = UamsSystem.getProperty(PN_SESSION_PERMANENT_STORAGE_CLASS, DEFAULT_SESSION_PERMANENT_STORAGE_CLASS);
		try {
			Class storageClass = Class.forName(storageClassName);
			storage = (PermanentSessionStorage) storageClass.newInstance();
		} catch (Exception e) {
			String errMsg = UamsException.getNestedMessage("Failed to get storage class.", e);
			System.out.println(errMsg);
			throw new UamsOperationException(errMsg);
		}


		String sessionClassName = UamsSystem.getProperty(PN_SESSION_CLASS, DEFAULT_SESSION_CLASS);
		try {
			Class sessionClass = Class.forName(sessionClassName);
			sessionCtor = sessionClass.getConstructor(new Class[]{String.class, UamsUser.class});
		} catch (Exception e) {
			String errMsg = UamsException.getNestedMessage("Failed to get session Ctor.", e);
			System.out.println(errMsg);
			throw new UamsOperationException(errMsg);
		}

		String constraints = UamsSystem.getProperty(PN_SESSION_CONSTRAINTS, "");
		// Names may be separated by spaces, tabs or commas; for example "a.X, b.Y" gives two
		// tokens, and the empty default gives none.
		StringTokenizer st = new StringTokenizer(constraints, " \t,");
		int n = st.countTokens();
		if (n > 0)
			registeredConstrs = new UamsSessionConstraint[n];
		UamsSessionConstraint ct;
		String constrName;
		for (int i = 0; i < n; i++) {
			constrName = st.nextToken();
			ct = null;
			try {
				Class constrClass = Class.forName(constrName);
				ct = (UamsSessionConstraint) constrClass.newInstance();

			} catch (Exception e) {
				String errMsg = UamsException.getNestedMessage("Failed to create " + constrName, e);
				System.out.println(errMsg);
				throw new UamsOperationException(errMsg);
			}
			// The array keeps configuration order, which is the order in which openSession applies
			// the constraints.
			registeredConstrs[i] = ct;
		}

		// The field initializer already sets this flag before the constructor body runs; setting
		// it here again keeps the lazy init pending once construction ends.
		initFlag = true;
	}

	//--- initialization during first call...
	protected boolean initFlag = true;

	protected final boolean initRequired() { return initFlag; }

 	/**
 	 * Checks the flag, then checks it again while holding a lock on the class object, which all
 	 * instances share; the helper is fetched and the flag cleared inside that lock.
 	 */
 	protected void init()  {
		if (initFlag) {
			synchronized (UamsSessionCtrlServiceImpl.class) {
				if (initFlag)
			 		ticketHelper = UamsAuthentication.getTicketHelper( m_secret );
				initFlag =false;
			}
		}
	}
	@Override
	public UamsSession openSession(Object appData, String clientData, UamsUser associatedUser, UamsPropertiesReader creationLogRecord) throws SessionConstraintViolationException, UamsException {
		if (initRequired())
			init();
		UamsSession session = null;
		UamsSession duplSession = null;
		// create sessions until one gets a name not yet in use
		do {
			try {
				// Builds the session through the configured constructor, with clientData as the
				// String argument and the user as the UamsUser argument.
				session = (UamsSession) sessionCtor.newInstance(new Object[]{clientData, associatedUser});
			} catch (Exception e) {
				String errMsg = UamsException.getNestedMessage("Failed to create session", e);
				System.out.println(errMsg);
				throw new UamsOperationException(errMsg);
			}
			// A UamsNotFoundException from the lookup means the name is free and ends the loop; a
			// null result also ends it through the loop condition, while a found session causes a
			// new one to be constructed.
			try {
				duplSession = getSession(appData, session.getName());
			} catch (UamsNotFoundException e) {
				break; // session duplication has not been found
			}
		} while (duplSession != null);
		// Only constraints whose isApplicableOn returns true are applied, in configured order; an
		// exception from apply propagates and the session is never stored.
		int n = (registeredConstrs == null ? 0 : registeredConstrs.length);
		for (int i = 0; i < n; i++)
			if (registeredConstrs[i].isApplicableOn(session, creationLogRecord))
				registeredConstrs[i].apply(session, creationLogRecord);
		storage.addSession(session);
		return session;
	}

	@Override
	public UamsSession getSession(Object appData, String sessionName) throws UamsException {
		if (initRequired())
			init();
		return storage.getSession(sessionName);
	}

	@Override
	public void setSession(Object appData, UamsSession session) throws UamsException {
		if (initRequired())
			init();
		storage.setSession(session);
	}

	@Override
	public void closeSession(Object appData, String sessionName) throws UamsException {
		if (initRequired())
			init();
		storage.removeSession(sessionName);
	}


	@Override
	public UamsEnumeration getSessions(Object appData, String userName, int sessionType) throws UamsException {
		if (initRequired())
			init();
		return storage.getSessions(userName, sessionType);
	}

	@Override
	public UamsEnumeration getNames(Object appData, String userName, int sessionType) throws UamsException {
		if (initRequired())
			init();
		// Built from full session objects: every session for the user and type is read from
		// storage and only its name is kept, in storage order.
		ArrayList stringArray = new ArrayList();
		UamsEnumeration sessEn = storage.getSessions(userName, sessionType);
		while (sessEn.hasMore()) {
			UamsSession sess = (UamsSession) sessEn.next();
			String name = sess.getName();
			stringArray.add(name);
		}
		return new UamsArrayEnumeration((String[]) stringArray.toArray(new String[stringArray.size()]));
	}

	@Override
	public void closeSessions(Object appData, String userName) throws UamsException {
		if (initRequired())
			init();
		storage.closeSessions(userName);
	}

	@Override
	public void resetIdleTime(Object appData, String sessionName) throws UamsException {
		if (initRequired())
			init();
		storage.resetIdleTime(sessionName);
	}

	/**
	 * Unlike the name-based overload, this writes the whole session back through setSession
	 * instead of calling the storage's resetIdleTime.
	 */
	public void resetIdleTime(Object appData, UamsSession session) throws UamsException {
		if (initRequired())
			init();
		storage.setSession(session);
	}

	public int getSessionCount(Object appData, String userName) throws UamsException {
		if (initRequired())
			init();
		// Counts by walking the whole enumeration, so the cost grows with the number of sessions
		// the storage returns for this user name.
		UamsEnumeration sessEn = storage.getSessionByUID(userName);
		int sessNumber = 0;
		while (sessEn.hasMore()) {
			sessNumber++;
			sessEn.next();
		}
		return sessNumber;
	}

}

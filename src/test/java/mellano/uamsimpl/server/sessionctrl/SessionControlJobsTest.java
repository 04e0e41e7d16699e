/*
 * Starts the shipped server home and drives the session services through UamsSystem lookups and
 * the older UamsSessionCtrl entry point. Each test adds its own users through user(), which also
 * reopens a manager session and keeps it and the manager in static fields. Later code here and in
 * SessionRulesTest uses those fields for setUser, so user() must run before they are read.
 * Listings are drained by all() into sorted sets so their order does not matter. All tests share
 * one home, and each uses its own user names, so sessions left open by one test do not match
 * another test's filters.
 */
package mellano.uamsimpl.server.sessionctrl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import mellano.test.UamsTestHome;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.events.UamsEventListener;
import mellano.uams.events.UamsEventMessage;
import mellano.uams.events.UamsEventService;
import mellano.uams.sessionctrl.UamsExtendedSession;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionAttribute;
import mellano.uams.sessionctrl.UamsSessionAttributesService;
import mellano.uams.sessionctrl.UamsSessionControlService;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uamsx.acm.shared.services.SessionAttributesService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The session jobs on the shipped server home: session control (also by the older
 * UamsSessionCtrl path), its admin front and ticket variant, the constraints, the storages and
 * their wrappers, attributes and replication.
 */
public class SessionControlJobsTest {

	/**
	 * Overwritten by every user() call; setUser calls use whichever manager session was opened
	 * last.
	 */
	static UamsManager manager;
	static Object ms;

	@BeforeAll
	static void start() throws Exception {
		UamsTestHome.append(UamsTestHome.prepare("server"), "uams.modules",
			"event.props.property.event.domain=" + SessionControlJobsTest.class.getName() + System.nanoTime());
		UamsTestHome.start();
	}

	/** Adds a user with the given properties (name, value, ...) and returns it as stored. */
	public static UamsUser user(String name, Object... props) throws Exception {
		manager = UamsSystem.getUamsManager();
		ms = manager.openUamsSession(null);
		UamsUserImpl user = new UamsUserImpl(name);
		user.setCredentials(new UamsPasswordCredential("Secret123"));
		// Properties come in name and value pairs; an odd count fails with
		// ArrayIndexOutOfBoundsException on the missing value.
		for (int i = 0; i < props.length; i += 2)
			user.setProperty((String) props[i], props[i + 1]);
		manager.addUser(ms, user);
		// Reads the user back, so callers get what the manager stored rather than the object built
		// here.
		return manager.getUser(ms, name);
	}

	static <T> T service(String name) throws Exception {
		// The unchecked cast takes its type from the caller's variable, so a wrong type fails with
		// ClassCastException at the caller's assignment, not here.
		return (T) UamsSystem.getService(null, name);
	}

	static TreeSet<Object> all(UamsEnumeration e) throws Exception {
		// A TreeSet drops duplicates and sorts, so elements must be mutually comparable, as the
		// session names returned here are.
		TreeSet<Object> all = new TreeSet<Object>();
		while (e.hasMore())
			all.add(e.next());
		return all;
	}

	@Test
	void sessionControlOpensGetsSetsListsAndClosesSessions() throws Exception {
		UamsSessionCtrlService ctrl = UamsSessionCtrl.getSessionCtrlService();
		UamsUser ann = user("ann"), ben = user("ben");
		UamsSession a1 = ctrl.openSession(null, "ann-1", ann, null);
		ctrl.openSession(null, "ann-2", ann, null);
		ctrl.openSession(null, "ben-1", ben, null);
		assertEquals("ann", ctrl.getSession(null, "ann-1").getUserName());
		a1.setProperty("language", "fr");
		// setSession writes the changed property back, and getSession must then read the stored
		// value.
		ctrl.setSession(null, a1);
		assertEquals("fr", ctrl.getSession(null, "ann-1").getProperty("language"));
		assertEquals(new TreeSet<Object>(List.of("ann-1", "ann-2")), all(ctrl.getNames(null, "(uid=ann)", 10)));
		UamsEnumeration bens = ctrl.getSessions(null, "(uid=ben)", 10);
		assertEquals("ben-1", ((UamsSession) bens.next()).getName());
		assertFalse(bens.hasMore());
		// 300 ms of idling before the reset, so an idle time under 300 afterwards shows that the
		// reset restarted the count.
		Thread.sleep(300);
		ctrl.resetIdleTime(null, "ann-2");
		assertTrue(ctrl.getSession(null, "ann-2").getIdleTime() < 300);
		ctrl.closeSession(null, "ann-1");
		assertThrows(UamsNotFoundException.class, () -> ctrl.getSession(null, "ann-1"));
		// Closes by filter, leaving only the other user's session.
		ctrl.closeSessions(null, "(uid=ann)");
		assertEquals(new TreeSet<Object>(List.of("ben-1")), all(ctrl.getNames(null, "(|(uid=ann)(uid=ben))", 10)));
		// The static entry point must hand back the same instance on each call.
		assertSame(ctrl, UamsSessionCtrl.getSessionCtrlService());
	}

	@Test
	void aSessionPastItsAbsoluteOrIdleTimeIsNoLongerValid() throws Exception {
		UamsSessionCtrlService ctrl = service("UamsSessionControl");
		// One user's sessions expire after 1 s and the other's idle out after 1 s; verify still
		// passes right after opening.
		UamsSession brief = ctrl.openSession(null, "cid-1", user("cid", "SessionExpirationTime", "1"), null);
		UamsSession idle = ctrl.openSession(null, "dot-1", user("dot", "SessionIdleTime", "1"), null);
		brief.verify();
		// After 3.5 s getSession still returns both, and verify tells the two cases apart by
		// exception type.
		Thread.sleep(3500);
		assertThrows(mellano.uams.sessionctrl.UamsSessionExpiredException.class, () -> ctrl.getSession(null, "cid-1").verify());
		assertThrows(mellano.uams.sessionctrl.UamsSessionIdleTimeoutException.class, () -> ctrl.getSession(null, "dot-1").verify());
	}

	@Test
	void theAdminFrontAndTheTicketVariantReachTheSameSessions() throws Exception {
		UamsSessionCtrl.getSessionCtrlService().openSession(null, "eve-1", user("eve"), null);
		UamsSessionControlService admin = service("UamsSessionControlService");
		assertEquals("eve", admin.getSession(null, "eve-1").getUserName());
		assertThrows(UamsNotFoundException.class, () -> admin.getSession(null, "no-such-session"));
		assertThrows(UamsNotFoundException.class, () -> admin.closeSession(null, "no-such-session"));
		// A malformed filter fails as an operation error whose code is checked next.
		UamsOperationException bad = assertThrows(UamsOperationException.class, () -> admin.getSessions(null, "(uid=", 10));
		assertEquals(200003, bad.getErrorCode());
		UamsSessionCtrlService ticket = service("UamsTicketSessionControl");
		// The ticket variant resolves EXT<...> to the session named inside it, and closing by
		// ticket closes that session for the admin front too.
		assertEquals("eve-1", ticket.getSession(null, "EXT<eve-1;lang=en;>").getName());
		ticket.closeSession(null, "EXT<eve-1;lang=en;>");
		assertThrows(UamsNotFoundException.class, () -> admin.getSession(null, "eve-1"));
	}

	@Test
	void eachConstraintRefusesASessionThatBreaksItAndAllowsOneThatDoesNot() throws Exception {
		UamsSessionCtrlService ctrl = service("UamsSessionControl");
		UamsUser fay = user("fay");
		// Three sessions are allowed, so the fourth breaks the session-count limit.
		for (int i = 1; i <= 3; i++)
			ctrl.openSession(null, "fay-" + i, fay, null);
		assertViolation("LimitedSessionsNumberConstraint", () -> ctrl.openSession(null, "fay-4", fay, null));

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, and % 7 + 1 gives the next day: Monday 2 gives 3,
		// Saturday 7 gives 1. Working hours on tomorrow only refuse a login today, while (*)
		// allows any day.
		int tomorrow = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) % 7 + 1;
		assertViolation("LoginTimeConstraint", () -> ctrl.openSession(null, "gus-1", user("gus", "WorkingHours", "(" + tomorrow + ")00:00-23:59"), null));
		ctrl.openSession(null, "hal-1", user("hal", "WorkingHours", "(*)00:00-23:59"), null);

		UamsUserImpl ivy = (UamsUserImpl) user("ivy");
		// Flag 32 with a last login 40 days back is refused by the last-login constraint; 40L
		// keeps the product in long, since 40 * 24 * 3600 * 1000 is 3,456,000,000, past the int
		// maximum.
		ivy.setFlags(32);
		ivy.setLoginDate(true, System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
		manager.setUser(ms, ivy);
		assertViolation("LastLoginDateConstraint", () -> ctrl.openSession(null, "ivy-1", ivy, null));
		// The refusal writes to the stored user, so it is read back to find flag 4096 set; with a
		// last login 2 days back the open passes and clears that flag.
		UamsUserImpl refused = (UamsUserImpl) manager.getUser(ms, "ivy");
		assertTrue(refused.getFlags(4096));
		refused.setLoginDate(true, System.currentTimeMillis() - 2L * 24 * 3600 * 1000);
		manager.setUser(ms, refused);
		ctrl.openSession(null, "ivy-2", refused, null);
		assertFalse(manager.getUser(ms, "ivy").getFlags(4096));

		// The single-session control closes the user's earlier session when another opens, so the
		// listing through ctrl shows only the newer one.
		UamsSessionCtrlService single = service("UamsSingleSessionControl");
		UamsUser jo = user("jo");
		single.openSession(null, "jo-1", jo, null);
		single.openSession(null, "jo-2", jo, null);
		assertEquals(new TreeSet<Object>(List.of("jo-2")), all(ctrl.getNames(null, "(uid=jo)", 10)));
	}

	static void assertViolation(String constraint, org.junit.jupiter.api.function.Executable open) {
		SessionConstraintViolationException e = assertThrows(SessionConstraintViolationException.class, open);
		assertEquals("mellano.uamsimpl.server.sessionctrl.constraint." + constraint, e.getFiredConstraint());
	}

	@Test
	void theDatabaseStoragesKeepSessionsInTheirTables() throws Exception {
		// Opened once, then copied into each storage in turn.
		UamsSession kim = UamsSessionCtrl.getSessionCtrlService().openSession(null, "kim-1", user("kim"), null);
		for (String name : new String[] { "sess.db.retry", "sess.db.async", "sess.v8", "sess.v8.retry" }) {
			UamsSessionStorageService store = service(name);
			// Clears any entry for the user in that storage, so each pass starts with none and the
			// listing holds just the one added.
			store.removeObjects(null, "(uid=kim)");
			store.addObject(null, kim);
			store.resetIdleTime(null, "kim-1");
			assertEquals("kim", ((UamsSession) store.getObject(null, "kim-1")).getUserName(), name);
			assertEquals(new TreeSet<Object>(List.of("kim-1")), all(store.getNames(null, "(uid=kim)", 10)), name);
			assertEquals("kim-1", ((UamsSession) store.getObjects(null, "(uid=kim)", 10).next()).getName(), name);
			store.removeObject(null, "kim-1");
			assertThrows(UamsNotFoundException.class, () -> store.getObject(null, "kim-1"), name);
		}
	}

	@Test
	void theMemoryStorageIsKeptInStepInItsReplica() throws Exception {
		UamsSessionCtrlService memory = service("UamsMemorySessionControl");
		UamsSessionStorageService replica = service("sess.memory.replica");
		UamsUser lee = user("lee");
		memory.openSession(null, "lee-1", lee, null);
		memory.openSession(null, "lee-2", lee, null);
		// Sessions opened and closed through the memory control must show up in the replica's
		// listing.
		assertEquals(new TreeSet<Object>(List.of("lee-1", "lee-2")), all(replica.getNames(null, "(uid=lee)", 10)));
		memory.closeSession(null, "lee-1");
		assertEquals(new TreeSet<Object>(List.of("lee-2")), all(replica.getNames(null, "(uid=lee)", 10)));
		assertEquals("lee", memory.getSession(null, "lee-2").getUserName());

		// a limit counts the matches, not the sessions looked at
		UamsUser crowd = user("crowd");
		for (int i = 0; i < 20; i++)
			memory.openSession(null, "t" + i, crowd, null);
		assertEquals(new TreeSet<Object>(List.of("lee-2")), all(memory.getNames(null, "(uid=lee)", 1)));
		assertEquals("lee-2", ((UamsSession) memory.getSessions(null, "(uid=lee)", 1).next()).getName());
		// A third session is added so that closeSessions must close more than one before the
		// replica listing is empty.
		memory.openSession(null, "lee-3", lee, null);
		memory.closeSessions(null, "(uid=lee)");
		assertEquals(new TreeSet<Object>(), all(replica.getNames(null, "(uid=lee)", 10)));
	}

	@Test
	void theStorageWrappersPassOnOrRefuseAsConfigured() throws Exception {
		UamsSessionCtrlService ctrl = service("UamsSessionControl");
		UamsSession max = ctrl.openSession(null, "max-1", user("max"), null);
		UamsSessionStorageService readOnly = service("sess.readonly");
		// The read-only wrapper passes reads on but refuses removal with a security exception.
		assertEquals("max-1", readOnly.getObject(null, "max-1").getName());
		assertThrows(UamsSecurityException.class, () -> readOnly.removeObject(null, "max-1"));
		UamsSessionStorageService ext = service("sess.ext.ticket");
		// The ticket wrapper resolves EXT<...> to the name inside before reading.
		assertEquals("max-1", ext.getObject(null, "EXT<max-1;a=b;>").getName());
		UamsSessionStorageService cache = service("sess.cache");
		assertEquals("max-1", cache.getObject(null, "max-1").getName());
		((UamsSessionCtrlService) service("UamsMemorySessionControl")).openSession(null, "max-2", user("max2"), null);
		// The second session is opened through the memory control and must be readable through
		// sess.trace.
		assertEquals("max-2", ((UamsSessionStorageService) service("sess.trace")).getObject(null, "max-2").getName());

		// The listener accepts every message on the change channel, and a single setObject through
		// the notifying wrapper must give exactly one.
		List<UamsEventMessage> events = new ArrayList<UamsEventMessage>();
		((UamsEventService) service("UamsEventService")).addEventListener(null, "uams.sessions.change", new UamsEventListener() {
			public boolean isSupported(UamsEventMessage msg) {
				return true;
			}

			public void onEvent(UamsEventMessage msg) {
				events.add(msg);
			}
		});
		((UamsSessionStorageService) service("sess.notifying")).setObject(null, max);
		assertEquals(1, events.size());

		// After 1.1 s of idling, a reset through sess.norefresh must leave the idle time at 1100
		// or more, so that wrapper does not pass the reset on.
		Thread.sleep(1100);
		((UamsSessionStorageService) service("sess.norefresh")).resetIdleTime(null, "max-1");
		assertTrue(ctrl.getSession(null, "max-1").getIdleTime() >= 1100);
		// the batched refresh writes when the session would idle out, here 3 s after its last use
		for (String name : new String[] { "sess.async.reset", "sess.async.cache", "sess.idle.refresh" }) {
			// sess.idle.refresh gets its own session with an idle time of 3, while the other two
			// reuse the first session.
			String sid = name.equals("sess.idle.refresh") ? ctrl.openSession(null, "max-3", user("max3", "SessionIdleTime", "3"), null).getName() : "max-1";
			// The reset, 1.1 s after this reading, must move the last touch time forward by at
			// least 1000 ms.
			long before = ((UamsExtendedSession) ctrl.getSession(null, sid)).getLastTouchTime();
			Thread.sleep(1100);
			((UamsSessionStorageService) service(name)).resetIdleTime(null, sid);
			// Polls up to 8 s, 100 ms apart, because the batched wrappers write later, and 8 s
			// also covers the 3 s idle wait.
			long deadline = System.currentTimeMillis() + 8000;
			while (((UamsExtendedSession) ctrl.getSession(null, sid)).getLastTouchTime() < before + 1000
					&& System.currentTimeMillis() < deadline)
				Thread.sleep(100);
			assertTrue(((UamsExtendedSession) ctrl.getSession(null, sid)).getLastTouchTime() >= before + 1000, name);
		}
	}

	@Test
	void sessionAttributesAreSetReadAndRemovedByTicket() throws Exception {
		UamsSessionCtrl.getSessionCtrlService().openSession(null, "ned-1", user("ned"), null);
		UamsSessionAttributesService attrs = service("UamsSessionAttributesService");
		UamsSessionAttribute language = new UamsSessionAttribute("language");
		language.set("fr");
		attrs.setAttributes(null, "ned-1", new UamsSessionAttribute[] { language });
		// userId is answered from the session's user, since it is never set here.
		UamsSessionAttribute[] read = attrs.getAttributes(null, "ned-1", new String[] { "language", "userId" });
		assertEquals("fr", read[0].get());
		assertEquals("ned", read[1].get());
		attrs.removeAttributes(null, "ned-1", new String[] { "language" });
		// A removed attribute still comes back in the array, but empty.
		assertEquals(0, attrs.getAttributes(null, "ned-1", new String[] { "language" })[0].size());
		UamsSessionAttribute role = new UamsSessionAttribute("role");
		role.set("admin");
		// Setting role is refused with an illegal-argument exception, unlike language above.
		assertThrows(UamsIllegalArgumentException.class, () -> attrs.setAttributes(null, "ned-1", new UamsSessionAttribute[] { role }));
		// The same service also serves as a SessionAttributesService with per-session properties.
		SessionAttributesService acm = service("UamsSessionAttributesService");
		acm.setProperty("ned-1", "theme", "dark");
		assertEquals("dark", acm.getProperty("ned-1", "theme"));

		((UamsSessionAttributesService) service("sess.attrs.combined")).setAttributes(null, "ned-1", new UamsSessionAttribute[] { language });
		// An attribute set through sess.attrs.combined must be readable through the plain service.
		assertEquals("fr", attrs.getAttributes(null, "ned-1", new String[] { "language" })[0].get());
		UamsSessionStorageService cache = service("sess.cache");
		// The cache returns the session with the theme set above.
		assertEquals("dark", ((UamsSession) cache.getObject(null, "ned-1")).getProperty("theme"));
		UamsSessionAttribute theme = new UamsSessionAttribute("theme");
		theme.set("light");
		((UamsSessionAttributesService) service("sess.attrs.invalidating")).setAttributes(null, "EXT<ned-1;a=b;>", new UamsSessionAttribute[] { theme });
		// After the invalidating wrapper writes through a ticket, the cache must give the new
		// theme, not its earlier copy.
		assertEquals("light", ((UamsSession) cache.getObject(null, "ned-1")).getProperty("theme"));
	}
}

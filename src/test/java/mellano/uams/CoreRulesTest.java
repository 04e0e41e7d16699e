/*
 * Checks core rules against a copy of the shipped server home. It covers the account flags derived
 * from expiration, effective date, bad-login count and last failed login, the result codes of
 * password checks, properties read through a parent, error-code messages, day-and-hour windows,
 * dependency ordering of a small graph, and the serialization of a state machine. The lockout time
 * is set as a system property before the program starts, so every test in the class sees the same
 * setting.
 */
package mellano.uams;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

import mellano.test.UamsTestHome;
import mellano.uams.infra.fsm.SMInitializationLogic;
import mellano.uams.infra.fsm.State;
import mellano.uams.infra.fsm.StateListener;
import mellano.uams.infra.fsm.StateMachine;
import mellano.uams.infra.fsm.States;
import mellano.uams.infra.fsm.StatesMap;
import mellano.uamsimpl.shared.utils.graph.DepthFirstSearch;
import mellano.uamsimpl.shared.utils.graph.GraphNode;
import mellano.uamsimpl.shared.utils.graph.GraphNodeImpl;
import mellano.uamsimpl.shared.utils.graph.TopologicalSort;
import mellano.uamsimpl.shared.utils.timechk.TimePeriodsChecker;
import mellano.uamsimpl.shared.utils.timechk.UamsTimeRestrictionFormatException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules of the core that later jobs rest on, on the shipped server home
 * (lockout after policy.account.lockout.count=3 bad logins, for policy.account.lockout.time).
 */
class CoreRulesTest {

	/**
	 * Milliseconds in a day, 86,400,000. Because it is a long, products such as 30 * DAY =
	 * 2,592,000,000 stay correct; in int arithmetic that value would exceed 2,147,483,647.
	 */
	static final long DAY = 24L * 3600 * 1000;

	@BeforeAll
	static void start() throws Exception {
		// Set before startServer so the lockout time is in place when the program starts. The
		// lockout checks below read it as seconds: a failed login 61 seconds ago no longer locks.
		System.setProperty("policy.account.lockout.time", "60");
		UamsTestHome.startServer();
	}

	@Test
	void accountFlagsExpirationAndLockout() {
		UamsUserImpl user = new UamsUserImpl("alice");
		long now = System.currentTimeMillis();

		// An expiration of 0 is expected to mean the account never expires, so the
		// ACCOUNT_NEVER_EXPIRED bit must be set.
		user.setExpiration(0);
		assertTrue((user.flagsToLong() & UamsUserInfo.ACCOUNT_NEVER_EXPIRED) != 0);
		// The expected string is the names of the set bits joined by commas, with no spaces.
		assertEquals("ACCOUNT_NEVER_EXPIRED,LOGIN_DATE_BLOCKED",
			UamsUserImpl.userFlagsToString(UamsUserInfo.ACCOUNT_NEVER_EXPIRED | UamsUserInfo.LOGIN_DATE_BLOCKED));
		user.setExpiration(now - 1000);
		assertTrue(user.getUpdatedFlags(UamsUserInfo.ACCOUNT_EXPIRED));
		// Three days ahead must set only the expiring bit and thirty days ahead neither bit, so
		// the expiring window lies somewhere between those two offsets.
		user.setExpiration(now + 3 * DAY);
		long flags = user.flagsToLong();
		assertEquals(UamsUserInfo.ACCOUNT_EXPIRING, flags & (UamsUserInfo.ACCOUNT_EXPIRED | UamsUserInfo.ACCOUNT_EXPIRING));
		user.setExpiration(now + 30 * DAY);
		assertEquals(0, user.flagsToLong() & (UamsUserInfo.ACCOUNT_EXPIRED | UamsUserInfo.ACCOUNT_EXPIRING));

		// An effective date one day ahead makes the account ineffective, and 0 clears that state.
		user.setEffectiveDate(now + DAY);
		assertTrue(user.getUpdatedFlags(UamsUserInfo.ACCOUNT_INEFFECTIVE));
		user.setEffectiveDate(0);
		assertFalse(user.getUpdatedFlags(UamsUserInfo.ACCOUNT_INEFFECTIVE));

		// two bad logins do not lock, the third does, for the lockout time only
		user.setBadLoginCount(2);
		// Records a failed login at the current time. With a count of 2 the threshold of 3 is not
		// reached, so the account is not locked.
		user.setLoginDate(false, now);
		assertFalse(user.getUpdatedFlags(UamsUserInfo.ACCOUNT_LOCKED));
		// At a count of 3 the threshold is reached and the recent failed login locks the account.
		user.setBadLoginCount(3);
		assertTrue(user.getUpdatedFlags(UamsUserInfo.ACCOUNT_LOCKED));
		// Moving the failed login 61 seconds back, past the 60-second lockout time, unlocks the
		// account even though the count stays at 3.
		user.setLoginDate(false, now - 61 * 1000);
		assertFalse(user.getUpdatedFlags(UamsUserInfo.ACCOUNT_LOCKED));

		// A password whose expiration passed a second ago must set the credential-expired flag on
		// the user.
		user.setCredentials(new UamsPasswordCredential("pw", now - 1000));
		assertTrue(user.getUpdatedFlags(UamsUserInfo.CREDENTIAL_EXPIRED));
	}

	@Test
	void passwordCredentialChecks() {
		long now = System.currentTimeMillis();
		// The expected check codes are 0 for a match, 2 for a mismatch (case matters) or a null
		// credential, and 1 for the right password once it has expired.
		UamsPasswordCredential stored = new UamsPasswordCredential("secret", now + 30 * DAY);
		assertEquals(0, stored.check(new UamsPasswordCredential("secret")));
		assertEquals(2, stored.check(new UamsPasswordCredential("Secret")));
		assertEquals(2, stored.check(null));
		assertFalse(stored.isExpiring());
		assertEquals(1, new UamsPasswordCredential("secret", now - 1).check(new UamsPasswordCredential("secret")));
		// A password expiring in one day counts as expiring, while the one above at thirty days
		// does not.
		assertTrue(new UamsPasswordCredential("secret", now + DAY).isExpiring());
		UamsUserImpl bob = new UamsUserImpl("bob");
		bob.setCredentials(new UamsPasswordCredential("x"));
		assertTrue(bob.checkCredentials(new UamsPasswordCredential("x")));
		assertFalse(bob.checkCredentials(new UamsPasswordCredential("y")));
	}

	@Test
	void propertiesInheritTheirParent() {
		// The child overrides "a" and reads "b" through the parent. size counts only the child's
		// own entry, and removing a key held only by the parent leaves it visible.
		UamsProperties parent = new UamsProperties();
		parent.put("a", "parent-a");
		parent.put("b", "parent-b");
		UamsPropertiesWithInheritance child = new UamsPropertiesWithInheritance(parent);
		child.put("a", "child-a");
		assertEquals("child-a", child.get("a"));
		assertEquals("parent-b", child.get("b"));
		assertEquals(1, child.size());
		child.remove("b");
		assertEquals("parent-b", child.get("b"));
		assertTrue(child.containsKey("b"));
	}

	@Test
	void errorCodesGiveTheirMessages() {
		// Known codes give their number and text. An unknown code such as 999 yields the message
		// of code 1 naming 999, and EC_100037 takes an argument array.
		assertTrue(new UamsException(UamsErrorCodes.EC_100001).getMessage()
			.contains("100001: Null parameters passed to function."));
		assertTrue(new UamsException(999).getMessage().contains("1: Unknown error code: 999"));
		assertTrue(new UamsException(UamsErrorCodes.EC_100037, new String[] { "x" }).getMessage().contains("Can't create"));
		// The cause's text is expected between the prefix with a header and a closing line.
		String nested = UamsException.getNestedMessage("Failed: ", new UamsOperationException("cause text"));
		assertTrue(nested.startsWith("Failed: \nNested Exception/Error:"));
		assertTrue(nested.contains("cause text"));
		assertTrue(nested.endsWith("End of Nested Exception/Error."));
	}

	@Test
	void timeWindows() throws Exception {
		// As used here, a window is a day list in parentheses (single days or ranges), then a
		// start and end time of day. Several windows are joined by semicolons, and the other
		// arguments are day, hour and minute.
		TimePeriodsChecker checker = new TimePeriodsChecker();
		String hours = "(1-3,5)08:00-20:20";
		// 08:00 on day 2 is inside the window, as is 20:19 on day 5. Day 4 is not in (1-3,5), and
		// 07:59 is before the start.
		assertTrue(checker.isAllowed(hours, 2, 8, 0));
		assertTrue(checker.isAllowed(hours, 5, 20, 19));
		assertFalse(checker.isAllowed(hours, 4, 12, 0));
		assertFalse(checker.isAllowed(hours, 1, 7, 59));
		assertTrue(checker.isAllowed("(4)01:00-02:00;(4)10:00-11:00", 4, 10, 30));
		// Missing parentheses and day 8 are format errors. An end time before the start time is
		// rejected with a different exception type.
		assertThrows(UamsTimeRestrictionFormatException.class, () -> checker.isAllowed("1-3 08:00-20:20", 1, 9, 0));
		assertThrows(UamsTimeRestrictionFormatException.class, () -> checker.isAllowed("1-3)08:00-20:20", 1, 9, 0));
		assertThrows(UamsTimeRestrictionFormatException.class, () -> checker.isAllowed("(1-8)08:00-20:20", 1, 9, 0));
		assertThrows(UamsIllegalArgumentException.class, () -> checker.isAllowed("(1)10:00-09:00", 1, 9, 0));
	}

	@Test
	void graphSortPutsDependenciesFirst() throws Exception {
		// app depends on store, which depends on types. The search runs before the sort, and the
		// sort reorders the array in place with dependencies first.
		GraphNode app = new GraphNodeImpl("app", "app");
		GraphNode store = new GraphNodeImpl("store", "store");
		GraphNode types = new GraphNodeImpl("types", "types");
		app.addChild(store);
		store.addChild(types);
		GraphNode[] graph = {app, store, types};
		DepthFirstSearch.performDFS(graph, null);
		TopologicalSort.sort(graph);
		assertEquals("types", graph[0].getName());
		assertEquals("store", graph[1].getName());
		assertEquals("app", graph[2].getName());

		// This edge back from types to app closes a cycle, which the search must reject with this
		// exact message.
		types.addChild(app);
		Exception loop = assertThrows(Exception.class, () -> DepthFirstSearch.performDFS(graph, null));
		assertEquals("Graph contains loop.", loop.getMessage());
	}

	/** A machine with one state, "on", and an ordinary listener for it. */
	static class Lamp extends StateMachine<String, Lamp.On> {
		/**
		 * The single state. Its key, its saved memento and the restored value are all the constant
		 * "on".
		 */
		static class On extends State<String, On> {
			On() { super(null); }
			public String getKey() { return "on"; }
			public Serializable save() { return "on"; }
			public void restore(Serializable memento) { }
		}
		Lamp() {
			super(new SMInitializationLogic<String, On>() {
				public States<String, On> getStates() { return new StatesMap<String, On>(Map.of("on", new On())); }
				public String getInitialState() { return "on"; }
				public boolean isPersistedStates() { return false; }
			});
			// The listener is registered in the constructor, so it is part of the object graph
			// serialized in the last test.
			registerListeningForStateChanges("on", new StateListener() {
				public void onPreStateChanging() { }
				public void onPostStateChanging() { }
			});
		}
		/**
		 * Both restore hooks return a fresh On, whatever the key or memento.
		 */
		protected On restoreState(String key) { return new On(); }
		protected On restoreState(Serializable memento) { return new On(); }
	}

	@Test
	void aStateMachineWithAListenerIsSavedAndRestored() throws Exception {
		// A round trip through Java serialization; the copy must come back with "on" as its
		// current state.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(new Lamp());
		Lamp copy = (Lamp) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("on", copy.currentState().getKey());
	}
}

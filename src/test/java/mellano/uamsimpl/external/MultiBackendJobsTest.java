/*
 * Starts the multibackend home once, fills both stores through objects() and keeps the services in
 * static fields. The tests then exercise the multi-back-end services: login through both back ends
 * and their native tokens, idle refresh, per-back-end invalidation and logout. They also cover
 * authorization of a store2 resource by its callback, password change and profile merge across
 * back ends, the uams callback used directly, token login, and rejection by a mandatory back end.
 * All tests share one server and its users, and carol, whose password one test changes, is logged
 * in by no other test. MultiBackendVariantsTest calls objects(), login() and tokens() and reads
 * these fields too.
 */
package mellano.uamsimpl.external;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.cred.external.UamsTokenCredential;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.external.sess.UamsNativeSessionService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsProfileService;
import mellano.uams.obj.UamsResource;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.RejectReason;
import mellano.uamsimpl.external.callback.DelegationSecurityCallbackProxy;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationContextImpl;
import mellano.uamsimpl.shared.authz.policy.UamsDefaultPolicySpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.impl.UamsResourceImpl;
import mellano.uamsimpl.shared.obj.impl.resource.UamsMultiBackendResourceSpec;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;

/**
 * The external part on the shipped home conf/multibackend: the back ends "uams" (UamsDataManager)
 * and "store2" (UamsMemoryDataManager) behind their security callbacks. The users are in both
 * stores with the same password: alice (property city in uams, account and role clerks in store2),
 * bob, carol, erin, frank (city Paris); dave is in uams only. The store2 resource payroll is protected by PayPolicy (clerks).
 */
class MultiBackendJobsTest {

	/**
	 * dm and mem are the storage services of the uams and store2 back ends; both are set in
	 * objects().
	 */
	static UamsDataManager dm, mem;
	/**
	 * Type id of mellano.uams.UamsUser read from dm; user() uses it for both stores, so it must be
	 * set before any user() call.
	 */
	static int users;
	static UamsLoginSP login;
	/**
	 * multi is the multi-back-end session control whose sessions carry the tickets; uamsSessions
	 * and store2Sessions are the back ends' own session controls, looked up by native token.
	 */
	static UamsSessionCtrlService multi, uamsSessions, store2Sessions;
	static SecurityCallbackManagementService registry;
	static UamsNativeSessionService natives;

	@BeforeAll
	static void start() throws Exception {
		UamsTestHome.prepare("multibackend");
		UamsTestHome.start();
		objects();
	}

	/** The users and store2's protected resource, and the services the tests use. */
	static void objects() throws Exception {
		dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		mem = (UamsDataManager) UamsSystem.getService(null, "UamsMemoryDataManager");
		// Read before the user() calls below, which depend on it.
		users = dm.getTypeId("mellano.uams.UamsUser");
		int roles = mem.getTypeId("mellano.uams.UamsRole");
		int policies = mem.getTypeId("mellano.uams.authz.policy.UamsPolicy");
		int resources = mem.getTypeId("mellano.uams.obj.UamsResource");
		// The role clerks, then PayPolicy granting clerks, then the resource payroll naming
		// PayPolicy in its policy entry, each referring to the one added before it.
		mem.addObject(null, mem.newObject(null, "clerks", roles), roles);
		mem.addObject(null, mem.newObject(null, "PayPolicy", new UamsDefaultPolicySpec(new String[] { "clerks" }), policies), policies);
		Hashtable<String, Object> payroll = new Hashtable<>();
		payroll.put("policy", "PayPolicy");
		mem.addObject(null, mem.newObject(null, "payroll", new UamsObjectHashtableSpec(payroll), resources), resources);
		user(dm, "alice", "city", "Haifa");
		// Only alice gets the role clerks in store2, so only her ticket is granted payroll later.
		user(mem, "alice", "account", "ACC-7", "clerks");
		for (String name : new String[] { "bob", "carol", "erin", "frank" }) {
			user(dm, name, "city", "Paris");
			user(mem, name, "account", "ACC-" + name);
		}
		// dave goes into uams only, which the rejection test relies on.
		user(dm, "dave", "city", "Rome");
		login = (UamsLoginSP) UamsSystem.getService(null, "multi.login");
		multi = (UamsSessionCtrlService) UamsSystem.getService(null, "multi.sessions");
		uamsSessions = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
		store2Sessions = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsMemorySessionControl");
		registry = (SecurityCallbackManagementService) UamsSystem.getService(null, "multi.backend.manager");
		natives = (UamsNativeSessionService) UamsSystem.getService(null, "UamsNativeSessionService");
	}

	/**
	 * Every user gets the password Secret1pass and one property; when no roles are given, the
	 * varargs array is empty.
	 */
	static void user(UamsDataManager store, String name, String key, String value, String... roles) throws UamsException {
		Hashtable<String, Object> spec = new Hashtable<>();
		spec.put("credentials", "Secret1pass");
		UamsProperties props = new UamsProperties();
		props.put(key, value);
		spec.put("properties", props);
		spec.put("roles", roles);
		store.addObject(null, store.newObject(null, name, new UamsObjectHashtableSpec(spec), users), users);
	}

	/**
	 * Logs in through multi.login with the application id crm in the input data and returns the
	 * login context, whose status and ticket the tests check.
	 */
	static UamsLoginContext login(String name, String password) {
		Hashtable<String, Object> indata = new Hashtable<>();
		indata.put("appId", "crm");
		return login.login(null, new LoginInputData(name, new UamsPasswordCredential(password), null, 0, "ws-1", "portal", indata)).getLoginCtx();
	}

	/**
	 * The multi session's native.tokens property maps each back-end name to the native token that
	 * back end issued for this login.
	 */
	static Map tokens(String ticket) throws UamsException {
		return (Map) multi.getSession(null, ticket).getProperty("native.tokens");
	}

	@Test
	void handlersAreInitialisedAndFoundByName() throws Exception {
		// Handlers come back in the manager's configured order.
		assertEquals(Arrays.asList("uams", "store2", "uamstoken"),
			Arrays.stream(registry.getHandlers()).map(SecurityCallbackHandler::getName).toList());
		SecurityCallbackHandler store2 = registry.getHandler("store2");
		// getHandlers with names returns one slot per name, in the same order, with null where no
		// handler has that name.
		assertSame(store2, registry.getHandlers(new String[] { "nope", "store2" })[1]);
		assertNull(registry.getHandlers(new String[] { "nope", "store2" })[0]);
		assertEquals(31, store2.getFlags());
		// the proxy made its delegate with the handler's properties: the mask of store2.callback
		assertTrue(store2.getCallback() instanceof DelegationSecurityCallbackProxy);
		assertTrue(store2.getCallback().checkSupportedActivities(31L));
		// The uamstoken callback does not support bit 1, the login activity.
		assertFalse(registry.getHandler("uamstoken").getCallback().checkSupportedActivities(1L));
	}

	@Test
	void loginReachesTheBackEndsAndTheirTokensAreGivenCheckedRefreshedAndInvalidated() throws Exception {
		UamsLoginContext ctx = login("alice", "Secret1pass");
		// Status 1 is what an accepted login returns here, while the refused logins below report
		// 4.
		assertEquals(1, ctx.getStatus());
		String ticket = ctx.getTicket();
		UamsSession session = multi.getSession(null, ticket);
		// master.name names the back end whose session is bound to the multi ticket.
		assertEquals("uams", session.getProperty("master.name"));
		Map tokens = tokens(ticket);
		String uams = (String) tokens.get("uams"), store2 = (String) tokens.get("store2");
		// the master's session knows the multi-back-end ticket (bind), store2's session its user
		assertEquals(ticket, uamsSessions.getSession(null, uams).getProperty("multibackend.shared.ticket"));
		assertEquals("alice", store2Sessions.getSession(null, store2).getUserName());
		assertEquals(store2, natives.getNativeToken(ticket, "store2"));
		assertTrue(natives.isNativeSessionValid(ticket, "store2"));
		// an idle reset of the multi-back-end session refreshes both back ends' sessions
		Thread.sleep(1100);
		multi.resetIdleTime(null, ticket);
		assertTrue(uamsSessions.getSession(null, uams).getIdleTime() < 1000);
		assertTrue(store2Sessions.getSession(null, store2).getIdleTime() < 1000);
		// invalidating store2 logs out its token only
		assertTrue(natives.invalidateNativeSession(ticket, "store2"));
		assertFalse(natives.isNativeSessionValid(ticket, "store2"));
		assertTrue(natives.isNativeSessionValid(ticket, "uams"));
		// logout closes the multi-back-end session and, through the storage, the back ends' ones
		assertTrue(login.logout(ticket));
		// Both the multi session and the native uams session are gone after logout.
		assertThrows(UamsException.class, () -> multi.getSession(null, ticket));
		assertThrows(UamsException.class, () -> uamsSessions.getSession(null, uams));
	}

	@Test
	void aTokenCheckedOverAndOverStaysValid() throws Exception {
		// each check resets the sessions' idle time, often twice within a millisecond
		String ticket = login("erin", "Secret1pass").getTicket();
		// Two hundred checks in a row, and each must still find the uams token valid.
		for (int i = 0; i < 200; i++)
			assertTrue(natives.isNativeSessionValid(ticket, "uams"));
	}

	@Test
	void backEndResourcesAreDecidedByTheirCallback() throws Exception {
		String alice = login("alice", "Secret1pass").getTicket(), bob = login("bob", "Secret1pass").getTicket();
		UamsAuthorizationService authz = (UamsAuthorizationService) UamsSystem.getService(null, "multi.authz");
		int resources = dm.getTypeId("mellano.uams.obj.UamsResource");
		// The multi-back-end spec wraps the generic resource payroll and names store2 as its back
		// end.
		UamsResource payroll = (UamsResource) dm.newObject(null, "payroll",
			new UamsMultiBackendResourceSpec("store2", new UamsResourceImpl("payroll")), resources);
		assertEquals("<multi>.store2.<generic>.payroll", payroll.getName());
		// alice holds clerks in store2 and gets decision 1; bob lacks the role and gets 2, as does
		// a ticket string that no login returned.
		assertEquals(1, authz.checkAccess(new UamsAuthorizationContextImpl(null, payroll, "read", alice)).getDecision());
		assertEquals(2, authz.checkAccess(new UamsAuthorizationContextImpl(null, payroll, "read", bob)).getDecision());
		assertEquals(2, authz.checkAccess(new UamsAuthorizationContextImpl(null, payroll, "read", "Tksmauforged")).getDecision());
		// a resource of no back end: UamsAuthorizationService (no policy: indifferent)
		assertEquals(0, authz.checkAccess(new UamsAuthorizationContextImpl(null, new UamsResourceImpl("payroll"), "read", alice)).getDecision());
	}

	@Test
	void passwordChangesInUamsAndInTheCallbacks() throws Exception {
		String carol = login("carol", "Secret1pass").getTicket();
		UamsPasswordCredentialService passwords = (UamsPasswordCredentialService) UamsSystem.getService(null, "multi.password");
		// Both the weak new password and the wrong old one are refused, and store2 still has the
		// old password after them.
		assertThrows(UamsException.class, () -> passwords.changePassword(carol, "carol", "Secret1pass", "weak"));
		assertThrows(UamsException.class, () -> passwords.changePassword(carol, "carol", "Wrong1pass", "Better2pass"));
		assertTrue(((UamsUser) mem.getObject(null, "carol", users)).checkCredentials(new UamsPasswordCredential("Secret1pass")));
		// A valid change reaches both stores.
		passwords.changePassword(carol, "carol", "Secret1pass", "Better2pass");
		assertTrue(((UamsUser) dm.getObject(null, "carol", users)).checkCredentials(new UamsPasswordCredential("Better2pass")));
		assertTrue(((UamsUser) mem.getObject(null, "carol", users)).checkCredentials(new UamsPasswordCredential("Better2pass")));
	}

	@Test
	void profilesAreMergedFromTheBackEnds() throws Exception {
		String erin = login("erin", "Secret1pass").getTicket();
		// The merged profile takes city from uams and account from store2, and holds the ticket
		// under UamsTicket.
		Map profile = ((UamsProfileService) UamsSystem.getService(null, "multi.profile")).getProfile(erin);
		assertEquals("Paris", profile.get("city"));
		assertEquals("ACC-erin", profile.get("account"));
		assertEquals(erin, profile.get("UamsTicket"));
	}

	@Test
	void uamsAsACallback() throws Exception {
		SecurityCallback uams = registry.getHandler("uams").getCallback();
		// Logs in straight through the uams back end's callback, outside multi.login, so the
		// result is a native token rather than a multi ticket.
		SecurityLoginContext ctx = uams.login(null, new SecurityLoginInputData("frank", "Secret1pass".toCharArray())).getLoginContext();
		assertEquals(1, ctx.getStatus());
		String token = ctx.getNativeToken();
		assertTrue(uams.isTokenValid(token));
		assertEquals("frank", uams.getUserName(token));
		assertEquals("Paris", uams.getUserProfile(token).get("city"));
		assertTrue(uams.validatePassword(token, "frank", "Secret1pass".toCharArray(), "Other3pass".toCharArray()));
		assertEquals(0, uams.getAuthzDecision(token, "payroll", new Hashtable()).getDecision());
		assertEquals(4, uams.login(null, new SecurityLoginInputData("frank", "Wrong1pass".toCharArray())).getLoginContext().getStatus());
		// The uamstoken callback checks the same native token as uams, so a logout through uams
		// makes the token invalid for both.
		SecurityCallback tokens = registry.getHandler("uamstoken").getCallback();
		assertTrue(tokens.isTokenValid(token));
		assertTrue(uams.logout(token));
		assertFalse(uams.isTokenValid(token));
		assertFalse(tokens.isTokenValid(token));
	}

	@Test
	void aTokenOfTheMasterLogsIn() throws Exception {
		SecurityCallback uams = registry.getHandler("uams").getCallback();
		// dave's native token from the uams callback becomes the credential for multi.token.login.
		String token = uams.login(null, new SecurityLoginInputData("dave", "Secret1pass".toCharArray())).getLoginContext().getNativeToken();
		UamsLoginSP tokenLogin = (UamsLoginSP) UamsSystem.getService(null, "multi.token.login");
		// The UamsTokenCredential carries the token and the application id crm.
		UamsLoginContext ctx = tokenLogin.login(null, new LoginInputData("dave", new UamsTokenCredential(token, "crm"), null, 0, "ws-1", "portal", new Hashtable())).getLoginCtx();
		assertEquals(1, ctx.getStatus());
		String ticket = ctx.getTicket();
		assertEquals("dave", multi.getSession(null, ticket).getUserName());
		// The ticket reuses the brought token for uams instead of a new one, and that uams session
		// is bound to the new ticket.
		assertEquals(token, tokens(ticket).get("uams"));
		assertEquals(ticket, uamsSessions.getSession(null, token).getProperty("multibackend.shared.ticket"));
		// the session is closed, the master's token, which the caller brought, stays
		assertTrue(tokenLogin.logout(ticket));
		assertTrue(uams.isTokenValid(token));
		// Ends the token the test started with, now that the check above has passed.
		uams.logout(token);
		// A token string that no login returned is refused with status 4 and a RejectReason as
		// interaction data.
		var forged = tokenLogin.login(null, new LoginInputData("dave", new UamsTokenCredential("Tksmauforged", null), null, 0, "ws-1", "portal", new Hashtable()));
		assertEquals(4, forged.getLoginCtx().getStatus());
		assertEquals("The token is not valid", ((RejectReason) forged.getInteractionData()).getMessage());
		// An empty token and a password credential both end with status 3, not the refusal status
		// 4.
		assertEquals(3, tokenLogin.login(null, new LoginInputData("dave", new UamsTokenCredential("", null), null, 0, "ws-1", "portal", new Hashtable())).getLoginCtx().getStatus());
		assertEquals(3, tokenLogin.login(null, new LoginInputData("dave", new UamsPasswordCredential("Secret1pass"), null, 0, "ws-1", "portal", new Hashtable())).getLoginCtx().getStatus());
	}

	@Test
	void aRejectingBackEndRejectsTheLoginAndLogsTheOthersOut() throws Exception {
		// dave is not in store2, a mandatory back end
		assertEquals(4, login("dave", "Secret1pass").getStatus());
		// No uams session is left for dave, because the session opened for him during the refused
		// login was closed.
		assertFalse(uamsSessions.getNames(null, "(uid=dave)", 10).hasMore());
	}
}

/*
 * Starts one server home for all tests and seeds it through the UamsDataManager service. The seed
 * holds a role ops that lists admins, the users ann (admins), bob (no role) and cy (ops), each
 * with an open session, and ReportsPolicy bound to the resource reports. Tests look services up by
 * name and pass as subject a session ticket from login(), a UamsSession, a user object, a bare
 * name or a forged prefixed name. check() and decision() build a read request for a named
 * resource. The store is shared, so objects one test adds stay visible to the others.
 */
package mellano.uamsimpl.shared.authz;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.authz.policy.UamsRulePolicy;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.login.UamsProfileService;
import mellano.uams.obj.UamsResource;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.authz.pdp.UamsAccessContextImpl;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationContextImpl;
import mellano.uamsimpl.shared.authz.policy.UamsDefaultPolicySpec;
import mellano.uamsimpl.shared.authz.policy.rule.UamsRoleRule;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.service.cache.UamsCacheInvalidatorService;
import mellano.uamsimpl.shared.utils.PrefixAdder;

/**
 * The authz part on the shipped server home: the role hierarchy (UamsRoleHierarchy), the policy
 * authorization service (UamsAuthorizationService) and the services that need them: the
 * role-protected and the authorization-checked encryption, the simplified authentication, and
 * the authorization wrappers of the data manager and of the role store; the variants of the
 * authorization service and of the role hierarchy, the decision cache, the profile service and the
 * data manager that AuthzInvocationHandler guards. The users: ann (role admins), bob (no role), cy
 * (role ops, which contains admins). The resource reports is protected by ReportsPolicy (admins).
 */
class AuthzJobsTest {

	static File home;
	static UamsDataManager dm;
	static UamsSessionCtrlService sessions;
	/**
	 * Type ids are looked up once in start(); every dm call names the type of the object it reads
	 * or stores.
	 */
	static int userType, roleType, policyType, resourceType;
	/**
	 * These hold the session tickets returned by login(), not the user names.
	 */
	static String ann, bob, cy;

	@BeforeAll
	static void start() throws Exception {
		home = UamsTestHome.prepare("server");
		// the debug log also takes traces (severity 16), as the trace variants write
		UamsTestHome.append(home, "uams.modules", "UamsDebugLog.property.filter.severity=31");
		UamsTestHome.start();
		dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		sessions = UamsSessionCtrl.getSessionCtrlService();
		userType = dm.getTypeId("mellano.uams.UamsUser");
		roleType = dm.getTypeId("mellano.uams.UamsRole");
		Hashtable<String, Object> ops = new Hashtable<>();
		ops.put("roles", new String[] { "admins" });
		// ops lists admins under roles; that entry is what puts cy, who holds ops, into admins in
		// the hierarchy tests.
		dm.addObject(null, dm.newObject(null, "ops", new UamsObjectHashtableSpec(ops), roleType), roleType);
		// Each user is stored and then given a session; the ticket returned is what the tests pass
		// as subject.
		ann = login(user("ann", "Admin1pass", "admins"));
		bob = login(user("bob", "Guest1pass"));
		cy = login(user("cy", "Opera1pass", "ops"));
		policyType = dm.getTypeId("mellano.uams.authz.policy.UamsPolicy");
		resourceType = dm.getTypeId("mellano.uams.obj.UamsResource");
		// ReportsPolicy is built from the single role admins; resource() then binds reports to it
		// through the policy key.
		dm.addObject(null, dm.newObject(null, "ReportsPolicy", new UamsDefaultPolicySpec(new String[] { "admins" }), policyType), policyType);
		resource("reports", "policy", "ReportsPolicy");
	}

	/** Stores a resource, with the spec's keys and values given in pairs. */
	static void resource(String name, Object... spec) throws Exception {
		// The spec must hold an even count: a key at each even index and its value right after it.
		Hashtable<String, Object> h = new Hashtable<>();
		for (int i = 0; i < spec.length; i += 2)
			h.put((String) spec[i], spec[i + 1]);
		dm.addObject(null, dm.newObject(null, name, new UamsObjectHashtableSpec(h), resourceType), resourceType);
	}

	/**
	 * The resource carries only its ObjectName; caller goes into the context ahead of the
	 * resource, the action "read" and the subject.
	 */
	static UamsAuthorizationResult check(UamsAuthorizationService authz, Object caller, String resource, Object subject) throws Exception {
		Hashtable<String, Object> spec = new Hashtable<>();
		spec.put("ObjectName", resource);
		UamsResource r = authz.newResourceInstance(null, new UamsObjectHashtableSpec(spec));
		return authz.checkAccess(new UamsAuthorizationContextImpl(caller, r, "read", subject));
	}

	/**
	 * Uses a null caller and returns only the decision number.
	 */
	static int decision(String service, String resource, Object subject) throws Exception {
		return check((UamsAuthorizationService) service(service), null, resource, subject).getDecision();
	}

	/**
	 * The password goes into the spec as a plain string under credentials, and roles may be empty.
	 * The name is returned so it can go straight into login().
	 */
	static String user(String name, String password, String... roles) throws Exception {
		Hashtable<String, Object> spec = new Hashtable<>();
		spec.put("credentials", password);
		spec.put("roles", roles);
		dm.addObject(null, dm.newObject(null, name, new UamsObjectHashtableSpec(spec), userType), userType);
		return name;
	}

	/** Opens a session named as the login service names its tickets. */
	static String login(String name) throws Exception {
		// The ticket is the prefixed form of name-session, and the session is opened with the
		// stored user object.
		String ticket = PrefixAdder.addPrefix(name + "-session");
		sessions.openSession(null, ticket, (UamsUser) dm.getObject(null, name, userType), null);
		return ticket;
	}

	static Object service(String name) throws Exception {
		return UamsSystem.getService(null, name);
	}

	@Test
	void encryptionForTheProtectingRoleAndByPolicy() throws Exception {
		UamsEncryptionService simple = (UamsEncryptionService) service("simple.crypto");
		// The test expects this first encryption of memo to create the key <key>.memo.0, which it
		// reads back further down.
		String memo = simple.encryptMsg(ann, "memo", "pay 100 to alice".getBytes());
		assertEquals("pay 100 to alice", new String(simple.decryptMsg(ann, "memo", memo)));
		// Neither bob nor a prefixed name without a session is expected to decrypt memo.
		assertThrows(UamsSecurityException.class, () -> simple.decryptMsg(bob, "memo", memo));
		assertThrows(UamsSecurityException.class, () -> simple.decryptMsg(PrefixAdder.addPrefix("forged"), "memo", memo));
		// Inserting AA after M= changes the message part, and decryption is expected to fail with
		// a UamsException.
		assertThrows(UamsException.class, () -> simple.decryptMsg(ann, "memo", memo.replace("M=", "M=AA")));
		int keyType = dm.getTypeId("mellano.uams.crypto.UamsCryptoKey");
		UamsCryptoKey key = (UamsCryptoKey) dm.getObject(null, "<key>.memo.0", keyType);
		// An expiration one second in the past makes the next encryption use <key>.memo.1, while
		// the old message still decrypts.
		key.setExpiration(System.currentTimeMillis() - 1000);
		dm.setObject(null, key, keyType);
		String next = simple.encryptMsg(ann, "memo", "pay 200 to alice".getBytes());
		assertTrue(next.contains("K=<key>.memo.1;"), next);
		assertEquals("pay 100 to alice", new String(simple.decryptMsg(ann, "memo", memo)));

		int policyType = dm.getTypeId("mellano.uams.authz.policy.UamsPolicy");
		int resourceType = dm.getTypeId("mellano.uams.obj.UamsResource");
		dm.addObject(null, dm.newObject(null, "PayrollPolicy", new UamsDefaultPolicySpec(new String[] { "admins" }), policyType), policyType);
		Hashtable<String, Object> res = new Hashtable<>();
		// The payroll resource holds the crypto settings: type, algorithm, key length and header
		// attributes, plus the policy that guards it.
		res.put("type", "<crypto>");
		res.put("algorithmName", "AES");
		res.put("keyLength", Integer.valueOf(128));
		res.put("headerAttributes", Long.valueOf(2));
		res.put("policy", "PayrollPolicy");
		dm.addObject(null, dm.newObject(null, "payroll", new UamsObjectHashtableSpec(res), resourceType), resourceType);
		UamsEncryptionService authz = (UamsEncryptionService) service("authz.crypto");
		String pay = authz.encryptMsg(ann, "payroll", "pay 100 to alice".getBytes());
		assertEquals("pay 100 to alice", new String(authz.decryptMsg(ann, "payroll", pay)));
		// cy passes through ops, which contains admins.
		assertEquals("pay 100 to alice", new String(authz.decryptMsg(cy, "payroll", pay)));
		// assertCode only looks for the number in the message text. Refused encryptions are
		// expected to carry 1600021 and refused decryptions 1600023.
		assertCode(1600021, () -> authz.encryptMsg(bob, "payroll", "x".getBytes()));
		assertCode(1600023, () -> authz.decryptMsg(bob, "payroll", pay));
		assertCode(1600023, () -> authz.decryptMsg(PrefixAdder.addPrefix("forged"), "payroll", pay));
		assertCode(1600021, () -> authz.encryptMsg(PrefixAdder.addPrefix("forged"), "payroll", "x".getBytes()));
		assertThrows(UamsException.class, () -> authz.decryptMsg(ann, "payroll", pay.replace("M=", "M=AA")));
		// uams.default.crypto has no resource stored here, and bob is expected to use it both
		// ways.
		String open = authz.encryptMsg(bob, "uams.default.crypto", "not protected".getBytes());
		assertEquals("not protected", new String(authz.decryptMsg(bob, "uams.default.crypto", open)));
	}

	static void assertCode(int code, org.junit.jupiter.api.function.Executable call) {
		UamsException e = assertThrows(UamsException.class, call);
		assertTrue(e.getMessage().contains(String.valueOf(code)), e.getMessage());
	}

	@Test
	void simplifiedAuthenticationWithTheLoginTicket() throws Exception {
		// dan is stored here without a session; login("dan") below opens one.
		user("dan", "Dan1pass");
		UamsAuthenticationService auth = (UamsAuthenticationService) service("simple.auth");
		UamsAuthenticationContext ok = auth.authenticate(null, "dan", new UamsPasswordCredential("Dan1pass"), null, 0, 0, null);
		assertEquals(1, ok.getStatus());
		// Only bit 32 of the user status is checked.
		assertEquals(32, ok.getUserStatus() & 32);
		UamsTicketHelper tickets = (UamsTicketHelper) service("sess.ticket.helper");
		String ticket = login("dan");
		assertTrue(tickets.isValid(null, ticket));
		assertEquals("dan", tickets.getPrincipalName(null, ticket));
		assertFalse(tickets.isValid(null, PrefixAdder.addPrefix("forged")));
		// The bare name without the prefix is not a valid ticket, even though a session exists
		// under its prefixed form.
		assertFalse(tickets.isValid(null, "dan-session"));

		assertEquals(4, auth.authenticate(null, "dan", new UamsPasswordCredential("Wrong1pass"), null, 0, 0, null).getStatus());
		// The stored bad login count is read back from the store after the wrong password and is
		// expected to be 1.
		assertEquals(1, ((UamsUser) dm.getObject(null, "dan", userType)).getBadLoginCount());
		assertEquals(4, auth.authenticate(null, "nobody", new UamsPasswordCredential("Dan1pass"), null, 0, 0, null).getStatus());
		// Options 1 with a null extra, so no new credential, is expected to give status 2 and a
		// user status of exactly 256.
		UamsAuthenticationContext noNew = auth.authenticate(null, "dan", new UamsPasswordCredential("Dan1pass"), null, 1, 0, null);
		assertEquals(2, noNew.getStatus());
		assertEquals(256, noNew.getUserStatus());
	}

	@Test
	void authorizationWrappersLetOnlyTheAllowedRoleThrough() throws Exception {
		UamsSession annS = sessions.getSession(null, ann), bobS = sessions.getSession(null, bob), cyS = sessions.getSession(null, cy);
		UamsDataManager data = (UamsDataManager) service("UamsAuthZDataManager");
		// ann reads her own user object, and cy reads the admins role through ops.
		assertEquals("ann", data.getObject(annS, "ann", userType).getName());
		assertEquals("admins", data.getObject(cyS, "admins", roleType).getName());
		assertThrows(UamsSecurityException.class, () -> data.getObject(bobS, "ann", userType));
		assertThrows(UamsSecurityException.class, () -> data.removeObject(bobS, "ann", userType));
		// A null session is rejected as an illegal argument rather than as a security failure.
		assertThrows(UamsIllegalArgumentException.class, () -> data.getObject(null, "ann", userType));
		UamsObjectManager roles = (UamsObjectManager) service("UamsAuthZRoleManager");
		assertEquals("ops", roles.getObject(annS, "ops").getName());
		assertThrows(UamsSecurityException.class, () -> roles.getObject(bobS, "ops"));
		// The string UamsSystem in place of a session is also rejected as an illegal argument.
		assertThrows(UamsIllegalArgumentException.class, () -> roles.getObject("UamsSystem", "ops"));
	}

	@Test
	void roleHierarchyFollowsContainedRoles() throws Exception {
		UamsRoleHierarchyService hierarchy = (UamsRoleHierarchyService) service("UamsRoleHierarchy");
		assertTrue(hierarchy.isInRole(null, cy, "admins"));
		assertTrue(hierarchy.isInRole(null, cy, "ops"));
		// Containment goes one way: ops contains admins, so ann, who holds admins, is not in ops.
		assertFalse(hierarchy.isInRole(null, ann, "ops"));
		assertFalse(hierarchy.isInRole(null, bob, "admins"));
		assertFalse(hierarchy.isInRole(null, ann, "no.such.role"));
		StringBuilder all = new StringBuilder();
		for (UamsEnumeration e = hierarchy.getRoles(null, cy); e.hasMore();)
			all.append(e.next()).append(' ');
		// cy's roles are expected in the order admins then ops, each listed once.
		assertEquals("admins ops ", all.toString());
	}

	@Test
	void policyAuthorizationForTicketsSessionsAndUsers() throws Exception {
		UamsAuthorizationService authz = (UamsAuthorizationService) service("UamsAuthorizationService");
		UamsAuthorizationResult granted = check(authz, null, "reports", ann);
		assertEquals(1, granted.getDecision());
		assertEquals(1, granted.getAccessLevel());
		assertEquals(2, decision("UamsAuthorizationService", "reports", bob));
		// A name that extends reports after a dot is expected to get reports' decision.
		assertEquals(1, decision("UamsAuthorizationService", "reports.2024.q1", cy));
		assertEquals(1, decision("UamsAuthorizationService", "reports", sessions.getSession(null, cy)));
		assertEquals(2, decision("UamsAuthorizationService", "reports", sessions.getSession(null, bob)));
		// A UamsSession is accepted as subject like a ticket, but a plain user object, even ann's,
		// is expected to be denied.
		assertEquals(2, decision("UamsAuthorizationService", "reports", dm.getObject(null, "ann", userType)));
		// A prefixed name with no open session is denied, and the audit check below expects it to
		// be logged as an invalid subject.
		assertEquals(2, decision("UamsAuthorizationService", "reports", PrefixAdder.addPrefix("logged-out")));
		// No resource named lobby is stored, and the decision is expected to be 0.
		assertEquals(0, decision("UamsAuthorizationService", "lobby", ann));
		assertTrue(authz.isProtectedResource(null, authz.newResourceInstance(null, new UamsObjectHashtableSpec(new Hashtable<>(java.util.Map.of("ObjectName", "reports.x"))))));
		// The audit lines are read from uams_text0.log in the home after the checks above.
		String audit = Files.readString(new File(home, "uams_text0.log").toPath());
		assertTrue(audit.contains("Role access DENY - role [admins] is not in role hierarchy of []|N/A|ReportsPolicy"), audit);
		assertTrue(audit.contains("|Tksmaulogged-out\n |AUDIT_MEDIUM| <generic>.reports|0|read|Authorization Invalid Subject|"), audit);
	}

	@Test
	void nameCachingAndDenyOnIndifferentVariants() throws Exception {
		assertEquals(1, decision("authz.policy.cached", "reports.x", ann));
		assertEquals(2, decision("authz.policy.cached", "reports.x", bob));
		// A resource that names a policy that does not exist is expected to get 0 from the cached
		// variant.
		resource("cached.room", "policy", "NoSuchPolicy");
		assertEquals(0, decision("authz.policy.cached", "cached.room", ann));
		UamsAuthorizationService strict = (UamsAuthorizationService) service("authz.policy.strict");
		// For the unstored lobby, the strict variant is expected to give 2 when the caller is null
		// but 0 when the caller is the string UamsSystem.
		assertEquals(2, check(strict, null, "lobby", ann).getDecision());
		assertEquals(0, check(strict, "UamsSystem", "lobby", ann).getDecision());
		assertEquals(1, check(strict, null, "reports", cy).getDecision());
	}

	@Test
	void roleListAuthorizationWritesTheGrantingRole() throws Exception {
		// ledger lists roles directly instead of naming a policy.
		resource("ledger", "roles", new String[] { "auditors", "admins" });
		UamsAuthorizationService roles = (UamsAuthorizationService) service("authz.roles");
		// The access context has two named slots, both empty; after the check, the service is
		// expected to have put only admins, the role that granted cy access, into roleList.
		UamsAccessContextImpl granted = new UamsAccessContextImpl(new String[] { "roleList", "WeblogicRoleList" }, new Object[2]);
		UamsResource ledger = roles.newResourceInstance(null, new UamsObjectHashtableSpec(new Hashtable<>(java.util.Map.of("ObjectName", "ledger.2024"))));
		assertEquals(1, roles.checkAccess(new UamsAuthorizationContextImpl(null, ledger, "read", sessions.getSession(null, cy), granted)).getDecision());
		assertArrayEquals(new String[] { "admins" }, (String[]) granted.getValue("roleList"));
		// Here the subject is a bare user name, not a ticket.
		assertEquals(1, decision("authz.roles", "ledger", "ann"));
		assertEquals(2, decision("authz.roles", "ledger", "bob"));
		// reports has a policy and no role list, and this service is expected to deny it.
		assertEquals(2, decision("authz.roles", "reports", "ann"));
		assertEquals(0, decision("authz.roles", "lobby", "ann"));
		// An unknown name raises an exception instead of returning a decision.
		assertThrows(UamsException.class, () -> decision("authz.roles", "ledger", "nobody"));
	}

	@Test
	void ticketAuthorizationInFrontOfTheDecisionCache() throws Exception {
		String dee = login(user("dee", "Dee1pass", "admins"));
		assertEquals(1, decision("authz.ticket", "reports", dee));
		assertEquals(2, decision("authz.ticket", "reports", bob));
		// Once dee's session is closed, authz.cache still answers 1 from the decision it holds.
		// authz.ticket now refuses with 400007, and a user object gets 400006.
		sessions.closeSession(null, dee);
		assertEquals(1, decision("authz.cache", "reports", dee));
		assertCode(400007, () -> decision("authz.ticket", "reports", dee));
		assertCode(400006, () -> decision("authz.ticket", "reports", dm.getObject(null, "ann", userType)));
	}

	@Test
	void decisionCacheKeepsDecisionsUntilInvalidated() throws Exception {
		dm.addObject(null, dm.newObject(null, "MemoPolicy", new UamsDefaultPolicySpec(new String[] { "admins" }), policyType), policyType);
		resource("memos", "policy", "MemoPolicy");
		assertEquals(1, decision("authz.cache", "memos", ann));
		UamsRulePolicy policy = (UamsRulePolicy) dm.getObject(null, "MemoPolicy", policyType);
		// A UamsRoleRule with no roles added replaces the admins rule, so the uncached service now
		// denies ann while the cache still answers 1.
		policy.setRules(new UamsPolicyRule[] { new UamsRoleRule("roles") });
		dm.setObject(null, policy, policyType);
		assertEquals(2, decision("UamsAuthorizationService", "memos", ann));
		assertEquals(1, decision("authz.cache", "memos", ann));
		UamsCacheInvalidatorService invalidator = (UamsCacheInvalidatorService) service("authz.cache.invalidator");
		// Invalidating another resource key leaves the memos entry in place; keys take the form
		// <generic>. plus the resource name.
		invalidator.invalidate(null, "<generic>.reports");
		assertEquals(1, decision("authz.cache", "memos", ann));
		invalidator.invalidate(null, "<generic>.memos");
		assertEquals(2, decision("authz.cache", "memos", ann));
		assertEquals(2, decision("authz.cache", "memos", cy));
		UamsRoleRule ops = new UamsRoleRule("roles");
		ops.addRole("ops");
		policy.setRules(new UamsPolicyRule[] { ops });
		dm.setObject(null, policy, policyType);
		// Changing the rule to ops does not reach cy's cached 2; only clear() drops it, and after
		// that cy is granted.
		assertEquals(2, decision("authz.cache", "memos", cy));
		invalidator.clear(null);
		assertEquals(1, decision("authz.cache", "memos", cy));
	}

	@Test
	void roleHierarchyVariantsAndACycle() throws Exception {
		Hashtable<String, Object> spec = new Hashtable<>();
		spec.put("roles", new String[0]);
		// One spec table is reused: each put replaces roles before the next role is built, giving
		// the chain tier1 contains tier2 contains tier3.
		dm.addObject(null, dm.newObject(null, "tier3", new UamsObjectHashtableSpec(spec), roleType), roleType);
		spec.put("roles", new String[] { "tier3" });
		dm.addObject(null, dm.newObject(null, "tier2", new UamsObjectHashtableSpec(spec), roleType), roleType);
		spec.put("roles", new String[] { "tier2" });
		dm.addObject(null, dm.newObject(null, "tier1", new UamsObjectHashtableSpec(spec), roleType), roleType);
		String eve = login(user("eve", "Eve1pass", "tier1")), fay = login(user("fay", "Fay1pass", "tier3"));
		// All four variants are expected to list the chain from the deepest role up, each once.
		for (String variant : new String[] { "UamsRoleHierarchy", "role.hierarchy.cache", "role.hierarchy.sync", "role.hierarchy.trace" })
			assertEquals("tier3 tier2 tier1 ", roles(variant, eve), variant);
		// tier3 gets ops: the plain and the sync hierarchies follow, the cache drops tier3 only
		mellano.uams.UamsRole tier3 = (mellano.uams.UamsRole) dm.getObject(null, "tier3", roleType);
		tier3.addRole("ops");
		dm.setObject(null, tier3, roleType);
		assertEquals("admins ops tier3 tier2 tier1 ", roles("UamsRoleHierarchy", eve));
		assertEquals("admins ops tier3 tier2 tier1 ", roles("role.hierarchy.sync", eve));
		assertEquals("tier3 tier2 tier1 ", roles("role.hierarchy.cache", eve));
		// fay's roles were not read before the change, and they are expected to include ops and
		// admins.
		assertEquals("admins ops tier3 ", roles("role.hierarchy.cache", fay));
		assertTrue(((UamsRoleHierarchyService) service("role.hierarchy.sync")).isInRole(null, eve, "admins"));
		// a cycle (tier3 contains tier1) is stored; each role is listed once and the search ends
		tier3 = (mellano.uams.UamsRole) dm.getObject(null, "tier3", roleType);
		tier3.addRole("tier1");
		dm.setObject(null, tier3, roleType);
		assertEquals("admins ops tier3 tier2 tier1 ", roles("UamsRoleHierarchy", eve));
		for (String variant : new String[] { "UamsRoleHierarchy", "role.hierarchy.sync" }) {
			// admin is a name no role has, so each search must go through the whole cycle and
			// still end false.
			assertFalse(((UamsRoleHierarchyService) service(variant)).isInRole(null, eve, "admin"));
			assertTrue(((UamsRoleHierarchyService) service(variant)).isInRole(null, fay, "tier2"));
		}
		// a second way back (tier1 also contains tier1b, which contains tier1): the search still ends at once
		spec.put("roles", new String[] { "tier1" });
		dm.addObject(null, dm.newObject(null, "tier1b", new UamsObjectHashtableSpec(spec), roleType), roleType);
		mellano.uams.UamsRole tier1 = (mellano.uams.UamsRole) dm.getObject(null, "tier1", roleType);
		tier1.addRole("tier1b");
		dm.setObject(null, tier1, roleType);
		// The timeout stops the test after 20 seconds if the lookup does not end.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertFalse(((UamsRoleHierarchyService) service("UamsRoleHierarchy")).isInRole(null, eve, "admin")));
		// The debug log is expected to name eve's ticket after the trace variant was asked for her
		// roles.
		assertTrue(Files.readString(new File(home, "uams_debug0.log").toPath()).contains("Tksmaueve-session"));
	}

	/**
	 * Lists the roles one per entry, each followed by a single space, so the expected strings end
	 * in a space.
	 */
	static String roles(String hierarchy, String ticket) throws Exception {
		StringBuilder all = new StringBuilder();
		for (UamsEnumeration e = ((UamsRoleHierarchyService) service(hierarchy)).getRoles(null, ticket); e.hasMore();)
			all.append(e.next()).append(' ');
		return all.toString();
	}

	@Test
	void profileOfALoggedInUser() throws Exception {
		Hashtable<String, Object> spec = new Hashtable<>();
		spec.put("credentials", "Gus1pass");
		spec.put("roles", new String[] { "ops" });
		mellano.uams.UamsProperties props = new mellano.uams.UamsProperties();
		props.put("city", "Haifa");
		// The user's properties go into the spec as a UamsProperties under properties and are
		// expected back as top-level profile keys.
		spec.put("properties", props);
		dm.addObject(null, dm.newObject(null, "gus", new UamsObjectHashtableSpec(spec), userType), userType);
		String gus = login("gus");
		UamsProfileService profiles = (UamsProfileService) service("UamsProfileService");
		Hashtable profile = profiles.getProfile(gus);
		assertEquals("gus", profile.get("UamsUsername"));
		assertEquals("gus", profile.get("userId"));
		assertEquals(gus, profile.get("UamsTicket"));
		assertEquals("Haifa", profile.get("city"));
		StringBuilder roleList = new StringBuilder();
		for (UamsEnumeration e = (UamsEnumeration) profile.get("roleList"); e.hasMore();)
			roleList.append(e.next()).append(' ');
		// roleList is expected to include admins, reached through ops, while userRoles holds only
		// the directly assigned ops.
		assertEquals("admins ops ", roleList.toString());
		assertArrayEquals(new Object[] { "ops" }, (Object[]) profile.get("userRoles"));
		assertEquals(((UamsUser) dm.getObject(null, "gus", userType)).getExpiration(), profile.get("ExpirationDate"));
		assertTrue(profile.containsKey("LastLoginDate") && profile.containsKey("UserStatus") && profile.containsKey("passwordExpirationDate"));
		// The profile can also be fetched from a UamsSession with a second argument, crm.
		assertEquals("gus", profiles.getProfile(sessions.getSession(null, gus), "crm").get("userId"));
		// A prefixed name with no session is expected to give an empty profile, not an exception,
		// and so is any ticket given to profile.empty.
		assertTrue(profiles.getProfile(PrefixAdder.addPrefix("nobody")).isEmpty());
		assertTrue(((UamsProfileService) service("profile.empty")).getProfile(gus).isEmpty());
	}

	@Test
	void authzInvocationHandlerGuardsTheAdminDataManager() throws Exception {
		// una holds UamsUserAdminRole and is expected to read users but not roles through the
		// guarded manager.
		String una = login(user("una", "Una1pass", "UamsUserAdminRole"));
		UamsDataManager guarded = (UamsDataManager) service("UamsAdminDataManager");
		assertEquals("bob", guarded.getObject(ann, "bob", userType).getName());
		assertEquals("ops", guarded.getObject(sessions.getSession(null, cy), "ops", roleType).getName());
		assertEquals("bob", guarded.getObject(una, "bob", userType).getName());
		assertThrows(UamsSecurityException.class, () -> guarded.getObject(una, "ops", roleType));
		assertThrows(UamsSecurityException.class, () -> guarded.removeObject(bob, "ann", userType));
		assertThrows(UamsSecurityException.class, () -> guarded.getObject(PrefixAdder.addPrefix("forged"), "ann", userType));
		// Refusals by the guarded manager leave the underlying dm unchanged, so ann is still
		// there.
		assertEquals("ann", dm.getObject(null, "ann", userType).getName());
		assertEquals(userType, guarded.getTypeId("mellano.uams.UamsUser"));
		// a protected method without parameters is checked too; with no subject it is refused
		resource("<class>.mellano.uams.storage.UamsObjectFactory.getTypes", "policy", "ReportsPolicy");
		// Once a resource named after UamsObjectFactory.getTypes is bound to ReportsPolicy, a call
		// to getTypes, which has no subject argument, is refused.
		assertThrows(UamsSecurityException.class, () -> guarded.getTypes());
	}
}

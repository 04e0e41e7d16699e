package mellano.uamsimpl.shared.authz;

import static org.junit.jupiter.api.Assertions.*;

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
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.authz.policy.UamsDefaultPolicySpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.utils.PrefixAdder;

/**
 * The authz part on the shipped server home: the role hierarchy (UamsRoleHierarchy), the policy
 * authorization service (UamsAuthorizationService) and the services that need them: the
 * role-protected and the authorization-checked encryption, the simplified authentication, and
 * the authorization wrappers of the data manager and of the role store. The users: ann (role
 * admins), bob (no role), cy (role ops, which contains admins).
 */
class AuthzJobsTest {

	static UamsDataManager dm;
	static UamsSessionCtrlService sessions;
	static int userType, roleType;
	static String ann, bob, cy;

	@BeforeAll
	static void start() throws Exception {
		UamsTestHome.prepare("server");
		UamsTestHome.start();
		dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		sessions = UamsSessionCtrl.getSessionCtrlService();
		userType = dm.getTypeId("mellano.uams.UamsUser");
		roleType = dm.getTypeId("mellano.uams.UamsRole");
		Hashtable<String, Object> ops = new Hashtable<>();
		ops.put("roles", new String[] { "admins" });
		dm.addObject(null, dm.newObject(null, "ops", new UamsObjectHashtableSpec(ops), roleType), roleType);
		ann = login(user("ann", "Admin1pass", "admins"));
		bob = login(user("bob", "Guest1pass"));
		cy = login(user("cy", "Opera1pass", "ops"));
	}

	static String user(String name, String password, String... roles) throws Exception {
		Hashtable<String, Object> spec = new Hashtable<>();
		spec.put("credentials", password);
		spec.put("roles", roles);
		dm.addObject(null, dm.newObject(null, name, new UamsObjectHashtableSpec(spec), userType), userType);
		return name;
	}

	/** Opens a session named as the login service names its tickets. */
	static String login(String name) throws Exception {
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
		String memo = simple.encryptMsg(ann, "memo", "pay 100 to alice".getBytes());
		assertEquals("pay 100 to alice", new String(simple.decryptMsg(ann, "memo", memo)));
		assertThrows(UamsSecurityException.class, () -> simple.decryptMsg(bob, "memo", memo));
		assertThrows(UamsSecurityException.class, () -> simple.decryptMsg(PrefixAdder.addPrefix("forged"), "memo", memo));
		assertThrows(UamsException.class, () -> simple.decryptMsg(ann, "memo", memo.replace("M=", "M=AA")));
		int keyType = dm.getTypeId("mellano.uams.crypto.UamsCryptoKey");
		UamsCryptoKey key = (UamsCryptoKey) dm.getObject(null, "<key>.memo.0", keyType);
		key.setExpiration(System.currentTimeMillis() - 1000);
		dm.setObject(null, key, keyType);
		String next = simple.encryptMsg(ann, "memo", "pay 200 to alice".getBytes());
		assertTrue(next.contains("K=<key>.memo.1;"), next);
		assertEquals("pay 100 to alice", new String(simple.decryptMsg(ann, "memo", memo)));

		int policyType = dm.getTypeId("mellano.uams.authz.policy.UamsPolicy");
		int resourceType = dm.getTypeId("mellano.uams.obj.UamsResource");
		dm.addObject(null, dm.newObject(null, "PayrollPolicy", new UamsDefaultPolicySpec(new String[] { "admins" }), policyType), policyType);
		Hashtable<String, Object> res = new Hashtable<>();
		res.put("type", "<crypto>");
		res.put("algorithmName", "AES");
		res.put("keyLength", Integer.valueOf(128));
		res.put("headerAttributes", Long.valueOf(2));
		res.put("policy", "PayrollPolicy");
		dm.addObject(null, dm.newObject(null, "payroll", new UamsObjectHashtableSpec(res), resourceType), resourceType);
		UamsEncryptionService authz = (UamsEncryptionService) service("authz.crypto");
		String pay = authz.encryptMsg(ann, "payroll", "pay 100 to alice".getBytes());
		assertEquals("pay 100 to alice", new String(authz.decryptMsg(ann, "payroll", pay)));
		assertEquals("pay 100 to alice", new String(authz.decryptMsg(cy, "payroll", pay)));
		assertCode(1600021, () -> authz.encryptMsg(bob, "payroll", "x".getBytes()));
		assertCode(1600023, () -> authz.decryptMsg(bob, "payroll", pay));
		assertThrows(UamsException.class, () -> authz.decryptMsg(PrefixAdder.addPrefix("forged"), "payroll", pay));
		assertThrows(UamsException.class, () -> authz.decryptMsg(ann, "payroll", pay.replace("M=", "M=AA")));
		String open = authz.encryptMsg(bob, "uams.default.crypto", "not protected".getBytes());
		assertEquals("not protected", new String(authz.decryptMsg(bob, "uams.default.crypto", open)));
	}

	static void assertCode(int code, org.junit.jupiter.api.function.Executable call) {
		UamsException e = assertThrows(UamsException.class, call);
		assertTrue(e.getMessage().contains(String.valueOf(code)), e.getMessage());
	}

	@Test
	void simplifiedAuthenticationWithTheLoginTicket() throws Exception {
		user("dan", "Dan1pass");
		UamsAuthenticationService auth = (UamsAuthenticationService) service("simple.auth");
		UamsAuthenticationContext ok = auth.authenticate(null, "dan", new UamsPasswordCredential("Dan1pass"), null, 0, 0, null);
		assertEquals(1, ok.getStatus());
		assertEquals(32, ok.getUserStatus() & 32);
		UamsTicketHelper tickets = (UamsTicketHelper) service("sess.ticket.helper");
		String ticket = login("dan");
		assertTrue(tickets.isValid(null, ticket));
		assertEquals("dan", tickets.getPrincipalName(null, ticket));
		assertFalse(tickets.isValid(null, PrefixAdder.addPrefix("forged")));
		assertFalse(tickets.isValid(null, "dan-session"));

		assertEquals(4, auth.authenticate(null, "dan", new UamsPasswordCredential("Wrong1pass"), null, 0, 0, null).getStatus());
		assertEquals(1, ((UamsUser) dm.getObject(null, "dan", userType)).getBadLoginCount());
		assertEquals(4, auth.authenticate(null, "nobody", new UamsPasswordCredential("Dan1pass"), null, 0, 0, null).getStatus());
		UamsAuthenticationContext noNew = auth.authenticate(null, "dan", new UamsPasswordCredential("Dan1pass"), null, 1, 0, null);
		assertEquals(2, noNew.getStatus());
		assertEquals(256, noNew.getUserStatus());
	}

	@Test
	void authorizationWrappersLetOnlyTheAllowedRoleThrough() throws Exception {
		UamsSession annS = sessions.getSession(null, ann), bobS = sessions.getSession(null, bob), cyS = sessions.getSession(null, cy);
		UamsDataManager data = (UamsDataManager) service("UamsAuthZDataManager");
		assertEquals("ann", data.getObject(annS, "ann", userType).getName());
		assertEquals("admins", data.getObject(cyS, "admins", roleType).getName());
		assertThrows(UamsSecurityException.class, () -> data.getObject(bobS, "ann", userType));
		assertThrows(UamsSecurityException.class, () -> data.removeObject(bobS, "ann", userType));
		assertThrows(UamsIllegalArgumentException.class, () -> data.getObject(null, "ann", userType));
		UamsObjectManager roles = (UamsObjectManager) service("UamsAuthZRoleManager");
		assertEquals("ops", roles.getObject(annS, "ops").getName());
		assertThrows(UamsSecurityException.class, () -> roles.getObject(bobS, "ops"));
		assertThrows(UamsIllegalArgumentException.class, () -> roles.getObject("UamsSystem", "ops"));
	}

	@Test
	void roleHierarchyFollowsContainedRoles() throws Exception {
		UamsRoleHierarchyService hierarchy = (UamsRoleHierarchyService) service("UamsRoleHierarchy");
		assertTrue(hierarchy.isInRole(null, cy, "admins"));
		assertTrue(hierarchy.isInRole(null, cy, "ops"));
		assertFalse(hierarchy.isInRole(null, ann, "ops"));
		assertFalse(hierarchy.isInRole(null, bob, "admins"));
		assertFalse(hierarchy.isInRole(null, ann, "no.such.role"));
		StringBuilder all = new StringBuilder();
		for (UamsEnumeration e = hierarchy.getRoles(null, cy); e.hasMore();)
			all.append(e.next()).append(' ');
		assertEquals("admins ops ", all.toString());
	}
}

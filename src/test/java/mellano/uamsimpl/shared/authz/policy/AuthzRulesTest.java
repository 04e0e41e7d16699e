/*
 * Exercises the rule classes and the AND and OR strategies through the authorization service of a
 * started server home. A one-time setup adds a clerks role carrying an access_level property and
 * opens sessions for three users. The session tickets of those users then act as the subjects of
 * every check. Each test first stores policies and resources with protect, which gives every
 * resource the policy of the same name. It then asks for decisions with check or decision, which
 * turn alternating key and value arguments into an access context.
 */
package mellano.uamsimpl.shared.authz.policy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.authz.policy.UamsRulePolicy;
import mellano.uams.obj.UamsResource;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.authz.pdp.UamsAccessContextImpl;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationContextImpl;
import mellano.uamsimpl.shared.authz.policy.rule.UamsExpirationRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsGreaterParamRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsInputObjectRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsLessParamRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsMultiRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsOwnerRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsPartialAccessRoleRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsResourcePropsRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsRoleRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsTimeRule;
import mellano.uamsimpl.shared.authz.policy.rule.basic.UamsDenyRule;
import mellano.uamsimpl.shared.authz.policy.rule.basic.UamsGrantRule;
import mellano.uamsimpl.shared.authz.policy.rule.basic.UamsIndifferentRule;
import mellano.uamsimpl.shared.authz.policy.rule.manager.ObjectTypeSwitchRule;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.utils.PrefixAdder;

/**
 * The rule classes and the AND / OR strategies of stored policies, decided by
 * UamsAuthorizationService on the shipped server home. Each case protects a resource of its own
 * with a policy of its own (and its name as roleList). The users: ann (admins), bob (no role), cleo
 * (clerks, access_level 5).
 */
class AuthzRulesTest {

	/**
	 * Home directory prepared once for all tests; the switch test reads the audit log from it.
	 */
	static File home;
	static UamsDataManager dm;
	static UamsAuthorizationService authz;
	/**
	 * Type ids looked up by class name in the data manager; newObject and addObject take them to
	 * pick the kind of object made and stored.
	 */
	static int policyType, resourceType;
	/**
	 * Session tickets returned by login, passed as the subject of each check.
	 */
	static String ann, bob, cleo;

	@BeforeAll
	static void start() throws Exception {
		// Prepare runs before start, and services are fetched only after start; the clerks role is
		// stored before cleo's user, whose spec names it among its roles.
		home = UamsTestHome.prepare("server");
		UamsTestHome.start();
		dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		authz = (UamsAuthorizationService) UamsSystem.getService(null, "UamsAuthorizationService");
		policyType = dm.getTypeId("mellano.uams.authz.policy.UamsPolicy");
		resourceType = dm.getTypeId("mellano.uams.obj.UamsResource");
		int roleType = dm.getTypeId("mellano.uams.UamsRole");
		// The role's access_level of 5 is the level the partial access rule is expected to report
		// for cleo in the role test.
		Hashtable<String, Object> clerks = new Hashtable<>();
		UamsProperties level = new UamsProperties();
		level.put("access_level", "5");
		clerks.put("properties", level);
		dm.addObject(null, dm.newObject(null, "clerks", new UamsObjectHashtableSpec(clerks), roleType), roleType);
		ann = login("ann", "admins");
		bob = login("bob");
		cleo = login("cleo", "clerks");
	}

	static String login(String name, String... roles) throws Exception {
		int userType = dm.getTypeId("mellano.uams.UamsUser");
		Hashtable<String, Object> spec = new Hashtable<>();
		spec.put("credentials", "Rules1pass");
		spec.put("roles", roles);
		dm.addObject(null, dm.newObject(null, name, new UamsObjectHashtableSpec(spec), userType), userType);
		// The prefixed string is both the ticket the session is opened under and the value
		// returned for use as a subject.
		String ticket = PrefixAdder.addPrefix(name + "-rules");
		UamsSessionCtrlService sessions = UamsSessionCtrl.getSessionCtrlService();
		sessions.openSession(null, ticket, (UamsUser) dm.getObject(null, name, userType), null);
		return ticket;
	}

	/** Stores the policy NAME with the rules and a resource NAME that it protects. */
	static void protect(String name, int strategy, UamsPolicyRule... rules) throws Exception {
		// The strategy spec fixes AND or OR adjudication when the policy object is made; rules are
		// then added in argument order before the policy is stored.
		UamsRulePolicy policy = (UamsRulePolicy) dm.newObject(null, name, new UamsStrategyPolicySpec(strategy), policyType);
		for (UamsPolicyRule rule : rules)
			policy.addRule(rule);
		dm.addObject(null, policy, policyType);
		Hashtable<String, Object> spec = new Hashtable<>();
		spec.put("policy", name);
		// The resource lists its own name as its only role, which is the roleList the props rule
		// is later expected to put in the access context.
		spec.put("roles", new String[] { name });
		dm.addObject(null, dm.newObject(null, name, new UamsObjectHashtableSpec(spec), resourceType), resourceType);
	}

	/** The decision on resource for the subject, with the access context's keys and values in pairs. */
	static UamsAuthorizationResult check(String resource, String action, Object subject, Object... context) throws Exception {
		// Integer division drops an unpaired trailing argument; ("amount", 100) gives keys
		// ["amount"] and values [100], and five arguments would give two pairs.
		String[] keys = new String[context.length / 2];
		Object[] values = new Object[keys.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = (String) context[2 * i];
			values[i] = context[2 * i + 1];
		}
		// Only ObjectName is set, so each assertion relies on the name matching a resource stored
		// by protect.
		UamsResource r = authz.newResourceInstance(null, new UamsObjectHashtableSpec(new Hashtable<>(java.util.Map.of("ObjectName", resource))));
		return authz.checkAccess(new UamsAuthorizationContextImpl(null, r, action, subject, new UamsAccessContextImpl(keys, values)));
	}

	/**
	 * Read action's decision code; across these tests 1 goes with a grant, 2 with a deny and 0
	 * with no rule deciding.
	 */
	static int decision(String resource, Object subject, Object... context) throws Exception {
		return check(resource, "read", subject, context).getDecision();
	}

	static final int AND = UamsStrategyPolicySpec.AND_STRATEGY, OR = UamsStrategyPolicySpec.OR_STRATEGY;

	@Test
	void andDeniesOnTheFirstDenyAndOrGrantsOnTheFirstGrant() throws Exception {
		protect("and.mixed", AND, new UamsGrantRule("g"), new UamsDenyRule("d"), new UamsGrantRule("g2"));
		protect("and.grant", AND, new UamsIndifferentRule("i"), new UamsGrantRule("g"));
		protect("and.none", AND, new UamsIndifferentRule("i"));
		// A policy without rules, expected below to deny under both strategies.
		protect("and.empty", AND);
		protect("or.mixed", OR, new UamsDenyRule("d"), new UamsGrantRule("g"));
		protect("or.deny", OR, new UamsIndifferentRule("i"), new UamsDenyRule("d"));
		protect("or.none", OR, new UamsIndifferentRule("i"));
		protect("or.empty", OR);
		// AND cases: a deny anywhere gives 2, a grant with the rest indifferent gives 1, only
		// indifferent rules give 0 and no rules give 2.
		assertEquals(2, decision("and.mixed", ann));
		assertEquals(1, decision("and.grant", ann));
		assertEquals(0, decision("and.none", ann));
		assertEquals(2, decision("and.empty", ann));
		// OR cases: deny then grant gives 1, indifferent then deny gives 2, and again only
		// indifferent gives 0 and empty gives 2.
		assertEquals(1, decision("or.mixed", ann));
		assertEquals(2, decision("or.deny", ann));
		assertEquals(0, decision("or.none", ann));
		assertEquals(2, decision("or.empty", ann));
		// The multi rule adjudicates its own rules under the OR strategy set next, so its deny
		// then grant yields a grant as in or.mixed; with the other grant under the outer AND the
		// decision is 1.
		UamsMultiRule either = new UamsMultiRule("either", null, new UamsPolicyRule[] { new UamsDenyRule("d"), new UamsGrantRule("g") });
		either.setPolicyAdjudicationStrategy(new UamsOrRulePolicyStrategy());
		protect("multi", AND, either, new UamsGrantRule("g"));
		assertEquals(1, decision("multi", ann));
	}

	@Test
	void roleRulesGrantThroughTheHierarchyWithAnAccessLevel() throws Exception {
		// An unknown role name in the list does not stop the grant through admins.
		UamsRoleRule roles = new UamsRoleRule("roles");
		roles.addRole("no.such.role");
		roles.addRole("admins");
		protect("roles", AND, roles);
		assertEquals(1, decision("roles", ann));
		assertEquals(2, decision("roles", bob));
		// A role rule with no roles added denies even the admin.
		protect("roles.empty", AND, new UamsRoleRule("none"));
		assertEquals(2, decision("roles.empty", ann));
		// Each partial access rule matches one role; the test expects level 5 for cleo through
		// clerks and 2 for ann through admins, and bob, matching neither, is denied under OR.
		UamsPartialAccessRoleRule clerks = new UamsPartialAccessRoleRule("clerks"), admins = new UamsPartialAccessRoleRule("admins");
		clerks.setRole("clerks");
		admins.setRole("admins");
		protect("partial", OR, clerks, admins);
		assertEquals(5, check("partial", "read", cleo).getAccessLevel());
		assertEquals(2, check("partial", "read", ann).getAccessLevel());
		assertEquals(2, decision("partial", bob));
	}

	@Test
	void timeAndExpirationRules() throws Exception {
		// DAY_OF_WEEK runs 1 to 7 and today % 7 + 1 is the next day, wrapping from 7 to 1 (today 3
		// gives 4), so the other day never equals today.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK), other = today % 7 + 1;
		protect("time.always", AND, new UamsTimeRule("always", "(1-7)00:00-23:59"));
		protect("time.other.day", AND, new UamsTimeRule("other", "(" + other + ")00:00-23:59"));
		// A time rule made without a pattern, expected to deny.
		protect("time.unset", AND, new UamsTimeRule("unset"));
		UamsAuthorizationResult always = check("time.always", "read", ann);
		assertEquals(1, always.getDecision());
		// A granted time decision is flagged one-time.
		assertTrue(always.isOnetime());
		assertEquals(2, decision("time.other.day", ann));
		assertEquals(2, decision("time.unset", ann));
		// A second authorization service registered as authz.cache; two identical requests give
		// distinct results for the other-day time rule but the same object for the unset rule.
		UamsAuthorizationService cache = (UamsAuthorizationService) UamsSystem.getService(null, "authz.cache");
		UamsAuthorizationContextImpl request = new UamsAuthorizationContextImpl(null, authz.newResourceInstance(null,
			new UamsObjectHashtableSpec(new Hashtable<>(java.util.Map.of("ObjectName", "time.other.day")))), "read", ann);
		assertNotSame(cache.checkAccess(request), cache.checkAccess(request));
		UamsAuthorizationContextImpl unset = new UamsAuthorizationContextImpl(null, authz.newResourceInstance(null,
			new UamsObjectHashtableSpec(new Hashtable<>(java.util.Map.of("ObjectName", "time.unset")))), "read", ann);
		assertSame(cache.checkAccess(unset), cache.checkAccess(unset));

		protect("expiry", AND, new UamsExpirationRule("expiry"));
		// Expiration values are milliseconds since the epoch as strings, one second behind and one
		// minute ahead of now.
		String past = "" + (System.currentTimeMillis() - 1000), future = "" + (System.currentTimeMillis() + 60000);
		assertEquals(2, decision("expiry", ann, "resource.expiration", past));
		assertEquals(1, decision("expiry", ann, "resource.expiration", future));
		// "0" grants like a future time, a missing expiration key gives 0, and the encrypt action
		// gives 0 even with a past time.
		assertEquals(1, decision("expiry", ann, "resource.expiration", "0"));
		assertEquals(0, decision("expiry", ann));
		assertEquals(0, check("expiry", "encrypt", ann, "resource.expiration", past).getDecision());
		// A value that is not a number makes the check throw UamsException instead of returning a
		// decision.
		assertThrows(UamsException.class, () -> decision("expiry", ann, "resource.expiration", "soon"));
	}

	@Test
	void ownerParameterAndInputRules() throws Exception {
		// The owner rule grants when resource.owner names the subject's user and denies for
		// another user or a missing key.
		protect("owned", AND, new UamsOwnerRule("owner"));
		assertEquals(1, decision("owned", ann, "resource.owner", "ann"));
		assertEquals(2, decision("owned", bob, "resource.owner", "ann"));
		assertEquals(2, decision("owned", ann));

		// Both parameter rules read the amount key of the access context and compare it with an
		// Integer bound.
		UamsGreaterParamRule atLeast = new UamsGreaterParamRule("at.least.100");
		atLeast.setAccessCtxExternalKey("amount");
		atLeast.setInternalValue(Integer.valueOf(100));
		UamsLessParamRule atMost = new UamsLessParamRule("at.most.500");
		atMost.setAccessCtxExternalKey("amount");
		atMost.setInternalValue(Integer.valueOf(500));
		protect("amounts", AND, atLeast, atMost);
		// Bounds are inclusive: 100 and 500 grant, 99 and 501 deny, and a missing amount denies.
		assertEquals(1, decision("amounts", ann, "amount", 100));
		assertEquals(1, decision("amounts", ann, "amount", 500));
		assertEquals(2, decision("amounts", ann, "amount", 99));
		assertEquals(2, decision("amounts", ann, "amount", 501));
		assertEquals(2, decision("amounts", ann));

		// the input rule copies Parameter2 into the policy context, where the parameter rule reads it
		UamsInputObjectRule input = new UamsInputObjectRule("input");
		input.setAccessCtxExternalKey("Parameter2");
		input.setPolicyCtxExternalKey("limit");
		UamsGreaterParamRule limit = new UamsGreaterParamRule("limit.at.least.10");
		limit.setPolicyCtxExternalKey("limit");
		limit.setInternalValue(Integer.valueOf(10));
		protect("limits", AND, input, limit);
		assertEquals(1, decision("limits", ann, "Parameter2", 20));
		assertEquals(2, decision("limits", ann, "Parameter2", 5));
		// A value under Parameter1 is not copied, so limit stays unset and the policy denies.
		assertEquals(2, decision("limits", ann, "Parameter1", 20));

		protect("props", AND, new UamsResourcePropsRule("props"), new UamsGrantRule("g"));
		// The returned access context holds roleList replaced by the resource's roles, here only
		// its own name, while the other key keeps its value.
		UamsAuthorizationResult props = check("props", "read", ann, "roleList", "me", "other", "kept");
		assertArrayEquals(new String[] { "props" }, (String[]) props.getAccessContext().getValue("roleList"));
		assertEquals("kept", props.getAccessContext().getValue("other"));
	}

	@Test
	void switchRuleFollowsTheObjectTypeAndTheAuditNamesFiredThenOwnerRule() throws Exception {
		// Two flows indexed 0 and 1, each a rule list, selected per request.
		ObjectTypeSwitchRule byType = new ObjectTypeSwitchRule("by.type");
		byType.setSwitchLength(2);
		byType.setFlow(0, new UamsPolicyRule[] { new UamsDenyRule("users.closed") });
		byType.setFlow(1, new UamsPolicyRule[] { new UamsGrantRule("roles.open") });
		// Parameter3 selects the flow: 1 runs the grant flow and 0 the deny flow; the role rule
		// named nobody has no roles and denies.
		protect("switch", OR, byType, new UamsRoleRule("nobody"));
		protect("switch.or.grant", OR, byType, new UamsGrantRule("fallback"));
		assertEquals(1, decision("switch", bob, "Parameter3", 1));
		assertEquals(2, decision("switch", bob, "Parameter3", 0));
		// Without Parameter3 the other parameters still lead to a deny.
		assertEquals(2, decision("switch", bob, "Parameter2", "x", "Parameter4", 0));
		// A non-numeric selector or an index past the switch length makes the check throw.
		assertThrows(UamsException.class, () -> decision("switch", bob, "Parameter3", "users"));
		assertThrows(UamsException.class, () -> decision("switch", bob, "Parameter3", 7));
		// Under OR the fallback grant wins after the switch's deny flow.
		assertEquals(1, decision("switch.or.grant", ann, "Parameter3", 0));
		// The audit text log in the home, read whole after all checks of this test.
		String audit = Files.readString(new File(home, "uams_text0.log").toPath());
		// A fired rule is written as name:class, and its owner as the switch name, flow index and
		// switch class.
		String fired = "users.closed:" + UamsDenyRule.class.getName(), owner = "by.type:0:" + ObjectTypeSwitchRule.class.getName();
		assertTrue(audit.contains("<generic>.switch.or.grant|0|read|" + fired + "|" + owner + "|switch.or.grant"), audit);
		// For the switch resource the role rule's deny message follows the fired deny rule,
		// separated by a comma.
		assertTrue(audit.contains("<generic>.switch|0|read|" + fired + ", Role access DENY - no roles defined for this resource|" + owner + "|switch"), audit);
	}
}

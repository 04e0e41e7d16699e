/*
 * Exercises an ACM test home inside one JVM: objects go through the UamsDataManager, logins
 * through the ACM login services, and the tools' main methods run with their console output
 * captured, while some checks read the H2 database or the home's log files directly. start
 * prepares the home, adds a plain operational manager, seeds the ACM_BOH rows, starts the system
 * and caches the type ids that every dm call needs. All tests share this running home and its
 * data, so they use object names no other test reuses and reset user properties they depend on. A
 * few tests run programs in separate JVMs on fresh homes.
 */
package mellano.uamsx.acm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsVerificationException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.login.InvalidEnvReason;
import mellano.uamsimpl.shared.login.NoEnvAvailableReason;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;
import mellano.uamsx.acm.shared.obj.ACMRole;
import mellano.uamsx.acm.shared.obj.ACMRoleNameMangler;
import mellano.uamsx.acm.shared.obj.ACMRoleSpecImpl;
import mellano.uamsx.acm.shared.services.SessionAttributesService;
import mellano.uamsx.acm.client.admin.ACMConfigAdmin;
import mellano.uamsx.acm.client.admin.ACMConfigContext;
import mellano.uamsx.acm.client.admin.ACMConfigParameter;
import mellano.uamsx.acm.client.admin.ACMEnvAdmin;
import mellano.uamsx.acm.tools.storage.ACMFullTransferBatch;
import mellano.uamsx.acm.tools.storage.RoleImporter;
import mellano.uamsx.acm.tools.storage.RoleRemover;
import mellano.uams.storage.UamsObjectManager;

/**
 * The jobs of the ACM home conf/acm: ACM objects in its H2 database through the ACM schema links,
 * the ACM login with its choice of logical environment, constraints, profiles, policies, startup
 * callbacks and the ACM services.
 */
class AcmJobsTest {

	/**
	 * Home of the running system; db() and the log checks resolve their files under it.
	 */
	static File home;
	static UamsDataManager dm;
	/**
	 * Type ids looked up once after start; every dm call names the object type by one of these
	 * ints.
	 */
	static int userT, roleT, envT, itemT, leT, acmRoleT;

	@BeforeAll
	static void start() throws Exception {
		home = UamsTestHome.prepare("acm");
		// The added lines define one module entry named user.ops.plain whose dependencies and
		// properties refer to user.policy and acm.db.pool by service name; a later test fetches
		// the module by that name.
		UamsTestHome.append(home, "uams.modules", "simple.auth.property.rejectDelay=0",
			// the operational manager without its optional user.manager.service
			"user.ops.plain.mcid=user.ops.plain", "user.ops.plain.class=mellano.uamsx.acm.server.storage.ACMOperationalManagerModule",
			"user.ops.plain.access=public", "user.ops.plain.dependency.0=user.policy", "user.ops.plain.dependency.1=acm.db.pool",
			"user.ops.plain.property.delegate.service=user.policy", "user.ops.plain.property.jdbc.pool.service=acm.db.pool");
		// Both startup flags are set before the home starts; the startup and namespace tests
		// expect the objects they lead to.
		System.setProperty("acm.server.startup", "enabled");
		System.setProperty("acm.boh.startup", "enabled");
		// Rows are written straight into the database before start, as id, name and parent id: 7
		// East under 2 Sales under 1 Corp later shows up as namespace 1.2@7 with description
		// Corp/Sales/East.
		try (Connection c = db()) {
			for (String row : new String[] { "1, 'Corp', null", "2, 'Sales', 1", "3, 'Support', 1", "7, 'East', 2" })
				c.createStatement().executeUpdate("insert into ACM_BOH values (" + row + ")");
		}
		UamsTestHome.start();
		// dm is the system's data manager; each type is addressed by the id of its interface class
		// name.
		dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		userT = dm.getTypeId(UamsUser.class.getName());
		roleT = dm.getTypeId(mellano.uams.UamsRole.class.getName());
		envT = dm.getTypeId(ACMEnvironment.class.getName());
		itemT = dm.getTypeId(ACMEnvironmentItem.class.getName());
		leT = dm.getTypeId(ACMLogicEnvironment.class.getName());
		acmRoleT = dm.getTypeId(ACMRole.class.getName());
	}

	/**
	 * Names the logical environment LE_ plus the environment name, with business entity "$"; QA_PE
	 * gives LE_QA_PE. The policy test shows that a name breaking this pattern, LE_PROD for
	 * PROD_PE, is refused.
	 */
	static void addLogicalEnvironment(String env) throws UamsException {
		ACMLogicEnvironment le = (ACMLogicEnvironment) dm.newObject(null, "LE_" + env, leT);
		le.setEnvironment(env);
		le.setBusinessEntity("$");
		dm.addObject(null, le, leT);
	}

	static mellano.uams.sessionctrl.UamsSession session(String ticket) throws UamsException {
		return ((mellano.uams.sessionctrl.UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl")).getSession(null, ticket);
	}

	/**
	 * Opens a new H2 connection to the home's acm_objects database; AUTO_SERVER=TRUE lets it share
	 * the database file with the running system, and INIT runs the schema script from the
	 * classpath on each connect. Callers close it.
	 */
	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:h2:" + home.getAbsolutePath() + "/acm_objects;AUTO_SERVER=TRUE;"
			+ "INIT=RUNSCRIPT FROM 'classpath:mellano/uamsx/acm/server/storage/acm_objects.sql'", "sa", "");
	}

	/**
	 * Collects every name the data manager lists for the filter and type; a null filter lists all
	 * names of that type.
	 */
	static List<String> names(String filter, int type) throws UamsException {
		List<String> l = new ArrayList<>();
		for (UamsEnumeration e = dm.getNames(null, filter, 0, type); e.hasMore();)
			l.add((String) e.next());
		return l;
	}

	/**
	 * Builds one ACMLoginSP call: before continues an earlier response's login context and null
	 * starts a new login; env goes into indata under SELECTED_USER_ENV_KEY only when given, and
	 * the workstation strings are fixed.
	 */
	static UamsLoginSPResponse login(UamsLoginSP sp, UamsLoginSPResponse before, String user, String pwd, String env) {
		Hashtable<String, String> indata = new Hashtable<>();
		if (env != null)
			indata.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, env);
		return sp.login(before == null ? null : before.getLoginCtx(),
			new LoginInputData(user, pwd == null ? null : new UamsPasswordCredential(pwd), null, 0, "ws-1", "desk", indata));
	}

	@Test
	void acmObjectsAreAddedReadChangedListedAndRemoved() throws Exception {
		// Adds an item, an environment with its logical environment and an ACM role, then checks
		// read-back, update, listing and removal; each is removed again, while the user gil added
		// at the end stays.
		ACMEnvironmentItem item = (ACMEnvironmentItem) dm.newObject(null, "QA_DB", itemT);
		item.setScope("CRM");
		item.setType("DB");
		item.setProperty("host", "db.qa");
		dm.addObject(null, item, itemT);
		ACMEnvironment env = (ACMEnvironment) dm.newObject(null, "QA_PE", envT);
		// NO_SUCH_ITEM names an item that was never added, so the read-back keeps only QA_DB.
		env.setEnvItems(new String[] { "QA_DB", "NO_SUCH_ITEM" });
		env.setProperty("MultiSession", "true");
		dm.addObject(null, env, envT);
		addLogicalEnvironment("QA_PE");
		ACMRole role = (ACMRole) dm.newObject(null, "Tester", acmRoleT);
		dm.addObject(null, role, acmRoleT);

		ACMEnvironment read = (ACMEnvironment) dm.getObject(null, "QA_PE", envT);
		assertArrayEquals(new String[] { "QA_DB" }, read.getEnvItems(), "only items that exist are linked");
		assertEquals("true", read.getProperty("MultiSession"));
		ACMEnvironmentItem readItem = (ACMEnvironmentItem) dm.getObject(null, "QA_DB", itemT);
		assertEquals("CRM", readItem.getScope());
		assertEquals("db.qa", readItem.getProperty("host"));
		assertEquals("QA_PE", ((ACMLogicEnvironment) dm.getObject(null, "LE_QA_PE", leT)).getEnvironment());

		readItem.setScope("BILL");
		dm.setObject(null, readItem, itemT);
		assertEquals(List.of("QA_DB"), names("(SCOPE_ID=BILL)", itemT));
		// Reads the text log directly from disk, so the check expects the update's entry to be
		// written by the time setObject returns.
		assertTrue(Files.readString(new File(home, "uams_text0.log").toPath()).contains("|QA_DB|EI|"), "audited as an item");
		assertTrue(names(null, leT).containsAll(List.of("LE_QA_PE", "LE_PROD_PE", "LE_TEST_PE")));

		// Removing the environment also removes LE_QA_PE, so that name is only checked for absence
		// afterwards, not removed.
		dm.removeObject(null, "QA_PE", envT);
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "QA_PE", envT));
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "LE_QA_PE", leT), "its logical environments go with it");
		dm.removeObject(null, "QA_DB", itemT);
		dm.removeObject(null, "Tester", acmRoleT);
		assertFalse(names(null, itemT).contains("QA_DB"));

		// A user added through UamsEnvDataManager with the bare role Clerk comes back from the
		// main manager as LE_PROD_PE&Clerk, so the role gets a logical environment prefix on the
		// way in.
		UamsDataManager envDm = (UamsDataManager) UamsSystem.getService(null, "UamsEnvDataManager");
		UamsUser gil = (UamsUser) envDm.newObject(null, "gil", userT);
		gil.setCredentials(new UamsPasswordCredential("Gil1pass"));
		gil.addRole("Clerk");
		envDm.addObject(null, gil, userT);
		assertEquals(List.of("LE_PROD_PE&Clerk"), java.util.Collections.list(((UamsUser) dm.getObject(null, "gil", userT)).getRoles()));
	}

	@Test
	void anEnvironmentItemViewAddsTheItemUnderItsName() throws Exception {
		// A view object is added under the item type; its description comes back as the stored
		// item's Description property.
		mellano.uamsx.acm.shared.obj.ACMEnvItemView view = new mellano.uamsx.acm.shared.obj.ACMEnvItemView("QA_LB");
		view.setScope("CRM");
		view.setDescription("balancer");
		dm.addObject(null, view, itemT);
		ACMEnvironmentItem read = (ACMEnvironmentItem) dm.getObject(null, "QA_LB", itemT);
		assertEquals("CRM", read.getScope());
		assertEquals("balancer", read.getProperty("Description"));
		dm.removeObject(null, "QA_LB", itemT);
	}

	@Test
	void aUserViewWithoutAnExpirationIsAdded() throws Exception {
		// The view gets an effective date but no expiration date; the add must still succeed and
		// keep the full name as FullName.
		mellano.uamsx.acm.shared.obj.ACMUserView view = new mellano.uamsx.acm.shared.obj.ACMUserView();
		view.setName("gus");
		view.setFullName("Gus Grey");
		view.setPassword("Gus1pass");
		view.setEffectiveDate(System.currentTimeMillis());
		dm.addObject(null, view, userT);
		assertEquals("Gus Grey", ((UamsUser) dm.getObject(null, "gus", userT)).getProperty("FullName"));
		dm.removeObject(null, "gus", userT);
	}

	@Test
	void theManglerReadsBackANameItMadeWithoutAScope() throws Exception {
		// createName with type 1 and no scope puts PB:: after the part up to @, so corp@Notes
		// becomes corp@PB::Notes, and reading it back gives an empty scope and the base name
		// Notes.
		ACMRoleNameMangler mangler = (ACMRoleNameMangler) UamsSystem.getService(null, "ACMRoleNameMangler");
		String name = mangler.createName("corp@Notes", 1, null);
		assertEquals("corp@PB::Notes", name);
		assertEquals("", mangler.getScope(name));
		assertEquals("Notes", mangler.getBaseName(name));
	}

	@Test
	void theUserChoosesALogicalEnvironmentAndTheSessionKeepsItsRoles() throws Exception {
		// A login without an environment returns status 2 with the choices in
		// EnvironmentAdditionalData, and the ticket of this pending step does not validate yet.
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "ACMLoginSP");
		UamsLoginSPResponse first = login(sp, null, "alice", "Alice1pass", null);
		assertEquals(2, first.getLoginCtx().getStatus());
		assertArrayEquals(new String[] { "LE_PROD_PE", "LE_TEST_PE" },
			((EnvironmentAdditionalData) first.getInteractionData()).getEnvironments());
		assertFalse(sp.isValidTicket(first.getLoginCtx().getTicket()), "not valid before the choice");

		// The second call passes only the environment; user and password are null and the login
		// continues from first's context.
		UamsLoginSPResponse chosen = login(sp, first, null, null, "LE_PROD_PE");
		assertEquals(1, chosen.getLoginCtx().getStatus(), String.valueOf(chosen.getInteractionData()));
		String ticket = chosen.getLoginCtx().getTicket();
		assertTrue(sp.isValidTicket(ticket));
		mellano.uams.sessionctrl.UamsSession s = session(ticket);
		List<Object> roles = java.util.Collections.list(s.getRoles());
		// Only the role held under the chosen LE_PROD_PE is in the session, without its prefix:
		// Manager.
		assertEquals(List.of("Manager"), roles);
		assertEquals("LE_PROD_PE", s.getProperty("Env"));
		assertTrue(sp.logout(ticket));

		// Each inner call starts a fresh pending choice that the outer call answers: an unknown
		// environment gives InvalidEnvReason, and an environment the user holds no role in gives
		// NoEnvAvailableReason.
		UamsLoginSPResponse wrong = login(sp, login(sp, null, "alice", "Alice1pass", null), null, null, "LE_NONE");
		assertTrue(wrong.getInteractionData() instanceof InvalidEnvReason, String.valueOf(wrong.getInteractionData()));
		UamsLoginSPResponse notHis = login(sp, login(sp, null, "bob", "Bob1pass", null), null, null, "LE_TEST_PE");
		assertTrue(notHis.getInteractionData() instanceof NoEnvAvailableReason, String.valueOf(notHis.getInteractionData()));
	}

	/**
	 * Two-step login in one helper: start without an environment, then answer the pending choice
	 * with env.
	 */
	static UamsLoginSPResponse loginIn(String user, String pwd, String env) throws Exception {
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "ACMLoginSP");
		return login(sp, login(sp, null, user, pwd, null), null, null, env);
	}

	/**
	 * Reads the user, changes one property and stores the whole user back through setObject.
	 */
	static void setUserProperty(String user, String key, String value) throws UamsException {
		UamsUser u = (UamsUser) dm.getObject(null, user, userT);
		u.setProperty(key, value);
		dm.setObject(null, u, userT);
	}

	@Test
	void aTimeRestrictedEnvironmentAdmitsOnlyWithinTheUsersHours() throws Exception {
		// WorkingHours is removed first, so the test starts from a user without hours whatever an
		// earlier test left.
		UamsUser alice = (UamsUser) dm.getObject(null, "alice", userT);
		alice.removeProperty("WorkingHours");
		dm.setObject(null, alice, userT);
		UamsLoginSPResponse noHours = loginIn("alice", "Alice1pass", "LE_TEST_PE");
		assertEquals(4, noHours.getLoginCtx().getStatus());
		assertTrue(noHours.getInteractionData().toString().contains("working hours"), String.valueOf(noHours.getInteractionData()));
		// today % 7 + 1 names the next weekday in Calendar numbering: Saturday (7) gives 1,
		// Sunday, and Monday (2) gives 3, so the window never covers today and the login is
		// refused.
		int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
		setUserProperty("alice", "WorkingHours", "(" + (today % 7 + 1) + ")00:00-23:59");
		assertEquals(4, loginIn("alice", "Alice1pass", "LE_TEST_PE").getLoginCtx().getStatus(), "another day's hours");
		// With days 1 to 7 allowed around the clock the login succeeds; the two sessions opened
		// here stay open, and LE_TEST_PE admits the second one.
		setUserProperty("alice", "WorkingHours", "(1-7)00:00-23:59");
		assertEquals(1, loginIn("alice", "Alice1pass", "LE_TEST_PE").getLoginCtx().getStatus());
		assertEquals(1, loginIn("alice", "Alice1pass", "LE_TEST_PE").getLoginCtx().getStatus(), "a multi-session environment");
	}

	@Test
	void aSingleSessionEnvironmentRefusesASecondSession() throws Exception {
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "ACMLoginSP");
		// The test expects no open session of this user in LE_PROD_PE when it starts, since the
		// second login is refused because of the first.
		UamsLoginSPResponse first = loginIn("bob", "Bob1pass", "LE_PROD_PE");
		assertEquals(1, first.getLoginCtx().getStatus());
		UamsLoginSPResponse second = loginIn("bob", "Bob1pass", "LE_PROD_PE");
		assertEquals(4, second.getLoginCtx().getStatus());
		// The refusal reason is an ACMConstraintReason whose message text is compared exactly.
		assertEquals("There is an opened user session for this single-session environment",
			((mellano.uamsx.acm.shared.login.ACMConstraintReason) second.getInteractionData()).getMessage());
		assertTrue(sp.logout(first.getLoginCtx().getTicket()));
		// After the first session is logged out the same login succeeds again, and that session is
		// logged out too.
		UamsLoginSPResponse third = loginIn("bob", "Bob1pass", "LE_PROD_PE");
		assertEquals(1, third.getLoginCtx().getStatus());
		sp.logout(third.getLoginCtx().getTicket());
	}

	@Test
	void theProfileHandlersFillTheLoginProfile() throws Exception {
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "ACMLoginSP");
		Hashtable<String, String> indata = new Hashtable<>();
		indata.put("appId", "CRM");
		// appId=CRM is passed in the first call's indata and must still be in the profile after
		// the environment is chosen in the second call.
		UamsLoginSPResponse first = sp.login(null, new LoginInputData("alice", new UamsPasswordCredential("Alice1pass"), null, 0, "ws-1", "desk", indata));
		UamsLoginSPResponse done = login(sp, first, null, null, "LE_PROD_PE");
		assertEquals(1, done.getLoginCtx().getStatus(), String.valueOf(done.getInteractionData()));
		// The profile is a raw Hashtable holding strings such as userId and appId and nested
		// tables whose keys are compared as sets; Env holds PROD_PE, the environment, not the
		// logical name LE_PROD_PE.
		Hashtable profile = done.getLoginCtx().getProfile();
		assertEquals("alice", profile.get("userId"));
		assertEquals("CRM", profile.get("appId"));
		assertEquals("$", profile.get("BE"));
		assertEquals("PROD_PE", profile.get("Env"));
		assertEquals(Set.of("PROD_CRM_DB", "PROD_CRM_APP"), ((Hashtable) profile.get("ENV_ITEMS")).keySet());
		assertEquals(Set.of("LE_PROD_PE", "LE_TEST_PE"), ((Hashtable) profile.get("LE_LIST")).keySet());
		assertEquals(Set.of("CRM_ORDERS", "CRM_APPROVALS"), ((Hashtable) profile.get("SECURITY_ITEMS")).keySet());
		sp.logout(done.getLoginCtx().getTicket());
	}

	@Test
	void aRoleSpecsSecurityItemsAreParsedAndATopLevelValueWins() throws Exception {
		// The spec's properties hold SECURITY_ITEMS as newline-separated key=value text; newObject
		// turns it into a Hashtable keyed by item name.
		UamsObjectHashtableSpec spec = new UamsObjectHashtableSpec(new Hashtable());
		UamsProperties props = new UamsProperties();
		props.put("SECURITY_ITEMS", "CRM_ORDERS=1\nCRM_APPROVALS=2");
		spec.put("properties", props);
		ACMRole role = (ACMRole) dm.newObject(null, "Auditor", spec, acmRoleT);
		assertEquals(Set.of("CRM_ORDERS", "CRM_APPROVALS"), ((Hashtable) role.getProperties().get("SECURITY_ITEMS")).keySet());
		UamsProperties top = new UamsProperties();
		top.put("CRM_REPORTS", "1");
		// Once the spec also has a top-level SECURITY_ITEMS entry, that entry replaces the one in
		// properties, so only CRM_REPORTS remains.
		spec.put("SECURITY_ITEMS", top);
		role = (ACMRole) dm.newObject(null, "Auditor", spec, acmRoleT);
		assertEquals(Set.of("CRM_REPORTS"), ((Hashtable) role.getProperties().get("SECURITY_ITEMS")).keySet());
	}

	@Test
	void aLogicalEnvironmentWithOnlyANameIsUnequalToAFullOne() throws Exception {
		// A new object holding only the name differs from the stored LE_PROD_PE, so equals
		// compares more than the name.
		ACMLogicEnvironment bare = (ACMLogicEnvironment) dm.newObject(null, "LE_PROD_PE", leT);
		assertFalse(bare.equals(dm.getObject(null, "LE_PROD_PE", leT)));
	}

	@Test
	void theObjectPoliciesRefuseBadRolesUsersAndLogicalEnvironments() throws Exception {
		// Type 1 gives PB and type 2 PR in a name, so PB:CRM:Reports with type 2, and with type 1
		// but scope BILL, both disagree with the name and the policy refuses them on add.
		ACMRole badType = new mellano.uamsx.acm.shared.obj.ACMUamsRoleImpl("PB:CRM:Reports", 2, "CRM");
		assertThrows(UamsVerificationException.class, () -> dm.addObject(null, badType, acmRoleT));
		ACMRole badScope = new mellano.uamsx.acm.shared.obj.ACMUamsRoleImpl("PB:CRM:Reports", 1, "BILL");
		assertThrows(UamsVerificationException.class, () -> dm.addObject(null, badScope, acmRoleT));
		// Through newObject with a type-2 spec for scope CRM the name is built as PR:CRM:Reports;
		// adding the public role Clerk to it is then refused.
		ACMRole badInner = (ACMRole) dm.newObject(null, "Reports", new ACMRoleSpecImpl(2, "CRM"), acmRoleT);
		assertEquals("PR:CRM:Reports", badInner.getName(), "the name is made to fit type and scope");
		badInner.addRole("Clerk");
		assertThrows(UamsVerificationException.class, () -> dm.addObject(null, badInner, acmRoleT), "a private role holds private roles only");

		// Two roles under the same logical environment are refused; one role each under LE_PROD_PE
		// and LE_TEST_PE is accepted, and the user stays in the store.
		UamsUser carol = (UamsUser) dm.newObject(null, "carol", userT);
		carol.setCredentials(new UamsPasswordCredential("Carol1pass"));
		carol.addRole("LE_PROD_PE&Clerk");
		carol.addRole("LE_PROD_PE&Manager");
		assertThrows(UamsVerificationException.class, () -> dm.addObject(null, carol, userT));
		carol.removeRole("LE_PROD_PE&Manager");
		carol.addRole("LE_TEST_PE&Manager");
		dm.addObject(null, carol, userT);

		// LE_PROD pointing at environment PROD_PE breaks the LE_ plus environment naming, so the
		// add is refused.
		ACMLogicEnvironment misnamed = (ACMLogicEnvironment) dm.newObject(null, "LE_PROD", leT);
		misnamed.setEnvironment("PROD_PE");
		misnamed.setBusinessEntity("$");
		assertThrows(UamsVerificationException.class, () -> dm.addObject(null, misnamed, leT));
	}

	@Test
	void theStartupCallbacksCreateThePoliciesTheClarifySeedAndTheEnvironments() throws Exception {
		// Policies and resources are types like the ACM ones, looked up by their class names.
		int policyT = dm.getTypeId(mellano.uams.authz.policy.UamsPolicy.class.getName());
		int resourceT = dm.getTypeId(mellano.uams.obj.UamsResource.class.getName());
		assertTrue(names(null, policyT).containsAll(List.of("readPolicy", "writePolicy", "enumNamesPolicy", "enumObjectsPolicy")));
		// The resource for UamsDataManager.addObject, named with the <class>. prefix, is tied to
		// writePolicy.
		assertEquals("writePolicy", ((mellano.uams.obj.UamsResource) dm.getObject(null, "<class>.mellano.uams.storage.UamsDataManager.addObject", resourceT)).getPolicy());

		// The seeded administrator holds one role under its own logical environment and logs in
		// there with its initial password.
		UamsUser sa = (UamsUser) dm.getObject(null, "ClarifyCRM@sa", userT);
		assertEquals(List.of("LE_Env_ClarifyCRM&SecAdmin"), java.util.Collections.list(sa.getRoles()));
		UamsLoginSPResponse in = loginIn("ClarifyCRM@sa", "CHANGE_ME", "LE_Env_ClarifyCRM");
		assertEquals(1, in.getLoginCtx().getStatus(), String.valueOf(in.getInteractionData()));

		// PROD_PE as created at startup is single-session with two items, and the environment
		// generator's log records one created user.
		ACMEnvironment prod = (ACMEnvironment) dm.getObject(null, "PROD_PE", envT);
		assertEquals("false", prod.getProperty("MultiSession"));
		assertEquals(Set.of("PROD_CRM_DB", "PROD_CRM_APP"), Set.of(prod.getEnvItems()));
		assertEquals("db.prod.example", ((ACMEnvironmentItem) dm.getObject(null, "PROD_CRM_DB", itemT)).getProperty("host"));
		assertTrue(Files.readString(new File(home, "uams_env_generator.log").toPath()).contains("Created 1 users"));
	}

	/** A fresh copy of conf/acm for a program run in its own JVM; this JVM keeps its home. */
	static File otherHome() throws Exception {
		File other = UamsTestHome.prepare("acm");
		System.setProperty("mellano.security.home", home.getAbsolutePath() + File.separator);
		System.setProperty("mellano.security.root", home.getAbsolutePath() + File.separator);
		return other;
	}

	/**
	 * Main class of the server start-up, run in a separate JVM by the start-up tests.
	 */
	static final String STARTUP = mellano.uamsimpl.shared.utils.UamsServerStartup.class.getName();

	@Test
	void aBrokenInputXmlStopsTheStartAndAMissingOneIsSkipped() throws Exception {
		File other = otherHome();
		// An input.xml cut off after envId must stop the start, with the failed construction in
		// the generator log.
		Files.writeString(new File(other, "input.xml").toPath(), "<acmInput><environment><envId>GEN</envId>\n");
		String out = UamsTestHome.run(other, STARTUP);
		assertFalse(out.contains("Server started successfully"), out);
		assertTrue(Files.readString(new File(other, "uams_env_generator.log").toPath()).contains("Environment construction failed"));
		// With input.xml deleted the same home starts successfully, so a missing file is skipped.
		Files.delete(new File(other, "input.xml").toPath());
		out = UamsTestHome.run(other, STARTUP);
		assertTrue(out.contains("Server started successfully"), out);
	}

	@Test
	void theEnvironmentGeneratorTakesEmptyElements() throws Exception {
		File other = otherHome();
		// The input holds an empty userFullName element and dates in day/month/year form; the & in
		// the role name is written as &amp; as XML requires.
		Files.writeString(new File(other, "input.xml").toPath(), "<acmInput><environment><envId>GEN</envId><multiSession>true</multiSession><timeRestriction>false</timeRestriction>"
			+ "<types><type typeName=\"DB\"><host>db.gen.example</host><port>5434</port></type></types><users><user>"
			+ "<userID>gwen</userID><password>Gwen1pass</password><userFullName/><effectiveDate>01/01/2020</effectiveDate>"
			+ "<expirationDate>31/12/2099</expirationDate><userRoles><userRole>LE_GEN_PE&amp;Clerk</userRole></userRoles>"
			+ "</user></users></environment></acmInput>");
		String out = UamsTestHome.run(other, STARTUP);
		assertTrue(out.contains("Server started successfully"), out);
		String log = Files.readString(new File(other, "uams_env_generator.log").toPath());
		// The generator log must name the user and report one created user.
		assertTrue(log.contains("name = gwen") && log.contains("Created 1 users"), log);
	}

	@Test
	void theBusinessOrgHierarchyBecomesNamespaces() throws Exception {
		// Namespace names join the ancestor ids with dots before @ and put the row's own id after
		// it; the root row keeps its bare id 1.
		int nsT = dm.getTypeId(mellano.uams.obj.UamsNamespace.class.getName());
		assertTrue(names(null, nsT).containsAll(List.of("1", "1@2", "1@3", "1.2@7")), names(null, nsT).toString());
		// The description is the path of the row names from the root down.
		assertEquals("Corp/Sales/East", ((mellano.uams.obj.UamsNamespace) dm.getObject(null, "1.2@7", nsT)).getProperty("description"));
	}

	@Test
	void theRoleServicesMangleFilterByScopeAndKeepBatchUsers() throws Exception {
		ACMRoleNameMangler mangler = (ACMRoleNameMangler) UamsSystem.getService(null, "ACMRoleNameMangler");
		// The type picks PB (1) or PR (2) between the scope and the base name, and a part up to @
		// is kept in front; getType, getScope and getBaseName read the parts back.
		assertEquals("PB:CRM:Orders", mangler.createName("Orders", 1, "CRM"));
		assertEquals("corp@PR:CRM:Orders", mangler.createName("corp@Orders", 2, "CRM"));
		assertEquals(2, mangler.getType("corp@PR:CRM:Orders"));
		assertEquals("CRM", mangler.getScope("PR:CRM:Orders"));
		assertEquals("Orders", mangler.getBaseName("PR:CRM:Orders"));

		// Each row is a role name followed by the roles it holds; roles for BILL and SHIP are
		// added so the scoped manager can be compared against both.
		for (String[] r : new String[][] { { "+BILL_Invoices", "-BILL_Print" }, { "-BILL_Print" }, { "+SHIP_Tracks", "-SHIP_Labels" } }) {
			ACMRole role = (ACMRole) dm.newObject(null, r[0], acmRoleT);
			for (int i = 1; i < r.length; i++)
				role.addRole(r[i]);
			dm.addObject(null, role, acmRoleT);
		}
		// ACMScopedRoleManager finds the BILL roles but not +SHIP_Tracks, and its listing holds
		// -BILL_Print but not -SHIP_Labels.
		mellano.uams.storage.UamsObjectManager scoped = (mellano.uams.storage.UamsObjectManager) UamsSystem.getService(null, "ACMScopedRoleManager");
		assertNotNull(scoped.getObject(null, "+BILL_Invoices"));
		assertThrows(UamsNotFoundException.class, () -> scoped.getObject(null, "+SHIP_Tracks"));
		List<String> listed = new ArrayList<>();
		for (UamsEnumeration e = scoped.getNames(null, null, 0); e.hasMore();)
			listed.add((String) e.next());
		assertTrue(listed.contains("-BILL_Print") && !listed.contains("-SHIP_Labels"), listed.toString());

		// A user flagged with USER_BATCH_IND gets a row in GN1_CONNECT_PARAMS: connect code PROD
		// for LE_PROD_PE, and parameters naming the logical environment, the user and the
		// password.
		UamsUser batch = (UamsUser) dm.newObject(null, "batch1", userT);
		batch.setCredentials(new UamsPasswordCredential("Batch1pass"));
		batch.addRole("LE_PROD_PE&Clerk");
		batch.setProperty("USER_BATCH_IND", Boolean.TRUE);
		dm.addObject(null, batch, userT);
		// rs.next() must find a row, and the count after removal must be 0, so no other batch user
		// may be left in the table.
		try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery("select CONNECT_CODE, CONN_PARAMS from GN1_CONNECT_PARAMS")) {
			assertTrue(rs.next());
			assertEquals("PROD", rs.getString(1));
			assertEquals("LOGICAL_ENV=LE_PROD_PE;SECUSER=batch1;SECPASS=Batch1pass", rs.getString(2));
		}
		UamsUser batch2 = (UamsUser) dm.newObject(null, "batch2", userT);
		batch2.setCredentials(new UamsPasswordCredential("Batch2pass"));
		batch2.addRole("LE_PROD_PE&Clerk");
		batch2.setProperty("USER_BATCH_IND", Boolean.TRUE);
		// A second batch user for the same logical environment is refused as a duplicate, and the
		// failed add leaves no user behind.
		assertThrows(mellano.uams.UamsDuplicationException.class, () -> dm.addObject(null, batch2, userT), "one batch user per environment");
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "batch2", userT));
		dm.removeObject(null, "batch1", userT);
		try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery("select count(*) from GN1_CONNECT_PARAMS")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	/**
	 * Returns the connect parameters stored for one connect code, or null when the table has no
	 * row for it.
	 */
	static String connectParams(String code) throws Exception {
		try (Connection c = db(); PreparedStatement st = c.prepareStatement("select CONN_PARAMS from GN1_CONNECT_PARAMS where CONNECT_CODE=?")) {
			st.setString(1, code);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Test
	void aUserMadeBatchGetsHisOperationalEntry() throws Exception {
		// The user starts as a normal user; setObject then makes it a batch user, with the
		// credentials set again on the read copy, and the TEST row carries SECPASS=Batch3pass.
		UamsUser user = (UamsUser) dm.newObject(null, "batch3", userT);
		user.setCredentials(new UamsPasswordCredential("Batch3pass"));
		user.addRole("LE_TEST_PE&Clerk");
		dm.addObject(null, user, userT);
		user = (UamsUser) dm.getObject(null, "batch3", userT);
		user.setCredentials(new UamsPasswordCredential("Batch3pass"));
		user.setProperty("USER_BATCH_IND", Boolean.TRUE);
		dm.setObject(null, user, userT);
		assertEquals("LOGICAL_ENV=LE_TEST_PE;SECUSER=batch3;SECPASS=Batch3pass", connectParams("TEST"));
		dm.removeObject(null, "batch3", userT);
		assertNull(connectParams("TEST"));
	}

	@Test
	void aBatchUserWithoutAnEnvironmentIsRefusedAndNotKept() throws Exception {
		UamsUser batch = (UamsUser) dm.newObject(null, "batch4", userT);
		batch.setCredentials(new UamsPasswordCredential("Batch4pass"));
		// Clerk carries no logical environment prefix, so the batch user has no environment; the
		// add fails and the user is not stored.
		batch.addRole("Clerk");
		batch.setProperty("USER_BATCH_IND", Boolean.TRUE);
		assertThrows(UamsException.class, () -> dm.addObject(null, batch, userT));
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "batch4", userT));
	}

	@Test
	void withoutAUserManagerTheOperationalManagerStillRemovesBatchUsers() throws Exception {
		// The user.ops.plain module from start is used directly: adding a batch user through it
		// writes the connect row, and removing it removes both the user and the row.
		UamsObjectManager ops = (UamsObjectManager) UamsSystem.getService(null, "user.ops.plain");
		UamsUser batch = (UamsUser) dm.newObject(null, "batch5", userT);
		batch.setCredentials(new UamsPasswordCredential("Batch5pass"));
		batch.addRole("LE_TEST_PE&Clerk");
		batch.setProperty("USER_BATCH_IND", Boolean.TRUE);
		ops.addObject(null, batch);
		assertNotNull(connectParams("TEST"));
		ops.removeObject(null, "batch5");
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "batch5", userT));
		assertNull(connectParams("TEST"));
	}

	@Test
	void theSessionAttributesServiceAnswersOverTheCommLayer() throws Exception {
		UamsLoginSPResponse in = loginIn("alice", "Alice1pass", "LE_PROD_PE");
		String ticket = in.getLoginCtx().getTicket();
		// Passes a live ticket to AcmRemoteClient, run in its own JVM on a client home with port
		// 19300; the printed lines must show Env, BE and none=none, and a refused call with
		// UamsIllegalArgumentException.
		String out = UamsTestHome.run(UamsTestHome.prepare("client"), AcmRemoteClient.class.getName(), "ticket=" + ticket,
			"uams.server.port=19300");
		assertTrue(out.contains("Env=LE_PROD_PE") && out.contains("BE=Sales") && out.contains("none=none"), out);
		assertTrue(out.contains("refused UamsIllegalArgumentException"), out);
		// The local service must give the same BE value for the ticket as the remote client
		// printed.
		SessionAttributesService local = (SessionAttributesService) UamsSystem.getService(null, "UamsSessionAttributesService");
		assertEquals("Sales", local.getProperty(ticket, "BE"));
		((UamsLoginSP) UamsSystem.getService(null, "ACMLoginSP")).logout(ticket);
	}

	@Test
	void theConfigAdminReadsTheParametersAndStoresChanges() throws Exception {
		ACMConfigAdmin admin = (ACMConfigAdmin) UamsSystem.getService(null, "ACMConfigAdmin");
		// The context must hold two groups; the sessions group holds two parameters, index 0
		// checked for a minimum and for a number, index 1 the language.
		ACMConfigContext ctx = admin.getConfigContext(null);
		assertEquals(2, ctx.getConfigGroups().length);
		ACMConfigParameter[] sessions = ctx.getConfigParameters("sessions");
		assertEquals(2, sessions.length);
		ACMConfigParameter language = sessions[1];
		assertEquals("en", language.getValue());
		assertThrows(UamsIllegalArgumentException.class, () -> sessions[0].setValue("5"), "below the minimum");
		assertThrows(UamsIllegalArgumentException.class, () -> sessions[0].setValue("soon"));
		language.setValue("fr");
		// Storing the context writes acm.login.language=fr into the home's uams.properties, and a
		// fresh context reads fr back.
		admin.setConfigContext(null, ctx);
		assertTrue(Files.readString(new File(home, "uams.properties").toPath()).contains("acm.login.language=fr"));
		assertEquals("fr", admin.getConfigContext(null).getConfigParameters("sessions")[1].getValue());
	}

	@Test
	void theEnvAdminConsoleCreatesAndDeletesAcmObjects() throws Exception {
		// Each line is one console answer, in the order the admin console asks; the checks below
		// expect the item, environment and logical environment it creates, and no role
		// PB:OPS:Audit afterwards.
		String typed = String.join("\n", "3", "OPS_APP", "OPS", "host ops.example", "end",
			"2", "OPS_PE", "1", "OPS_APP", "MultiSession false", "end",
			"1", "LE_OPS_PE", "OPS_PE", "$",
			"4", "Audit", "1", "OPS",
			"5", "Role", "PB:OPS:Audit", "6") + "\n";
		// System.in and System.out are swapped for the run and restored in finally, even if main
		// throws.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream(typed.getBytes()));
		System.setOut(new PrintStream(shown, true));
		try {
			ACMEnvAdmin.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		assertEquals("OPS", ((ACMEnvironmentItem) dm.getObject(null, "OPS_APP", itemT)).getScope());
		assertArrayEquals(new String[] { "OPS_APP" }, ((ACMEnvironment) dm.getObject(null, "OPS_PE", envT)).getEnvItems());
		assertEquals("OPS_PE", ((ACMLogicEnvironment) dm.getObject(null, "LE_OPS_PE", leT)).getEnvironment());
		// The console transcript is the failure message, so it shows if the role is still present.
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "PB:OPS:Audit", acmRoleT), shown.toString());
	}

	/**
	 * Runs a main with System.out captured and returns the printed text; finally restores
	 * System.out even if main throws.
	 */
	static String runMain(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setOut(new PrintStream(shown, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return shown.toString();
	}

	@Test
	void theToolsTransferImportAndRemoveObjectsBetweenTheStores() throws Exception {
		// Seeds the source managers that the transfer, import and remove tools below read from.
		UamsObjectManager nsIn = (UamsObjectManager) UamsSystem.getService(null, "NamespaceReader");
		int nsT = dm.getTypeId(mellano.uams.obj.UamsNamespace.class.getName());
		nsIn.addObject(null, dm.newObject(null, "$", nsT));
		nsIn.addObject(null, dm.newObject(null, "Legacy", nsT));
		ACMEnvironmentItem item = (ACMEnvironmentItem) dm.newObject(null, "OLD_DB", itemT);
		item.setScope("CRM");
		((UamsObjectManager) UamsSystem.getService(null, "EnvItemReader")).addObject(null, item);
		ACMEnvironment env = (ACMEnvironment) dm.newObject(null, "OLD_PE", envT);
		env.addEnvItem("OLD_DB");
		((UamsObjectManager) UamsSystem.getService(null, "EnvReader")).addObject(null, env);
		ACMLogicEnvironment le = (ACMLogicEnvironment) dm.newObject(null, "LE_OLD_PE", leT);
		le.setEnvironment("OLD_PE");
		le.setBusinessEntity("Legacy");
		((UamsObjectManager) UamsSystem.getService(null, "LEnvReader")).addObject(null, le);
		UamsObjectManager rolesIn = (UamsObjectManager) UamsSystem.getService(null, "RoleInputManager");
		rolesIn.addObject(null, dm.newObject(null, "gen.Reports", acmRoleT));
		ACMRole printing = (ACMRole) dm.newObject(null, "gen.Printing", acmRoleT);
		// gen.Gone is never added, so the importer reports the reference as illegal and cleans it
		// from the imported role.
		printing.addRole("gen.Gone");
		rolesIn.addObject(null, printing);
		UamsUser dave = (UamsUser) dm.newObject(null, "Legacy@dave", userT);
		dave.setCredentials(new UamsPasswordCredential("Dave1pass"));
		dave.addRole("LE_OLD_PE&gen.Reports");
		((UamsObjectManager) UamsSystem.getService(null, "UserReader")).addObject(null, dave);

		// The first transfer copies all object kinds and keeps the user's role and the
		// environment's item; a second run without -o reports that OLD_PE exists, and with -o
		// updates it.
		String moved = runMain(() -> call(() -> ACMFullTransferBatch.main(new String[0])));
		assertTrue(moved.contains("START: Namespace") && moved.contains("END: User"), moved);
		assertEquals(List.of("LE_OLD_PE&gen.Reports"), java.util.Collections.list(((UamsUser) dm.getObject(null, "Legacy@dave", userT)).getRoles()));
		assertArrayEquals(new String[] { "OLD_DB" }, ((ACMEnvironment) dm.getObject(null, "OLD_PE", envT)).getEnvItems());
		assertTrue(runMain(() -> call(() -> ACMFullTransferBatch.main(new String[0]))).contains("Failed: Uams Object OLD_PE already exists"));
		assertTrue(runMain(() -> call(() -> ACMFullTransferBatch.main(new String[] { "-o" }))).contains("Uams Object OLD_PE updated"));

		// RoleImporter with scope BILL and prefix gen. turns gen.Reports into PR:BILL:Reports, the
		// prefix replaced by PR and the scope.
		String imported = runMain(() -> call(() -> RoleImporter.main(new String[] { "BILL", "gen." })));
		assertTrue(imported.contains("Added new role : PR:BILL:Reports") && imported.contains("Illegal reference to gen.Gone was cleaned from PR:BILL:Printing"), imported);
		assertEquals("BILL", ((ACMRole) dm.getObject(null, "PR:BILL:Printing", acmRoleT)).getScope());
		// With gen.Printing gone from the source, a second import updates PR:BILL:Reports and
		// removes PR:BILL:Printing.
		rolesIn.removeObject(null, "gen.Printing");
		String again = runMain(() -> call(() -> RoleImporter.main(new String[] { "BILL", "gen." })));
		assertTrue(again.contains("Updated role : PR:BILL:Reports") && again.contains("Removed role : PR:BILL:Printing"), again);

		// RoleRemover with scope BILL deletes that scope's roles, so no name is left under
		// SCOPE_ID=BILL.
		String removed = runMain(() -> call(() -> RoleRemover.main(new String[] { "BILL" })));
		assertTrue(removed.contains("Role PR:BILL:Reports deleted."), removed);
		assertTrue(names("(SCOPE_ID=BILL)", acmRoleT).isEmpty());
	}

	@Test
	void theRoleRemoverWithoutAScopeRemovesEveryRole() throws Exception {
		// Without a scope the remover deletes every role, so it runs in its own JVM on a fresh
		// home rather than on the home the other tests share.
		String out = UamsTestHome.run(otherHome(), RoleRemover.class.getName());
		assertTrue(out.contains("Role Clerk deleted.") && out.contains("Role PB:CRM:Orders deleted.") && out.contains("End delete."), out);
	}

	/**
	 * Like Runnable but allowed to throw, so tool main methods can be passed as lambdas.
	 */
	interface Main {
		void run() throws Exception;
	}

	/**
	 * Wraps any exception in RuntimeException, so runMain's Runnable can call a main that declares
	 * checked exceptions.
	 */
	static void call(Main main) {
		try {
			main.run();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	void theStepChainLoginOffersTheLogicalEnvironmentsAndNarrowsTheRoles() throws Exception {
		// ACMStepLoginSP offers the same choices, compared as a set, and the session it opens
		// carries only the chosen environment's role plus FullName and BE.
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "ACMStepLoginSP");
		UamsLoginSPResponse first = login(sp, null, "alice", "Alice1pass", null);
		assertEquals(2, first.getLoginCtx().getStatus(), String.valueOf(first.getInteractionData()));
		assertEquals(Set.of("LE_PROD_PE", "LE_TEST_PE"), Set.of(((EnvironmentAdditionalData) first.getInteractionData()).getEnvironments()));
		UamsLoginSPResponse chosen = login(sp, first, null, null, "LE_PROD_PE");
		assertEquals(1, chosen.getLoginCtx().getStatus(), String.valueOf(chosen.getInteractionData()));
		mellano.uams.sessionctrl.UamsSession s = session(chosen.getLoginCtx().getTicket());
		assertEquals(List.of("Manager"), java.util.Collections.list(s.getRoles()));
		assertEquals("Alice Adams", s.getProperty("FullName"));
		assertEquals("$", s.getProperty("BE"));
		// Choosing LE_PROD_PE in one call while the first session is still open gives status 4;
		// PROD_PE is single-session.
		assertEquals(4, login(sp, null, "alice", "Alice1pass", "LE_PROD_PE").getLoginCtx().getStatus(), "a second session in PROD");
		assertTrue(sp.logout(chosen.getLoginCtx().getTicket()));
		UamsLoginSPResponse wrong = login(sp, login(sp, null, "alice", "Alice1pass", null), null, null, "LE_NONE");
		assertTrue(wrong.getInteractionData() instanceof InvalidEnvReason, String.valueOf(wrong.getInteractionData()));
	}

	@Test
	void theChoiceKeepsTheRolesOfTheChosenEnvironmentOnlyAndAResumeNeedsAPendingChoice() throws Exception {
		// An environment PROD with LE_PROD is added so the user holds roles under two logical
		// environments whose names share a prefix.
		ACMEnvironment env = (ACMEnvironment) dm.newObject(null, "PROD", envT);
		dm.addObject(null, env, envT);
		addLogicalEnvironment("PROD");
		UamsUser erin = (UamsUser) dm.newObject(null, "erin", userT);
		erin.setCredentials(new UamsPasswordCredential("Erin1pass"));
		erin.addRole("LE_PROD&Clerk");
		erin.addRole("LE_PROD_PE&Manager");
		dm.addObject(null, erin, userT);
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "ACMLoginSP");
		UamsLoginSPResponse first = login(sp, null, "erin", "Erin1pass", null);
		assertArrayEquals(new String[] { "LE_PROD", "LE_PROD_PE" }, ((EnvironmentAdditionalData) first.getInteractionData()).getEnvironments());
		// Choosing LE_PROD keeps only the role held under LE_PROD, even though LE_PROD_PE starts
		// with the same letters.
		UamsLoginSPResponse in = login(sp, first, null, null, "LE_PROD");
		mellano.uams.sessionctrl.UamsSession s = session(in.getLoginCtx().getTicket());
		assertEquals(List.of("Clerk"), java.util.Collections.list(s.getRoles()), "LE_PROD_PE&Manager is not of LE_PROD");

		// With the environment in the first call the login completes at once, and PROD has no
		// MultiSession property, yet status is 1 while the earlier session is still open.
		UamsLoginSPResponse oneCall = login(sp, null, "erin", "Erin1pass", "LE_PROD");
		assertEquals(1, oneCall.getLoginCtx().getStatus(), "chosen in the first call; no MultiSession: several sessions");
		String ticket = oneCall.getLoginCtx().getTicket();
		// A hand-built LoginContext with the completed ticket and an environment is passed as if a
		// choice were pending; the service answers status 3 and the ticket no longer validates.
		UamsLoginSPResponse resumed = sp.login(new mellano.uamsimpl.shared.login.LoginContext(2, 1, 0, ticket, new Hashtable()),
			new LoginInputData(null, null, null, 0, "ws-1", "desk", new Hashtable<>(java.util.Map.of("environment", "LE_PROD_PE"))));
		assertEquals(3, resumed.getLoginCtx().getStatus(), "no choice is pending on that session");
		assertFalse(sp.isValidTicket(ticket));

		// A user without roles has no logical environment, so the login ends at status 4 with
		// NoEnvAvailableReason.
		UamsUser fay = (UamsUser) dm.newObject(null, "fay", userT);
		fay.setCredentials(new UamsPasswordCredential("Fay1pass"));
		dm.addObject(null, fay, userT);
		UamsLoginSPResponse none = login(sp, null, "fay", "Fay1pass", null);
		assertEquals(4, none.getLoginCtx().getStatus());
		assertTrue(none.getInteractionData() instanceof NoEnvAvailableReason);
		sp.logout(in.getLoginCtx().getTicket());
	}

	@Test
	void aSingleSessionEnvironmentCountsOnlyItsOwnSessions() throws Exception {
		// Sets all-week hours itself, so the LE_TEST_PE login does not depend on what an earlier
		// test left.
		setUserProperty("alice", "WorkingHours", "(1-7)00:00-23:59");
		UamsLoginSPResponse test = loginIn("alice", "Alice1pass", "LE_TEST_PE");
		// A PROD login is admitted while a TEST session of the same user is open; both are logged
		// out at the end.
		UamsLoginSPResponse prod = loginIn("alice", "Alice1pass", "LE_PROD_PE");
		assertEquals(1, test.getLoginCtx().getStatus());
		assertEquals(1, prod.getLoginCtx().getStatus(), "a session in another logical environment does not count");
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "ACMLoginSP");
		sp.logout(test.getLoginCtx().getTicket());
		sp.logout(prod.getLoginCtx().getTicket());
	}
}

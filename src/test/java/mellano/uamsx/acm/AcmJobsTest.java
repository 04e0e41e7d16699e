package mellano.uamsx.acm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.login.InvalidEnvReason;
import mellano.uamsimpl.shared.login.NoEnvAvailableReason;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;
import mellano.uamsx.acm.shared.obj.ACMRole;

/**
 * The jobs of the ACM home conf/acm: ACM objects in its H2 database through the ACM schema links,
 * the ACM login with its choice of logical environment, constraints, profiles, policies, startup
 * callbacks and the ACM services.
 */
class AcmJobsTest {

	static File home;
	static UamsDataManager dm;
	static int userT, roleT, envT, itemT, leT, acmRoleT;

	@BeforeAll
	static void start() throws Exception {
		home = UamsTestHome.prepare("acm");
		UamsTestHome.append(home, "uams.modules", "simple.auth.property.rejectDelay=0");
		UamsTestHome.start();
		dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		userT = dm.getTypeId(UamsUser.class.getName());
		roleT = dm.getTypeId(mellano.uams.UamsRole.class.getName());
		envT = dm.getTypeId(ACMEnvironment.class.getName());
		itemT = dm.getTypeId(ACMEnvironmentItem.class.getName());
		leT = dm.getTypeId(ACMLogicEnvironment.class.getName());
		acmRoleT = dm.getTypeId(ACMRole.class.getName());
	}

	static List<String> names(String filter, int type) throws UamsException {
		List<String> l = new ArrayList<>();
		for (UamsEnumeration e = dm.getNames(null, filter, 0, type); e.hasMore();)
			l.add((String) e.next());
		return l;
	}

	static UamsLoginSPResponse login(UamsLoginSP sp, UamsLoginSPResponse before, String user, String pwd, String env) {
		Hashtable<String, String> indata = new Hashtable<>();
		if (env != null)
			indata.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, env);
		return sp.login(before == null ? null : before.getLoginCtx(),
			new LoginInputData(user, pwd == null ? null : new UamsPasswordCredential(pwd), null, 0, "ws-1", "desk", indata));
	}

	@Test
	void acmObjectsAreAddedReadChangedListedAndRemoved() throws Exception {
		ACMEnvironmentItem item = (ACMEnvironmentItem) dm.newObject(null, "QA_DB", itemT);
		item.setScope("CRM");
		item.setType("DB");
		item.setProperty("host", "db.qa");
		dm.addObject(null, item, itemT);
		ACMEnvironment env = (ACMEnvironment) dm.newObject(null, "QA_PE", envT);
		env.setEnvItems(new String[] { "QA_DB", "NO_SUCH_ITEM" });
		env.setProperty("MultiSession", "true");
		dm.addObject(null, env, envT);
		ACMLogicEnvironment le = (ACMLogicEnvironment) dm.newObject(null, "LE_QA_PE", leT);
		le.setEnvironment("QA_PE");
		le.setBusinessEntity("$");
		dm.addObject(null, le, leT);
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
		assertTrue(names(null, leT).containsAll(List.of("LE_QA_PE", "LE_PROD_PE", "LE_TEST_PE")));

		dm.removeObject(null, "LE_QA_PE", leT);
		dm.removeObject(null, "QA_PE", envT);
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "QA_PE", envT));
		dm.removeObject(null, "QA_DB", itemT);
		dm.removeObject(null, "Tester", acmRoleT);
		assertFalse(names(null, itemT).contains("QA_DB"));
	}

	@Test
	void theUserChoosesALogicalEnvironmentAndTheSessionKeepsItsRoles() throws Exception {
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "ACMLoginSP");
		UamsLoginSPResponse first = login(sp, null, "alice", "Alice1pass", null);
		assertEquals(2, first.getLoginCtx().getStatus());
		assertArrayEquals(new String[] { "LE_PROD_PE", "LE_TEST_PE" },
			((EnvironmentAdditionalData) first.getInteractionData()).getEnvironments());
		assertFalse(sp.isValidTicket(first.getLoginCtx().getTicket()), "not valid before the choice");

		UamsLoginSPResponse chosen = login(sp, first, null, null, "LE_PROD_PE");
		assertEquals(1, chosen.getLoginCtx().getStatus(), String.valueOf(chosen.getInteractionData()));
		String ticket = chosen.getLoginCtx().getTicket();
		assertTrue(sp.isValidTicket(ticket));
		mellano.uams.sessionctrl.UamsSession s = ((mellano.uams.sessionctrl.UamsSessionCtrlService) UamsSystem
			.getService(null, "UamsSessionControl")).getSession(null, ticket);
		List<Object> roles = java.util.Collections.list(s.getRoles());
		assertEquals(List.of("Manager"), roles);
		assertEquals("LE_PROD_PE", s.getProperty("Env"));

		UamsLoginSPResponse wrong = login(sp, login(sp, null, "alice", "Alice1pass", null), null, null, "LE_NONE");
		assertTrue(wrong.getInteractionData() instanceof InvalidEnvReason, String.valueOf(wrong.getInteractionData()));
		UamsLoginSPResponse notHis = login(sp, login(sp, null, "bob", "Bob1pass", null), null, null, "LE_TEST_PE");
		assertTrue(notHis.getInteractionData() instanceof NoEnvAvailableReason, String.valueOf(notHis.getInteractionData()));
	}
}

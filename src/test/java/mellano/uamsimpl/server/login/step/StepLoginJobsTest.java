package mellano.uamsimpl.server.login.step;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Hashtable;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsCredential;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.ConstraintReason;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;

/**
 * The step-chain login service UamsLoginSP of the shipped server home (no reject delay, a
 * lockout of 2 s after 3 bad logins): login, logout, rejections, lockout, expiry and resuming.
 */
class StepLoginJobsTest {

	static UamsManager users;
	static Object ms;
	static UamsLoginSP sp;
	static File home;

	@BeforeAll
	static void start() throws Exception {
		home = UamsTestHome.prepare("server");
		UamsTestHome.append(home, "uams.modules", "login.auth.property.rejectDelay=0",
			"event.props.property.event.domain=" + StepLoginJobsTest.class.getName() + System.nanoTime());
		UamsTestHome.append(home, "uams.properties", "policy.account.lockout.time=2");
		UamsTestHome.start();
		users = UamsSystem.getUamsManager();
		ms = users.openUamsSession(null);
		sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
	}

	static UamsUser user(String name, UamsPasswordCredential cred) throws Exception {
		UamsUser u = new UamsUserImpl(name);
		u.setCredentials(cred);
		users.addUser(ms, u);
		return u;
	}

	static UamsLoginSPResponse login(UamsLoginContext ctx, String name, UamsCredential cred, long flags, Hashtable indata) {
		return sp.login(ctx, new LoginInputData(name, cred, null, flags, "ws-7", "portal", indata));
	}

	static UamsLoginSPResponse login(String name, String password) {
		return login(null, name, new UamsPasswordCredential(password), 0, new Hashtable());
	}

	@Test
	void aPasswordLoginGivesATicketOfASessionAndLogoutEndsIt() throws Exception {
		user("carol", new UamsPasswordCredential("Carol1pass"));
		UamsLoginSPResponse ok = login("carol", "Carol1pass");
		assertEquals(1, ok.getLoginCtx().getStatus());
		assertNull(ok.getInteractionData());
		String ticket = ok.getLoginCtx().getTicket();
		assertTrue(ticket.startsWith("Tksmau"));
		assertTrue(sp.isValidTicket(ticket));
		UamsSessionCtrlService ctrl = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
		assertEquals("carol", ctrl.getSession(null, ticket).getUserName());
		assertEquals("ws-7", ctrl.getSession(null, ticket).getProperty("clientHost"));
		assertTrue(users.getUser(ms, "carol").getLoginDate(true) > 0);
		assertTrue(sp.logout(ticket));
		assertFalse(sp.isValidTicket(ticket));
	}

	@Test
	void aWrongPasswordOrUnknownUserIsRejectedWithItsReason() throws Exception {
		user("dave", new UamsPasswordCredential("Dave1pass"));
		for (String[] in : new String[][] { { "dave", "Dave2pass" }, { "nobody", "Dave1pass" }, { " ", "Dave1pass" } }) {
			UamsLoginSPResponse bad = login(in[0], in[1]);
			assertEquals(4, bad.getLoginCtx().getStatus(), in[0]);
			assertNull(bad.getLoginCtx().getTicket());
			AuthReason reason = (AuthReason) bad.getInteractionData();
			assertFalse(reason.isFatal());
			assertEquals("User account is  unknown or password is wrong", reason.getMessage());
			assertEquals("Le compte utilisateur est inconnu ou le mot de passe est erroné", reason.getMessage(Locale.FRENCH));
		}
		assertEquals(1, users.getUser(ms, "dave").getBadLoginCount());
		assertEquals(3, login(null, "dave", new UamsPasswordCredential("x".repeat(2001)), 0, new Hashtable()).getLoginCtx().getStatus());
	}

	@Test
	void badLoginsLockTheAccountUntilTheLockoutTimeHasPassed() throws Exception {
		user("erin", new UamsPasswordCredential("Erin1pass"));
		for (int i = 0; i < 3; i++)
			assertEquals(4, login("erin", "Wrong1pass").getLoginCtx().getStatus());
		assertEquals(3, users.getUser(ms, "erin").getBadLoginCount());
		UamsLoginSPResponse locked = login("erin", "Erin1pass");
		assertEquals(4, locked.getLoginCtx().getStatus());
		assertEquals("User account is locked", ((AuthReason) locked.getInteractionData()).getMessage());
		assertEquals("Das Benutzerkonto ist gesperrt", ((AuthReason) locked.getInteractionData()).getMessage(Locale.GERMAN));
		Thread.sleep(2500);
		assertEquals(1, login("erin", "Erin1pass").getLoginCtx().getStatus());
		assertEquals(0, users.getUser(ms, "erin").getBadLoginCount());
	}

	@Test
	void anExpiredPasswordAsksForANewOneAndTheLoginResumesAtThatStep() throws Exception {
		user("fred", new UamsPasswordCredential("Fred1pass", System.currentTimeMillis() - 1000));
		UamsLoginSPResponse first = login("fred", "Fred1pass");
		assertEquals(2, first.getLoginCtx().getStatus());
		assertEquals(0x200L, first.getLoginCtx().getUserStatus() & 0x200L);
		assertTrue(first.getInteractionData() instanceof CredExpiredRespAdditionalData);

		Hashtable weak = new Hashtable();
		weak.put("new_credential", new UamsPasswordCredential("weak"));
		UamsLoginSPResponse refused = login(first.getLoginCtx(), "fred", new UamsPasswordCredential("Fred1pass"), 1, weak);
		assertEquals(2, refused.getLoginCtx().getStatus());
		assertTrue(refused.getInteractionData() instanceof CredChangeNotVerifiedAdditionalData);

		Hashtable strong = new Hashtable();
		strong.put("new_credential", new UamsPasswordCredential("Next2pass"));
		UamsLoginSPResponse done = login(refused.getLoginCtx(), "fred", new UamsPasswordCredential("Fred1pass"), 1, strong);
		assertEquals(1, done.getLoginCtx().getStatus());
		assertTrue(sp.isValidTicket(done.getLoginCtx().getTicket()));
		assertEquals(0, done.getLoginCtx().getUserStatus() & 0x200L);
		assertEquals(1, login("fred", "Next2pass").getLoginCtx().getStatus());
		assertEquals(4, login("fred", "Fred1pass").getLoginCtx().getStatus());
	}

	@Test
	void disabledAndExpiredAccountsAreRejected() throws Exception {
		UamsUser gail = new UamsUserImpl("gail");
		gail.setCredentials(new UamsPasswordCredential("Gail1pass"));
		gail.setFlags(1L);
		users.addUser(ms, gail);
		UamsUser hank = new UamsUserImpl("hank");
		hank.setCredentials(new UamsPasswordCredential("Hank1pass"));
		hank.setExpiration(System.currentTimeMillis() - 1000);
		users.addUser(ms, hank);
		UamsLoginSPResponse disabled = login("gail", "Gail1pass");
		assertEquals(4, disabled.getLoginCtx().getStatus());
		assertEquals("User account is disabled", ((AuthReason) disabled.getInteractionData()).getMessage());
		UamsLoginSPResponse expired = login("hank", "Hank1pass");
		assertEquals(4, expired.getLoginCtx().getStatus());
		assertEquals("Le compte utilisateur est expiré", ((AuthReason) expired.getInteractionData()).getMessage(Locale.FRENCH));
	}

	@Test
	void theFourthLiveSessionOfAUserIsRejectedByTheConstraintStep() throws Exception {
		user("ivan", new UamsPasswordCredential("Ivan1pass"));
		for (int i = 0; i < 3; i++)
			assertEquals(1, login("ivan", "Ivan1pass").getLoginCtx().getStatus());
		UamsLoginSPResponse fourth = login("ivan", "Ivan1pass");
		assertEquals(4, fourth.getLoginCtx().getStatus());
		ConstraintReason reason = (ConstraintReason) fourth.getInteractionData();
		assertEquals("Maximal opened user sessions limit was reached", reason.getMessage());
		assertEquals("Nombre maximal de sessions ouvertes atteint (3)", reason.getMessage(Locale.FRENCH));
		assertEquals(0, users.getUser(ms, "ivan").getBadLoginCount());
	}
}

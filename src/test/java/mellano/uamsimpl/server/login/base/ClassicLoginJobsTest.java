/*
 * Drives the classic.login service of the shipped server home. Users are added through the UAMS
 * manager, and the tests check status codes, the ticket, the profile, the failure audit and an
 * expired-password change. Before start, setup sets simple.auth's rejectDelay to 0 and gives the
 * event domain a System.nanoTime suffix. The manager session opened in setup is shared by both
 * tests.
 */
package mellano.uamsimpl.server.login.base;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;

/**
 * The classic login service classic.login of the shipped server home: simple.auth, then the
 * session whose name is the ticket (verified by sess.ticket.helper), then the profile.
 */
class ClassicLoginJobsTest {

	static File home;
	static UamsManager users;
	static Object ms;
	static UamsLoginSP classic;

	@BeforeAll
	static void start() throws Exception {
		home = UamsTestHome.prepare("server");
		UamsTestHome.append(home, "uams.modules", "simple.auth.property.rejectDelay=0",
			"event.props.property.event.domain=" + ClassicLoginJobsTest.class.getName() + System.nanoTime());
		UamsTestHome.start();
		users = UamsSystem.getUamsManager();
		ms = users.openUamsSession(null);
		classic = (UamsLoginSP) UamsSystem.getService(null, "classic.login");
	}

	/**
	 * Each call builds LoginInputData with client host ws-9 and "desk". A null before starts a new
	 * login, while a previous response passes its login context to continue a multi-round
	 * exchange. The flags and the indata table are passed through unchanged.
	 */
	static UamsLoginSPResponse login(UamsLoginSPResponse before, String name, String password, long flags, Hashtable indata) {
		return classic.login(before == null ? null : before.getLoginCtx(),
			new LoginInputData(name, new UamsPasswordCredential(password), null, flags, "ws-9", "desk", indata));
	}

	@Test
	void authenticationThenSessionThenProfile() throws Exception {
		UamsUser dora = new UamsUserImpl("dora");
		dora.setCredentials(new UamsPasswordCredential("Dora1pass"));
		dora.addRole("admins");
		users.addUser(ms, dora);
		UamsLoginSPResponse ok = login(null, "dora", "Dora1pass", 0, new Hashtable());
		// Statuses seen here: 1 for success, 4 after a wrong password, and 2 when the credential
		// has expired.
		assertEquals(1, ok.getLoginCtx().getStatus());
		String ticket = ok.getLoginCtx().getTicket();
		UamsTicketHelper helper = (UamsTicketHelper) UamsSystem.getService(null, "sess.ticket.helper");
		// The ticket is the session name and is checked through sess.ticket.helper, which also
		// maps it back to the principal dora.
		assertTrue(helper.isValid(null, ticket));
		assertEquals("dora", helper.getPrincipalName(null, ticket));
		assertEquals("dora", ok.getLoginCtx().getProfile().get("UamsUsername"));
		assertEquals(ticket, ok.getLoginCtx().getProfile().get("UamsTicket"));
		assertEquals("ws-9", ok.getLoginCtx().getProfile().get("clientHost"));

		UamsLoginSPResponse bad = login(null, "dora", "Wrong1pass", 0, new Hashtable());
		assertEquals(4, bad.getLoginCtx().getStatus());
		assertTrue(bad.getInteractionData() instanceof AuthReason);

		assertTrue(classic.logout(ticket));
		assertFalse(classic.isValidTicket(ticket));
		String log = Files.readString(new File(home, "uams_text0.log").toPath());
		// The failed attempt is written to the text log with AUDIT_CRITICAL, then user, host and
		// "desk" separated by bars.
		assertTrue(log.contains("AUDIT_CRITICAL| dora|ws-9|desk"), "the failed first attempt is audited");
	}

	@Test
	void anExpiredPasswordIsChangedInASecondRound() throws Exception {
		UamsUser eve = new UamsUserImpl("eve");
		// The credential's second argument lies one second in the past, so the first round returns
		// status 2 with CredExpiredRespAdditionalData.
		eve.setCredentials(new UamsPasswordCredential("Eve1pass", System.currentTimeMillis() - 1000));
		users.addUser(ms, eve);
		UamsLoginSPResponse first = login(null, "eve", "Eve1pass", 0, new Hashtable());
		assertEquals(2, first.getLoginCtx().getStatus());
		assertTrue(first.getInteractionData() instanceof CredExpiredRespAdditionalData);
		Hashtable change = new Hashtable();
		change.put("new_credential", new UamsPasswordCredential("Next4pass"));
		// The second round carries the first round's context, flag 1 and the new credential under
		// new_credential. Afterwards a fresh login with Next4pass returns status 1.
		UamsLoginSPResponse done = login(first, "eve", "Eve1pass", 1, change);
		assertEquals(1, done.getLoginCtx().getStatus());
		assertEquals(1, login(null, "eve", "Next4pass", 0, new Hashtable()).getLoginCtx().getStatus());
	}
}

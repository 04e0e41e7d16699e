/*
 * Runs the direct login services in this JVM against a started server home and the users alice,
 * bob and carl; carl's password expired one second before start() returns. Each test looks up its
 * services by name, logs in, checks the ticket with the same service, logs out and checks that the
 * ticket is gone. Rejections must give status 4, no ticket and the generic message, localised when
 * a Locale is supplied. The CTC test replaces alice's credentials with a client token read from
 * uams_ctc.xml. The authenticate test checks that its tickets are also valid for UamsDirectLogin.
 */
package mellano.uamsimpl.client.login.direct;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Hashtable;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.cred.UamsClientTokenCredentialService;
import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.direct.UamsDirectLoginContext;

/**
 * The direct logins of the shipped server home: UamsDirectLogin, its wrappers, the ext-ticket
 * login, the CTC login and the authenticate() adaptor, each over the step-chain login service.
 */
class DirectLoginJobsTest {

	/**
	 * The server home, which is also the folder where the CTC test finds uams_ctc.xml.
	 */
	static File home;

	@BeforeAll
	static void start() throws Exception {
		home = UamsTestHome.prepare("server");
		// The event domain ends with System.nanoTime(), so it is distinct from every other test
		// class and run.
		UamsTestHome.append(home, "uams.modules", "login.auth.property.rejectDelay=0",
			"event.props.property.event.domain=" + DirectLoginJobsTest.class.getName() + System.nanoTime());
		UamsTestHome.start();
		UamsManager users = UamsSystem.getUamsManager();
		Object ms = users.openUamsSession(null);
		for (String[] u : new String[][] { { "alice", "Alice1pass" }, { "bob", "Bob1pass" } }) {
			UamsUser user = new UamsUserImpl(u[0]);
			user.setCredentials(new UamsPasswordCredential(u[1]));
			users.addUser(ms, user);
		}
		UamsUser old = new UamsUserImpl("carl");
		// The expiry is one second in the past, so carl's first login meets an expired password.
		old.setCredentials(new UamsPasswordCredential("Carl1pass", System.currentTimeMillis() - 1000));
		users.addUser(ms, old);
	}

	/**
	 * Looks a service up by name with a null first argument, as every lookup in these tests does.
	 */
	static Object service(String name) throws Exception {
		return UamsSystem.getService(null, name);
	}

	@Test
	void directLoginGivesATicketThatIsCheckedAndLoggedOut() throws Exception {
		DirectLoginService direct = (DirectLoginService) service("UamsDirectLogin");
		// The trailing null takes a Hashtable of extra data, as the Locale case below shows.
		UamsDirectLoginContext ok = direct.login(null, "alice", new UamsPasswordCredential("Alice1pass"), null, 0, "ws-1", "portal", null);
		assertEquals(1, ok.getStatus());
		assertNull(ok.getErrorMessage());
		assertTrue(direct.isValidTicket(ok.getTicket()));
		assertTrue(direct.logout(ok.getTicket()));
		// After logout, the same ticket fails the check.
		assertFalse(direct.isValidTicket(ok.getTicket()));

		UamsDirectLoginContext bad = direct.login(null, "alice", new UamsPasswordCredential("Wrong1pass"), null, 0, "ws-1", "portal", null);
		assertEquals(4, bad.getStatus());
		assertNull(bad.getTicket());
		assertEquals("User account is  unknown or password is wrong", bad.getErrorMessage());
		Hashtable<String, Object> french = new Hashtable<>();
		// A Locale under the key Locale in the extra data makes the rejection message come back in
		// that language.
		french.put("Locale", Locale.FRENCH);
		assertEquals("Le compte utilisateur est inconnu ou le mot de passe est erroné",
			direct.login(null, "alice", new UamsPasswordCredential("Wrong1pass"), null, 0, "ws-1", "portal", french).getErrorMessage());
	}

	@Test
	void theWrappersLogInFromThisHostAndThePropsWrapperPutsItsAppIdIntoTheTicket() throws Exception {
		DirectLoginServiceWrapper plain = (DirectLoginServiceWrapper) service("UamsDirectLoginWrapper");
		// The plain wrapper takes a name and password, optionally followed by two more strings;
		// the two-argument form gives the generic message for a wrong password.
		UamsDirectLoginContext ok = plain.login("bob", "Bob1pass", "crm", "prod");
		assertEquals(1, ok.getStatus());
		assertTrue(plain.isValidTicket(ok.getTicket()));
		assertTrue(plain.logout(ok.getTicket()));
		assertEquals("User account is  unknown or password is wrong", plain.login("bob", "Bob2pass").getErrorMessage());

		DirectLoginServiceWrapper props = (DirectLoginServiceWrapper) service("UamsPropsDirectLogin");
		UamsDirectLoginContext portal = props.login("bob", "Bob1pass");
		// The props wrapper wraps its ticket as EXT<...;appId=...;>, using portal when no
		// application id is given; a third argument sets a different one.
		assertTrue(portal.getTicket().matches("EXT<Tksmau.*;appId=portal;>"), portal.getTicket());
		UamsDirectLoginContext billing = props.login("bob", "Bob1pass", "billing");
		assertTrue(billing.getTicket().endsWith(";appId=billing;>"), billing.getTicket());
		assertTrue(props.isValidTicket(billing.getTicket()));
		// Logging out the billing ticket leaves the same user's portal ticket valid, so each login
		// owns its own ticket.
		assertTrue(props.logout(billing.getTicket()));
		assertFalse(props.isValidTicket(billing.getTicket()));
		assertTrue(props.isValidTicket(portal.getTicket()));
		assertEquals(4, props.login("bob", "nope").getStatus());
	}

	@Test
	void aClientTokenCredentialFileLogsIn() throws Exception {
		UamsClientTokenCredentialService ctcs = (UamsClientTokenCredentialService) service("UamsClientTokenCredentialService");
		// Replaces alice's credentials with a client token created with 0L; the CTC login then
		// proves her identity from the file.
		ctcs.changeCredentials(null, "alice", null, ctcs.createClientTokenCredential(null, "alice", 0L));
		CredDirectLoginService ctc = (CredDirectLoginService) service("UamsCredLogin");
		UamsDirectLoginContext ok = ctc.login("alice", new File(home, "uams_ctc.xml"));
		assertEquals(1, ok.getStatus());
		assertTrue(ctc.isValidTicket(ok.getTicket()));
		assertTrue(ctc.logout(ok.getTicket()));
		// A null file makes the service fall back to the home's uams_ctc.xml, which works for
		// alice; bob, who has no token, is rejected.
		assertEquals(1, ctc.login("alice", (File) null).getStatus(), "the home's uams_ctc.xml");
		assertEquals(4, ctc.login("bob", (File) null).getStatus(), "bob has no client token");
	}

	@Test
	void authenticateGoesThroughTheLoginServiceAndAnExpiredPasswordIsRejected() throws Exception {
		UamsAuthenticationService auth = (UamsAuthenticationService) service("UamsLoginAuthentication");
		UamsAuthenticationContext ok = auth.authenticate(null, "alice", new UamsPasswordCredential("Alice1pass"), null, 0, 0, null);
		assertEquals(1, ok.getStatus());
		// A ticket from authenticate is valid for UamsDirectLogin, and the out data is a Hashtable
		// holding the user name under UamsUsername.
		assertTrue(((DirectLoginService) service("UamsDirectLogin")).isValidTicket(ok.getTicket()));
		assertEquals("alice", ((Hashtable) ok.getOutData()).get("UamsUsername"));
		assertEquals(4, auth.authenticate(null, "alice", new UamsPasswordCredential("Wrong1pass"), null, 0, 0, null).getStatus());
		// An expired password gives rejection 4 here, not 2, and the user status has bit 0x200
		// set; only that bit is checked, so others may be set too.
		UamsAuthenticationContext expired = auth.authenticate(null, "carl", new UamsPasswordCredential("Carl1pass"), null, 0, 0, null);
		assertEquals(4, expired.getStatus());
		assertEquals(0x200L, expired.getUserStatus() & 0x200L);
	}
}

/*
 * Feeds the interactive and JAAS logins from a scripted console. start() swaps System.in for a
 * stream that serves queued lines one per read, starts a server home and points JAAS at its
 * config. Tests add users through user(), queue the lines a login will ask for, and read the
 * prompts it prints through console(), which captures System.out for the length of one login. The
 * queue and System.in are shared by every test, so any lines a login does not read stay queued for
 * the next one. A test that needs a different stream restores the scripted one afterwards.
 */
package mellano.uamsimpl.client.login.interactive;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.Principal;
import java.util.ArrayDeque;
import java.util.Set;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uamsimpl.client.login.jaas.UamsPromptCallbackHandler;

/**
 * Interactive logins of the shipped server home with the console collector (UamsLogin) and the
 * quiet one (UamsQuietLogin), and JAAS with the shipped uams_jaas.config: a login, a rejection,
 * and the change-password round of an expired password. The console is a terminal that gives one
 * typed line per read.
 */
class InteractiveLoginJobsTest {

	/**
	 * Lines still to be typed, in order; the stream below takes one off per read, and the tests
	 * add to the end.
	 */
	static final ArrayDeque<String> typed = new ArrayDeque<>();
	static UamsManager users;
	static Object ms;
	static File home;

	@BeforeAll
	static void start() throws Exception {
		// Set before the home starts, so this stream is in place for every login in this class.
		System.setIn(new InputStream() {
			// Takes a whole line off the queue for one call, returns only its first byte and drops
			// the rest.
			public int read() {
				byte[] b = new byte[1];
				return read(b, 0, 1) < 0 ? -1 : b[0];
			}

			// Each call hands over at most one queued line plus a newline, cut to len bytes, and
			// an empty queue reads as end of input (-1). For example, "ann" with len 8192 yields
			// the 4 bytes of "ann\n".
			public synchronized int read(byte[] b, int off, int len) {
				if (typed.isEmpty())
					return -1;
				byte[] line = (typed.poll() + "\n").getBytes();
				System.arraycopy(line, 0, b, off, Math.min(len, line.length));
				return Math.min(len, line.length);
			}
		});
		home = UamsTestHome.prepare("server");
		UamsTestHome.append(home, "uams.modules", "login.auth.property.rejectDelay=0",
			"event.props.property.event.domain=" + InteractiveLoginJobsTest.class.getName() + System.nanoTime());
		UamsTestHome.start();
		users = UamsSystem.getUamsManager();
		ms = users.openUamsSession(null);
		// The JAAS logins below read the Uams entry from the server home's uams_jaas.config.
		System.setProperty("java.security.auth.login.config", new File(home, "uams_jaas.config").getPath());
	}

	/**
	 * A past expiration makes the first login meet an expired password; 0 is used for users whose
	 * password must still log in.
	 */
	static void user(String name, String password, long expiration) throws Exception {
		UamsUser u = new UamsUserImpl(name);
		u.setCredentials(new UamsPasswordCredential(password, expiration));
		users.addUser(ms, u);
	}

	/**
	 * Returns the status, a space, everything the login printed, and " ticket=" plus the ticket
	 * when there is one. System.out is restored in finally even if the login throws.
	 */
	static String console(InteractiveLoginService service, String... lines) {
		typed.addAll(java.util.List.of(lines));
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setOut(new PrintStream(shown, true));
		try {
			UamsLoginContext ctx = service.login();
			return ctx.getStatus() + " " + shown + (ctx.getTicket() == null ? "" : " ticket=" + ctx.getTicket());
		} finally {
			System.setOut(out);
		}
	}

	@Test
	void theConsoleAsksForTheNewPasswordWhenTheOldOneHasExpired() throws Exception {
		user("ann", "Ann1pass!", System.currentTimeMillis() - 1000);
		InteractiveLoginService login = (InteractiveLoginService) UamsSystem.getService(null, "UamsLogin");
		// First round: name, password and an empty target. After the expiry notice, the second
		// round takes name, old password, new password and target.
		String done = console(login, "ann", "Ann1pass!", "", "ann", "Ann1pass!", "Next2word", "");
		assertTrue(done.startsWith("1 User name : Password : Target : Old cred expired and must be replaced."), done);
		// 7 is the length of "ticket=", so the rest of the string is the ticket.
		String ticket = done.substring(done.indexOf("ticket=") + 7);
		assertTrue(login.logout(ticket));
		// The new password logs in with target portal, while the old one now gets 4 with the
		// failure text.
		assertTrue(console(login, "ann", "Next2word", "portal").startsWith("1 "));
		String bad = console(login, "ann", "Ann1pass!", "");
		assertTrue(bad.startsWith("4 ") && bad.contains("Failure: User account is  unknown or password is wrong"), bad);
	}

	@Test
	void theQuietCollectorTakesUserAndPasswordFromTheProperties() throws Exception {
		user("ben", "Ben1pass!", 0);
		InteractiveLoginService quiet = (InteractiveLoginService) UamsSystem.getService(null, "UamsQuietLogin");
		// The quiet collector reads the user and password system properties; switching the
		// password property to a wrong value gives 4.
		System.setProperty("user", "ben");
		System.setProperty("password", "Ben1pass!");
		UamsLoginContext ok = quiet.login();
		assertEquals(1, ok.getStatus());
		assertTrue(quiet.logout(ok.getTicket()));
		System.setProperty("password", "Ben2pass!");
		assertEquals(4, quiet.login().getStatus());
		// Cleared so that later logins in this JVM do not take ben's values.
		System.clearProperty("user");
		System.clearProperty("password");
	}

	@Test
	void jaasLogsInThroughBothLoginModules() throws Exception {
		user("cy", "Cy1password", 0);
		user("dee", "Dee1pass!", System.currentTimeMillis() - 1000);
		// The handler is given a name, password and target; the Uams entry logs in and leaves one
		// principal whose name is the ticket.
		LoginContext cy = new LoginContext("Uams", new UamsPromptCallbackHandler("cy", "Cy1password", "portal"));
		cy.login();
		Set<Principal> principals = cy.getSubject().getPrincipals();
		assertEquals(1, principals.size());
		String ticket = principals.iterator().next().getName();
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
		assertTrue(sp.isValidTicket(ticket), ticket);
		// JAAS logout ends the ticket on the server and empties the subject's principal set, which
		// is the same live set read above.
		cy.logout();
		assertFalse(sp.isValidTicket(ticket));
		assertTrue(principals.isEmpty());
		assertThrows(LoginException.class,
			() -> new LoginContext("Uams", new UamsPromptCallbackHandler("cy", "Cy2password", "portal")).login());

		// dee's handler has no password, so her old password and the new one, typed twice, come
		// from the queued console lines.
		typed.addAll(java.util.List.of("Dee1pass!", "Next2word", "Next2word"));
		LoginContext dee = new LoginContext("Uams", new UamsPromptCallbackHandler("dee", null, "portal"));
		dee.login();
		assertTrue(sp.isValidTicket(dee.getSubject().getPrincipals().iterator().next().getName()));
		// A direct login with the new password through UamsLoginSP shows that the change took
		// effect.
		assertEquals(1, sp.login(null, new mellano.uamsimpl.client.login.LoginInputData("dee", new UamsPasswordCredential("Next2word"),
			null, 0, "h", "h", null)).getLoginCtx().getStatus());

		// name and password piped in together
		InputStream in = System.in;
		// This stream holds both lines at once, unlike the one-line-per-read stream, and a handler
		// with neither name nor password reads both from it. System.in is put back in finally for
		// later tests.
		System.setIn(new java.io.ByteArrayInputStream("cy\nCy1password\n".getBytes()));
		try {
			LoginContext piped = new LoginContext("Uams", new UamsPromptCallbackHandler(null, null, "portal"));
			piped.login();
			assertEquals(1, piped.getSubject().getPrincipals().size());
		} finally {
			System.setIn(in);
		}
	}
}

/*
 * Logs in through the ACM login services of one test home in several ways and checks the status,
 * ticket and session properties each way returns. The home is prepared and started once in start,
 * and all tests share the ACMLoginSP service, the Browser and the session lookup. The scripted
 * console input set in start is consumed by the console test's two logins, in order. Most
 * successful logins are logged out again, either through the service or through the web
 * application's Logout page.
 */
package mellano.uamsx.acm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.Browser;
import mellano.test.UamsTestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsx.acm.client.login.direct.DirectLoginServiceWraper;

/**
 * The ACM client logins of conf/acm over ACMLoginSP: the direct ones, the console and quiet
 * collectors, and the servlet login form with its page for the logical environment (UamsApp in
 * Tomcat 9).
 */
class AcmClientLoginJobsTest {

	static UamsLoginSP sp;
	static Browser browser;

	/**
	 * The scripted lines are two console logins of four lines each; they must stay in the order
	 * the console test consumes them, first a successful one, then one expected to end with status
	 * 4.
	 */
	@BeforeAll
	static void start() throws Exception {
		// the console's lines, read by the console collector made at start
		System.setIn(new ByteArrayInputStream(String.join("\n", "alice", "Alice1pass", "", "0", "alice", "Alice1pass", "", "LE_NONE", "").getBytes()));
		File home = UamsTestHome.prepare("acm");
		UamsTestHome.append(home, "uams.modules", "simple.auth.property.rejectDelay=0");
		// Set as a system property before the home starts, naming ACMServletLogin for the servlet
		// filter's login service.
		System.setProperty("servlet.filter.login.service", "ACMServletLogin");
		UamsTestHome.start();
		// Shared by the servlet tests for ticket checks and logout.
		sp = (UamsLoginSP) UamsSystem.getService(null, "ACMLoginSP");
		browser = new Browser(home);
	}

	@AfterAll
	static void stop() throws Exception {
		// Only the browser is stopped here; the started home stays up for the rest of the JVM.
		browser.stop();
	}

	/**
	 * Looks up the session behind a ticket through the UamsSessionControl service, so tests can
	 * read properties the login stored, such as appId and Env.
	 */
	static UamsSession session(String ticket) throws Exception {
		return ((UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl")).getSession(null, ticket);
	}

	@Test
	void theDirectLoginsTakeTheLogicalEnvironmentAndTheApplication() throws Exception {
		DirectLoginServiceWraper direct = (DirectLoginServiceWraper) UamsSystem.getService(null, "ACMDirectLoginWrapper");
		// With both a logical environment and an application the direct login completes with
		// status 1, and the session then carries the application as appId and the environment as
		// Env.
		UamsLoginContext in = direct.login("bob", "Bob1pass", "LE_PROD_PE", "CRM");
		assertEquals(1, in.getStatus());
		assertEquals("CRM", session(in.getTicket()).getProperty("appId"));
		assertEquals("LE_PROD_PE", session(in.getTicket()).getProperty("Env"));
		assertTrue(direct.logout(in.getTicket()));
		// Without a logical environment the login stops at status 2, the point where an
		// environment must be chosen; LE_TEST_PE for this user gives status 4.
		assertEquals(2, direct.login("bob", "Bob1pass", null, null).getStatus(), "no logical environment: the choice");
		assertEquals(4, direct.login("bob", "Bob1pass", "LE_TEST_PE", null).getStatus());

		DirectLoginService ext = (DirectLoginService) UamsSystem.getService(null, "ACMExtTicketDirectLogin");
		// The external-ticket login takes environment and appId from this table instead of
		// parameters; its ticket starts with EXT< and carries appId=CRM.
		java.util.Hashtable<String, String> indata = new java.util.Hashtable<>();
		indata.put("environment", "LE_PROD_PE");
		indata.put("appId", "CRM");
		UamsLoginContext extIn = ext.login(null, "bob", new UamsPasswordCredential("Bob1pass"), null, 0, "h", "h", indata);
		assertEquals(1, extIn.getStatus());
		assertTrue(extIn.getTicket().startsWith("EXT<") && extIn.getTicket().contains("appId=CRM"), extIn.getTicket());
		assertTrue(ext.logout(extIn.getTicket()));
	}

	/**
	 * Runs one interactive login with System.out captured, logs a successful session out again,
	 * and returns the status, a space and everything printed, for example "1 " followed by the
	 * listed environments.
	 */
	static String console(InteractiveLoginService service) {
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setOut(new PrintStream(shown, true));
		try {
			UamsLoginContext ctx = service.login();
			if (ctx.getStatus() == 1)
				service.logout(ctx.getTicket());
			return ctx.getStatus() + " " + shown;
		} finally {
			// System.out is restored in finally, so a failing login does not leave later output
			// captured.
			System.setOut(out);
		}
	}

	@Test
	void theConsoleListsTheLogicalEnvironmentsAndTakesTheChosenOne() throws Exception {
		InteractiveLoginService login = (InteractiveLoginService) UamsSystem.getService(null, "ACMLogin");
		// Consumes the first scripted login; its printed choices must include both logical
		// environments and the status must be 1.
		String done = console(login);
		assertTrue(done.startsWith("1 ") && done.contains("LE_PROD_PE") && done.contains("LE_TEST_PE"), done);
		// Consumes the second scripted login, which names LE_NONE and is expected to end with
		// status 4.
		String none = console(login);
		assertTrue(none.startsWith("4 "), none);
	}

	@Test
	void theQuietLoginTakesTheEnvironmentFromThePropertiesAndAddsTheApplication() throws Exception {
		InteractiveLoginService quiet = (InteractiveLoginService) UamsSystem.getService(null, "ACMQuietLogin");
		// The quiet login reads user, password and environment from these system properties;
		// finally clears them so no other test sees them.
		System.setProperty("user", "bob");
		System.setProperty("password", "Bob1pass");
		System.setProperty("environment", "LE_PROD_PE");
		try {
			UamsLoginContext in = quiet.login();
			assertEquals(1, in.getStatus());
			assertEquals("CRM", session(in.getTicket()).getProperty("appId"));
			assertTrue(quiet.logout(in.getTicket()));
			System.setProperty("environment", "LE_TEST_PE");
			// LE_TEST_PE is not among this user's logical environments, so only a status other
			// than 1 is required.
			assertNotEquals(1, quiet.login().getStatus(), "not one of bob's logical environments");
		} finally {
			System.clearProperty("user");
			System.clearProperty("password");
			System.clearProperty("environment");
		}
	}

	@Test
	void theServletLoginShowsTheEnvironmentPageAfterTheForm() throws Exception {
		// A first visit without a ticket ends on the login form; uri() is the path the browser
		// ended on.
		HttpResponse<String> form = browser.get("/UamsApp/index.jsp?APP_ID=CRM");
		assertEquals("/UamsForms/LoginForm.jsp", form.uri().getPath(), form.body());
		String target = browser.base + "/UamsApp/index.jsp";
		// Posting the credentials without env leads to the environment page, whose body must offer
		// LE_TEST_PE as an option value.
		HttpResponse<String> choose = browser.post(target, "USERNAME", "alice", "PASSWORD", "Alice1pass", "APP_ID", "CRM");
		assertEquals("/UamsForms/ChooseEnvForm.jsp", choose.uri().getPath(), choose.uri() + " " + choose.body());
		assertTrue(choose.body().contains("value=\"LE_TEST_PE\""), choose.body());
		// The second post sends only the chosen env and APP_ID; it completes the login started by
		// the previous post.
		HttpResponse<String> page = browser.post(target, "env", "LE_PROD_PE", "APP_ID", "CRM");
		assertTrue(page.body().contains("Welcome"), page.body());
		assertTrue(browser.get("/UamsApp/index.jsp").body().contains("Welcome alice"), "the cookie's ticket lets it in");
		// The ticket cookie holds the ticket Base64-encoded; decoding gives the string that
		// isValidTicket and the session lookup accept.
		String ticket = new String(Base64.getDecoder().decode(browser.cookie("ticket")));
		assertTrue(sp.isValidTicket(ticket));
		assertEquals("CRM", session(ticket).getProperty("appId"));
		assertTrue(sp.logout(ticket));
	}

	@Test
	void theServletLoginWithTheEnvironmentOnTheFormEndsAtLogout() throws Exception {
		browser.get("/UamsApp/index.jsp?APP_ID=CRM");
		String target = browser.base + "/UamsApp/index.jsp";
		// Sending env together with the credentials skips the environment page, so one post yields
		// a valid ticket.
		browser.post(target, "USERNAME", "alice", "PASSWORD", "Alice1pass", "APP_ID", "CRM", "env", "LE_PROD_PE");
		assertTrue(sp.isValidTicket(new String(Base64.getDecoder().decode(browser.cookie("ticket")))));
		// After the Logout page the same entry page leads back to the login form again.
		browser.get("/UamsApp/Logout");
		HttpResponse<String> again = browser.get("/UamsApp/index.jsp?APP_ID=CRM");
		assertEquals("/UamsForms/LoginForm.jsp", again.uri().getPath(), again.uri().toString());
	}
}

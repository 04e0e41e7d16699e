/*
 * Builds one server home and one Browser for all its tests, with ticket helpers named by system
 * properties, and walks single sign-on from UamsApp to the UamsForms pages and back. Each test
 * adds its own user through user(), opens the protected page to be sent to LoginStep1, and posts
 * step 1 with step1(). The browser keeps its cookies between tests, so each test that signs on
 * ends with a logout, leaving the next test unsigned.
 */
package mellano.uamsimpl.client.login.sso;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.Browser;
import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.login.UamsLoginSP;

/**
 * Single sign-on in Tomcat 9: UamsApp, protected by UamsSSOFilter, sends a browser to the
 * identity provider UamsForms; the browser logs in through the step pages and comes back with
 * its ticket; logout ends it; a wrong password, a locked account and a mistyped new password
 * show their pages.
 */
class SsoJobsTest {

	/**
	 * Shared by all tests, so cookies set in one test are seen by the next; stop() shuts it down
	 * after the last test.
	 */
	static Browser browser;
	static UamsManager users;
	static Object ms;

	@BeforeAll
	static void start() throws Exception {
		File home = UamsTestHome.prepare("server");
		UamsTestHome.append(home, "uams.modules", "login.auth.property.rejectDelay=0",
			"event.props.property.event.domain=" + SsoJobsTest.class.getName() + System.nanoTime());
		// Set before UamsTestHome.start, so both helpers are in place when the server starts.
		System.setProperty("uams.ticket.helper", "UamsCredTicketHelper");
		System.setProperty("uams.login.ticket.helper", "UamsTicketHelper");
		UamsTestHome.start();
		users = UamsSystem.getUamsManager();
		// One session from openUamsSession(null), used by user() for every addUser.
		ms = users.openUamsSession(null);
		browser = new Browser(home);
	}

	@AfterAll
	static void stop() throws Exception {
		browser.stop();
	}

	/**
	 * With expiration 0, as for alice and cid, step 1 logs in directly; with a time in the past,
	 * as for bob, step 1 leads to the password-change page.
	 */
	static void user(String name, String password, long expiration) throws Exception {
		UamsUser u = new UamsUserImpl(name);
		u.setCredentials(new UamsPasswordCredential(password, expiration));
		users.addUser(ms, u);
	}

	/**
	 * Posts the step-1 form fields and returns the page the redirects end on, so its uri shows
	 * where the login went.
	 */
	static HttpResponse<String> step1(String user, String password) throws Exception {
		return browser.post("/UamsForms/PostLoginServlet", "uams_sso_username", user, "uams_sso_password", password);
	}

	@Test
	void theApplicationSendsTheBrowserToTheIdentityProviderAndGetsItsTicketBack() throws Exception {
		user("alice", "Alice1pass", 0);
		HttpResponse<String> form = browser.get("/UamsApp/index.jsp?lang=en");
		assertEquals("/UamsForms/LoginStep1", form.uri().getPath());
		HttpResponse<String> wrong = step1("alice", "Wrong1pass");
		assertEquals("/UamsForms/LoginStep1", wrong.uri().getPath());
		assertTrue(wrong.body().contains("User account is  unknown or password is wrong"), wrong.body());

		HttpResponse<String> page = step1("alice", "Alice1pass");
		assertEquals("/UamsApp/index.jsp", page.uri().getPath(), page.statusCode() + " " + page.body());
		// The application's own parameter lang=en survives the trip through the identity provider.
		assertTrue(page.uri().getQuery().contains("lang=en"));
		assertTrue(page.body().contains("Welcome alice"), page.body());
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
		String cookie = new String(java.util.Base64.getDecoder().decode(browser.cookie("ticket")));
		assertTrue(sp.isValidTicket(cookie));
		// With a live sign-on the Gateway returns the browser to the target without showing a
		// form.
		HttpResponse<String> again = browser.get("/UamsForms/Gateway?uams_sso_target=" + browser.base + "/UamsApp/index.jsp&uams_sso_context=/UamsApp");
		assertTrue(again.body().contains("Welcome alice"), "signed on already: straight back");

		HttpResponse<String> out = browser.get("/UamsApp/Logout");
		assertEquals("/UamsForms/LogoutPage.jsp", out.uri().getPath());
		assertNull(browser.cookie("ticket"));
		assertFalse(sp.isValidTicket(cookie));
		assertEquals("/UamsForms/LoginStep1", browser.get("/UamsApp/index.jsp").uri().getPath());

		// This request only records the target; the step-1 post that follows returns there.
		browser.get("/UamsApp/index.jsp?q=salt%26pepper");
		HttpResponse<String> query = step1("alice", "Alice1pass");
		// The raw query still holds %26, so the encoded ampersand inside the value comes back as
		// one parameter instead of splitting into two.
		assertTrue(query.uri().getRawQuery().contains("q=salt%26pepper"), query.uri().toString());
		browser.get("/UamsApp/Logout");
	}

	@Test
	void anExpiredPasswordIsChangedOnTheSecondStepPage() throws Exception {
		user("bob", "Bob1pass", System.currentTimeMillis() - 1000);
		browser.get("/UamsApp/index.jsp");
		HttpResponse<String> change = step1("bob", "Bob1pass");
		assertEquals("/UamsForms/LoginStep2", change.uri().getPath());
		assertTrue(change.body().contains("Your password has expired and must be replaced."), change.body());
		// The confirmation differs from the new password by two swapped letters, so the change is
		// refused with the error page.
		HttpResponse<String> typo = browser.post("/UamsForms/PostLoginServlet", "credential", "Bob1pass", "newCredential", "Next2word",
			"confirmNewCredential", "Next2wrod");
		assertEquals("/UamsForms/ErrorPage.jsp", typo.uri().getPath());
		assertTrue(typo.body().contains("Invalid new password"), typo.body());
		HttpResponse<String> page = browser.post("/UamsForms/PostLoginServlet", "credential", "Bob1pass", "newCredential", "Next2word",
			"confirmNewCredential", "Next2word");
		assertTrue(page.body().contains("Welcome bob"), page.body());
		browser.get("/UamsApp/Logout");
	}

	@Test
	void aLockedAccountGetsTheRejectPageAndAFailedLoginTheFailurePage() throws Exception {
		user("cid", "Cid1pass!", 0);
		browser.get("/UamsApp/index.jsp");
		// Three wrong passwords come first, and after them even the right password gets the reject
		// page for a locked account.
		for (int i = 0; i < 3; i++)
			step1("cid", "Wrong1pass");
		HttpResponse<String> locked = step1("cid", "Cid1pass!");
		assertEquals("/UamsForms/RejectPage.jsp", locked.uri().getPath());
		assertTrue(locked.body().contains("User account is locked"), locked.body());
		browser.get("/UamsApp/index.jsp");
		// A 2001-character password gets the failure page rather than the wrong-password message
		// of LoginStep1.
		HttpResponse<String> failed = step1("cid", "x".repeat(2001));
		assertEquals("/UamsForms/FailurePage.jsp", failed.uri().getPath(), failed.body());
		assertTrue(failed.body().contains("Server side failure reported"), failed.body());
	}
}

/*
 * Starts a server home with UamsServletLogin as the filter's login service, adds the user alice,
 * and drives a Browser through UamsApp. A request without a ticket is sent to the login form. A
 * wrong password sets no cookie, while the right one sets a ticket cookie that later requests
 * reuse. Logout clears the cookie and ends the ticket on the server.
 */
package mellano.uamsimpl.client.login.servlet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.http.HttpResponse;
import java.util.Base64;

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
 * The servlet login service (UamsServletLogin) behind UamsSSOFilter of the web application
 * UamsApp in Tomcat 9: the login form, the ticket cookie.
 */
class ServletLoginJobsTest {

	@Test
	void aRequestWithoutTicketGetsTheFormAndPostingItLogsIn() throws Exception {
		File home = UamsTestHome.prepare("server");
		// The nanoTime suffix gives the event domain a different name on each run.
		UamsTestHome.append(home, "uams.modules", "login.auth.property.rejectDelay=0",
			"event.props.property.event.domain=" + getClass().getName() + System.nanoTime());
		// Set before UamsTestHome.start, so the property is in place when the server comes up.
		System.setProperty("servlet.filter.login.service", "UamsServletLogin");
		UamsTestHome.start();
		UamsManager users = UamsSystem.getUamsManager();
		UamsUser u = new UamsUserImpl("alice");
		u.setCredentials(new UamsPasswordCredential("Alice1pass"));
		users.addUser(users.openUamsSession(null), u);
		Browser browser = new Browser(home);
		try {
			HttpResponse<String> form = browser.get("/UamsApp/index.jsp?lang=en");
			assertEquals("/UamsForms/LoginForm.jsp", form.uri().getPath());
			assertTrue(form.body().contains("name=\"PASSWORD\""));
			assertTrue(form.body().contains("name=\"lang\" value=\"en\""), "the application's parameter goes back with the form");
			// The form's query carries the original address back, unencoded, as its last
			// parameter, and the posts below go to that address.
			String target = browser.base + "/UamsApp/index.jsp";
			assertTrue(form.uri().getQuery().endsWith("target=" + target), form.uri().getQuery());

			HttpResponse<String> wrong = browser.post(target, "USERNAME", "alice", "PASSWORD", "Wrong1pass");
			assertFalse(wrong.body().contains("Welcome"));
			assertNull(browser.cookie("ticket"));

			HttpResponse<String> page = browser.post(target, "USERNAME", "alice", "PASSWORD", "Alice1pass");
			assertTrue(page.body().contains("Welcome"), page.body());
			// The cookie holds the ticket in Base64; decoded, it is the string the login service
			// checks.
			String ticket = new String(Base64.getDecoder().decode(browser.cookie("ticket")));
			assertTrue(((UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP")).isValidTicket(ticket));
			assertTrue(browser.get("/UamsApp/index.jsp").body().contains("Welcome alice"), "the cookie's ticket lets it in");
			browser.get("/UamsApp/Logout");
			assertNull(browser.cookie("ticket"));
			// After logout the login service no longer accepts the ticket, so logout did more than
			// drop the browser's cookie.
			assertFalse(((UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP")).isValidTicket(ticket));
		} finally {
			browser.stop();
		}
	}
}

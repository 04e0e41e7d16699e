/*
 * Checks how the client login services pass on the non-success statuses of the login service,
 * using users created in this JVM after the server home is started in start(). A password whose
 * expiry lies one second in the past drives status 2. A wrong password drives status 4, and
 * repeated wrong passwords lead to a fatal rejection. A 2001-character password drives status 3.
 * The direct login reports these as a status and error message, the quiet login returns 4 for the
 * expired case, and the servlet login puts the interaction data and messages into the context
 * profile.
 */
package mellano.uamsimpl.client.login;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.login.servlet.ServletLoginService;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;

/**
 * How the client login services hand on the statuses of the login service: continue needed (2),
 * failure (3) and rejection (4), fatal or not.
 */
class LoginStatusRulesTest {

	/**
	 * The manager and the session opened once in start(), used by user() for every test user.
	 */
	static UamsManager users;
	static Object ms;

	@BeforeAll
	static void start() throws Exception {
		// The event domain gets the class name plus System.nanoTime(), so it differs from every
		// other test class and run.
		UamsTestHome.append(UamsTestHome.prepare("server"), "uams.modules", "login.auth.property.rejectDelay=0",
			"event.props.property.event.domain=" + LoginStatusRulesTest.class.getName() + System.nanoTime());
		UamsTestHome.start();
		users = UamsSystem.getUamsManager();
		ms = users.openUamsSession(null);
	}

	/**
	 * A past expiration makes the password expired at the first login; 0 is passed for users whose
	 * password must still log in.
	 */
	static void user(String name, String password, long expiration) throws Exception {
		UamsUser u = new UamsUserImpl(name);
		u.setCredentials(new UamsPasswordCredential(password, expiration));
		users.addUser(ms, u);
	}

	/** A request with these parameters (all that the simple data collector and marker read). */
	static HttpServletRequest request(Map<String, String> parameters) {
		// A dynamic proxy answers only getParameter, from the map, and getParameterNames, from its
		// keys; every other method returns null.
		return (HttpServletRequest) Proxy.newProxyInstance(LoginStatusRulesTest.class.getClassLoader(),
			new Class[] { HttpServletRequest.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getParameter" -> parameters.get(args[0]);
				case "getParameterNames" -> Collections.enumeration(parameters.keySet());
				default -> null;
			});
	}

	@Test
	void directLoginExplainsEachStatus() throws Exception {
		user("ada", "Ada1pass!", System.currentTimeMillis() - 1000);
		DirectLoginService direct = (DirectLoginService) UamsSystem.getService(null, "UamsDirectLogin");
		// The first login with an expired password gives status 2, continue needed, together with
		// the reason as its error message.
		UamsLoginContext expired = direct.login(null, "ada", new UamsPasswordCredential("Ada1pass!"), null, 0, "h", "h", null);
		assertEquals(2, expired.getStatus());
		assertEquals("User credentials have expired", ((mellano.uams.login.direct.UamsDirectLoginContext) expired).getErrorMessage());
		java.util.Hashtable<String, Object> weak = new java.util.Hashtable<>();
		weak.put("new_credential", new UamsPasswordCredential("weak"));
		// The continuation passes the expired context back with 1 in place of 0 and the new
		// credential under new_credential; the weak password is refused with this message.
		assertEquals("New password was already in use or it does not meet minimum complexity requirements",
			direct.login(expired, "ada", new UamsPasswordCredential("Ada1pass!"), null, 1, "h", "h", weak).getErrorMessage());
		// 2001 characters give failure 3 rather than rejection 4; a second login confirms that the
		// failure also carries a message.
		assertEquals(3, direct.login(null, "ada", new UamsPasswordCredential("x".repeat(2001)), null, 0, "h", "h", null).getStatus());
		assertNotNull(direct.login(null, "ada", new UamsPasswordCredential("x".repeat(2001)), null, 0, "h", "h", null).getErrorMessage());
	}

	@Test
	void theQuietLoginRejectsWhatNeedsMoreInput() throws Exception {
		user("ben", "Ben1pass!", System.currentTimeMillis() - 1000);
		System.setProperty("user", "ben");
		System.setProperty("password", "Ben1pass!");
		// For the same expired-password case where the direct login returns 2, the quiet login
		// returns rejection 4.
		assertEquals(4, ((InteractiveLoginService) UamsSystem.getService(null, "UamsQuietLogin")).login().getStatus());
		// The properties are cleared so that later quiet logins do not pick up ben.
		System.clearProperty("user");
		System.clearProperty("password");
	}

	@Test
	void theServletLoginKeepsTheInteractionAndTheReasonsInTheProfile() throws Exception {
		user("cat", "Cat1pass!", System.currentTimeMillis() - 1000);
		user("dan", "Dan1pass!", 0);
		ServletLoginService servlet = (ServletLoginService) UamsSystem.getService(null, "UamsSimpleServletLogin");
		// The UamsUsername and UamsPassword parameters carry the name and password. The expired
		// password gives status 2, with CredExpiredRespAdditionalData under interactData in the
		// profile.
		UamsLoginContext expired = servlet.login(request(Map.of("UamsUsername", "cat", "UamsPassword", "Cat1pass!")), null);
		assertEquals(2, expired.getStatus());
		assertTrue(expired.getProfile().get("interactData") instanceof CredExpiredRespAdditionalData);
		// Passing the expired context back with UamsNewPassword finishes the round with status 1,
		// and the new ticket is then accepted under the UamsTicket parameter.
		UamsLoginContext changed = servlet.login(expired,
			request(Map.of("UamsUsername", "cat", "UamsPassword", "Cat1pass!", "UamsNewPassword", "Next2word")), null);
		assertEquals(1, changed.getStatus());
		assertTrue(servlet.isValidTicket(request(Map.of("UamsTicket", changed.getTicket())), null));

		UamsLoginContext wrong = servlet.login(request(Map.of("UamsUsername", "dan", "UamsPassword", "Wrong1pass")), null);
		// A first wrong password is a rejection that is not fatal, with its message under
		// RejectErrorMessage.
		assertEquals(4, wrong.getStatus());
		assertEquals("User account is  unknown or password is wrong", wrong.getProfile().get("RejectErrorMessage"));
		assertEquals(Boolean.FALSE, wrong.getProfile().get("IsFatal"));
		// Two more wrong passwords make three in a row; after that, even dan's right password gets
		// a fatal rejection.
		servlet.login(request(Map.of("UamsUsername", "dan", "UamsPassword", "Wrong1pass")), null);
		servlet.login(request(Map.of("UamsUsername", "dan", "UamsPassword", "Wrong1pass")), null);
		UamsLoginContext locked = servlet.login(request(Map.of("UamsUsername", "dan", "UamsPassword", "Dan1pass!")), null);
		assertEquals(Boolean.TRUE, locked.getProfile().get("IsFatal"));

		// Although dan has just been rejected fatally, the over-long password gives failure 3,
		// with a FailureErrorMessage carrying the server-side prefix.
		UamsLoginContext failed = servlet.login(request(Map.of("UamsUsername", "dan", "UamsPassword", "x".repeat(2001))), null);
		assertEquals(3, failed.getStatus());
		assertTrue(((String) failed.getProfile().get("FailureErrorMessage")).startsWith("Server side failure reported"));
	}
}

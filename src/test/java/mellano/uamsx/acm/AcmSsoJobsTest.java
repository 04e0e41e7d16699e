package mellano.uamsx.acm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.Browser;
import mellano.test.UamsTestHome;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginSP;

/**
 * Single sign-on over ACMLoginSP in Tomcat 9 on conf/acm: UamsApp behind AcmLoginFilterModule
 * sends the browser to the identity provider UamsForms, whose ACM credentials step takes user,
 * password and namespace, and whose environments step takes the logical environment.
 */
class AcmSsoJobsTest {

	static Browser browser;

	@BeforeAll
	static void start() throws Exception {
		File home = UamsTestHome.prepare("acm");
		// the startup callbacks in refresh mode (remove, then add) on a new database
		UamsTestHome.append(home, "uams.modules", "simple.auth.property.rejectDelay=0", "acm.startup.property.delete.first=true");
		UamsTestHome.start();
		// the identity provider passes over the password change step on its way to the environments
		System.setProperty("jdk.httpclient.redirects.retrylimit", "10");
		browser = new Browser(home);
	}

	@AfterAll
	static void stop() throws Exception {
		browser.stop();
	}

	@Test
	void theUserSignsOnWithUserPasswordAndLogicalEnvironment() throws Exception {
		HttpResponse<String> form = browser.get("/UamsApp/index.jsp?APP_ID=CRM");
		assertEquals("/UamsForms/LoginStep1", form.uri().getPath(), form.body());
		HttpResponse<String> wrong = browser.post("/UamsForms/PostLoginServlet", "uams_sso_username", "alice", "uams_sso_password", "Wrong1pass");
		assertEquals("/UamsForms/LoginStep1", wrong.uri().getPath());

		HttpResponse<String> envs = browser.post("/UamsForms/PostLoginServlet", "uams_sso_username", "alice", "uams_sso_password", "Alice1pass");
		assertEquals("/UamsForms/LoginStep3", envs.uri().getPath(), envs.body());
		assertTrue(envs.body().contains("value=\"PROD_PE\"") && envs.body().contains("value=\"TEST_PE\""), envs.body());
		HttpResponse<String> page = browser.post("/UamsForms/PostLoginServlet", "env", "PROD_PE");
		assertEquals("/UamsApp/index.jsp", page.uri().getPath(), page.body());
		assertTrue(page.body().contains("Welcome alice"), page.body());
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "ACMLoginSP");
		String ticket = new String(java.util.Base64.getDecoder().decode(browser.cookie("ticket")));
		assertTrue(sp.isValidTicket(ticket));
		assertEquals("/UamsForms/LogoutPage.jsp", browser.get("/UamsApp/Logout").uri().getPath());
		assertFalse(sp.isValidTicket(ticket));
	}

	@Test
	void theNamespaceIsChosenByItsDescription() throws Exception {
		browser.get("/UamsApp/index.jsp");
		HttpResponse<String> envs = browser.post("/UamsForms/PostLoginServlet", "uams_sso_username", "sa", "uams_sso_password", "CHANGE_ME",
			"uams_sso_namespace_tag", "ClarifyCRM");
		assertEquals("/UamsForms/LoginStep3", envs.uri().getPath(), envs.body());
		HttpResponse<String> page = browser.post("/UamsForms/PostLoginServlet", "env", "Env_ClarifyCRM");
		assertTrue(page.body().contains("Welcome ClarifyCRM@sa"), page.body());
		browser.get("/UamsApp/Logout");
	}
}

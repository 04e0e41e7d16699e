/*
 * Starts an in-memory LDAP directory, writes an NTLM account file and adds two UAMS accounts, then
 * logs in through five chains that each wrap one outside authentication step. The chain helper
 * produces every chain's module lines; login looks a chain up by name and sends a password, and
 * user asserts success and reads the session's user name. start() must finish before any test, and
 * stop() shuts the directory down after all of them.
 */
package mellano.uamsimpl.server.login.step.auth;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUserImpl;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.NTLMAuthRejectReason;

/**
 * The authentication steps of outside systems, each in its own chain of a test home built on the
 * shipped one: the LDAP bind (UnboundID's in-memory directory server), NTLM through both COM
 * bridges and the SiteMinder agent (their stand-ins under stubs/).
 */
class OutsideAuthStepsTest {

	/**
	 * Shared by the t.sm configuration and the HMAC the test computes, so both sides use the same
	 * key.
	 */
	static final String SECRET = "agent-secret-1";
	static InMemoryDirectoryServer ldap;
	static UamsManager users;
	static Object ms;

	/**
	 * Builds the module lines of a StepLoginSpModule chain named id around authStep.
	 * chain("c.ldap", "t.ldap", false) gives login steps login.init, login.log, login.props,
	 * login.account.update, t.ldap, login.session; with contextUser true they end with authStep
	 * then t.session, whose mayuse.context.user is true. Logout is login.log then login.session
	 * either way.
	 */
	static String[] chain(String id, String authStep, boolean contextUser) {
		return new String[] { id + ".mcid=" + id, id + ".class=mellano.uamsimpl.server.login.step.StepLoginSpModule",
			id + ".access=public", id + ".inheritprops=UamsLoginSP", id + ".dependency.0=UamsLoginSP", id + ".dependency.1=" + authStep,
			id + ".dependency.2=t.session",
			id + ".property.login.steps=login.init, login.log, login.props, "
				+ (contextUser ? authStep + ", t.session" : "login.account.update, " + authStep + ", login.session"),
			id + ".property.logout.steps=login.log, login.session" };
	}

	@BeforeAll
	static void start() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// Port 0 lets the listener take any free port; getListenPort() later puts the real one
		// into the provider URL.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		ldap = new InMemoryDirectoryServer(config);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
		// pia's directory password differs from the UAMS one, so a login that passes with it was
		// checked in the directory.
		ldap.add("dn: uid=pia,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: pia", "cn: Pia", "sn: P",
			"userPassword: Ldap1pass");
		ldap.startListening();

		File home = UamsTestHome.prepare("server");
		File accounts = new File(home, "ntlm_accounts.properties");
		// The Java literal puts CORP, two backslashes and quinn into the file; quinn is not a UAMS
		// account.
		Files.writeString(accounts.toPath(), "CORP\\\\quinn=Ntlm1pass\n");
		System.setProperty("ntlm.accounts.file", accounts.getAbsolutePath());
		// t.jintegra inherits t.jcom's properties and differs by useJcomNTLM=false; t.sm5 inherits
		// everything from t.sm.
		UamsTestHome.append(home, "uams.modules", "login.auth.property.rejectDelay=0",
			"event.props.property.event.domain=" + OutsideAuthStepsTest.class.getName() + System.nanoTime(),
			"t.session.mcid=t.session", "t.session.class=mellano.uamsimpl.server.login.step.session.SessionStepModule",
			"t.session.inheritprops=login.session", "t.session.dependency.0=login.session", "t.session.property.mayuse.context.user=true",
			"t.ldap.mcid=t.ldap", "t.ldap.class=" + LdapAuthStepModule.class.getName(),
			"t.ldap.property.ldap.provider.url=ldap://127.0.0.1:" + ldap.getListenPort() + "/",
			"t.ldap.property.ldap.base.context=dc=example,dc=com", "t.ldap.property.ldap.users.repository=ou=people",
			"t.jcom.mcid=t.jcom", "t.jcom.class=" + NTLMAuthStepModule.class.getName(),
			"t.jcom.dependency.0=uams.object.factory", "t.jcom.property.object.factory=uams.object.factory",
			"t.jintegra.mcid=t.jintegra", "t.jintegra.class=" + NTLMAuthStepModule.class.getName(),
			"t.jintegra.inheritprops=t.jcom", "t.jintegra.dependency.0=uams.object.factory", "t.jintegra.property.useJcomNTLM=false",
			"t.sm.mcid=t.sm", "t.sm.class=" + SiteMinderAuthStepModule.class.getName(),
			"t.sm.property.siteminder.agent.name=uams-agent", "t.sm.property.siteminder.agent.secret=" + SECRET,
			"t.sm.property.siteminder.server.ip.address=127.0.0.1",
			"t.sm5.mcid=t.sm5", "t.sm5.class=" + SiteMinder5AuthStepModule.class.getName(), "t.sm5.inheritprops=t.sm");
		UamsTestHome.append(home, "uams.modules", chain("c.ldap", "t.ldap", false));
		// The NTLM chains take the contextUser layout; their user quinn exists only in the account
		// file.
		UamsTestHome.append(home, "uams.modules", chain("c.jcom", "t.jcom", true));
		UamsTestHome.append(home, "uams.modules", chain("c.jintegra", "t.jintegra", true));
		UamsTestHome.append(home, "uams.modules", chain("c.sm", "t.sm", false));
		UamsTestHome.append(home, "uams.modules", chain("c.sm5", "t.sm5", false));
		UamsTestHome.start();
		users = UamsSystem.getUamsManager();
		ms = users.openUamsSession(null);
		// pia and rita share one UAMS password; rita is the user of the t.sm tests.
		for (String name : new String[] { "pia", "rita" }) {
			UamsUserImpl u = new UamsUserImpl(name);
			u.setCredentials(new UamsPasswordCredential("Uams1pass"));
			users.addUser(ms, u);
		}
	}

	@AfterAll
	static void stop() {
		ldap.shutDown(true);
	}

	/**
	 * target and accessHost go straight into the input data; the NTLM test passes the domain CORP
	 * as target and dc.corp as access host. Client host is always ws-6.
	 */
	static UamsLoginSPResponse login(String chain, String name, String password, String target, String accessHost) throws Exception {
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, chain);
		return sp.login(null, new LoginInputData(name, new UamsPasswordCredential(password), target, 0, "ws-6", accessHost, new Hashtable()));
	}

	/**
	 * Fails unless the status is 1, showing the interaction data as the message, and otherwise
	 * returns the session's user name.
	 */
	static String user(UamsLoginSPResponse ok) throws Exception {
		assertEquals(1, ok.getLoginCtx().getStatus(), String.valueOf(ok.getInteractionData()));
		UamsSessionCtrlService ctrl = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
		return ctrl.getSession(null, ok.getLoginCtx().getTicket()).getUserName();
	}

	@Test
	void theLdapBindStepChecksThePasswordInTheDirectory() throws Exception {
		assertEquals("pia", user(login("c.ldap", "pia", "Ldap1pass", null, "portal")));
		// The UAMS password fails at the directory: status 4 with an AuthReason, and pia's
		// bad-login count becomes 1; an empty password is rejected too.
		UamsLoginSPResponse bad = login("c.ldap", "pia", "Uams1pass", null, "portal");
		assertEquals(4, bad.getLoginCtx().getStatus());
		assertTrue(bad.getInteractionData() instanceof AuthReason);
		assertEquals(1, users.getUser(ms, "pia").getBadLoginCount());
		assertEquals(4, login("c.ldap", "pia", "", null, "portal").getLoginCtx().getStatus());
	}

	@Test
	void theNtlmStepChecksTheDomainPasswordThroughEitherBridge() throws Exception {
		for (String chain : new String[] { "c.jcom", "c.jintegra" }) {
			assertEquals("quinn", user(login(chain, "quinn", "Ntlm1pass", "CORP", "dc.corp")), chain);
			UamsLoginSPResponse bad = login(chain, "quinn", "Ntlm2pass", "CORP", "dc.corp");
			assertEquals(4, bad.getLoginCtx().getStatus());
			// The rejection text names the account as CORP\quinn, with a single backslash.
			assertTrue(((NTLMAuthRejectReason) bad.getInteractionData()).getMessage(Locale.ENGLISH).contains("CORP\\quinn"));
		}
	}

	@Test
	void theSiteMinderStepsAcceptOnlySessionsOfThePolicyServer() throws Exception {
		// spec is the Base64 of an HMAC-SHA256 over the user name, keyed with SECRET; t.sm takes
		// it as rita's password.
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		String spec = Base64.getEncoder().encodeToString(mac.doFinal("rita".getBytes(StandardCharsets.UTF_8)));
		assertEquals("rita", user(login("c.sm", "rita", spec, null, "portal")));
		// A value that is no such HMAC gives status 3.
		assertEquals(3, login("c.sm", "rita", "forged", null, "portal").getLoginCtx().getStatus());
		// t.sm5 wants one Base64 token holding the name, a newline and spec.
		String token = Base64.getEncoder().encodeToString(("rita\n" + spec).getBytes(StandardCharsets.UTF_8));
		assertEquals("rita", user(login("c.sm5", "rita", token, null, "portal")));
		// A value that is not such a token gives status 3.
		assertEquals(3, login("c.sm5", "rita", "not a token", null, "portal").getLoginCtx().getStatus());
	}
}

/*
 * Drives login chains assembled from step modules, declared as extra module lines on a copied
 * server home, through the t.chain service and two further chains. start() must run first: it
 * writes the module lines, starts the system and adds the accounts, while add and login share the
 * users manager and its session handle ms. A test passes a null context for a fresh attempt and
 * hands a returned context back to resume one that asked for more data. Session contents are read
 * through the UamsSessionControl service.
 */
package mellano.uamsimpl.server.login.step;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsCredential;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.credentials.UamsDigestCredential;
import mellano.uamsimpl.shared.login.ImpersonationCheckReason;
import mellano.uamsimpl.shared.login.UamsAdditionalLoginData;

/**
 * The generic login steps in a chain of a test home built on the shipped one: name parsing,
 * extra parameters, ticket and digest checks, impersonation and the external ticket.
 */
class StepChainStepsTest {

	static UamsManager users;
	/**
	 * Handle from openUamsSession(null) that every addUser and getUser call here passes along.
	 */
	static Object ms;
	/**
	 * The t.chain login service that the login helper always calls.
	 */
	static UamsLoginSP sp;

	@BeforeAll
	static void start() throws Exception {
		File home = UamsTestHome.prepare("server");
		// rejectDelay=0 keeps rejections from waiting, and the event domain gets the class name
		// plus System.nanoTime() so it is new on every run. The Java literal for the delimiter
		// puts two backslash characters into the line. In t.chain, t.name and t.more come before
		// login.log and the account steps, t.imp runs after login.account and t.ext after
		// login.constraints. t.front and t.input.chain are separate chains for the provisioning
		// and input tests.
		UamsTestHome.append(home, "uams.modules", "login.auth.property.rejectDelay=0",
			"event.props.property.event.domain=" + StepChainStepsTest.class.getName() + System.nanoTime(),
			"t.name.mcid=t.name", "t.name.class=mellano.uamsimpl.server.login.step.utils.ParseLoginNameStepModule",
			"t.name.property.user.name.delimiter=\\\\",
			"t.more.mcid=t.more", "t.more.class=mellano.uamsimpl.server.login.step.misc.AdditionalStepModule",
			"t.more.property.additional.parameters=pin",
			"t.imp.mcid=t.imp", "t.imp.class=mellano.uamsimpl.server.login.step.auth.ImpersonationAuthStepModule",
			"t.imp.inheritprops=login.auth", "t.imp.dependency.0=login.ctc.auth", "t.imp.property.mac.crypto.service=mac.crypto", "t.imp.dependency.1=UamsRoleHierarchy",
			"t.imp.property.role.hierarchy=UamsRoleHierarchy", "t.imp.property.authn.su.rolename=admins",
			"t.ext.mcid=t.ext", "t.ext.class=mellano.uamsimpl.server.login.step.extticket.ExtTicketStepModule",
			"t.ext.dependency.0=login.ticket.attr", "t.ext.property.tkt.attr.service=login.ticket.attr", "t.ext.property.attr.names=appId",
			"t.sessions.mcid=t.sessions", "t.sessions.class=mellano.uamsimpl.server.sessionctrl.ticket.UamsTicketSessionCtrlModule",
			"t.sessions.dependency.0=login.sessions", "t.sessions.dependency.1=sess.ticket.attr",
			"t.sessions.property.delegate.service=login.sessions", "t.sessions.property.ticket.attribute.helper=sess.ticket.attr",
			"t.session.mcid=t.session", "t.session.class=mellano.uamsimpl.server.login.step.session.SessionStepModule",
			"t.session.inheritprops=login.session", "t.session.dependency.0=login.session", "t.session.dependency.1=t.sessions",
			"t.session.property.session.ctrl.service=t.sessions",
			"t.trusted.mcid=t.trusted", "t.trusted.class=mellano.uamsimpl.server.login.step.auth.TrustedAccountStepModule",
			"t.trusted.dependency.0=user.tickets", "t.trusted.dependency.1=pwd.policy", "t.trusted.dependency.2=uams.object.factory", "t.trusted.property.users.manager.read=user.tickets",
			"t.trusted.property.object.factory=uams.object.factory", "t.trusted.property.pwd.generator=pwd.policy",
			"t.trusted.property.default.role=guests",
			"t.env.mcid=t.env", "t.env.class=mellano.uamsimpl.server.login.step.env.EnvStepModule",
			"t.env.dependency.0=sess.storage", "t.env.property.session.manager=sess.storage", "t.env.property.use.default=false",
			"t.front.mcid=t.front", "t.front.class=" + StepLoginSpModule.class.getName(), "t.front.inheritprops=UamsLoginSP",
			"t.front.access=public", "t.front.dependency.0=UamsLoginSP", "t.front.dependency.1=t.trusted", "t.front.dependency.2=t.env",
			"t.front.property.login.steps=login.init, login.log, login.props, t.trusted, login.session, t.env, login.profile",
			"t.input.mcid=t.input", "t.input.class=mellano.uamsimpl.server.login.step.auth.TrustedInputStepModule",
			"t.input.dependency.0=uams.object.factory", "t.input.dependency.1=login.users", "t.input.property.object.factory=uams.object.factory",
			"t.input.property.user.manager=login.users", "t.input.property.business.entity=acme", "t.input.property.mandatory.props=Env, role",
			"t.ctxsession.mcid=t.ctxsession", "t.ctxsession.class=mellano.uamsimpl.server.login.step.session.SessionStepModule",
			"t.ctxsession.inheritprops=login.session", "t.ctxsession.dependency.0=login.session", "t.ctxsession.property.mayuse.context.user=true",
			"t.input.chain.mcid=t.input.chain", "t.input.chain.class=" + StepLoginSpModule.class.getName(), "t.input.chain.inheritprops=UamsLoginSP",
			"t.input.chain.access=public", "t.input.chain.dependency.0=t.front", "t.input.chain.dependency.1=t.input", "t.input.chain.dependency.2=t.ctxsession",
			"t.input.chain.property.login.steps=login.init, login.log, login.props, t.input, t.ctxsession, t.env",
			"t.chain.mcid=t.chain", "t.chain.class=" + StepLoginSpModule.class.getName(), "t.chain.inheritprops=UamsLoginSP", "t.chain.access=public",
			"t.chain.dependency.0=UamsLoginSP", "t.chain.dependency.1=t.name", "t.chain.dependency.2=t.more",
			"t.chain.dependency.3=t.imp", "t.chain.dependency.4=t.ext", "t.chain.dependency.5=t.session",
			"t.chain.property.login.steps=login.init, t.name, login.username, t.more, login.log, login.props, login.account.update, login.account, t.imp, t.session, login.constraints, t.ext, login.profile",
			"t.chain.property.logout.steps=login.log, t.session");
		UamsTestHome.start();
		users = UamsSystem.getUamsManager();
		ms = users.openUamsSession(null);
		sp = (UamsLoginSP) UamsSystem.getService(null, "t.chain");
		// Used once to store noah's credential as an MD5 digest of the password bytes, so that
		// account is checked through a UamsDigestCredential instead of a plain password.
		UamsEncryptionService digest = (UamsEncryptionService) UamsSystem.getService(null, "digest.service");
		// admins is the role t.imp takes as authn.su.rolename, so in the impersonation test only
		// this account's ticket may act for another user.
		add("mia", new UamsPasswordCredential("Mia1pass"), "admins");
		add("noah", new UamsDigestCredential(digest.encryptMsg(null, "MD5", "Noah1pass".getBytes()), "MD5"));
		add("olga", new UamsPasswordCredential("Olga1pass"));
	}

	/**
	 * Roles are added one by one; with none given the account has no roles.
	 */
	static void add(String name, UamsCredential cred, String... roles) throws Exception {
		UamsUser u = new UamsUserImpl(name);
		u.setCredentials(cred);
		for (String r : roles)
			u.addRole(r);
		users.addUser(ms, u);
	}

	/**
	 * indata is read as key, value pairs: ("pin", "1") becomes {pin=1}, and an odd count makes
	 * indata[i + 1] run past the end. Every call reports client host ws-8 and access host portal,
	 * with no target.
	 */
	static UamsLoginSPResponse login(UamsLoginContext ctx, String name, UamsCredential cred, long flags, String... indata) {
		Hashtable in = new Hashtable();
		for (int i = 0; i < indata.length; i += 2)
			in.put(indata[i], indata[i + 1]);
		return sp.login(ctx, new LoginInputData(name, cred, null, flags, "ws-8", "portal", in));
	}

	/**
	 * Round one sends appId but no pin and stops with status 2 asking for pin; round two resumes
	 * that context with the pin only, and the ticket still carries appId=crm.
	 */
	@Test
	void aDomainNameIsParsedAMissingParameterIsAskedForAndTheTicketCarriesTheApplication() throws Exception {
		UamsLoginSPResponse ask = login(null, "CORP\\mia", new UamsPasswordCredential("Mia1pass"), 0, "appId", "crm");
		assertEquals(2, ask.getLoginCtx().getStatus());
		assertEquals("pin", ((UamsAdditionalLoginData) ask.getInteractionData()).getParameters()[0].getName());
		UamsLoginSPResponse done = login(ask.getLoginCtx(), "CORP\\mia", new UamsPasswordCredential("Mia1pass"), 0, "pin", "1234");
		assertEquals(1, done.getLoginCtx().getStatus(), String.valueOf(done.getInteractionData()));
		String ticket = done.getLoginCtx().getTicket();
		assertTrue(ticket.startsWith("EXT<Tksmau") && ticket.endsWith(";appId=crm;>"), ticket);
		// substring(4, ...) drops the four characters of EXT< and cuts at the first ';', leaving
		// the inner ticket, which the chain validates on its own.
		assertTrue(sp.isValidTicket(ticket.substring(4, ticket.indexOf(';'))));
		assertEquals("mia", done.getLoginCtx().getProfile().get("UamsUsername"));
		// A name with nothing after the delimiter ends with status 3, not the rejection status 4
		// or the pin prompt.
		assertEquals(3, login(null, "CORP\\", new UamsPasswordCredential("Mia1pass"), 0, "pin", "1").getLoginCtx().getStatus());
	}

	@Test
	void aDigestCredentialAndAValidTicketOfTheSameUserAreAccepted() throws Exception {
		// The plain password sent is accepted against the stored digest; a wrong one is rejected
		// with status 4.
		UamsLoginSPResponse ok = login(null, "noah", new UamsPasswordCredential("Noah1pass"), 0, "pin", "1");
		assertEquals(1, ok.getLoginCtx().getStatus());
		assertEquals(4, login(null, "noah", new UamsPasswordCredential("Noah2pass"), 0, "pin", "1").getLoginCtx().getStatus());
		String ticket = ok.getLoginCtx().getTicket();
		// With flag 8 noah's own ticket passes, the same ticket under olga is rejected, and even
		// noah's right password is rejected.
		assertEquals(1, login(null, "noah", new UamsTicketCredential(ticket), 8, "pin", "1").getLoginCtx().getStatus());
		assertEquals(4, login(null, "olga", new UamsTicketCredential(ticket), 8, "pin", "1").getLoginCtx().getStatus());
		assertEquals(4, login(null, "noah", new UamsPasswordCredential("Noah1pass"), 8, "pin", "1").getLoginCtx().getStatus());
	}

	@Test
	void onlyAValidTicketOfTheSuperUserRoleMayImpersonate() throws Exception {
		String mia = login(null, "mia", new UamsPasswordCredential("Mia1pass"), 0, "pin", "1").getLoginCtx().getTicket();
		String olga = login(null, "olga", new UamsPasswordCredential("Olga1pass"), 0, "pin", "1").getLoginCtx().getTicket();
		// Flag 4 with mia's ticket asks to become olga; since mia holds admins, the login succeeds
		// and the new session belongs to olga.
		UamsLoginSPResponse as = login(null, "olga", new UamsTicketCredential(mia), 4, "pin", "1");
		assertEquals(1, as.getLoginCtx().getStatus());
		UamsSessionCtrlService ctrl = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
		assertEquals("olga", ctrl.getSession(null, as.getLoginCtx().getTicket()).getUserName());
		// The reverse fails because olga lacks admins, and the reason is an
		// ImpersonationCheckReason.
		UamsLoginSPResponse refused = login(null, "mia", new UamsTicketCredential(olga), 4, "pin", "1");
		assertEquals(4, refused.getLoginCtx().getStatus());
		assertTrue(refused.getInteractionData() instanceof ImpersonationCheckReason);
	}

	/**
	 * t.front sends no credential; its chain runs t.trusted before login.session and t.env.
	 */
	@Test
	void aTrustedFrontEndProvisionsUnknownUsersAndTheUserChoosesAnEnvironment() throws Exception {
		UamsLoginSP front = (UamsLoginSP) UamsSystem.getService(null, "t.front");
		UamsLoginSPResponse tess = front.login(null, new LoginInputData("tess", null, null, 0, "ws-8", "portal", new Hashtable()));
		// tess is unknown: the login is rejected with NoEnvAvailableReason, yet the account has
		// been created with the default role guests and stays.
		assertEquals(4, tess.getLoginCtx().getStatus());
		assertTrue(tess.getInteractionData() instanceof mellano.uamsimpl.shared.login.NoEnvAvailableReason);
		assertTrue(users.getUser(ms, "tess").isInRole("guests"), "an unknown user is provisioned");

		// Roles are written as environment&role, so sales&clerk pairs environment sales with role
		// clerk.
		add("uma", new UamsPasswordCredential("Uma1pass"), "sales&clerk", "hr&viewer");
		UamsLoginSPResponse choose = front.login(null, new LoginInputData("uma", null, null, 0, "ws-8", "portal", new Hashtable()));
		// With two environments the chain stops with status 2 and lists them as hr then sales, not
		// in the order the roles were added.
		assertEquals(2, choose.getLoginCtx().getStatus());
		assertEquals(java.util.List.of("hr", "sales"),
			java.util.List.of(((mellano.uamsimpl.shared.login.EnvironmentAdditionalData) choose.getInteractionData()).getEnvironments()));
		// The choice goes back under the key environment, together with the previous round's
		// context.
		Hashtable chosen = new Hashtable();
		chosen.put("environment", "sales");
		UamsLoginSPResponse done = front.login(choose.getLoginCtx(), new LoginInputData("uma", null, null, 0, "ws-8", "portal", chosen));
		assertEquals(1, done.getLoginCtx().getStatus(), String.valueOf(done.getInteractionData()));
		UamsSessionCtrlService ctrl = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
		// Only the chosen environment's role reaches the session: clerk is there, viewer is not.
		assertTrue(ctrl.getSession(null, done.getLoginCtx().getTicket()).isInRole("clerk"));
		assertFalse(ctrl.getSession(null, done.getLoginCtx().getTicket()).isInRole("viewer"));
	}

	/**
	 * vera is never added; t.input takes the user from the input data, and its mandatory.props
	 * require both Env and role.
	 */
	@Test
	void trustedInputNamesTheUserHisEnvironmentAndRole() throws Exception {
		UamsLoginSP input = (UamsLoginSP) UamsSystem.getService(null, "t.input.chain");
		Hashtable in = new Hashtable();
		in.put("Env", "ops");
		in.put("role", "operator");
		UamsLoginSPResponse ok = input.login(null, new LoginInputData("vera", null, null, 0, "ws-8", "portal", in));
		assertEquals(1, ok.getLoginCtx().getStatus(), String.valueOf(ok.getInteractionData()));
		UamsSessionCtrlService ctrl = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
		assertEquals("vera", ctrl.getSession(null, ok.getLoginCtx().getTicket()).getUserName());
		assertTrue(ctrl.getSession(null, ok.getLoginCtx().getTicket()).isInRole("operator"));
		Hashtable noRole = new Hashtable();
		noRole.put("Env", "ops");
		// Without role the login ends with status 3.
		assertEquals(3, input.login(null, new LoginInputData("vera", null, null, 0, "ws-8", "portal", noRole)).getLoginCtx().getStatus());
	}
}

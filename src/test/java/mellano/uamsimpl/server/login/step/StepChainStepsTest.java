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
	static Object ms;
	static UamsLoginSP sp;

	@BeforeAll
	static void start() throws Exception {
		File home = UamsTestHome.prepare("server");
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
			"t.chain.mcid=t.chain", "t.chain.class=" + StepLoginSpModule.class.getName(), "t.chain.inheritprops=UamsLoginSP", "t.chain.access=public",
			"t.chain.dependency.0=UamsLoginSP", "t.chain.dependency.1=t.name", "t.chain.dependency.2=t.more",
			"t.chain.dependency.3=t.imp", "t.chain.dependency.4=t.ext", "t.chain.dependency.5=t.session",
			"t.chain.property.login.steps=login.init, t.name, login.username, t.more, login.log, login.props, login.account.update, login.account, t.imp, t.session, login.constraints, t.ext, login.profile",
			"t.chain.property.logout.steps=login.log, t.session");
		UamsTestHome.start();
		users = UamsSystem.getUamsManager();
		ms = users.openUamsSession(null);
		sp = (UamsLoginSP) UamsSystem.getService(null, "t.chain");
		UamsEncryptionService digest = (UamsEncryptionService) UamsSystem.getService(null, "digest.service");
		add("mia", new UamsPasswordCredential("Mia1pass"), "admins");
		add("noah", new UamsDigestCredential(digest.encryptMsg(null, "MD5", "Noah1pass".getBytes()), "MD5"));
		add("olga", new UamsPasswordCredential("Olga1pass"));
	}

	static void add(String name, UamsCredential cred, String... roles) throws Exception {
		UamsUser u = new UamsUserImpl(name);
		u.setCredentials(cred);
		for (String r : roles)
			u.addRole(r);
		users.addUser(ms, u);
	}

	static UamsLoginSPResponse login(UamsLoginContext ctx, String name, UamsCredential cred, long flags, String... indata) {
		Hashtable in = new Hashtable();
		for (int i = 0; i < indata.length; i += 2)
			in.put(indata[i], indata[i + 1]);
		return sp.login(ctx, new LoginInputData(name, cred, null, flags, "ws-8", "portal", in));
	}

	@Test
	void aDomainNameIsParsedAMissingParameterIsAskedForAndTheTicketCarriesTheApplication() throws Exception {
		UamsLoginSPResponse ask = login(null, "CORP\\mia", new UamsPasswordCredential("Mia1pass"), 0, "appId", "crm");
		assertEquals(2, ask.getLoginCtx().getStatus());
		assertEquals("pin", ((UamsAdditionalLoginData) ask.getInteractionData()).getParameters()[0].getName());
		UamsLoginSPResponse done = login(ask.getLoginCtx(), "CORP\\mia", new UamsPasswordCredential("Mia1pass"), 0, "pin", "1234");
		assertEquals(1, done.getLoginCtx().getStatus(), String.valueOf(done.getInteractionData()));
		String ticket = done.getLoginCtx().getTicket();
		assertTrue(ticket.startsWith("EXT<Tksmau") && ticket.endsWith(";appId=crm;>"), ticket);
		assertTrue(sp.isValidTicket(ticket.substring(4, ticket.indexOf(';'))));
		assertEquals("mia", done.getLoginCtx().getProfile().get("UamsUsername"));
		assertEquals(3, login(null, "CORP\\", new UamsPasswordCredential("Mia1pass"), 0, "pin", "1").getLoginCtx().getStatus());
	}

	@Test
	void aDigestCredentialAndAValidTicketOfTheSameUserAreAccepted() throws Exception {
		UamsLoginSPResponse ok = login(null, "noah", new UamsPasswordCredential("Noah1pass"), 0, "pin", "1");
		assertEquals(1, ok.getLoginCtx().getStatus());
		assertEquals(4, login(null, "noah", new UamsPasswordCredential("Noah2pass"), 0, "pin", "1").getLoginCtx().getStatus());
		String ticket = ok.getLoginCtx().getTicket();
		assertEquals(1, login(null, "noah", new UamsTicketCredential(ticket), 8, "pin", "1").getLoginCtx().getStatus());
		assertEquals(4, login(null, "olga", new UamsTicketCredential(ticket), 8, "pin", "1").getLoginCtx().getStatus());
	}

	@Test
	void onlyAValidTicketOfTheSuperUserRoleMayImpersonate() throws Exception {
		String mia = login(null, "mia", new UamsPasswordCredential("Mia1pass"), 0, "pin", "1").getLoginCtx().getTicket();
		String olga = login(null, "olga", new UamsPasswordCredential("Olga1pass"), 0, "pin", "1").getLoginCtx().getTicket();
		UamsLoginSPResponse as = login(null, "olga", new UamsTicketCredential(mia), 4, "pin", "1");
		assertEquals(1, as.getLoginCtx().getStatus());
		UamsSessionCtrlService ctrl = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
		assertEquals("olga", ctrl.getSession(null, as.getLoginCtx().getTicket()).getUserName());
		UamsLoginSPResponse refused = login(null, "mia", new UamsTicketCredential(olga), 4, "pin", "1");
		assertEquals(4, refused.getLoginCtx().getStatus());
		assertTrue(refused.getInteractionData() instanceof ImpersonationCheckReason);
	}
}

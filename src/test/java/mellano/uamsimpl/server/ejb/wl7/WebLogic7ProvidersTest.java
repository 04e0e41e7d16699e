package mellano.uamsimpl.server.ejb.wl7;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.WebLogicServer;
import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUserImpl;
import mellano.uams.login.UamsLoginSP;
import weblogic.security.spi.Resource;
import weblogic.security.spi.Result;

/**
 * The WebLogic 7 providers on the example WebLogic server, on the server home with the modules of
 * conf/weblogic: ann (role clerks) and max (role managers) log in through the JAAS entries of the
 * authentication provider; the authorization provider, the role mapper and the adjudicator answer
 * for the EJB method shop.OrderBean.submit.
 */
public class WebLogic7ProvidersTest {

	static WebLogicServer server;
	static Resource submit = WebLogicServer.ejb("shop", "OrderBean", "submit");

	/** Prepares the server home with the modules of the given layers (conf/NAME/uams.modules). */
	public static File home(String... layers) throws Exception {
		File home = UamsTestHome.prepare("server");
		for (String layer : layers)
			UamsTestHome.append(home, "uams.modules", Files.readString(Path.of("conf", layer, "uams.modules")));
		return home;
	}

	/** Adds the roles and the users ann (clerks) and max (managers) through the UAMS manager. */
	public static void users() throws Exception {
		UamsManager manager = UamsSystem.getUamsManager();
		Object session = manager.openUamsSession(null);
		for (String role : new String[] {"clerks", "managers"})
			manager.addRole(session, new UamsRoleImpl(role));
		for (String[] user : new String[][] {{"ann", "Secret1pw", "clerks"}, {"max", "Secret2pw", "managers"}}) {
			UamsUserImpl u = new UamsUserImpl(user[0]);
			u.setCredentials(new UamsPasswordCredential(user[1]));
			u.addRole(user[2]);
			manager.addUser(session, u);
		}
	}

	@BeforeAll
	static void start() throws Exception {
		home("weblogic");
		UamsTestHome.start();
		users();
		server = new WebLogicServer();
	}

	@Test
	void loginModuleConfigurationLogsInWithUserAndPassword() throws Exception {
		Subject subject = server.login("ann", "Secret1pw");
		String ticket = WebLogicServer.names(subject).get(0);
		assertTrue(subject.getPrincipals().contains(new UamsPrincipalImpl(ticket)));
		assertTrue(((UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP")).isValidTicket(ticket));
		assertThrows(LoginException.class, () -> server.login("ann", "Wrong1pw"));
	}

	@Test
	void identityAsserterAndTicketLoginModuleAcceptATicket() throws Exception {
		String ticket = WebLogicServer.names(server.login("max", "Secret2pw")).get(0);
		assertEquals(List.of(ticket), WebLogicServer.names(server.assertIdentity("UamsTicket", ticket.getBytes("UTF-8"))));
		assertThrows(LoginException.class, () -> server.assertIdentity("UamsTicket", "Tksnotaticket"));
	}

	@Test
	void deployedPolicyGrantsItsRolesAndDeniesOthers() throws Exception {
		Resource cancel = WebLogicServer.ejb("shop", "OrderBean", "cancel");
		Subject ann = server.login("ann", "Secret1pw"), max = server.login("max", "Secret2pw");
		assertEquals(Result.ABSTAIN, server.decide(ann, cancel));
		server.deployPolicy(cancel, "clerks");
		assertEquals(Result.PERMIT, server.decide(ann, cancel));
		assertEquals(Result.DENY, server.decide(max, cancel));
		assertEquals(Result.DENY, server.decide(new Subject(), cancel));
		assertTrue(server.isAccessAllowed(ann, cancel));
		assertFalse(server.isAccessAllowed(max, cancel));
		// a redeployment replaces the roles of the policy
		server.deployPolicy(cancel, "managers");
		assertEquals(Result.DENY, server.decide(ann, cancel));
		assertEquals(Result.PERMIT, server.decide(max, cancel));
	}

	@Test
	void roleMapperGivesTheDeployedRolesOfTheSubject() throws Exception {
		Subject ann = server.login("ann", "Secret1pw"), max = server.login("max", "Secret2pw");
		server.deployRole(submit, "approvers", "managers");
		server.deployRole(submit, "shoppers", "clerks", "managers");
		assertEquals(Set.of("shoppers"), server.getRoles(ann, submit).keySet());
		assertEquals(Set.of("approvers", "shoppers"), server.getRoles(max, submit).keySet());
		server.undeployRole(submit, "approvers");
		assertEquals(Set.of("shoppers"), server.getRoles(max, submit).keySet());
		assertTrue(server.getRoles(new Subject(), submit).isEmpty());
	}

	@Test
	void adjudicatorCombinesTheResultsByItsStrategy() {
		// conf/weblogic: adjudication.strategy=1, a permit and no deny
		assertTrue(server.adjudicate(Result.PERMIT, Result.ABSTAIN));
		assertFalse(server.adjudicate(Result.PERMIT, Result.DENY));
		assertFalse(server.adjudicate(Result.ABSTAIN));
	}
}

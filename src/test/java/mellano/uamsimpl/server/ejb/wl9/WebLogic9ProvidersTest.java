/*
 * Tests the WebLogic 9 provider interfaces on a server home whose module list joins the weblogic
 * and weblogic9 layers. It reuses the home preparation and the users ann and max from the WebLogic
 * 7 test. Setup builds the home, starts UAMS, adds the users through the started system's manager,
 * and creates the server object last. One test checks password login and ticket assertion. The
 * other deploys a policy, redeploys it, then undeploys it.
 */
package mellano.uamsimpl.server.ejb.wl9;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.WebLogic9Server;
import example.WebLogicServer;
import mellano.test.UamsTestHome;
import mellano.uamsimpl.server.ejb.wl7.WebLogic7ProvidersTest;
import weblogic.security.spi.Resource;
import weblogic.security.spi.Result;

/**
 * The WebLogic 9 providers on the example WebLogic 9 server (the modules of conf/weblogic and
 * conf/weblogic9): login and identity assertion through AuthenticationProviderV2, policies
 * deployed between startDeployPolicies and endDeployPolicies.
 */
public class WebLogic9ProvidersTest {

	static WebLogic9Server server;

	@BeforeAll
	static void start() throws Exception {
		// The weblogic9 modules are appended to the same uams.modules as the weblogic ones, and
		// this happens before UamsTestHome.start().
		WebLogic7ProvidersTest.home("weblogic", "weblogic9");
		UamsTestHome.start();
		WebLogic7ProvidersTest.users();
		server = new WebLogic9Server();
	}

	@Test
	void loginAndIdentityAssertionThroughTheSecondInterfaces() throws Exception {
		String ticket = WebLogicServer.names(server.login("ann", "Secret1pw")).get(0);
		// Unlike the WebLogic 7 test, the ticket goes in as a String rather than UTF-8 bytes, and
		// the asserted subject must carry exactly that one name.
		assertEquals(List.of(ticket), WebLogicServer.names(server.assertIdentity("UamsTicket", ticket)));
		assertThrows(LoginException.class, () -> server.login("ann", "Wrong1pw"));
	}

	@Test
	void applicationPoliciesDeployedThroughAHandle() throws Exception {
		Resource list = WebLogicServer.ejb("shop", "CatalogBean", "list");
		Subject ann = server.login("ann", "Secret1pw"), max = server.login("max", "Secret2pw");
		server.deployPolicy(list, "managers");
		assertEquals(Result.DENY, server.decide(ann, list));
		assertEquals(Result.PERMIT, server.decide(max, list));
		server.deployPolicy(list, "clerks", "managers");
		assertEquals(Result.PERMIT, server.decide(ann, list));
		// the policies stay in UAMS: undeploying and deleting the application keep them
		server.undeployPolicy(list);
		server.deleteApplication();
		// Ann still gets PERMIT from the clerks-and-managers deployment after undeploy and delete,
		// so the decision does not depend on the application handle.
		assertEquals(Result.PERMIT, server.decide(ann, list));
		server.deployRole(list, "browsers", "clerks");
		assertEquals(Set.of("browsers"), server.getRoles(ann, list).keySet());
	}
}

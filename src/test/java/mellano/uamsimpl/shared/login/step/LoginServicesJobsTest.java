/*
 * Starts a server home extended with test modules and checks three login services built on the
 * step chain: the dispatcher, the result cache and the context cache. Setup appends module
 * properties before start, including a chain whose middle step is the two-round
 * CallbackRoundStepModule. It then adds users kate and leo through a manager session. Each test
 * fetches its service by module id and reads outcomes from the status and ticket of the returned
 * login context.
 */
package mellano.uamsimpl.shared.login.step;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUserImpl;
import mellano.uams.cred.UamsClientTokenCredentialService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.credentials.ClientTokenCredential;
import mellano.uamsimpl.server.login.step.StepLoginSpModule;
import mellano.uams.UamsCredential;

/**
 * The login services built on the step chain in the shipped server home: the CTC dispatcher, the
 * result cache and the multi-round context cache (over a test chain whose step needs two rounds).
 */
class LoginServicesJobsTest {

	static UamsManager users;
	/**
	 * Manager session from openUamsSession, used only to add the users.
	 */
	static Object ms;
	static UamsLoginSP dispatcher;

	@BeforeAll
	static void start() throws Exception {
		File home = UamsTestHome.prepare("server");
		// Appended before start: the reject delay is zeroed, the event domain is made unique per
		// run with nanoTime, and test.round registers the two-round step. Then test.rounds builds
		// a step login service running login.init, test.round and login.session, and
		// login.context.cache is pointed at test.rounds.
		UamsTestHome.append(home, "uams.modules", "login.auth.property.rejectDelay=0",
			"event.props.property.event.domain=" + LoginServicesJobsTest.class.getName() + System.nanoTime(),
			"test.round.mcid=test.round", "test.round.class=" + CallbackRoundStepModule.class.getName(),
			"test.rounds.mcid=test.rounds", "test.rounds.class=" + StepLoginSpModule.class.getName(),
			"test.rounds.inheritprops=UamsLoginSP", "test.rounds.dependency.0=UamsLoginSP", "test.rounds.dependency.1=test.round",
			"test.rounds.property.login.steps=login.init, test.round, login.session",
			"login.context.cache.dependency.1=test.rounds", "login.context.cache.property.loginsp.service=test.rounds");
		UamsTestHome.start();
		users = UamsSystem.getUamsManager();
		ms = users.openUamsSession(null);
		for (String name : new String[] { "kate", "leo" }) {
			UamsUserImpl u = new UamsUserImpl(name);
			// Each password is the upper-cased name plus 1pass, giving KATE1pass and LEO1pass.
			u.setCredentials(new UamsPasswordCredential(name.toUpperCase() + "1pass"));
			users.addUser(ms, u);
		}
		dispatcher = (UamsLoginSP) UamsSystem.getService(null, "login.dispatcher");
	}

	/**
	 * Every dispatcher login here uses the ws-2 and portal arguments.
	 */
	static UamsLoginSPResponse login(String name, UamsCredential cred) {
		return dispatcher.login(null, new LoginInputData(name, cred, null, 0, "ws-2", "portal", new Hashtable()));
	}

	@Test
	void theDispatcherSendsAClientTokenCredentialToTheCtcChain() throws Exception {
		UamsClientTokenCredentialService ctcs = (UamsClientTokenCredentialService) UamsSystem.getService(null, "UamsClientTokenCredentialService");
		// A client token credential issued for kate; the test expects status 1 for kate and 4 when
		// leo presents it.
		ClientTokenCredential ctc = ctcs.createClientTokenCredential(null, "kate", 0L);
		UamsLoginSPResponse ok = login("kate", ctc);
		assertEquals(1, ok.getLoginCtx().getStatus());
		assertTrue(dispatcher.isValidTicket(ok.getLoginCtx().getTicket()));
		assertEquals(4, login("leo", ctc).getLoginCtx().getStatus());
		ClientTokenCredential forged = ctcs.createClientTokenCredential(null, "kate", 0L);
		// Signing the token over other bytes makes the login fail with status 4.
		forged.signData(forged.getCryptoResourceName(), "forged".getBytes());
		assertEquals(4, login("kate", forged).getLoginCtx().getStatus());
		// A password credential through the dispatcher still logs leo in.
		assertEquals(1, login("leo", new UamsPasswordCredential("LEO1pass")).getLoginCtx().getStatus());
	}

	@Test
	void theResultCacheGivesARepeatedLoginItsTicketWithACount() throws Exception {
		UamsLoginSP cached = (UamsLoginSP) UamsSystem.getService(null, "login.cached");
		LoginInputData in = new LoginInputData("leo", new UamsPasswordCredential("LEO1pass"), null, 0, "ws-3", "portal", new Hashtable());
		String first = cached.login(null, in).getLoginCtx().getTicket();
		String second = cached.login(null, in).getLoginCtx().getTicket();
		// A repeated identical login returns EXT< plus the first ticket and a count; only the part
		// before the count's number is compared.
		assertEquals("EXT<" + first + ";count=", second.substring(0, second.lastIndexOf('=') + 1));
		assertTrue(cached.isValidTicket(second));
		// A wrong password gets no cached ticket and fails with status 4.
		assertEquals(4, cached.login(null, new LoginInputData("leo", new UamsPasswordCredential("LEO2pass"), null, 0, "ws-3", "portal", new Hashtable())).getLoginCtx().getStatus());
		LoginInputData elsewhere = new LoginInputData("leo", new UamsPasswordCredential("LEO1pass"), null, 0, "ws-4", "portal", new Hashtable());
		// A login with ws-4 instead of ws-3 differs in input and gets a plain ticket, not the
		// cached form.
		assertTrue(cached.login(null, elsewhere).getLoginCtx().getTicket().startsWith("Tksmau"));
		assertTrue(cached.logout(first));
		// After the first ticket is logged out, the same input gets a plain ticket again.
		assertTrue(cached.login(null, in).getLoginCtx().getTicket().startsWith("Tksmau"), "a logged out ticket is not served again");
	}

	@Test
	void theContextCacheKeepsTheCallbackContextOnTheServerBetweenRounds() throws Exception {
		UamsLoginSP rounds = (UamsLoginSP) UamsSystem.getService(null, "login.context.cache");
		LoginInputData in = new LoginInputData("kate", new UamsPasswordCredential("KATE1pass"), null, 0, "ws-5", "portal", new Hashtable());
		// The first round ends with status 2, as the test step has only stored its callback
		// context.
		UamsLoginSPResponse first = rounds.login(null, in);
		assertEquals(2, first.getLoginCtx().getStatus());
		Hashtable shared = ((StepLoginContext) first.getLoginCtx()).getSharedState();
		// The callback context is absent from the shared state handed back while login.cache.key
		// is present, so the context stays with the cache service between rounds.
		assertNull(shared.get("callback.context"));
		assertNotNull(shared.get("login.cache.key"));
		UamsLoginContext again = first.getLoginCtx();
		// Passing the returned context back lets the step find its callback context, record its
		// token and return status 1.
		UamsLoginSPResponse done = rounds.login(again, in);
		assertEquals(1, done.getLoginCtx().getStatus());
		// The restored token is the one the step built in the first round from kate's name.
		assertEquals("round-1 of kate", ((StepLoginContext) done.getLoginCtx()).getSharedState().get("restored.token"));
		assertTrue(rounds.isValidTicket(done.getLoginCtx().getTicket()));
	}
}

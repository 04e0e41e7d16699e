package mellano.uamsimpl.server.comm;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUserImpl;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;

/** Two servers behind the client's invoker: the balancer spreads calls, and they go on when one stops. */
class FailoverJobsTest {

	static CommServers.Server a, b;

	@BeforeAll
	static void start() throws Exception {
		a = new CommServers.Server("a");
		b = new CommServers.Server("b");
		UamsTestHome.prepare("client");
		System.setProperty("uams.server.port", Integer.toString(a.port));
		System.setProperty("uams.server2.startup", "enabled");
		System.setProperty("uams.server2.port", Integer.toString(b.port));
		System.setProperty("uams.client.connections", "tcp.conn,tcp.conn.2");
		UamsTestHome.start();
	}

	@AfterAll
	static void stop() throws Exception {
		a.program.stop();
		b.program.stop();
	}

	static String sites(UamsSystemPropertiesReader reader, int calls) {
		StringBuilder sites = new StringBuilder();
		for (int i = 0; i < calls; i++)
			sites.append(reader.getString(null, "site", "?"));
		return sites.toString();
	}

	@Test
	void callsAreSpreadAndGoOnWhenAServerStopsButOnlyIdempotentOnesAreRetried() throws Exception {
		UamsSystemPropertiesReader reader = (UamsSystemPropertiesReader) UamsSystem.getService(null, "UamsSystemProperties");
		assertEquals("abab", sites(reader, 4));
		a.program.stop();
		assertEquals("bbbbbb", sites(reader, 6));
		// the login goes on at the other server too: an unknown user is rejected (4), not failed (3)
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
		assertEquals(4, sp.login(null, new LoginInputData("nobody", new UamsPasswordCredential("Secret123"), null, 0, "ws-1", "portal", null)).getLoginCtx().getStatus());

		// adding an object is not idempotent: the call that goes to the stopped server is not retried
		UamsObjectManager users = (UamsObjectManager) UamsSystem.getService(null, "UamsUserHistoryManager");
		int failed = 0;
		for (String name : new String[] {"fay", "flo"}) {
			UamsUserImpl user = new UamsUserImpl(name);
			user.setCredentials(new UamsPasswordCredential("Secret123"));
			try {
				users.addObject(null, user);
			} catch (UamsException e) {
				failed++;
			}
		}
		assertEquals(1, failed);
	}
}

package mellano.uamsimpl.client.login.jaas.wl7;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import javax.security.auth.Subject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import example.WebLogicClient;
import example.WebLogicServer;
import mellano.test.UamsTestHome;
import mellano.uamsimpl.server.ejb.wl7.WebLogic7ProvidersTest;

/**
 * The JAAS login of the example WebLogic client with UamsWLCallbackHandler: the UAMS login module
 * gets the user, password and target, the client's module the server URL that the handler reads
 * from standard input.
 */
public class UamsWLCallbackHandlerTest {

	@BeforeAll
	static void start() throws Exception {
		UamsTestHome.startServer();
		WebLogic7ProvidersTest.users();
	}

	static Subject login(String user, String password, String url) throws Exception {
		InputStream in = System.in;
		System.setIn(new ByteArrayInputStream((url + "\n").getBytes()));
		try {
			return WebLogicClient.login(new UamsWLCallbackHandler(user, password, "portal"));
		} finally {
			System.setIn(in);
		}
	}

	@Test
	void jaasLoginAnswersTheURLCallback() throws Exception {
		Subject subject = login("ann", "Secret1pw", "t3://localhost:17001");
		assertTrue(WebLogicServer.names(subject).get(0).startsWith("Tks"));
		assertEquals(Set.of("t3://localhost:17001"), subject.getPublicCredentials(String.class));
		// a refused password leaves the UAMS module out: no ticket
		assertEquals(List.of(), WebLogicServer.names(login("ann", "Wrong1pw", "t3://localhost:17001")));
	}
}

/*
 * Runs CommServers.main in another JVM on a server home, so the web application and its UamsSystem
 * listen on a free port, then starts the client UamsSystem in this JVM with its one connection set
 * to the TransportServlet URL. The client's data manager and login services, and an
 * HTTPUamsManager aimed at UamsObjectManagerServlet, then work against the server over HTTP.
 * UamsTransportServlet is also called directly with a UAMS-serialized request. All tests share the
 * one web JVM, which is stopped after the last.
 */
package mellano.uamsimpl.server.comm;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.storage.UamsDataManager;
import mellano.uamscore.io.UamsObjectInputStream;
import mellano.uamscore.io.UamsObjectOutputStream;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.client.login.direct.DirectLoginServiceWrapper;
import mellano.uamsimpl.client.manager.http.HTTPUamsManager;
import mellano.uamsimpl.shared.comm.impl.UamsConfigurationRequest;
import mellano.uamsimpl.shared.comm.impl.UamsConfigurationResponse;

/**
 * The web application (TransportServlet, UamsTransportServlet, UamsObjectManagerServlet, and
 * UamsTransportStartup starting UamsSystem on conf/server) in an embedded Tomcat 9 in another JVM;
 * the client program reaches it through URLObjectConnModule and HTTPUamsManager.
 */
class HttpJobsTest {

	/**
	 * The web JVM, shared by all tests and stopped in stop.
	 */
	static CommServers.Program web;
	/**
	 * Context root URL ending in a slash, to which each servlet name is appended.
	 */
	static String base;

	@BeforeAll
	static void start() throws Exception {
		File server = UamsTestHome.prepare("server");
		web = CommServers.java(server, CommServers.class.getName(), List.of());
		// Waits for the line CommServers.main prints once Tomcat has started.
		String out = web.await("web application on port ");
		// The server's own startup line must be in the output too, so UamsSystem is running before
		// the client connects.
		assertTrue(out.contains("Server started successfully"), out);
		// Pulls the digits after the printed phrase out of the whole output; (?s) lets .* cross
		// line breaks.
		base = "http://localhost:" + out.replaceAll("(?s).*web application on port (\\d+).*", "$1") + "/UamsWebApp/";
		// Prepared after the server home, in the order CommServers asks for.
		UamsTestHome.prepare("client");
		System.setProperty("uams.client.connections", "http.conn");
		// Both properties are set before UamsTestHome.start, which reads them.
		System.setProperty("uams.http.url", base + "TransportServlet");
		UamsTestHome.start();
	}

	@AfterAll
	static void stop() throws Exception {
		web.stop();
	}

	@Test
	void theClientReachesTheServicesThroughTheTransportServlets() throws Exception {
		UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		int users = dm.getTypeId("mellano.uams.UamsUser");
		UamsUserImpl hugo = new UamsUserImpl("hugo");
		hugo.setCredentials(new UamsPasswordCredential("Secret123"));
		dm.addObject(null, hugo, users);
		assertEquals("hugo", dm.getObject(null, "hugo", users).getName());
		// Adding the same user again comes back from the server as UamsDuplicationException.
		assertThrows(UamsDuplicationException.class, () -> dm.addObject(null, hugo, users));

		// UamsTransportServlet reads and writes the UAMS serialization
		HttpURLConnection http = (HttpURLConnection) new URL(base + "UamsTransportServlet").openConnection();
		// setDoOutput must come before getOutputStream, and the request goes as a PUT.
		http.setDoOutput(true);
		http.setRequestMethod("PUT");
		// Closing the stream at the end of the try sends the whole body before the response is
		// read.
		try (UamsObjectOutputStream out = new UamsObjectOutputStream(http.getOutputStream())) {
			out.writeObject(new UamsConfigurationRequest());
		}
		// The reply is read with the matching UAMS input stream and lists the services the server
		// offers.
		UamsConfigurationResponse services = (UamsConfigurationResponse) new UamsObjectInputStream(http.getInputStream()).readObject();
		assertTrue(Arrays.stream(services.getAccessInfo()).anyMatch(s -> s.getName().equals("UamsDataManager")));
	}

	@Test
	void theClientLogsInThroughTheTransportServlet() throws Exception {
		UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		UamsUserImpl lia = new UamsUserImpl("lia");
		lia.setCredentials(new UamsPasswordCredential("Secret123"));
		dm.addObject(null, lia, dm.getTypeId("mellano.uams.UamsUser"));
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
		String ticket = sp.login(null, new LoginInputData("lia", new UamsPasswordCredential("Secret123"), null, 0, "ws-1", "portal", new Hashtable())).getLoginCtx().getTicket();
		assertTrue(sp.isValidTicket(ticket));
		assertTrue(sp.logout(ticket));
		// A login through UamsPropsDirectLogin yields a ticket that ends with ;appId=portal;>.
		assertTrue(((DirectLoginServiceWrapper) UamsSystem.getService(null, "UamsPropsDirectLogin")).login("lia", "Secret123").getTicket().endsWith(";appId=portal;>"));
	}

	@Test
	void httpUamsManagerAddsGetsSetsListsAndRemovesUsersAndRoles() throws Exception {
		UamsManager manager = new HTTPUamsManager(base + "UamsObjectManagerServlet");
		// The session is opened for the principal admin, and every later call passes it.
		Object session = manager.openUamsSession(new UamsPrincipalImpl("admin"));
		manager.addRole(session, new UamsRoleImpl("editors"));
		for (String name : new String[] {"eve", "ed"}) {
			UamsUserImpl user = new UamsUserImpl(name);
			user.setCredentials(new UamsPasswordCredential("Secret123"));
			user.addRole("editors");
			manager.addUser(session, user);
		}
		assertThrows(UamsDuplicationException.class, () -> manager.addRole(session, new UamsRoleImpl("editors")));
		UamsUser eve = manager.getUser(session, "eve");
		eve.setProperty("city", "Haifa");
		manager.setUser(session, eve);
		assertEquals("Haifa", manager.getUser(session, "eve").getProperty("city"));
		// A role filter with at most 10 results finds both users added with that role.
		UamsEnumeration found = manager.getUsers(session, "(role=editors)", 10);
		int count = 0;
		while (found.hasMore()) {
			assertTrue(List.of("eve", "ed").contains(((UamsUser) found.next()).getName()));
			count++;
		}
		assertEquals(2, count);
		// The wildcard edit* in a name filter matches the editors role.
		assertEquals("editors", ((UamsRole) manager.getRoles(session, "(name=edit*)", 10).next()).getName());
		manager.removeUser(session, "ed");
		assertThrows(UamsNotFoundException.class, () -> manager.getUser(session, "ed"));
		manager.removeRole(session, "editors");
		assertThrows(UamsNotFoundException.class, () -> manager.getRole(session, "editors"));
		// A filter missing its closing parenthesis fails with UamsOperationException.
		assertThrows(UamsOperationException.class, () -> manager.getUsers(session, "(name=e*", 10));
	}
}

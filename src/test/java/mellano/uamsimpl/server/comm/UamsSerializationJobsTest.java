/*
 * Runs the UAMS client against a comm server over TCP with UAMS serialization switched on, so
 * every service call in these tests crosses that port. The setup starts the server first. It then
 * prepares the client home, points it at the server's port and switches serialization on, and only
 * then starts the client program. The tests add a role and users through the data manager, query
 * them, provoke a not-found error, authenticate, log in and read audit events, checking what comes
 * back. The shared server's program is stopped after all tests.
 */
package mellano.uamsimpl.server.comm;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUserImpl;
import mellano.uams.audit.UamsAuditService;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.login.UamsLoginSP;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uams.storage.UamsDataManager;

/** The client program over TCP with UAMS serialization (the server's UamsSerializedServiceRequest port). */
class UamsSerializationJobsTest {

	/**
	 * Shared by both tests: its uamsPort is where the client connects, and its program is stopped
	 * once all tests are done.
	 */
	static CommServers.Server server;

	@BeforeAll
	static void start() throws Exception {
		server = new CommServers.Server("a");
		UamsTestHome.prepare("client");
		// Both properties are set before UamsTestHome.start(), so the client started there sees
		// the port and the serialization switch.
		System.setProperty("uams.server.port", Integer.toString(server.uamsPort));
		System.setProperty("uams.serialization", "true");
		UamsTestHome.start();
	}

	@AfterAll
	static void stop() throws Exception {
		server.program.stop();
	}

	@Test
	void usersRolesTheirErrorsAndAuthenticationTravelInUamsSerialization() throws Exception {
		UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		// Each data manager call below names the object kind by one of these type ids, so users
		// and roles are addressed separately.
		int users = dm.getTypeId("mellano.uams.UamsUser"), roles = dm.getTypeId("mellano.uams.UamsRole");
		dm.addObject(null, new UamsRoleImpl("porters"), roles);
		UamsUserImpl pia = new UamsUserImpl("pia");
		pia.setCredentials(new UamsPasswordCredential("Secret123"));
		pia.addRole("porters");
		dm.addObject(null, pia, users);
		// The filter (role=porters) with a limit of 10 is expected to yield pia first, since pia
		// was given that role before being added.
		UamsEnumeration porters = dm.getNames(null, "(role=porters)", 10, users);
		assertEquals("pia", porters.next());
		// The not-found error must arrive with its message "name=nobody" intact, so the exception
		// and its text travel back to the caller.
		assertEquals("name=nobody", assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "nobody", users)).getMessage());
		// Status 1 is the result these tests expect for a correct password.
		assertEquals(1, ((UamsAuthenticationService) UamsSystem.getService(null, "UamsAuthentication"))
			.authenticate(null, "pia", new UamsPasswordCredential("Secret123"), null, 0, 0, null).getStatus());
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP");
		String ticket = sp.login(null, new LoginInputData("pia", new UamsPasswordCredential("Secret123"), null, 0, "ws-1", "portal", new Hashtable())).getLoginCtx().getTicket();
		assertTrue(sp.isValidTicket(ticket));
		// A wrong password raises no exception here; the response instead carries an AuthReason as
		// its interaction data.
		assertTrue(sp.login(null, new LoginInputData("pia", new UamsPasswordCredential("Wrong1pass"), null, 0, "ws-1", "portal", new Hashtable())).getInteractionData() instanceof AuthReason);
	}

	@Test
	void auditEventsTravelInUamsSerialization() throws Exception {
		UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		UamsUserImpl ida = new UamsUserImpl("ida");
		ida.setCredentials(new UamsPasswordCredential("Secret123"));
		dm.addObject(null, ida, dm.getTypeId("mellano.uams.UamsUser"));
		((UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP"))
			.login(null, new LoginInputData("ida", new UamsPasswordCredential("Secret123"), null, 0, "ws-1", "portal", new Hashtable()));
		// Filter (user=ida) with 0 as the last argument; the first event returned is taken, which
		// the login just above produced.
		UamsLogEvent event = (UamsLogEvent) ((UamsAuditService) UamsSystem.getService(null, "UamsAuditService")).getAuditEvents(null, "(user=ida)", 0).next();
		assertEquals("ida", event.getUser());
		// Reads the same value through the event's source, mapping the attribute name USER_ID to
		// its id, so both accessors must agree after the trip.
		assertEquals("ida", event.getString(event.getSource().attributeNameToID("USER_ID")));
	}
}

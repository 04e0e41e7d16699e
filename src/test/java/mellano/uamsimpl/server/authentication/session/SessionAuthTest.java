/*
 * Starts UamsSystem with the cred.auth module bound as CredAuthentication and
 * authentication.service.class set to base.AuthenticationService, so UamsAuthentication hands out
 * the session-opening service. The ticket helpers and the ticket-switching service are built by
 * reflection from class names under PKG. A ticket from the base service names a session in
 * UamsSessionCtrl and stops being valid once that session is closed.
 */
package mellano.uamsimpl.server.authentication.session;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

/**
 * The session-opening and ticket-switching schemes and their ticket helpers, class-loaded as
 * uams.properties names them (the shipped home's UamsAuthentication binding is renamed away).
 */
class SessionAuthTest {

	/**
	 * Package prefix ending in a dot, joined with base. or extended. class names.
	 */
	static final String PKG = "mellano.uamsimpl.server.authentication.session.";

	@BeforeAll
	static void start() throws Exception {
		File home = UamsTestHome.prepare("server");
		// Rebinding the cred.auth module under another name leaves UamsAuthentication to the class
		// set on the next line.
		UamsTestHome.append(home, "uams.modules", "cred.auth.bindname.0=CredAuthentication");
		UamsTestHome.append(home, "uams.properties", "authentication.service.class=" + PKG + "base.AuthenticationService",
			"authentication.service.manager.rejectDelay=0");
		UamsTestHome.start();
		UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		Hashtable<String, Object> spec = new Hashtable<>();
		spec.put("credentials", "Secret12");
		int type = dm.getTypeId("mellano.uams.UamsUser");
		dm.addObject(null, dm.newObject(null, "alice", new UamsObjectHashtableSpec(spec), type), type);
	}

	@Test
	void opensASessionNamedByTheTicket() throws Exception {
		UamsAuthenticationService auth = UamsAuthentication.getAuthenticationService(null);
		// Built by reflection with its no-argument constructor rather than looked up as a service.
		UamsTicketHelper helper = (UamsTicketHelper) Class.forName(PKG + "base.TicketHelper").newInstance();
		UamsAuthenticationContext ok = auth.authenticate(null, "alice", new UamsPasswordCredential("Secret12"), null, 0, 0, null);
		assertEquals(1, ok.getStatus());
		assertTrue(helper.isValid(null, ok.getTicket()));
		assertEquals("alice", helper.getPrincipalName(null, ok.getTicket()));
		// The ticket string serves as the session name when looking the session up.
		assertEquals("alice", UamsSessionCtrl.getSessionCtrlService().getSession(null, ok.getTicket()).getUserName());
		UamsSessionCtrl.getSessionCtrlService().closeSession(null, ok.getTicket());
		// Closing the session makes the same ticket invalid.
		assertFalse(helper.isValid(null, ok.getTicket()));
		assertEquals(4, auth.authenticate(null, "alice", new UamsPasswordCredential("Wrong12"), null, 0, 0, null).getStatus());
	}

	@Test
	void switchesTheTicketToARandomSessionName() throws Exception {
		UamsAuthenticationService auth = (UamsAuthenticationService) Class.forName(PKG + "extended.TicketSwitchingAuthService").newInstance();
		UamsTicketHelper helper = (UamsTicketHelper) Class.forName(PKG + "extended.TicketSwitchingTicketHelper").newInstance();
		UamsAuthenticationContext ok = auth.authenticate(null, "alice", new UamsPasswordCredential("Secret12"), null, 0, 0, null);
		assertEquals(1, ok.getStatus());
		UamsAuthenticationContext again = auth.authenticate(null, "alice", new UamsPasswordCredential("Secret12"), null, 0, 0, null);
		// Two logins by the same user with the same password give different tickets.
		assertNotEquals(ok.getTicket(), again.getTicket());
		assertTrue(helper.isTicket(null, ok.getTicket()));
		assertTrue(helper.isValid(null, ok.getTicket()));
		assertEquals("alice", helper.getPrincipalName(null, ok.getTicket()));
		// An extra character at the end makes the ticket invalid.
		assertFalse(helper.isValid(null, ok.getTicket() + "x"));
	}
}

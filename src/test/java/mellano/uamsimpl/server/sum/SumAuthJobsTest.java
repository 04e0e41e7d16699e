/*
 * Prepares a SUM home whose user table also holds hal, flagged expired, and gil, then starts it
 * once for all tests. Each login goes through the sum.auth service. The tests cover a login that
 * returns profile properties and a ticket, logins expected to fail, password changes passed in the
 * extra table, and a change made through SumManagerImpl under a domain-qualified name. What the
 * changes write is checked by reading the table back with SumTable.read.
 */
package mellano.uamsimpl.server.sum;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.SumTable;
import mellano.test.UamsTestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uamsimpl.server.sum.storage.sec21.SumManagerImpl;
import mellano.uamsimpl.server.sum.storage.ticket.SumTicketHelper;

/**
 * SUM authentication on conf/sum (SumAuthImpl behind sum.auth, SumManagerImpl, the "S" tickets of
 * sum.tickets, ExtendedUamsUserUpdate) against the Tuxedo stand-in.
 */
class SumAuthJobsTest {

	static File home;
	static UamsAuthenticationService auth;

	@BeforeAll
	static void start() throws Exception {
		// The name.key=value pairs add hal and gil to what prepare writes; dana, eli, fay and zed,
		// used below, are not added here.
		home = SumTable.prepare("user.hal.id=1004", "user.hal.password=Hal1pass", "user.hal.envs=PRD:clerk", "user.hal.expired=Y",
			"user.gil.id=1005", "user.gil.password=Gil1pass", "user.gil.envs=PRD:clerk");
		UamsTestHome.start();
		auth = (UamsAuthenticationService) UamsSystem.getService(null, "sum.auth");
	}

	/**
	 * Every login in this class goes through this call; only name, password, options and extra
	 * vary, while the other arguments stay null or 0.
	 */
	static UamsAuthenticationContext login(String name, String password, long options, Object extra) {
		return auth.authenticate(null, name, new UamsPasswordCredential(password), null, options, 0, extra);
	}

	@Test
	void aPasswordLoginGivesAnSTicketOfTheUserWithItsSumRolesAndProperties() throws Exception {
		// This login passes options 2, and getOutData is expected to hold the UamsProperties
		// profile read below.
		UamsAuthenticationContext ok = login("dana", "Dana1pass", 2, null);
		assertEquals(1, ok.getStatus());
		UamsProperties profile = (UamsProperties) ok.getOutData();
		assertEquals("1001", profile.get("UserId"));
		assertEquals("SALES", profile.get("Department"));
		assertEquals("IL", profile.get("MarketCode"));
		SumTicketHelper tickets = (SumTicketHelper) UamsSystem.getService(null, "sum.tickets");
		String ticket = ok.getTicket();
		assertTrue(tickets.isTicket(null, ticket) && tickets.isValid(null, ticket));
		assertEquals("dana", tickets.getPrincipalName(null, ticket));
		assertEquals("SUM SEC 2.0-2.1 VER 0.1", tickets.getVersion(null, ticket));
		// Replaces the character at index 30 with 'x', or with 'y' if it already is 'x', so the
		// tampered ticket differs from the valid one in exactly one place.
		assertFalse(tickets.isValid(null, ticket.substring(0, 30) + (ticket.charAt(30) == 'x' ? 'y' : 'x') + ticket.substring(31)));
		SumManagerImpl manager = new SumManagerImpl();
		manager.openUamsSession(null);
		// The user is looked up by the ticket string, not by the name dana, and is expected to
		// carry the SUM role and property.
		UamsUser dana = manager.getUser(null, ticket);
		assertEquals(Collections.singletonList("clerk"), Collections.list(dana.getRoles()));
		assertEquals("WP7", dana.getProperty("WorkPosition", null));
	}

	@Test
	void wrongPasswordsUnknownAndLockedUsersAreRefused() {
		assertEquals(4, login("dana", "Nope1pass", 0, null).getStatus());
		assertEquals(4, login("zed", "Zed1pass", 0, null).getStatus());
		assertEquals(4, login("fay", "Fay1pass", 0, null).getStatus());
		UamsAuthenticationContext expired = login("eli", "Eli1pass", 0, null);
		assertEquals(4, expired.getStatus());
		// Only bit 0x200 of the user status is checked, so other bits may be set as well.
		assertEquals(0x200L, expired.getUserStatus() & 0x200L);
	}

	@Test
	void aPasswordChangeGoesToSumAndAUsedPasswordIsRefused() throws Exception {
		Hashtable<String, Object> change = new Hashtable<>();
		change.put("new_credential", new UamsPasswordCredential("Hal2pass"));
		// With options 1 and a new_credential entry in the extra table, the login also changes the
		// password; after that, the old password is expected to fail and the new one to pass.
		assertEquals(1, login("hal", "Hal1pass", 1, change).getStatus());
		assertEquals(4, login("hal", "Hal1pass", 0, null).getStatus());
		assertEquals(1, login("hal", "Hal2pass", 0, null).getStatus());
		change.put("new_credential", new UamsPasswordCredential("Hal1pass"));
		// Changing back to the earlier password is expected to fail with status 4, and the table
		// still holding Hal2pass shows that nothing was written.
		UamsAuthenticationContext used = login("hal", "Hal2pass", 1, change);
		assertEquals(4, used.getStatus());
		assertTrue(SumTable.read(home).contains("user.hal.password=Hal2pass"));
	}

	@Test
	void aPasswordChangeOfAUserNamedWithADomainGoesToItsSumUser() throws Exception {
		SumManagerImpl manager = new SumManagerImpl();
		manager.openUamsSession(null);
		// The name corp/gil is expected to reach the SUM user gil, since setUser is followed by a
		// check of gil's table line.
		UamsUser gil = manager.getUser(null, "corp/gil");
		gil.setCredentials(new UamsPasswordCredential("Gil2pass"));
		manager.setUser(null, gil);
		assertTrue(SumTable.read(home).contains("user.gil.password=Gil2pass"));
	}
}

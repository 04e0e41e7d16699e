/*
 * Boots one UamsSystem on a server home prepared once for all tests, stores users alice and root
 * through the shared data manager, and then drives password logins, ticket re-logins and ticket
 * checks through the service and helper that UamsAuthentication returns. Status 1 is what the
 * correct password gives, and 4 is what a wrong password, an unknown user, an unknown fourth
 * argument or an altered ticket gives. Altered tickets come from forge, which flips one base64
 * digit, so any change to a ticket's characters must make the helper reject it.
 */
package mellano.uamsimpl.server.authentication.cred;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

/** CredAuth with self-contained tickets, as UamsAuthentication finds it on the shipped home. */
class CredAuthTest {

	/**
	 * Shared by every test and set once in start, after the system runs.
	 */
	static UamsDataManager dm;

	@BeforeAll
	static void start() throws Exception {
		File home = UamsTestHome.prepare("server");
		// Appended before UamsTestHome.start, because the properties are read when the system
		// starts; it sets rejectDelay to 0 for the cred.auth module.
		UamsTestHome.append(home, "uams.modules", "cred.auth.property.authentication.service.manager.rejectDelay=0");
		UamsTestHome.start();
		dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		Hashtable<String, Object> spec = new Hashtable<>();
		spec.put("credentials", "Secret12");
		int type = dm.getTypeId("mellano.uams.UamsUser");
		// Creates alice, with Secret12 as her credentials value, under the user type id looked up
		// just above.
		dm.addObject(null, dm.newObject(null, "alice", new UamsObjectHashtableSpec(spec), type), type);
		// The same table is reused with its credentials entry replaced, to create root with the
		// password root.
		spec.put("credentials", "root");
		dm.addObject(null, dm.newObject(null, "root", new UamsObjectHashtableSpec(spec), type), type);
	}

	@Test
	void authenticatesWithAPasswordAndTheTicketHelperVerifiesTheTicket() throws Exception {
		UamsAuthenticationService auth = UamsAuthentication.getAuthenticationService(null);
		UamsTicketHelper helper = UamsAuthentication.getTicketHelper(null);
		UamsAuthenticationContext ok = auth.authenticate(null, "alice", new UamsPasswordCredential("Secret12"), null, 0, 0, null);
		assertEquals(1, ok.getStatus());
		String ticket = ok.getTicket();
		assertTrue(helper.isTicket(null, ticket));
		assertTrue(helper.isValid(null, ticket));
		assertEquals("alice", helper.getPrincipalName(null, ticket));
		// The ticket goes in place of the user name, with no credential and 8 as the fifth
		// argument, and is still accepted with status 1.
		assertEquals(1, auth.authenticate(null, ticket, null, null, 8, 0, null).getStatus());

		UamsAuthenticationContext bad = auth.authenticate(null, "alice", new UamsPasswordCredential("Wrong12"), null, 0, 0, null);
		assertEquals(4, bad.getStatus());
		assertNull(bad.getTicket());
		int type = dm.getTypeId("mellano.uams.UamsUser");
		// One wrong password is counted as one bad login on the stored user.
		assertEquals(1, ((UamsUser) dm.getObject(null, "alice", type)).getBadLoginCount());
		assertEquals(4, auth.authenticate(null, "nobody", new UamsPasswordCredential("Secret12"), null, 0, 0, null).getStatus());

		// Flipping one digit halfway along an accepted ticket turns it into a rejection.
		assertEquals(4, auth.authenticate(null, forge(ticket, ticket.length() / 2), null, null, 8, 0, null).getStatus());
	}

	@Test
	void mainRunsItsRoundTrip() throws Exception {
		CredAuthImpl.main(new String[0]);
		UamsUser root = (UamsUser) dm.getObject(null, "root", dm.getTypeId("mellano.uams.UamsUser"));
		// A login date above zero shows that main logged root in.
		assertTrue(root.getLoginDate(true) > 0);
	}

	@Test
	void theDelegatingAndMultiDomainSchemesIssueTickets() throws Exception {
		UamsTicketHelper helper = UamsAuthentication.getTicketHelper(null);
		for (String name : new String[] { "auth.delegating", "auth.multi" }) {
			UamsAuthenticationService auth = (UamsAuthenticationService) UamsSystem.getService(null, name);
			UamsAuthenticationContext ok = auth.authenticate(null, "alice", new UamsPasswordCredential("Secret12"), null, 0, 0, null);
			assertEquals(1, ok.getStatus(), name);
			assertEquals("alice", helper.getPrincipalName(null, ok.getTicket()));
		}
		UamsAuthenticationService multi = (UamsAuthenticationService) UamsSystem.getService(null, "auth.multi");
		// The same correct password is rejected when the fourth argument is the unknown value
		// nosuch.
		assertEquals(4, multi.authenticate(null, "alice", new UamsPasswordCredential("Secret12"), "nosuch", 0, 0, null).getStatus());
	}

	/** Changes the top bit of the base64 digit at the position. */
	static String forge(String ticket, int at) {
		// Base64 alphabet, so indexOf gives a digit's 6-bit value; for example 'A' is 0, 0 ^ 32 =
		// 32, and digit 32 is 'g'.
		String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		char[] forged = ticket.toCharArray();
		// XOR with 32 flips the top of the six bits, so the result is always another base64 digit
		// and the ticket keeps its length and alphabet; a character outside the alphabet makes
		// indexOf return -1 and charAt throw.
		forged[at] = digits.charAt(digits.indexOf(forged[at]) ^ 32);
		return new String(forged);
	}

	@Test
	void anExpiredOrForgedTicketIsNotValid() throws Exception {
		UamsTicketHelper helper = UamsAuthentication.getTicketHelper(null);
		// An expiry 1000 ms in the past, wrapped by the helper into a ticket string.
		String expired = helper.wrap(null, new CredTicketInfo("alice", System.currentTimeMillis() - 1000).toByteArray());
		// With 0 as the second value the ticket is accepted below, so 0 works here as no expiry.
		String lasting = helper.wrap(null, new CredTicketInfo("alice", 0).toByteArray());
		assertFalse(helper.isValid(null, expired));
		assertTrue(helper.isValid(null, lasting));
		assertFalse(helper.isTicket(null, "alice"));
		// A character outside base64 makes the ticket invalid rather than throwing.
		assertFalse(helper.isValid(null, lasting + "*"));
		// Every digit from index 3 to the end is flipped in turn, and each altered ticket must
		// fail.
		for (int at = 3; at < lasting.length(); at++)
			assertFalse(helper.isValid(null, forge(lasting, at)), "changed at " + at);
		// Asking for the principal of an altered ticket throws instead of returning a name.
		assertThrows(UamsOperationException.class, () -> helper.getPrincipalName(null, forge(lasting, lasting.length() / 2)));
	}
}

/*
 * Starts a SUM home with the digest credential factory and the default user update, both set as
 * system properties. It then appends ivy and jon, an expired user, whose passwords are stored as
 * SumDigestCredential strings. Logins pass plain passwords and are expected to match those
 * digests. A change passes a digest credential as new_credential, and the expired user is refused
 * with bit 0x200 set.
 */
package mellano.uamsimpl.server.sum;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.SumTable;
import mellano.test.UamsTestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uamsimpl.server.sum.storage.SumDigestCredential;

/**
 * SUM credentials and user updates on conf/sum with the digest factory (SUM keeps the Base16
 * digests of the passwords) and the default user update (no SUM details beyond the verification's).
 */
class SumCredentialsJobsTest {

	static File home;
	static UamsAuthenticationService auth;

	@BeforeAll
	static void start() throws Exception {
		home = SumTable.prepare();
		// Both classes are chosen through system properties set before UamsTestHome.start, so the
		// home starts with them.
		System.setProperty("sum.credential.factory", "mellano.uamsimpl.server.sum.storage.sec21.DgstSumCredFactory");
		System.setProperty("sum.user.update.class", "mellano.uamsimpl.server.sum.storage.DefaultUamsUserUpdate");
		UamsTestHome.start();
		auth = (UamsAuthenticationService) UamsSystem.getService(null, "sum.auth");
		// The users are appended to sum_users.properties after start; the tests below expect
		// logins to find them.
		Files.writeString(new File(home, "sum_users.properties").toPath(), "user.ivy.id=1005\nuser.ivy.envs=PRD:clerk\nuser.ivy.password="
			+ digest("Ivy1pass") + "\nuser.jon.id=1006\nuser.jon.expired=Y\nuser.jon.password=" + digest("Jon1pass") + "\n",
			StandardOpenOption.APPEND);
	}

	static String digest(String password) throws Exception {
		// Builds a stored digest from a plain password credential, the same way the change request
		// in the first test wraps its new password.
		return new SumDigestCredential(new UamsPasswordCredential(password)).getCredentialString();
	}

	static UamsAuthenticationContext login(String name, String password, long options, Object extra) {
		return auth.authenticate(null, name, new UamsPasswordCredential(password), null, options, 0, extra);
	}

	@Test
	void aDigestUserLogsInWithItsPasswordAndChangesItToANewDigest() throws Exception {
		UamsAuthenticationContext ok = login("ivy", "Ivy1pass", 2, null);
		assertEquals(1, ok.getStatus(), String.valueOf(ok.getOutData()));
		assertEquals("IL", ((UamsProperties) ok.getOutData()).get("ENV_MARKET_CODE"));
		// With the default user update, the profile is expected to have ENV_MARKET_CODE but no
		// UserId.
		assertNull(((UamsProperties) ok.getOutData()).get("UserId"));
		assertEquals(4, login("ivy", "Ivy2pass", 0, null).getStatus());
		Hashtable<String, Object> change = new Hashtable<>();
		// The new credential is itself a SumDigestCredential, not a plain password credential.
		change.put("new_credential", new SumDigestCredential(new UamsPasswordCredential("Ivy2pass")));
		assertEquals(1, login("ivy", "Ivy1pass", 1, change).getStatus());
		assertEquals(1, login("ivy", "Ivy2pass", 0, null).getStatus());
		// After the change, only Ivy2pass is expected to log in.
		assertEquals(4, login("ivy", "Ivy1pass", 0, null).getStatus());
	}

	@Test
	void anExpiredDigestMustBeChanged() {
		UamsAuthenticationContext expired = login("jon", "Jon1pass", 0, null);
		assertEquals(4, expired.getStatus());
		assertEquals(0x200L, expired.getUserStatus() & 0x200L);
	}
}

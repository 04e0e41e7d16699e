/*
 * Drives password changes for one user through the server's password service under the shipped
 * home's policy. The user dave is created through the data manager with an initial password. Its
 * password is then changed step by step, and each step uses the password set by the one before, so
 * the calls must stay in this order. The test checks that a stale old password, a short new one
 * and a reused one are refused. It also checks that a generated password passes the verifier and,
 * once set, pushes the former password into the history.
 */
package mellano.uamsimpl.server.cred;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.cred.UamsPasswordGenerationService;
import mellano.uams.cred.UamsPasswordPolicyInfo;
import mellano.uams.cred.UamsPasswordVerificationService;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

/** Password changes through UamsPasswordService of the shipped home, under its password policy. */
class PasswordChangeTest {

	@Test
	void changesAPasswordThatThePolicyAccepts() throws Exception {
		UamsTestHome.startServer();
		UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		Hashtable<String, Object> spec = new Hashtable<>();
		// The "credentials" entry of the spec carries dave's initial password, Start1pass, into
		// newObject.
		spec.put("credentials", "Start1pass");
		int type = dm.getTypeId("mellano.uams.UamsUser");
		dm.addObject(null, dm.newObject(null, "dave", new UamsObjectHashtableSpec(spec), type), type);
		UamsPasswordCredentialService pwds = (UamsPasswordCredentialService) UamsSystem.getService(null, "UamsPasswordService");

		pwds.changePassword(null, "dave", "Start1pass", "Next2pass");
		assertEquals(1, UamsAuthentication.getAuthenticationService(null)
			.authenticate(null, "dave", new UamsPasswordCredential("Next2pass"), null, 0, 0, null).getStatus());
		// Start1pass is no longer current after the first change, so it is refused as the old
		// password with a security error, not a verification error.
		assertThrows(UamsSecurityException.class, () -> pwds.changePassword(null, "dave", "Start1pass", "Other3pass"));
		assertTrue(assertThrows(UamsVerificationException.class, () -> pwds.changePassword(null, "dave", "Next2pass", "weak"))
			.getMessage().contains("at least 8"));
		pwds.changePassword(null, "dave", "Next2pass", "Third3pass");
		// Next2pass was dave's password two changes earlier, so the policy refuses it by its
		// history even though it meets every other rule.
		assertTrue(assertThrows(UamsVerificationException.class, () -> pwds.changePassword(null, "dave", "Third3pass", "Next2pass"))
			.getMessage().contains("history"));

		char[] generated = ((UamsPasswordGenerationService) UamsSystem.getService(null, "UamsPasswordGenerationService"))
			.generatePassword(null, "dave");
		UamsPasswordVerificationService verifier = (UamsPasswordVerificationService) UamsSystem.getService(null,
			"UamsPasswordVerificationService");
		// The generated password must satisfy the same policy that refused "weak" above.
		assertTrue(verifier.verify(null, generated, "dave", (UamsPasswordPolicyInfo) null));
		pwds.changePassword(null, "dave", "Third3pass", new String(generated));
		// Third3pass was the password right before the generated one, so verifying it again for
		// dave now fails.
		assertThrows(UamsVerificationException.class, () -> verifier.verify(null, "Third3pass".toCharArray(), "dave", null));
	}
}

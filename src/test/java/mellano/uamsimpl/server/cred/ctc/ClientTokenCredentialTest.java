/*
 * Checks client token credentials made by the server home's service. Each credential is stored per
 * owner in uams_ctc.xml in the home and signed through the mac.crypto service. The test creates
 * tokens for two owners, reads them back with CTCFileHelper and recomputes the signature from the
 * signed data. It then checks that a password credential cannot replace a token, that an owner
 * name with an ampersand survives the file, and that removing one owner leaves the other in place.
 */
package mellano.uamsimpl.server.cred.ctc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.cred.UamsClientTokenCredentialService;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uamsimpl.shared.credentials.CTCFileHelper;
import mellano.uamsimpl.shared.credentials.ClientTokenCredential;

/** Client token credentials of the shipped home: signed by mac.crypto, kept in uams_ctc.xml. */
class ClientTokenCredentialTest {

	@Test
	void createsStoresChecksAndRemovesACredential() throws Exception {
		File home = UamsTestHome.prepare("server");
		UamsTestHome.start();
		UamsClientTokenCredentialService ctcs = (UamsClientTokenCredentialService) UamsSystem.getService(null,
			"UamsClientTokenCredentialService");
		UamsEncryptionService signer = (UamsEncryptionService) UamsSystem.getService(null, "mac.crypto");
		File file = new File(home, "uams_ctc.xml");

		// Created with 0L as the expiration argument; the token read back below is still not
		// expired.
		ctcs.changeCredentials(null, "bob", null, ctcs.createClientTokenCredential(null, "bob", 0L));
		ctcs.changeCredentials(null, "carol", null, ctcs.createClientTokenCredential(null, "carol", 0L));
		ClientTokenCredential read = CTCFileHelper.readCTC("bob", file);
		assertEquals("bob", read.getDN());
		assertFalse(read.isExpired());
		assertEquals("uams.ctc.sha2.crypto", read.getCryptoResourceName());
		// the check the CTC login step makes: the signature is the MAC of the signed data
		assertTrue(Arrays.equals(read.getSignature(),
			signer.encryptMsg(null, read.getCryptoResourceName(), read.getSignedData()).getBytes()));
		ClientTokenCredential carol = CTCFileHelper.readCTC("carol", file);
		// Carol's signature differs from the MAC of bob's signed data, so one owner's signature
		// does not pass the check for another owner's token.
		assertFalse(Arrays.equals(carol.getSignature(),
			signer.encryptMsg(null, read.getCryptoResourceName(), read.getSignedData()).getBytes()));
		// The token service refuses a password credential for an owner with an operation error.
		assertThrows(UamsOperationException.class,
			() -> ctcs.changeCredentials(null, "bob", null, new UamsPasswordCredential("Secret12")));
		// an owner with an ampersand is escaped in the store, which stays readable
		ctcs.changeCredentials(null, "r&d", null, ctcs.createClientTokenCredential(null, "r&d", 0L));
		assertEquals("r&d", CTCFileHelper.readCTC("r&d", file).getDN());

		// Only bob's entry is removed; carol's stays in the same file.
		ctcs.removeClientTokenCredential(null, "bob");
		assertFalse(CTCFileHelper.containsCTC("bob", file));
		assertTrue(CTCFileHelper.containsCTC("carol", file));
	}

	@Test
	void ctcFileMayBeABareFileName() throws Exception {
		// A bare file name is resolved as given, not placed under the home argument.
		assertEquals(new File("my_ctc.xml"), CTCFileHelper.getCtcFile("my_ctc.xml", "home", null, false));
	}
}

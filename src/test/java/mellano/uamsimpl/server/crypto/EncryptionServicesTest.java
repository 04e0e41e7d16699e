/*
 * Exercises the server home's encryption services: the default symmetric service with its stored
 * crypto resource, the mac.crypto signer, a digest service and a password-based service. Each
 * service is found by name through UamsSystem. Keys and resources are objects of the data manager,
 * so the tests read them there. One test expires a key to force a new current key, and another
 * adds a resource in CBC mode.
 */
package mellano.uamsimpl.server.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.crypto.UamsCryptoResource;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.service.crypto.UamsExtendedEncryptionService;
import mellano.uamsimpl.shared.service.crypto.UamsPBECryptoSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

/** The encryption services of the shipped home, with its crypto resources and keys of the data manager. */
class EncryptionServicesTest {

	/**
	 * Shared by all tests and set once in start.
	 */
	static UamsDataManager dm;

	@BeforeAll
	static void start() throws Exception {
		UamsTestHome.startServer();
		dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
	}

	static UamsEncryptionService service(String name) throws Exception {
		return (UamsEncryptionService) UamsSystem.getService(null, name);
	}

	@Test
	void encryptsSignsDigestsAndRefusesATamperedMessage() throws Exception {
		UamsEncryptionService enc = service("UamsEncryptionService");
		String cipher = enc.encryptMsg(null, "uams.default.crypto", "pay 100 to alice".getBytes());
		assertTrue(enc.isEncrypted(null, "uams.default.crypto", cipher));
		assertEquals("pay 100 to alice", new String(enc.decryptMsg(null, "uams.default.crypto", cipher)));
		// Finds "M=" in the cipher text and moves 4 characters past its start; for example, if
		// "M=" starts at index 10, the character at index 14 is altered.
		int at = cipher.indexOf("M=") + 4;
		// Swapping A for B and anything else for A guarantees the character differs, so decryption
		// must fail rather than return other plaintext.
		String tampered = cipher.substring(0, at) + (cipher.charAt(at) == 'A' ? 'B' : 'A') + cipher.substring(at + 1);
		assertThrows(UamsOperationException.class, () -> enc.decryptMsg(null, "uams.default.crypto", tampered));

		UamsEncryptionService mac = service("mac.crypto");
		String sig = mac.encryptMsg(null, "uams.ctc.sha2.crypto", "pay 100 to alice".getBytes());
		// The same input gives the same MAC and a changed input a different one, so a signature
		// can be checked by recomputing it.
		assertEquals(sig, mac.encryptMsg(null, "uams.ctc.sha2.crypto", "pay 100 to alice".getBytes()));
		assertNotEquals(sig, mac.encryptMsg(null, "uams.ctc.sha2.crypto", "pay 900 to alice".getBytes()));
		// A MAC cannot be decrypted; decryptMsg refuses it with an operation error.
		assertThrows(UamsOperationException.class, () -> mac.decryptMsg(null, "uams.ctc.sha2.crypto", sig));

		UamsEncryptionService digest = service("digest.service");
		// The digest service's text output decodes through NonRFCBase64 to 16 bytes when no name
		// is given and to 32 bytes for SHA-256.
		assertEquals(16, NonRFCBase64.decode(digest.encryptMsg(null, null, "x".getBytes())).length);
		assertEquals(32, NonRFCBase64.decode(digest.encryptMsg(null, "SHA-256", "x".getBytes())).length);
		// An unknown algorithm name is refused.
		assertThrows(UamsOperationException.class, () -> digest.encryptMsg(null, "NO-SUCH", "x".getBytes()));

		UamsExtendedEncryptionService pbe = (UamsExtendedEncryptionService) UamsSystem.getService(null, "pbe.crypto");
		byte[] salt = "12345678".getBytes();
		// The password, salt and 20 passed as the spec's third argument must all match to decrypt;
		// the failing call below changes only the password.
		String sealed = pbe.encryptMsg(null, "test", "secret".getBytes(), new UamsPBECryptoSpec("pass1".toCharArray(), salt, 20));
		assertEquals("secret", new String(pbe.decryptMsg(null, "test", sealed, new UamsPBECryptoSpec("pass1".toCharArray(), salt, 20))));
		assertThrows(UamsOperationException.class,
			() -> pbe.decryptMsg(null, "test", sealed, new UamsPBECryptoSpec("pass2".toCharArray(), salt, 20)));
	}

	@Test
	void anExpiredKeyIsReplacedAndOldMessagesStillDecrypt() throws Exception {
		UamsEncryptionService enc = service("UamsEncryptionService");
		String old = enc.encryptMsg(null, "uams.default.crypto", "old".getBytes());
		int resType = dm.getTypeId("mellano.uams.obj.UamsResource");
		int keyType = dm.getTypeId("mellano.uams.crypto.UamsCryptoKey");
		// The resource object is named "<crypto>." followed by the resource name; its current key
		// id names the key object.
		String keyName = ((UamsCryptoResource) dm.getObject(null, "<crypto>.uams.default.crypto", resType)).getCurrentKeyId();
		UamsCryptoKey key = (UamsCryptoKey) dm.getObject(null, keyName, keyType);
		// The expiration is set one second in the past and stored, so the next encryption sees an
		// expired current key.
		key.setExpiration(System.currentTimeMillis() - 1000);
		dm.setObject(null, key, keyType);

		String fresh = enc.encryptMsg(null, "uams.default.crypto", "new".getBytes());
		// The encryption after expiry has made the resource switch to a new current key.
		String newKey = ((UamsCryptoResource) dm.getObject(null, "<crypto>.uams.default.crypto", resType)).getCurrentKeyId();
		assertNotEquals(keyName, newKey);
		assertEquals("new", new String(enc.decryptMsg(null, "uams.default.crypto", fresh)));
		// A message sealed before the switch still decrypts, so the expired key stays usable for
		// decryption.
		assertEquals("old", new String(enc.decryptMsg(null, "uams.default.crypto", old)));
		// A resource name that does not exist is refused.
		assertThrows(UamsOperationException.class, () -> enc.encryptMsg(null, "no.such.resource", "x".getBytes()));
	}

	@Test
	void aResourceInCbcModeDecryptsWhatItEncrypts() throws Exception {
		// The spec entries define the new resource: AES with a 128-bit key, CBC mode and
		// PKCS5Padding, with type "<crypto>" as for the resource read above.
		Hashtable<String, Object> spec = new Hashtable<>();
		spec.put("type", "<crypto>");
		spec.put("algorithmName", "AES");
		spec.put("keyLength", Integer.valueOf(128));
		spec.put("algorithmMode", "CBC");
		spec.put("algorithmPadding", "PKCS5Padding");
		int resType = dm.getTypeId("mellano.uams.obj.UamsResource");
		dm.addObject(null, dm.newObject(null, "cbc.crypto", new UamsObjectHashtableSpec(spec), resType), resType);
		UamsEncryptionService enc = service("UamsEncryptionService");
		// The added resource is used by its bare name, like uams.default.crypto, and must decrypt
		// its own output.
		String cipher = enc.encryptMsg(null, "cbc.crypto", "pay 100 to alice".getBytes());
		assertEquals("pay 100 to alice", new String(enc.decryptMsg(null, "cbc.crypto", cipher)));
	}
}

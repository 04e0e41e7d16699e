/*
 * The tests start the server once and run every check against UamsMemoryDataManager or the
 * UamsUserHistoryManager service, using type ids looked up in start(). A refused change is
 * expected as UamsVerificationException, which refusal() asserts, and some tests search its
 * message. The tests share one store, so each uses its own names; a refused add does not take the
 * name, which lets olga be tried several times.
 */
package mellano.uamsimpl.server.obj.storage.policy;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Hashtable;

import mellano.uams.UamsException;
import mellano.uams.UamsOptimisticLockException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.crypto.UamsCryptoKeySpec;
import mellano.uamsimpl.server.crypto.UamsCryptoResourceImpl;
import mellano.test.UamsTestHome;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The storage policies of the in-memory objects of the shipped server home: password rules
 * and optimistic lock on users, the credential history of UamsUserHistoryManager, no cyclic
 * role membership, and the crypto resource rules and their keys.
 */
class StoragePoliciesTest {

	static UamsDataManager mem;
	/**
	 * Type ids for user, role, resource and crypto key, used in every manager call.
	 */
	static int user, role, res, key;

	@BeforeAll
	static void start() throws Exception {
		UamsTestHome.startServer();
		mem = (UamsDataManager) UamsSystem.getService(null, "UamsMemoryDataManager");
		user = mem.getTypeId("mellano.uams.UamsUser");
		role = mem.getTypeId("mellano.uams.UamsRole");
		res = mem.getTypeId("mellano.uams.obj.UamsResource");
		key = mem.getTypeId("mellano.uams.crypto.UamsCryptoKey");
	}

	static UamsUser user(String name, String password) throws Exception {
		Hashtable spec = new Hashtable();
		spec.put("credentials", password);
		return (UamsUser) mem.newObject(null, name, new UamsObjectHashtableSpec(spec), user);
	}

	/**
	 * Fails the test unless the change throws UamsVerificationException, and returns that
	 * exception's message.
	 */
	static String refusal(Executable change) {
		UamsException e = assertThrows(UamsVerificationException.class, change::run);
		return e.getMessage();
	}

	/**
	 * Lets lambdas throw checked exceptions; change::run adapts it to JUnit's own Executable.
	 */
	interface Executable {
		void run() throws Exception;
	}

	@Test
	void passwordRulesRefuseWeakPasswordsOnAddAndChange() throws Exception {
		// Sh0rt has 5 characters, fewer than 8; the next password has no upper-case letter, and
		// Olga1234x contains the user id.
		assertTrue(refusal(() -> mem.addObject(null, user("olga", "Sh0rt"), user)).contains("at least 8 characters"));
		refusal(() -> mem.addObject(null, user("olga", "nouppercase1"), user));
		assertTrue(refusal(() -> mem.addObject(null, user("olga", "Olga1234x"), user)).contains("user id"));
		mem.addObject(null, user("olga", "Wint3rCoat"), user);

		UamsUser olga = (UamsUser) mem.getObject(null, "olga", user);
		olga.setCredentials(new UamsPasswordCredential("weakpass"));
		// The same rules apply on setObject, so a weak replacement password is refused.
		assertThrows(UamsVerificationException.class, () -> mem.setObject(null, olga, user));
		UamsUser again = (UamsUser) mem.getObject(null, "olga", user);
		again.setProperty("city", "Eilat");
		// A change that leaves the password untouched goes through.
		mem.setObject(null, again, user);
	}

	@Test
	void aUserWithoutAPasswordIsRefused() throws Exception {
		UamsUser nils = user("nils", "Wint3rCoat");
		nils.setCredentials(new UamsPasswordCredential());
		// An empty credential is refused with a No Password message.
		assertTrue(refusal(() -> mem.addObject(null, nils, user)).contains("No Password"));
	}

	@Test
	void optimisticLockRefusesAChangeOfAStaleCopy() throws Exception {
		mem.addObject(null, user("pavel", "Summ3rRain"), user);
		UamsUser first = (UamsUser) mem.getObject(null, "pavel", user);
		// Both copies are read before any change, so once first is saved, stale is out of date.
		UamsUser stale = (UamsUser) mem.getObject(null, "pavel", user);
		first.setProperty("a", "1");
		mem.setObject(null, first, user);
		stale.setProperty("a", "2");
		assertThrows(UamsOptimisticLockException.class, () -> mem.setObject(null, stale, user));
		UamsUser fresh = (UamsUser) mem.getObject(null, "pavel", user);
		// The refused save left the stored value at 1, and a copy read afterwards can be saved.
		assertEquals("1", fresh.getProperty("a"));
		fresh.setProperty("a", "3");
		mem.setObject(null, fresh, user);
	}

	@Test
	void credentialHistoryRefusesARecentPassword() throws Exception {
		UamsObjectManager users = (UamsObjectManager) UamsSystem.getService(null, "UamsUserHistoryManager");
		users.addObject(null, user("quinn", "Alpha1Pass"));
		// quinn goes through Alpha1Pass, Bravo2Pass, Charlie3Pass and Delta4Pass; Charlie3Pass was
		// set two changes back and is refused.
		String[] next = { "Bravo2Pass", "Charlie3Pass", "Delta4Pass" };
		for (String password : next) {
			UamsUser q = (UamsUser) users.getObject(null, "quinn");
			q.setCredentials(new UamsPasswordCredential(password));
			users.setObject(null, q);
		}
		UamsUser q = (UamsUser) users.getObject(null, "quinn");
		q.setCredentials(new UamsPasswordCredential("Charlie3Pass"));
		assertTrue(refusal(() -> users.setObject(null, q)).contains("credential exists in history"));

		// the history goes with the user, so the name can be added again
		users.removeObject(null, "quinn");
		// Alpha1Pass was quinn's first password, yet it is accepted again after the removal.
		users.addObject(null, user("quinn", "Alpha1Pass"));
	}

	@Test
	void rolesMayNotContainThemselves() throws Exception {
		UamsRole self = (UamsRole) mem.newObject(null, "c-self", role);
		self.addRole("c-self");
		refusal(() -> mem.addObject(null, self, role));

		// c-a contains c-b and c-b contains c-c, so a c-c containing c-a would close a cycle of
		// three, while c-c containing c-d is accepted.
		String[][] chain = { { "c-a", "c-b" }, { "c-b", "c-c" } };
		for (String[] r : chain) {
			UamsRole x = (UamsRole) mem.newObject(null, r[0], role);
			x.addRole(r[1]);
			mem.addObject(null, x, role);
		}
		UamsRole c = (UamsRole) mem.newObject(null, "c-c", role);
		c.addRole("c-a");
		refusal(() -> mem.addObject(null, c, role));
		UamsRole leaf = (UamsRole) mem.newObject(null, "c-c", role);
		leaf.addRole("c-d");
		mem.addObject(null, leaf, role);

		// a refused change leaves the stored role as it was, and a later change goes through
		UamsRole d = (UamsRole) mem.getObject(null, "c-c", role);
		d.addRole("c-a");
		refusal(() -> mem.setObject(null, d, role));
		UamsRole stored = (UamsRole) mem.getObject(null, "c-c", role);
		// The stored role has no c-a, so the refused setObject changed nothing.
		assertFalse(stored.isInRole("c-a"));
		stored.setProperty("note", "kept");
		mem.setObject(null, stored, role);
	}

	/**
	 * Builds a crypto resource spec of type <crypto> from alternating key and value arguments; an
	 * odd count makes keyValues[i + 1] throw ArrayIndexOutOfBoundsException.
	 */
	static UamsCryptoResourceImpl crypto(String name, Object... keyValues) throws Exception {
		Hashtable spec = new Hashtable();
		spec.put("type", "<crypto>");
		for (int i = 0; i < keyValues.length; i += 2)
			spec.put(keyValues[i], keyValues[i + 1]);
		return (UamsCryptoResourceImpl) mem.newObject(null, name, new UamsObjectHashtableSpec(spec), res);
	}

	@Test
	void cryptoResourcesMustUseAConfiguredAlgorithm() throws Exception {
		// Refused: AES with a 100-bit key, an unknown algorithm, and an unknown mode. AES with 256
		// bits and CBC is accepted.
		refusal(() -> mem.addObject(null, crypto("bad-size", "algorithmName", "AES", "keyLength", Integer.valueOf(100)), res));
		refusal(() -> mem.addObject(null, crypto("bad-algo", "algorithmName", "ROT13", "keyLength", Integer.valueOf(8)), res));
		refusal(() -> mem.addObject(null, crypto("bad-mode", "algorithmName", "AES", "keyLength", Integer.valueOf(128), "algorithmMode", "XYZ"), res));
		mem.addObject(null, crypto("good-aes", "algorithmName", "AES", "keyLength", Integer.valueOf(256), "algorithmMode", "CBC"), res);
	}

	@Test
	void keysLeavingACryptoResourceAreMarkedObsolete() throws Exception {
		for (String k : new String[] { "k1", "k2" }) {
			// Two DES keys of 56 bits, each stored with flags 2 before the resource names them.
			UamsCryptoKey ck = (UamsCryptoKey) mem.newObject(null, k, new UamsCryptoKeySpec("DES", 56), key);
			ck.setFlags(2L);
			mem.addObject(null, ck, key);
		}
		UamsCryptoResourceImpl r = crypto("keyed", "keyHistoryLength", Integer.valueOf(2));
		mem.addObject(null, r, res);
		r = (UamsCryptoResourceImpl) mem.getObject(null, r.getName(), res);
		r.setKeyHistory(new String[] { "k1", "k2" });
		mem.setObject(null, r, res);
		// While k2 is still in the history its 8 bit is clear.
		assertEquals(0L, flags("k2") & 8L);

		r.setKeyHistoryLength(1);
		mem.setObject(null, r, res);
		// Cutting the history length to 1 keeps k1, the first entry, and drops k2, whose flags
		// become exactly 8 in place of 2; k1 keeps 2.
		assertEquals(8L, flags("k2"));
		assertEquals(2L, flags("k1"));
		assertArrayEquals(new String[] { "k1" }, ((UamsCryptoResourceImpl) mem.getObject(null, r.getName(), res)).getKeyHistory());

		mem.removeObject(null, r.getName(), res);
		// Removing the resource also marks its remaining key k1 with 8.
		assertEquals(8L, flags("k1"));
	}

	static long flags(String name) throws Exception {
		// Loads the key from mem and returns its flags as a long.
		return ((UamsCryptoKey) mem.getObject(null, name, key)).flagsToLong();
	}
}

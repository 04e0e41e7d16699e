package mellano.uamsimpl.server.storage.sync;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl;

import org.junit.jupiter.api.Test;

/**
 * Cache sync on the shipped home conf/rdbms: this JVM and a second one each run
 * SyncCachingManagerImpl (manager.service.class) over RdbmsManagerImpl on one H2 database; a user
 * that the second changes is dropped from this one's cache, so this one reads the change. The
 * subclasses connect the two through the TCP coordinator and through UDP multicast.
 */
abstract class CacheSyncTest {

	static File home;

	/** The -D properties of both JVMs. */
	static List<String> properties = new ArrayList<String>();

	/** Prepares conf/rdbms with the given messenger properties (name=value); start() starts it. */
	static void prepare(String... messenger) throws Exception {
		home = UamsTestHome.prepare("rdbms");
		properties.addAll(List.of(messenger));
		properties.add("manager.service.class=mellano.uamsimpl.server.storage.cache.SyncCachingManagerImpl");
		properties.add("rdbms.manager.url=jdbc:h2:" + home.getAbsolutePath()
				+ "/uams_legacy;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:mellano/uamsimpl/server/obj/storage/rdbms/uams_objects.sql'");
	}

	static void start() {
		for (String p : properties)
			System.setProperty(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		UamsTestHome.start();
	}

	@Test
	void aChangeInTheOtherCacheIsSeenHere() throws Exception {
		UamsManager m = UamsSystem.getUamsManager();
		Object s = m.openUamsSession(null);
		UamsUser sam = new UamsUserImpl("sam");
		sam.setCredentials(new UamsPasswordCredential("Secret123"));
		sam.setProperties(new UamsProperties());
		sam.setProperty("city", "Haifa");
		m.addUser(s, sam);
		assertEquals("Haifa", m.getUser(s, "sam").getProperty("city"));
		Thread.sleep(1000);

		String peer = UamsTestHome.run(home, CacheSyncTest.class.getName(), properties.toArray(new String[0]));
		assertTrue(peer.contains("sam moved to Paris"), peer);
		for (int i = 0; i < 40 && !"Paris".equals(m.getUser(s, "sam").getProperty("city")); i++)
			Thread.sleep(250);
		assertEquals("Paris", m.getUser(s, "sam").getProperty("city"));
	}

	@Test
	void removalsReportedOneRightAfterAnotherAllReachThisCache() throws Exception {
		UamsManager m = UamsSystem.getUamsManager();
		Object s = m.openUamsSession(null);
		UamsManager store = new RdbmsManagerImpl(); // the database under the caches
		Object ss = store.openUamsSession(null);
		List<UamsUser> gone = new ArrayList<UamsUser>();
		for (int i = 1; i <= 6; i++) {
			UamsUser u = new UamsUserImpl("gone" + i);
			u.setCredentials(new UamsPasswordCredential("Secret123"));
			m.addUser(s, u);
			gone.add(m.getUser(s, u.getName()));
			store.removeUser(ss, u.getName());
		}
		// another server's sync manager, with a messenger of its own, reports the six in one go, right
		// after it is made
		StorageSyncManager other = new StorageSyncManager((SyncStorage) m, System.getProperty("cache.syncronization.messanger.class"));
		for (UamsUser u : gone)
			other.reportDelete(u);
		Thread.sleep(2000);
		for (UamsUser u : gone)
			assertThrows(UamsNotFoundException.class, () -> m.getUser(s, u.getName()), u.getName());
	}

	/** The second JVM: reads sam through its own cache, changes it and gives the message time to go. */
	public static void main(String[] args) throws Exception {
		UamsManager m = UamsSystem.getUamsManager();
		Thread.sleep(1000);
		Object s = m.openUamsSession(null);
		UamsUser sam = m.getUser(s, "sam");
		sam.setProperty("city", "Paris");
		m.setUser(s, sam);
		System.out.println("sam moved to " + m.getUser(s, "sam").getProperty("city"));
		Thread.sleep(2000);
		System.exit(0);
	}
}

/*
 * Runs storage tests on the rdbms home, naming CachingManagerImpl in manager.service.class before
 * the system starts and reusing the helpers of DataManagerJobsTest on the UamsDataManager service,
 * whose type ids start fetches once. shutdown closes an H2 database under the running managers to
 * force reconnects, and another test writes a row straight into an in-memory database. The cluster
 * test drives UamsHADataManager by publishing JMS messages to an in-VM ActiveMQ topic and polling
 * the active pool, then bounces through the dispatcher service. The other tests build each older
 * UamsManager class by reflection, run one shared round of user and role operations on each, and
 * capture what mains print through printed.
 */
package mellano.uamsimpl.server.obj.manager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeSet;

import javax.jms.Message;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;

import mellano.test.UamsTestHome;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.ha.ClusterInformation;
import mellano.uams.storage.ha.UamsHATrigger;
import mellano.uams.storage.ha.UamsPoolDispatherModule;
import mellano.uamsimpl.server.storage.file.FileManagerImpl;
import mellano.uamsimpl.server.storage.log.LogManagerImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The relational storage jobs on the shipped home conf/rdbms (H2): every object type through
 * UamsDataManager and the generic schema links, filters translated to SQL, the reconnecting
 * manager and the multi pool after a database shutdown, the pool cluster switched by JMS
 * messages, the older UamsManager implementations and the mains of RdbmsManagerImpl and
 * JDBCConnectionPool.
 */
public class RdbmsStorageJobsTest {

	static File home;
	static UamsDataManager dm;
	/**
	 * Type ids of user, role and namespace, set once in start and used by every test.
	 */
	static int user, role, ns;

	@BeforeAll
	static void start() throws Exception {
		home = UamsTestHome.prepare("rdbms");
		// Set before the system starts, so getUamsManager returns a CachingManagerImpl, as the
		// older managers test checks.
		System.setProperty("manager.service.class", "mellano.uamsimpl.server.storage.cache.CachingManagerImpl");
		UamsTestHome.start();
		dm = DataManagerJobsTest.manager("UamsDataManager");
		user = dm.getTypeId("mellano.uams.UamsUser");
		role = dm.getTypeId("mellano.uams.UamsRole");
		ns = dm.getTypeId("mellano.uams.obj.UamsNamespace");
	}

	static UamsUser user(String name, String email) throws Exception {
		UamsUser u = DataManagerJobsTest.user(dm, name, "Secret123");
		u.setProperty("Email", email);
		return u;
	}

	@Test
	void everyTypeIsStoredInTheDatabase() throws Exception {
		// After the shared run with prefix r, carol can be added in corp.hr only once corp and
		// corp@hr exist, and sales@dan fails with UamsNotFoundException because sales was never
		// added.
		DataManagerJobsTest.everyType(dm, "r");
		dm.addObject(null, dm.newObject(null, "corp", ns), ns);
		dm.addObject(null, dm.newObject(null, "corp@hr", ns), ns);
		dm.addObject(null, user("corp.hr@carol", "carol@corp.com"), user);
		assertEquals("corp.hr@carol", dm.getObject(null, "corp.hr@carol", user).getName());
		assertThrows(UamsNotFoundException.class, () -> dm.addObject(null, user("sales@dan", "dan@corp.com"), user));

		// Removing the namespace corp@hr also removes the user in it; $, corp and rns from
		// everyType are the namespaces left.
		dm.removeObject(null, "corp@hr", ns);
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "corp.hr@carol", user));
		assertEquals("[$, corp, rns]", DataManagerJobsTest.names(dm, null, "mellano.uams.obj.UamsNamespace").toString());
	}

	@Test
	void filtersBecomeSqlConditions() throws Exception {
		dm.addObject(null, user("fabe", "abe@corp.com"), user);
		dm.addObject(null, user("fada", "ada@x.org"), user);
		UamsUser quoted = user("fobrien", "o.brien@corp.com");
		quoted.setProperty("FullName", "O'Brien");
		dm.addObject(null, quoted, user);
		String type = "mellano.uams.UamsUser";

		assertEquals("[fabe, fada]", DataManagerJobsTest.names(dm, "(name=fa*)", type).toString());
		// Stored as Email and FullName yet matched as email and fullname, so property names match
		// regardless of case, and the quote in O'Brien must survive the SQL built from the filter.
		assertEquals("[fada, fobrien]", DataManagerJobsTest.names(dm, "(|(email=*@x.org)(fullname=O'Brien))", type).toString());
		assertEquals("[fabe, fobrien]", DataManagerJobsTest.names(dm, "(&(name=f*)(!(email=ada@x.org)))", type).toString());
		UamsEnumeration all = dm.getObjects(null, "(name=f*)", 0, user);
		int found = 0;
		while (all.hasMore())
			found += all.next() instanceof UamsUser ? 1 : 0;
		// getObjects returns the three matching users themselves, not just their names.
		assertEquals(3, found);
		assertThrows(UamsIllegalArgumentException.class, () -> dm.getNames(null, "(name=fa*", 0, user));
		// An attribute the SQL mapping does not know ends in UamsOperationException with error
		// type 2 instead of an illegal-argument error.
		UamsOperationException e = assertThrows(UamsOperationException.class, () -> dm.getNames(null, "(city=Haifa)", 0, user));
		assertEquals(2, e.getErrorType());
	}

	@Test
	void brokenConnectionsAreReplaced() throws Exception {
		dm.addObject(null, user("bruno", "bruno@corp.com"), user);
		dm.addObject(null, dm.newObject(null, "brokers", role), role);

		// Each shutdown is followed by a different read: bruno is still returned, $ first fails
		// with error type 5, and brokers is first reported missing; in the last two the repeated
		// call succeeds, so the closed connection is replaced after the failure.
		shutdown("uams_objects");
		assertEquals("bruno", dm.getObject(null, "bruno", user).getName());

		shutdown("uams_objects");
		UamsOperationException broken = assertThrows(UamsOperationException.class, () -> dm.getObject(null, "$", ns));
		assertEquals(5, broken.getErrorType());
		assertEquals("$", dm.getObject(null, "$", ns).getName());

		shutdown("uams_objects");
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "brokers", role));
		assertEquals("brokers", dm.getObject(null, "brokers", role).getName());
	}

	/**
	 * Joins the managers' H2 file through AUTO_SERVER, and SHUTDOWN then closes the database for
	 * every connection open on it.
	 */
	static void shutdown(String database) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + home.getAbsolutePath() + "/" + database + ";AUTO_SERVER=TRUE", "sa", "")) {
			c.createStatement().execute("SHUTDOWN");
		}
	}

	@Test
	void jmsMessagesSwitchThePoolOfTheCluster() throws Exception {
		// The HA manager stores through the pool the cluster reports as active, primary at the
		// start.
		UamsDataManager ha = DataManagerJobsTest.manager("UamsHADataManager");
		ClusterInformation cluster = (ClusterInformation) UamsSystem.getService(null, "objects.db.cluster");
		ha.addObject(null, user("hanna", "hanna@corp.com"), user);
		assertThrows(UamsDuplicationException.class, () -> ha.addObject(null, user("hanna", "hanna@corp.com"), user));
		assertEquals("primary", cluster.getActivePool());

		Properties env = new Properties();
		// The in-VM broker, not persistent and without JMX, is reached through the ActiveMQ JNDI
		// factory, whose dynamicTopics prefix makes the topic uams.ha by name.
		env.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		env.put(Context.PROVIDER_URL, "vm://uams?broker.persistent=false&broker.useJmx=false");
		InitialContext jndi = new InitialContext(env);
		TopicConnection connection = ((TopicConnectionFactory) jndi.lookup("ConnectionFactory")).createTopicConnection();
		TopicSession session = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
		TopicPublisher publisher = session.createPublisher((Topic) jndi.lookup("dynamicTopics/uams.ha"));
		try {
			// A message naming only the cluster is published every 500 ms, at most 40 times, until
			// the cluster works on redundant1 with no bounce in progress.
			for (int i = 0; i < 40 && !switched(cluster, "redundant1"); i++) {
				Message bounce = session.createMessage();
				bounce.setStringProperty("CLUSTER_NAME", "JDBC_CLUSTER");
				bounce.setStringProperty("SENDING_USER", "ops");
				publisher.publish(bounce);
				Thread.sleep(500);
			}
			assertTrue(switched(cluster, "redundant1"));
			// The pools hold separate data: hanna, added under primary, is missing in redundant1,
			// and zed, added there, is missing after the switch back.
			assertThrows(UamsNotFoundException.class, () -> ha.getObject(null, "hanna", user));
			ha.addObject(null, user("zed", "zed@corp.com"), user);

			// POOL_NAME names the target pool; this message is published once and the switch is
			// then polled up to 20 times at 250 ms.
			Message back = session.createMessage();
			back.setStringProperty("CLUSTER_NAME", "JDBC_CLUSTER");
			back.setStringProperty("POOL_NAME", "primary");
			publisher.publish(back);
			for (int i = 0; i < 20 && !switched(cluster, "primary"); i++)
				Thread.sleep(250);
			assertEquals("hanna", ha.getObject(null, "hanna", user).getName());
			assertThrows(UamsNotFoundException.class, () -> ha.getObject(null, "zed", user));
		} finally {
			connection.close();
		}

		// The dispatcher also bounces without JMS: an unknown cluster or pool throws
		// UamsOperationException, a bounce with no names brings zed back, so redundant1 is active
		// again, and the last bounce to primary is logged with both pool names.
		UamsHATrigger dispatcher = (UamsHATrigger) UamsSystem.getService(null, "UamsPoolDispatcher");
		assertThrows(UamsOperationException.class, () -> dispatcher.bounce("ops", "console", "NO_CLUSTER"));
		assertThrows(UamsOperationException.class, () -> dispatcher.bounce("ops", "console", "JDBC_CLUSTER", "nowhere"));
		dispatcher.bounce("ops", "console");
		assertEquals("zed", ha.getObject(null, "zed", user).getName());
		dispatcher.bounce("ops", "console", "JDBC_CLUSTER", "primary");
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File(home, "uams_text0.log").toPath())).contains("previous=redundant1; switchedTo=primary"));
	}

	/** Whether the cluster works on the pool, its switch done. */
	static boolean switched(ClusterInformation cluster, String pool) {
		return cluster.getActivePool().equals(pool) && !UamsPoolDispatherModule.isBounsing();
	}

	/**
	 * The managers that manager.service.class may name, with the filter attribute of a name. The
	 * file managers share their files: the first to open a session creates them.
	 */
	static final String[][] MANAGERS = { { "rdbms.RdbmsManagerImpl", "name" }, { "file.OptimizedFileManagerImpl", "user" },
			{ "file.FileManagerImpl", "user" }, { "policy.PolicyManagerImpl", "name" }, { "lock.LockManagerImpl", "name" },
			{ "log.LogManagerImpl", "name" }, { "trace.TraceManagerImpl", "name" }, { "multi.MultiManagerImpl", "name" },
			{ "session.TicketSwitchingManager", "name" } };

	@Test
	void olderManagersAddGetEnumerateAndRemove() throws Exception {
		// The manager named by manager.service.class in start.
		UamsManager chosen = UamsSystem.getUamsManager();
		assertEquals("CachingManagerImpl", chosen.getClass().getSimpleName());
		round(chosen, "cache", "name");
		for (String[] m : MANAGERS) {
			// The prefix is the class name after the package part, lowercased, so
			// rdbms.RdbmsManagerImpl gives rdbmsmanagerimpl and each manager's users and roles
			// stay apart.
			String prefix = m[0].substring(m[0].indexOf('.') + 1).toLowerCase();
			// Each manager is built through its no-argument constructor by reflection.
			round((UamsManager) Class.forName("mellano.uamsimpl.server.storage." + m[0]).getDeclaredConstructor().newInstance(), prefix, m[1]);
		}

		UamsManager file = new FileManagerImpl(); // a filter on a role's property, as on a user's
		Object s = file.openUamsSession(null);
		UamsRole upper = new UamsRoleImpl("upper-deck");
		upper.setProperties(new UamsProperties());
		upper.setProperty("deck", "upper");
		file.addRole(s, upper);
		file.addRole(s, new UamsRoleImpl("lower-deck"));
		// Only upper-deck has the deck property, so the enumeration holds exactly one role.
		UamsEnumeration roles = file.getRoles(s, "(property.deck=upper)", 10);
		assertTrue(roles.hasMore());
		assertEquals("upper-deck", ((UamsRole) roles.next()).getName());
		assertFalse(roles.hasMore());

		file.addRole(s, new UamsRoleImpl("crew")); // removing a name keeps the names it prefixes
		file.addRole(s, new UamsRoleImpl("crew.night"));
		file.removeRole(s, "crew");
		assertEquals("crew.night", file.getRole(s, "crew.night").getName());
		for (String name : new String[] { "hand", "hand.night" }) {
			UamsUser u = new UamsUserImpl(name);
			u.setCredentials(new UamsPasswordCredential("Secret123"));
			file.addUser(s, u);
		}
		file.removeUser(s, "hand");
		assertEquals("hand.night", file.getUser(s, "hand.night").getName());

		File users = new File(System.getProperty("mellano.system.home"), "uams.users"); // a failed write is reported
		File kept = new File(users.getPath() + ".kept");
		// uams.users is swapped for a directory of the same name so the write cannot succeed; both
		// steps must work for the test to go on.
		assertTrue(users.renameTo(kept) && users.mkdir());
		try {
			UamsUser u = new UamsUserImpl("unsaved");
			u.setCredentials(new UamsPasswordCredential("Secret123"));
			assertThrows(UamsOperationException.class, () -> file.addUser(s, u));
		} finally {
			// Runs in finally so the users file is restored even when the assert fails, and later
			// tests find it.
			assertTrue(users.delete() && kept.renameTo(users));
		}
	}

	@Test
	void olderRdbmsManagerPassesARoleRowWithoutData() throws Exception {
		UamsManager m = new mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl();
		Object s = m.openUamsSession(null);
		// The session is opened first, and this connection then reaches the in-memory database
		// uams_legacy by name to write into its UAMS_ROLES table.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:uams_legacy", "sa", "sa")) {
			// A role row with LENGTH 0 and no data: the enumeration still yields one element, and
			// that element is null.
			c.createStatement().execute("insert into UAMS_ROLES (NAME, LENGTH) values ('blank', 0)");
			try {
				UamsEnumeration roles = m.getRoles(s, "(name=blank)", 10);
				assertTrue(roles.hasMore());
				assertNull(roles.next());
				assertFalse(roles.hasMore());
			} finally {
				// Runs in finally so the blank row is gone even if an assert fails.
				c.createStatement().execute("delete from UAMS_ROLES where NAME = 'blank'");
			}
		}
	}

	@Test
	void logManagerReportsNewUsersAndCredentialChangesToTheLogService() throws Exception {
		UamsManager m = new LogManagerImpl();
		Object s = m.openUamsSession(null);
		// The LOG lines of LogManagerImpl reach standard output, so printed captures one for the
		// new user and one for the credential change.
		String out = printed(() -> {
			UamsUser u = new UamsUserImpl("lena");
			u.setCredentials(new UamsPasswordCredential("Secret123"));
			m.addUser(s, u);
			u = m.getUser(s, "lena");
			u.setCredentials(new UamsPasswordCredential("Other456"));
			m.setUser(s, u);
		});
		assertTrue(out.contains("LOG: New user: ATTR_USER=lena"), out);
		assertTrue(out.contains("LOG: Credential change: ATTR_USER=lena"), out);
	}

	/**
	 * Needs root in role admin beforehand, then adds a role and three users in it, expects any
	 * UamsException for a second prefix-ann, filters prefix-a* to amy and ann, and removes bob and
	 * the role, checking each is gone.
	 */
	static void round(UamsManager m, String prefix, String attribute) throws Exception {
		Object s = m.openUamsSession(null);
		assertTrue(m.getUser(s, "root").isInRole(m.getRole(s, "admin").getName()), prefix);
		m.addRole(s, new UamsRoleImpl(prefix + "-clerks"));
		for (String name : new String[] { "-ann", "-amy", "-bob" }) {
			UamsUser u = new UamsUserImpl(prefix + name);
			u.setCredentials(new UamsPasswordCredential("Secret123"));
			u.addRole(prefix + "-clerks");
			m.addUser(s, u);
		}
		UamsUser again = new UamsUserImpl(prefix + "-ann");
		again.setCredentials(new UamsPasswordCredential("Secret123"));
		assertThrows(UamsException.class, () -> m.addUser(s, again), prefix);
		assertTrue(m.getUser(s, prefix + "-ann").isInRole(prefix + "-clerks"), prefix);
		TreeSet<String> names = new TreeSet<String>();
		// attribute is user for the file managers and name for the others, as MANAGERS lists them.
		UamsEnumeration users = m.getUsers(s, "(" + attribute + "=" + prefix + "-a*)", 100);
		while (users.hasMore())
			names.add(((UamsUser) users.next()).getName());
		assertEquals("[" + prefix + "-amy, " + prefix + "-ann]", names.toString(), prefix);
		m.removeUser(s, prefix + "-bob");
		assertThrows(UamsNotFoundException.class, () -> m.getUser(s, prefix + "-bob"), prefix);
		m.removeRole(s, prefix + "-clerks");
		assertThrows(UamsNotFoundException.class, () -> m.getRole(s, prefix + "-clerks"), prefix);
	}

	@Test
	void mainsOfTheManagerAndThePoolRun() throws Exception {
		// RdbmsManagerImpl.main runs its own round; its output must report the refused duplicate
		// and the end message.
		String round = printed(() -> mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl.main(new String[0]));
		assertTrue(round.contains("Dupplicated user was not added"), round);
		assertTrue(round.contains("Test is OK!"), round);
		// The pool's main gets URL, user, empty password and driver class, pointed at the home's
		// uams_objects file.
		String url = "jdbc:h2:" + home.getAbsolutePath() + "/uams_objects;AUTO_SERVER=TRUE";
		assertTrue(printed(() -> mellano.uamsimpl.shared.utils.JDBCConnectionPool.main(new String[] { url, "sa", "", "org.h2.Driver" }))
				.contains("Connection created."));
	}

	/**
	 * Like Runnable but allowed to throw, so mains and blocks with checked exceptions can be
	 * passed to printed.
	 */
	public interface Main {
		void run() throws Exception;
	}

	/** What main printed on standard output. */
	public static String printed(Main main) throws Exception {
		// System.out is swapped for an autoflushing buffer and restored in finally even if main
		// throws, so later output goes back to the real stream.
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(bytes, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		// The captured bytes are decoded with the platform default charset.
		return bytes.toString();
	}
}

/*
 * Exercises the object data managers of a server home prepared and started once for every test, so
 * objects added by one test remain visible to the others. Helpers build unsaved users from a
 * hashtable spec and collect getNames results into sorted sets; everyType adds one object of each
 * of the six TYPES, rereads and changes them and checks duplicate and missing cases, and
 * RdbmsStorageJobsTest reuses it on another store. The file store test copies the .store files
 * into a fresh home and runs this class's main in a child JVM on that copy, so the names it prints
 * must come from disk. Other tests cover UamsManager sessions, filter syntax and the namespaced
 * name helper.
 */
package mellano.uamsimpl.server.obj.manager;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.TreeSet;

import mellano.test.UamsTestHome;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.server.crypto.UamsCryptoKeySpec;
import mellano.uamsimpl.shared.authz.policy.UamsDefaultPolicySpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The data manager jobs on the shipped server home: UamsDataManager over the file stores,
 * UamsMemoryDataManager over the in-memory stores, UamsSystem.getUamsManager(), search filters
 * and the object name helper.
 */
class DataManagerJobsTest {

	/**
	 * Order matters: everyType and its added array index by position, users at 0, roles 1,
	 * namespaces 2, resources 3, policies 4 and keys 5.
	 */
	static final String[] TYPES = { "mellano.uams.UamsUser", "mellano.uams.UamsRole", "mellano.uams.obj.UamsNamespace",
			"mellano.uams.obj.UamsResource", "mellano.uams.authz.policy.UamsPolicy", "mellano.uams.crypto.UamsCryptoKey" };

	static File home;

	@BeforeAll
	static void start() throws Exception {
		// One started system serves every test here, so each test picks its own names or prefix to
		// keep results apart.
		home = UamsTestHome.prepare("server");
		UamsTestHome.start();
	}

	/**
	 * Both UamsDataManager and UamsMemoryDataManager are reached by service name through this
	 * lookup.
	 */
	static UamsDataManager manager(String name) throws Exception {
		return (UamsDataManager) UamsSystem.getService(null, name);
	}

	/**
	 * The password is put in the spec as the credentials entry and roles are added afterwards; the
	 * returned user is not stored until the caller passes it to addObject.
	 */
	static UamsUser user(UamsDataManager dm, String name, String password, String... roles) throws Exception {
		Hashtable spec = new Hashtable();
		spec.put("credentials", password);
		UamsUser user = (UamsUser) dm.newObject(null, name, new UamsObjectHashtableSpec(spec), dm.getTypeId(TYPES[0]));
		for (String role : roles)
			user.addRole(role);
		return user;
	}

	/**
	 * A null filter lists every name of the type; the TreeSet makes the asserts independent of
	 * store order and duplicates.
	 */
	static TreeSet<String> names(UamsDataManager dm, String filter, String type) throws Exception {
		TreeSet<String> names = new TreeSet<String>();
		UamsEnumeration e = dm.getNames(null, filter, 0, dm.getTypeId(type));
		while (e.hasMore())
			names.add((String) e.next());
		return names;
	}

	/** Adds, reads, changes and enumerates one object of every type; returns the names added. */
	static String[] everyType(UamsDataManager dm, String prefix) throws Exception {
		// Type ids are taken from the manager passed in, one per entry of TYPES in the same order.
		int[] id = new int[TYPES.length];
		for (int i = 0; i < TYPES.length; i++)
			id[i] = dm.getTypeId(TYPES[i]);
		// The role is added before the user that lists it, and the policy before the resource that
		// names it.
		dm.addObject(null, dm.newObject(null, prefix + "role", id[1]), id[1]);
		dm.addObject(null, user(dm, prefix + "user", "Sec0ndPassw", prefix + "role"), id[0]);
		dm.addObject(null, dm.newObject(null, prefix + "ns", id[2]), id[2]);
		dm.addObject(null, dm.newObject(null, prefix + "policy", new UamsDefaultPolicySpec(new String[] { prefix + "role" }), id[4]), id[4]);
		Hashtable res = new Hashtable();
		res.put("policy", prefix + "policy");
		dm.addObject(null, dm.newObject(null, prefix + "app", new UamsObjectHashtableSpec(res), id[3]), id[3]);
		// A 128 bit AES key, so the check below expects a formatted key of 128 / 8 = 16 bytes.
		dm.addObject(null, dm.newObject(null, prefix + "key", new UamsCryptoKeySpec("AES", 128), id[5]), id[5]);

		UamsUser u = (UamsUser) dm.getObject(null, prefix + "user", id[0]);
		assertTrue(u.isInRole(prefix + "role"));
		// The change goes through setObject and is then read back, proving it was stored and not
		// only set on the local copy.
		u.setProperty("email", prefix + "@example.org");
		dm.setObject(null, u, id[0]);
		assertEquals(prefix + "@example.org", ((UamsUser) dm.getObject(null, prefix + "user", id[0])).getProperty("email"));
		UamsNamespace ns = (UamsNamespace) dm.getObject(null, prefix + "ns", id[2]);
		ns.setProperty("owner", "it");
		dm.setObject(null, ns, id[2]);
		// A resource added as prefix+app is fetched as <generic>.prefix+app, and the names list
		// shows the same form.
		assertEquals(prefix + "policy", ((UamsResource) dm.getObject(null, "<generic>." + prefix + "app", id[3])).getPolicy());
		UamsCryptoKey key = (UamsCryptoKey) dm.getObject(null, prefix + "key", id[5]);
		assertEquals("AES", key.getCryptoAlgorithm());
		assertEquals(16, key.getFormattedKey().length);

		// A second add of an existing user or namespace name throws UamsDuplicationException; a
		// name never added throws UamsNotFoundException on get.
		assertThrows(UamsDuplicationException.class, () -> dm.addObject(null, user(dm, prefix + "user", "Sec0ndPassw"), id[0]));
		assertThrows(UamsDuplicationException.class, () -> dm.addObject(null, dm.newObject(null, prefix + "ns", id[2]), id[2]));
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, prefix + "nobody", id[0]));

		// A removed object behaves as one never added: both get and a second remove throw
		// UamsNotFoundException.
		dm.addObject(null, dm.newObject(null, prefix + "gone", id[1]), id[1]);
		dm.removeObject(null, prefix + "gone", id[1]);
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, prefix + "gone", id[1]));
		assertThrows(UamsNotFoundException.class, () -> dm.removeObject(null, prefix + "gone", id[1]));
		// added follows TYPES order, so added[i] must appear among the names of TYPES[i].
		String[] added = { prefix + "user", prefix + "role", prefix + "ns", "<generic>." + prefix + "app", prefix + "policy", prefix + "key" };
		for (int i = 0; i < TYPES.length; i++)
			assertTrue(names(dm, null, TYPES[i]).contains(added[i]), TYPES[i]);
		// Counts only UamsUser objects and expects at least one, since other tests may have stored
		// more users.
		UamsEnumeration objects = dm.getObjects(null, null, 0, id[0]);
		int users = 0;
		while (objects.hasMore())
			users += objects.next() instanceof UamsUser ? 1 : 0;
		assertTrue(users >= 1);
		return added;
	}

	/** Run in a second JVM on a copy of the stores: prints the names of every type. */
	public static void main(String[] args) throws Exception {
		// Finds its stores through the home properties the parent passes on the command line.
		UamsDataManager dm = manager("UamsDataManager");
		for (String type : TYPES)
			System.out.println(type + "=" + names(dm, null, type));
		// System.exit ends the JVM even if threads started by the system are still running, which
		// gives the parent its exit code 0.
		System.exit(0);
	}

	@Test
	void fileStoreKeepsEveryTypeAcrossARestart() throws Exception {
		// Prefix f keeps these names apart from those of the other tests.
		String[] added = everyType(manager("UamsDataManager"), "f");

		// A fresh home whose stores are replaced by copies of every .store file of the running
		// home except uams_mm.store.
		File copy = UamsTestHome.prepare("server").getAbsoluteFile();
		for (File store : home.listFiles((dir, name) -> name.endsWith(".store") && !name.equals("uams_mm.store")))
			Files.copy(store.toPath(), new File(copy, store.getName()).toPath());
		// The child gets the same classpath and the copy as security home, root and system home,
		// each with a trailing slash.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "-Dmellano.security.home=" + copy + "/", "-Dmellano.security.root=" + copy + "/",
				"-Dmellano.system.home=" + copy + "/", DataManagerJobsTest.class.getName()).redirectErrorStream(true).start();
		// Output is read to the end before waitFor, so a full pipe cannot stall the child; stderr
		// is merged in and shown if an assert fails.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		// The [^\n]* part keeps the match on the line that starts TYPE=[, and \Q..\E takes the
		// added name literally, dots included, as in <generic>.fapp.
		for (int i = 0; i < TYPES.length; i++)
			assertTrue(out.matches("(?s).*" + TYPES[i] + "=\\[[^\\n]*\\Q" + added[i] + "\\E.*"), out);
	}

	@Test
	void memoryStoreDoesTheSame() throws Exception {
		// With prefix m, the check after shows muser never reached the file-based UamsDataManager.
		everyType(manager("UamsMemoryDataManager"), "m");
		assertFalse(names(manager("UamsDataManager"), null, TYPES[0]).contains("muser"));
	}

	@Test
	void uamsManagerOpensASessionAndManagesUsersAndRoles() throws Exception {
		// Every call takes the session object s opened for admin, and s is closed at the end.
		UamsManager m = UamsSystem.getUamsManager();
		assertTrue(m instanceof mellano.uamsimpl.shared.obj.manager.UamsManagerWrapper);
		Object s = m.openUamsSession(new UamsPrincipalImpl("admin"));
		m.addRole(s, new UamsRoleImpl("auditors"));
		UamsUser carol = new UamsUserImpl("carol");
		carol.setCredentials(new UamsPasswordCredential("Car0lPassw"));
		carol.addRole("auditors");
		m.addUser(s, carol);
		assertThrows(UamsDuplicationException.class, () -> m.addUser(s, carol));

		UamsUser got = m.getUser(s, "carol");
		// Flags stored through setUser show in UamsSystem.getUserStatus: 1L set gives 1L back.
		got.setFlags(1L);
		m.setUser(s, got);
		assertEquals(1L, UamsSystem.getUserStatus("carol"));
		UamsRole role = m.getRole(s, "auditors");
		role.setProperty("desc", "read only");
		m.setRole(s, role);
		assertEquals("read only", m.getRole(s, "auditors").getProperty("desc"));
		// The role filter finds exactly one user, carol, the only member of auditors.
		UamsEnumeration e = m.getUsers(s, "(role=auditors)", 0);
		assertEquals("carol", ((UamsUser) e.next()).getName());
		assertFalse(e.hasMore());

		m.removeUser(s, "carol");
		m.removeRole(s, "auditors");
		assertThrows(UamsNotFoundException.class, () -> m.getUser(s, "carol"));
		assertThrows(UamsNotFoundException.class, () -> m.getRole(s, "auditors"));
		m.closeUamsSession(s);
	}

	@Test
	void filtersSelectUsersByNameRoleAndProperty() throws Exception {
		UamsDataManager dm = manager("UamsDataManager");
		int u = dm.getTypeId(TYPES[0]);
		// alice is in admins, alan and bob in operators, and bob alone has city Haifa; the filter
		// results below follow from these three.
		dm.addObject(null, user(dm, "alice", "Al1cePassw", "admins"), u);
		dm.addObject(null, user(dm, "alan", "Al4nPassw", "operators"), u);
		UamsUser bob = user(dm, "bob", "B0bPassword", "operators");
		bob.setProperty("city", "Haifa");
		dm.addObject(null, bob, u);

		// Filters are prefix expressions: (attr=value) with a trailing * wildcard, & and | over
		// several parts, ! over one, and property.<key> for a property.
		assertEquals(new TreeSet<>(java.util.List.of("alan", "alice")), names(dm, "(name=al*)", TYPES[0]));
		assertEquals(new TreeSet<>(java.util.List.of("alan", "bob")), names(dm, "(role=operators)", TYPES[0]));
		// alice fails the role part and bob the name part, leaving alan.
		assertEquals(new TreeSet<>(java.util.List.of("alan")), names(dm, "(&(name=a*)(role=operators))", TYPES[0]));
		// alice matches by role and bob by property, so the union holds both.
		assertEquals(new TreeSet<>(java.util.List.of("alice", "bob")), names(dm, "(|(role=admins)(property.city=Haifa))", TYPES[0]));
		// The ! result is checked by membership rather than equality because the store also holds
		// users from other tests.
		assertFalse(names(dm, "(!(name=al*))", TYPES[0]).contains("alan"));
		assertTrue(names(dm, "(!(name=al*))", TYPES[0]).contains("bob"));
		assertTrue(names(dm, "(name=zz*)", TYPES[0]).isEmpty());
		UamsEnumeration objs = dm.getObjects(null, "(role=admins)", 0, u);
		assertEquals("alice", ((UamsObject) objs.next()).getName());

		// property filters on roles and namespaces
		UamsRole crew = (UamsRole) dm.newObject(null, "deck-crew", dm.getTypeId(TYPES[1]));
		// deck-crew and harbor share floor=saloon, but each query is limited to one type id, so
		// each returns only its own object.
		crew.setProperty("floor", "saloon");
		dm.addObject(null, crew, dm.getTypeId(TYPES[1]));
		UamsNamespace harbor = (UamsNamespace) dm.newObject(null, "harbor", dm.getTypeId(TYPES[2]));
		harbor.setProperty("floor", "saloon");
		dm.addObject(null, harbor, dm.getTypeId(TYPES[2]));
		assertEquals(new TreeSet<>(java.util.List.of("deck-crew")), names(dm, "(property.floor=saloon)", TYPES[1]));
		assertEquals(new TreeSet<>(java.util.List.of("harbor")), names(dm, "(property.floor=saloon)", TYPES[2]));
	}

	@Test
	void malformedFiltersAreRefused() throws Exception {
		UamsDataManager dm = manager("UamsDataManager");
		dm.addObject(null, user(dm, "dora", "D0raPassw"), dm.getTypeId(TYPES[0]));
		// An unclosed, unopened or doubled parenthesis is refused with
		// UamsIllegalArgumentException.
		for (String bad : new String[] { "(name=do", "name=do*)", "(&(name=do*)", "((name=do*)" })
			assertThrows(UamsIllegalArgumentException.class, () -> names(dm, bad, TYPES[0]), bad);
		// An attribute the filter does not know is refused too, here only as some UamsException.
		assertThrows(mellano.uams.UamsException.class, () -> names(dm, "(height=2)", TYPES[0]));
	}

	@Test
	void nameHelperSplitsAndJoinsNamespacedNames() throws Exception {
		UamsObjectNameHelper h = (UamsObjectNameHelper) UamsSystem.getService(null, "UamsObjectNameHelper");
		// The root namespace is $; a canonical name is namespace@name, and a name without @ is in
		// $.
		assertEquals("$", h.getRootNamespace());
		assertEquals("corp.hr", h.getObjectNamespace("corp.hr@alice"));
		assertEquals("alice", h.getObjectName("corp.hr@alice"));
		assertEquals("$", h.getObjectNamespace("alice"));
		// toCanonicalForm turns the last dot into @, so corp.hr.alice becomes corp.hr@alice, and
		// fromCanonicalForm turns it back.
		assertEquals("corp.hr@alice", h.toCanonicalForm("corp.hr.alice"));
		assertEquals("corp@x", h.toCanonicalForm("corp", "x"));
		// Joining with the root namespace gives the bare name.
		assertEquals("x", h.toCanonicalForm("$", "x"));
		assertEquals("corp.hr.alice", h.fromCanonicalForm("corp.hr@alice"));
		// The result is 2 for corp and corp.hr, 3 for the same pair reversed and 0 for the
		// unrelated corp and sales.
		assertEquals(2, h.isRelatedNamespaces("corp", "corp.hr"));
		assertEquals(3, h.isRelatedNamespaces("corp.hr", "corp"));
		assertEquals(0, h.isRelatedNamespaces("corp", "sales"));
	}
}

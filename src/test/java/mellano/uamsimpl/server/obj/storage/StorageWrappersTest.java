/*
 * The tests start the shipped server once and keep the two data managers and the type ids of user,
 * role and namespace in static fields. Every call passes a null session except in the session
 * test. The tests share one running server and its stores, so each uses its own object names (ivy,
 * jack, lena, audrey and so on) to avoid clashes. Effects are read back through the managers,
 * through services looked up by name, through System.out captured during a call, and through the
 * XML audit log uams_xml0.log in the home.
 */
package mellano.uamsimpl.server.obj.storage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mellano.test.UamsTestHome;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The storage wrappers of the shipped server home: the user and role caches with their
 * invalidators and change events, the audit log of every change, session ids replaced by their
 * sessions, the domain router of the in-memory users (mem, file, ro), the read-only data
 * manager, clone, displayable names and trace.
 */
class StorageWrappersTest {

	static File home;
	/**
	 * file is the service registered as UamsDataManager, which the tests below show caching users,
	 * roles and namespaces; mem is UamsMemoryDataManager, whose users pass through domains.
	 */
	static UamsDataManager file, mem;
	/**
	 * Type ids are looked up once from file and used with mem as well.
	 */
	static int user, role, ns;

	@BeforeAll
	static void start() throws Exception {
		home = UamsTestHome.startServer();
		file = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		mem = (UamsDataManager) UamsSystem.getService(null, "UamsMemoryDataManager");
		user = file.getTypeId("mellano.uams.UamsUser");
		role = file.getTypeId("mellano.uams.UamsRole");
		ns = file.getTypeId("mellano.uams.obj.UamsNamespace");
	}

	/**
	 * Builds a user with a password through the given manager; nothing is stored until addObject.
	 */
	static UamsUser user(UamsDataManager dm, String name, String password) throws Exception {
		Hashtable spec = new Hashtable();
		spec.put("credentials", password);
		return (UamsUser) dm.newObject(null, name, new UamsObjectHashtableSpec(spec), user);
	}

	/**
	 * Collects names in the order the enumeration returns them; the displayable-name test depends
	 * on that order.
	 */
	static List<Object> names(UamsDataManager dm, String filter, int type) throws Exception {
		List<Object> names = new ArrayList<Object>();
		UamsEnumeration e = dm.getNames(null, filter, 0, type);
		while (e.hasMore())
			names.add(e.next());
		return names;
	}

	@Test
	void cacheServesTheCachedUserUntilItIsInvalidated() throws Exception {
		file.addObject(null, user(file, "ivy", "Ivy1Passwd"), user);
		UamsUser cached = (UamsUser) file.getObject(null, "ivy", user);
		cached.setProperty("note", "not stored");
		// getObject returns the cached instance itself, so a setProperty that was never saved
		// still shows on the next get.
		assertEquals("not stored", ((UamsUser) file.getObject(null, "ivy", user)).getProperty("note"));

		((CacheObjectInvalidator) UamsSystem.getService(null, "UamsUserCacheInvalidator")).invalidate(null, "ivy");
		// Once the user cache invalidator drops ivy, the next get loads from the store, where note
		// was never written.
		assertNull(((UamsUser) file.getObject(null, "ivy", user)).getProperty("note"));

		((UamsUser) file.getObject(null, "ivy", user)).setProperty("note", "not stored");
		((CacheObjectInvalidator) UamsSystem.getService(null, "UamsCacheInvalidator")).clear(null);
		// Clearing through the general UamsCacheInvalidator also empties the user cache.
		assertNull(((UamsUser) file.getObject(null, "ivy", user)).getProperty("note"));
	}

	@Test
	void domainsRouteUsersToTheirStores() throws Exception {
		// A file/ prefix through mem stores the user in the file store under the bare name jack.
		mem.addObject(null, user(mem, "file/jack", "Green5Tree3"), user);
		assertEquals("jack", file.getObject(null, "jack", user).getName());
		// The uams_domain=file term selects the file domain, and its names come back without the
		// prefix.
		assertEquals(List.of("jack"), names(mem, "(&(uams_domain=file)(name=jac*))", user));
		// A bare name through mem looks only in mem's own store, where jack does not exist.
		assertThrows(UamsNotFoundException.class, () -> mem.getObject(null, "jack", user));

		// a change through the file domain also drops jack from the user cache of UamsDataManager
		file.getObject(null, "jack", user);
		// The get just before this puts jack in file's cache; dept later shows through file only
		// because the change made through mem's file domain drops that cached copy.
		UamsUser jack = (UamsUser) mem.getObject(null, "file/jack", user);
		// A user read through a domain keeps its prefixed name, so setObject on mem routes it back
		// to the same store.
		assertEquals("file/jack", jack.getName());
		jack.setProperty("dept", "it");
		mem.setObject(null, jack, user);
		assertEquals("it", ((UamsUser) file.getObject(null, "jack", user)).getProperty("dept"));

		// The ro domain returns names prefixed with ro/, which substring(3) strips; it refuses
		// removal with UamsSecurityException.
		assertEquals("jack", mem.getObject(null, "ro/jack", user).getName().substring(3));
		assertThrows(UamsSecurityException.class, () -> mem.removeObject(null, "ro/jack", user));
		// An unknown domain behaves like a missing user.
		assertThrows(UamsNotFoundException.class, () -> mem.getObject(null, "nowhere/jack", user));
		// kim has no prefix, so it stays in mem's default store.
		mem.addObject(null, user(mem, "kim", "Blue7Sky9x"), user);
		assertEquals("kim", mem.getObject(null, "kim", user).getName());
	}

	@Test
	void readOnlyDataManagerRefusesWrites() throws Exception {
		// The read-only manager sees what file stored, as readers shows, but it refuses all three
		// writes, newObject included.
		UamsDataManager ro = (UamsDataManager) UamsSystem.getService(null, "UamsReadOnlyDataManager");
		file.addObject(null, file.newObject(null, "readers", role), role);
		assertEquals("readers", ro.getObject(null, "readers", role).getName());
		assertTrue(names(ro, null, role).contains("readers"));
		UamsRole r = (UamsRole) ro.getObject(null, "readers", role);
		assertThrows(UamsSecurityException.class, () -> ro.setObject(null, r, role));
		assertThrows(UamsSecurityException.class, () -> ro.removeObject(null, "readers", role));
		assertThrows(UamsSecurityException.class, () -> ro.newObject(null, "writers", role));
	}

	@Test
	void cloneKeepsTheStoredUserApartFromCallers() throws Exception {
		mem.addObject(null, user(mem, "lena", "Red4Moon2y"), user);
		((UamsUser) mem.getObject(null, "lena", user)).setProperty("note", "local");
		// mem hands out copies, so a change to a fetched user does not show on the next get unless
		// it is saved.
		assertNull(((UamsUser) mem.getObject(null, "lena", user)).getProperty("note"));
		// a listed user of the file store (UamsFileUserManager) is a copy too
		file.addObject(null, user(file, "lena", "Red4Moon2y"), user);
		// lena can exist in both mem and the file store because they are separate stores.
		UamsObjectManager users = (UamsObjectManager) UamsSystem.getService(null, "UamsFileUserManager");
		((UamsUser) users.getObjects(null, "(name=lena)", 0).next()).setProperty("note", "listed");
		assertNull(((UamsUser) users.getObjects(null, "(name=lena)", 0).next()).getProperty("note"));
	}

	@Test
	void roleNamesAreListedByDisplayableNameShortestFirst() throws Exception {
		// a has a DisplayableName, b only a description, and r-plain neither. The list uses Ops (3
		// characters), r-plain (7) and Accounting staff (16), ordered shortest first.
		UamsRole a = (UamsRole) mem.newObject(null, "r-acct", role);
		a.setProperty("DisplayableName", "Accounting staff");
		UamsRole b = (UamsRole) mem.newObject(null, "r-ops", role);
		b.setProperty("description", "Ops");
		mem.addObject(null, a, role);
		mem.addObject(null, b, role);
		mem.addObject(null, mem.newObject(null, "r-plain", role), role);
		List<Object> names = names(mem, "(name=r-*)", role);
		assertEquals(List.of("Ops", "r-plain", "Accounting staff"), names);
	}

	@Test
	void traceWritesEveryNamespaceCall() throws Exception {
		// System.out is swapped for a buffer so the trace can be read, and the finally block
		// restores it even if a call inside throws.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			mem.addObject(null, mem.newObject(null, "traced", ns), ns);
			mem.removeObject(null, "traced", ns);
			// The failing get after removal produces the TraceManager.Exception() line checked
			// below.
			assertThrows(UamsNotFoundException.class, () -> mem.getObject(null, "traced", ns));
		} finally {
			System.setOut(out);
		}
		String trace = buf.toString();
		// Each traced call prints a line with this prefix and the method name; removeObject also
		// prints the object name after a tab.
		assertTrue(trace.contains(">>>UAMS>>> {mem.namespace.trace}:TraceManager.addObject()"), trace);
		assertTrue(trace.contains("TraceManager.removeObject()\ttraced"), trace);
		assertTrue(trace.contains("TraceManager.Exception()"), trace);
	}

	@Test
	void everyChangeOfAUserIsAudited() throws Exception {
		// Four changes follow (add, bad-login count, roles plus flags, remove), and each should
		// leave one audit event for audrey.
		UamsUser u = user(file, "audrey", "Wh1teCloud");
		u.addRole("r1");
		file.addObject(null, u, user);
		UamsUser bad = (UamsUser) file.getObject(null, "audrey", user);
		bad.setBadLoginCount(1);
		file.setObject(null, bad, user);
		UamsUser moved = (UamsUser) file.getObject(null, "audrey", user);
		moved.removeRole("r1");
		moved.addRole("r2");
		moved.setFlags(1L);
		file.setObject(null, moved, user);
		file.removeObject(null, "audrey", user);

		// event id, the user's flags before the change, the changed-field bits, the role changes
		List<String> events = new ArrayList<String>();
		// (?s) lets . cross lines, and the tempered group (?:(?!</uams_log_event>).)*? keeps a
		// match inside one event, so each match is a single event that has a line reading audrey.
		Matcher m = Pattern.compile("(?s)<event_id>(\\d+)</event_id>((?:(?!</uams_log_event>).)*?<line>audrey</line>.*?)</uams_log_event>")
				.matcher(Files.readString(new File(home, "uams_xml0.log").toPath()));
		while (m.find())
			events.add(m.group(1) + " " + attr(m.group(2), "USER_STATUS") + " " + attr(m.group(2), "OBJ_HISTORY") + " " + attr(m.group(2), "RESOURCE_ID"));
		// Event ids are 23 for the add, 27 for each setObject and 25 for the remove. RESOURCE_ID
		// is missing (null) on add and remove, empty for the bad-login change, and lists the role
		// changes for the last update.
		assertEquals(List.of("23 0 0 null", "27 0 512 ", "27 0 266 ADDED:r2;REMOVED:r1;", "25 0 0 null"), events);
	}

	/**
	 * Returns the text of the first line of the named attribute, "" for an empty line, and null
	 * when the attribute is absent.
	 */
	static String attr(String event, String name) {
		Matcher m = Pattern.compile("<attribute name=\"" + name + "\">\\s*<line>([^<]*)</line>").matcher(event);
		return m.find() ? m.group(1) : null;
	}

	@Test
	void aChangeEventDropsTheRoleAndNamespaceFromTheirCaches() throws Exception {
		file.addObject(null, file.newObject(null, "notified", role), role);
		UamsRole cached = (UamsRole) file.getObject(null, "notified", role);
		// While the role is cached, each get returns the same instance.
		assertSame(cached, file.getObject(null, "notified", role));
		cached.setProperty("p", "1");
		file.setObject(null, cached, role);
		UamsRole reloaded = (UamsRole) file.getObject(null, "notified", role);
		// Saving through file raises a change event that drops the cached role, so the next get is
		// a new instance that carries the saved value.
		assertNotSame(cached, reloaded);
		assertEquals("1", reloaded.getProperty("p"));

		file.addObject(null, file.newObject(null, "acme", ns), ns);
		// acme@east is a name under acme; saving acme drops both from the namespace cache, as the
		// final assertion shows.
		file.addObject(null, file.newObject(null, "acme@east", ns), ns);
		UamsObject acme = file.getObject(null, "acme", ns);
		UamsObject east = file.getObject(null, "acme@east", ns);
		assertSame(east, file.getObject(null, "acme@east", ns));
		file.setObject(null, acme, ns);
		assertNotSame(acme, file.getObject(null, "acme", ns));
		// and the names under it
		assertNotSame(east, file.getObject(null, "acme@east", ns));
	}

	@Test
	void aSessionIdIsReplacedByItsSessionAndAudited() throws Exception {
		UamsUser sam = user(file, "sam", "S4mPassword");
		file.addObject(null, sam, user);
		((UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl")).openSession(null, "sid-42", sam, null);
		// Calls that pass the id sid-42 run as the session opened for sam, and the audit log
		// records sam as the principal.
		UamsDataManager sessions = (UamsDataManager) UamsSystem.getService(null, "UamsSessionDataManager");
		sessions.addObject("sid-42", sessions.newObject("sid-42", "sam-role", role), role);
		file.addObject("sid-42", user(file, "tess", "T3ssPassword"), user);
		// An unknown session id gives UamsNotFoundException through file but
		// UamsOperationException through the session data manager.
		assertThrows(UamsNotFoundException.class, () -> file.addObject("no-such-session", user(file, "uma", "Um4Password"), user));
		assertThrows(UamsOperationException.class, () -> sessions.getObject("no-such-session", "tess", user));

		String log = Files.readString(new File(home, "uams_xml0.log").toPath());
		for (String name : new String[] { "sam-role", "tess" })
			assertTrue(Pattern.compile("(?s)<session_id>sid-42</session_id>\\s*<principal>sam</principal>(?:(?!</uams_log_event>).)*<line>" + name + "</line>")
					.matcher(log).find(), name);
	}
}

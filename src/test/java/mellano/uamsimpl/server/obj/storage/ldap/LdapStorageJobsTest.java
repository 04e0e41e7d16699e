/*
 * start() builds an in-memory directory and installs the UAMS schema with LDAPJavaSchema. It then
 * points the prepared ldap home's uams.modules and two system properties at the directory's port,
 * and only then starts the server. Tests use dm, the older LDAPManagerImpl and the command-line
 * tools, all against that same directory, so each test uses its own names. A second directory
 * without the UAMS schema is started only in the schema test, and stop() shuts down both.
 */
package mellano.uamsimpl.server.obj.storage.ldap;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Hashtable;
import java.util.TreeSet;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import mellano.test.UamsTestHome;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.server.obj.manager.RdbmsStorageJobsTest;
import mellano.uamsimpl.server.storage.ldap.base.LDAPManagerImpl;
import mellano.uamsimpl.server.storage.ldap.utils.BuildLDAPDirectory;
import mellano.uamsimpl.server.storage.ldap.utils.LDAPJavaSchema;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The LDAP jobs on the shipped home conf/ldap, with UnboundID's in-memory directory server
 * (standard schema, the home's seed LDIF, the UAMS schema installed by LDAPJavaSchema -s): users
 * and roles through UamsDataManager, filters translated to LDAP, LDAPManagerImpl chosen by
 * manager.service.class, BuildLDAPDirectory and LDAPJavaSchema's check and list.
 */
class LdapStorageJobsTest {

	/**
	 * bare stays null unless the schema test runs, hence the null check in stop().
	 */
	static InMemoryDirectoryServer directory, bare;
	static String url;
	static UamsDataManager dm;
	static int user, role;

	/**
	 * Base DN o=uams,c=il with cn=manager/manager as an extra bind. Port 0 lets the system choose
	 * a free port, which is read back with getListenPort.
	 */
	static InMemoryDirectoryServer directory() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=uams,c=il");
		config.addAdditionalBindCredentials("cn=manager", "manager");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		// The true argument clears existing entries before loading; the LDIF path is relative to
		// the working directory.
		server.importFromLDIF(true, "conf/ldap/uams_seed.ldif");
		server.startListening();
		return server;
	}

	@BeforeAll
	static void start() throws Exception {
		// Java reads objects bound in LDAP (the older manager's users and roles) only when told to.
		System.setProperty("com.sun.jndi.ldap.object.trustSerialData", "true");
		directory = directory();
		url = "ldap://127.0.0.1:" + directory.getListenPort();
		// The URL follows -serv with no space; -s installs the schema, which is done before the
		// server starts and stores users and roles there.
		LDAPJavaSchema.main(new String[] { "-serv" + url, "-ncn=manager", "-pmanager", "-s" });

		File home = UamsTestHome.prepare("ldap");
		File modules = new File(home, "uams.modules");
		// Replaces the fixed default URL in the module file with the real port, keeping the
		// trailing slash.
		Files.writeString(modules.toPath(), Files.readString(modules.toPath()).replace("ldap://127.0.0.1:10389/", url + "/"));
		System.setProperty("ldap.manager.provider.url", url + "/");
		// manager.service.class makes LDAPManagerImpl the manager returned by
		// UamsSystem.getUamsManager, which the older-manager test casts to.
		System.setProperty("manager.service.class", LDAPManagerImpl.class.getName());
		UamsTestHome.start();
		dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		user = dm.getTypeId("mellano.uams.UamsUser");
		role = dm.getTypeId("mellano.uams.UamsRole");
	}

	@AfterAll
	static void stop() {
		directory.shutDown(true);
		if (bare != null)
			bare.shutDown(true);
	}

	/**
	 * Every user gets the same password, Secret123, and the given roles before being stored.
	 */
	static UamsUser user(String name, String... roles) throws Exception {
		Hashtable spec = new Hashtable();
		spec.put("credentials", "Secret123");
		UamsUser u = (UamsUser) dm.newObject(null, name, new UamsObjectHashtableSpec(spec), user);
		for (String r : roles)
			u.addRole(r);
		return u;
	}

	static String names(String filter, int type) throws Exception {
		// The TreeSet sorts names and drops duplicates, so results do not depend on the
		// directory's return order.
		TreeSet<Object> names = new TreeSet<Object>();
		UamsEnumeration e = dm.getNames(null, filter, 0, type);
		while (e.hasMore())
			names.add(e.next());
		return names.toString();
	}

	@Test
	void dataManagerKeepsUsersAndRolesInTheDirectory() throws Exception {
		dm.addObject(null, dm.newObject(null, "ops", role), role);
		dm.addObject(null, dm.newObject(null, "auditors", role), role);
		UamsUser ann = user("ann", "ops");
		ann.setProperty("city", "Haifa");
		dm.addObject(null, ann, user);
		dm.addObject(null, user("ben", "ops"), user);
		// Adding an existing user or role name raises UamsDuplicationException.
		assertThrows(UamsDuplicationException.class, () -> dm.addObject(null, user("ann"), user));
		assertThrows(UamsDuplicationException.class, () -> dm.addObject(null, dm.newObject(null, "ops", role), role));

		ann = (UamsUser) dm.getObject(null, "ann", user);
		assertEquals("Haifa", ann.getProperty("city"));
		ann.setProperty("city", "Paris");
		ann.addRole("auditors");
		dm.setObject(null, ann, user);
		ann = (UamsUser) dm.getObject(null, "ann", user);
		assertEquals("Paris", ann.getProperty("city"));
		assertEquals("[auditors, ops]", new TreeSet<Object>(Collections.list(ann.getRoles())).toString());
		UamsRole ops = (UamsRole) dm.getObject(null, "ops", role);
		ops.addRole("auditors");
		dm.setObject(null, ops, role);
		assertTrue(((UamsRole) dm.getObject(null, "ops", role)).isInRole("auditors"));

		dm.removeObject(null, "ben", user);
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "ben", user));
		dm.removeObject(null, "auditors", role);
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "auditors", role));
	}

	@Test
	void filtersBecomeLdapFilters() throws Exception {
		dm.addObject(null, dm.newObject(null, "fstaff", role), role);
		for (String name : new String[] { "fada", "fabe" })
			dm.addObject(null, user(name, "fstaff"), user);
		dm.addObject(null, user("fbob"), user);
		// uid, rid and rolelist filter users, roles and membership. fada and fabe are in fstaff
		// and fbob is in no role, so the negated filter on the third check leaves fabe and fbob.
		assertEquals("[fabe, fada]", names("(uid=fa*)", user));
		assertEquals("[fabe, fada, fbob]", names("(|(rolelist=fstaff)(uid=fbob))", user));
		assertEquals("[fabe, fbob]", names("(&(uid=f*)(!(uid=fada)))", user));
		assertEquals("[fstaff]", names("(rid=fs*)", role));
		UamsEnumeration objects = dm.getObjects(null, "(rolelist=fstaff)", 0, user);
		int found = 0;
		while (objects.hasMore())
			found += ((UamsUser) objects.next()).isInRole("fstaff") ? 1 : 0;
		assertEquals(2, found);
		// The unbalanced parenthesis makes the filter invalid, which surfaces as
		// UamsOperationException.
		assertThrows(UamsOperationException.class, () -> dm.getNames(null, "(uid=fa*", 0, user));
	}

	@Test
	void olderLdapManagerAndBuildLDAPDirectory() throws Exception {
		LDAPManagerImpl m = (LDAPManagerImpl) UamsSystem.getUamsManager();
		// The session from openUamsSession(null) is passed to every call on the older manager;
		// root is not added by this test.
		Object s = m.openUamsSession(null);
		assertTrue(m.getUser(s, "root").isInRole("admin"));

		// Creates bulk1 to bulk3, both ends included, each in role ops.
		BuildLDAPDirectory.main(new String[] { "start=1", "end=3", "role=ops", "name=bulk" });
		for (int i = 1; i <= 3; i++)
			assertTrue(m.getUser(s, "bulk" + i).isInRole("ops"));
		TreeSet<String> names = new TreeSet<String>();
		UamsEnumeration e = m.getUsers(s, "(cn=bulk*)", 0);
		while (e.hasMore())
			names.add(((UamsUser) e.next()).getName());
		assertEquals("[bulk1, bulk2, bulk3]", names.toString());

		// delete=true with start=2 and end=3 removes bulk2 and bulk3 and leaves bulk1.
		BuildLDAPDirectory.main(new String[] { "start=2", "end=3", "name=bulk", "delete=true" });
		assertEquals("bulk1", m.getUser(s, "bulk1").getName());
		assertThrows(UamsNotFoundException.class, () -> m.getUser(s, "bulk3"));
		m.removeUser(s, "bulk1");
		assertThrows(UamsNotFoundException.class, () -> m.getUser(s, "bulk1"));
	}

	@Test
	void ldapJavaSchemaChecksAndListsTheSchema() throws Exception {
		// printed returns what the runnable writes to standard output.
		String check = RdbmsStorageJobsTest.printed(() -> LDAPJavaSchema.main(new String[] { "-serv" + url, "-c" }));
		assertTrue(check.contains("The Java and UAMS schema is complete."), check);
		String list = RdbmsStorageJobsTest.printed(() -> LDAPJavaSchema.main(new String[] { "-serv" + url, "-lj" }));
		assertTrue(list.contains("uamsUser: {") && list.contains("javaSerializedData: {"), list);

		bare = directory();
		// bare has the standard schema and the seed but not the UAMS schema, so the check reports
		// each missing element, 19 in all.
		String missing = RdbmsStorageJobsTest.printed(() -> LDAPJavaSchema.main(new String[] { "-servldap://127.0.0.1:" + bare.getListenPort(), "-c" }));
		assertTrue(missing.contains("uamsRole: missing") && missing.contains("19 schema element(s) missing."), missing);
	}
}

/*
 * The tests share one server home set up once in start(). The import file is copied in, and the H2
 * object and free-OID tables are seeded over JDBC, all before the server starts, so the startup
 * jobs see that data on their first run. Each test then checks one after-effect of those jobs:
 * objects in UamsDataManager, lines in uamsObjectsImporter.log, rows left in UAMS_FREE_OID, or
 * files written by the export service. Because home and dm are static and shared, objects and
 * files left by one test stay visible to the others.
 */
package mellano.uamsimpl.server.obj.startup;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import mellano.test.UamsTestHome;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.tools.UamsExportService;
import mellano.uamsimpl.shared.authz.policy.UamsOrRulePolicyStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsRulePolicyImpl;
import mellano.uamsimpl.shared.authz.policy.rule.manager.ObjectTypeSwitchRule;
import mellano.uamsimpl.shared.obj.generator.ExportUtils;
import mellano.uamsimpl.shared.obj.generator.UamsObjectsExporter;
import mellano.uamsimpl.shared.utils.UamsConfigProperitesImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The object startup jobs on the shipped server home: the import of uams_objects.xml and of an
 * XML file of our own (uams_import.xml), the per-type admin roles, objects created and deleted
 * from the module configuration, the free-OID repair, and the XML export service.
 */
class ObjectStartupJobsTest {

	/**
	 * Absolute directory of the prepared server home; db() builds its H2 URL from it, and tests
	 * resolve log and export files against it.
	 */
	static File home;
	static UamsDataManager dm;

	@BeforeAll
	static void start() throws Exception {
		// Made absolute so that the H2 URL built in db() names a full path.
		home = UamsTestHome.prepare("server").getAbsoluteFile();
		// The copy runs before UamsTestHome.start() so the import job finds the file at startup;
		// without REPLACE_EXISTING, Files.copy throws if the target already exists, so the home
		// must be fresh.
		Files.copy(ObjectStartupJobsTest.class.getResourceAsStream("/mellano/uamsimpl/shared/obj/generator/uams_import.xml"),
				new File(home, "uams_import.xml").toPath());
		// These rows are written before the server runs, so the free-OID repair works on them:
		// objects 5, 17 and 9, with free entries 3 and 4.
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.executeUpdate("INSERT INTO UAMS_OBJECT VALUES (5, 'user'), (17, 'role'), (9, 'user')");
			st.executeUpdate("INSERT INTO UAMS_FREE_OID VALUES (3), (4)");
		}
		UamsTestHome.start();
		dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
	}

	/**
	 * INIT=RUNSCRIPT runs the schema script from the classpath on every connection, so the tables
	 * exist when start() inserts its rows.
	 */
	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:h2:" + home + "/uams_objects;INIT=RUNSCRIPT FROM "
				+ "'classpath:mellano/uamsimpl/server/obj/storage/rdbms/uams_objects.sql'", "sa", "");
	}

	/**
	 * Resolves the type name to its id with getTypeId, then looks up the object with a null
	 * session; it works for both the file-backed and the in-memory manager.
	 */
	static Object get(UamsDataManager dm, String name, String type) throws Exception {
		return dm.getObject(null, name, dm.getTypeId(type));
	}

	@Test
	void importCreatesObjectsOfEveryTypeFromOurFile() throws Exception {
		UamsUser erin = (UamsUser) get(dm, "erin", "mellano.uams.UamsUser");
		// The test takes a result of 0 from check to mean the imported password matches.
		assertEquals(0, erin.getCredentials().check(new UamsPasswordCredential("Er1nSecret")));
		assertEquals("erin@example.org", erin.getProperty("email"));
		assertTrue(erin.isInRole("hr") && erin.isInRole("managers"));
		assertTrue(((UamsUser) get(dm, "frank", "mellano.uams.UamsUser")).isInRole("hr"));
		// The managers role is itself in hr, so nested role membership is imported as well as user
		// membership.
		assertTrue(((UamsRole) get(dm, "managers", "mellano.uams.UamsRole")).isInRole("hr"));
		get(dm, "corp", "mellano.uams.obj.UamsNamespace");
		get(dm, "corp.hr", "mellano.uams.obj.UamsNamespace");
		// The resource is stored under a <generic>. prefix and names its policy as a string.
		assertEquals("PayrollPolicy", ((UamsResource) get(dm, "<generic>.corp.payroll", "mellano.uams.obj.UamsResource")).getPolicy());
		UamsRulePolicyImpl payroll = (UamsRulePolicyImpl) get(dm, "PayrollPolicy", "mellano.uams.authz.policy.UamsPolicy");
		assertTrue(payroll.getPolicyAdjudicationStrategy() instanceof UamsOrRulePolicyStrategy);
	}

	@Test
	void importLogsAnObjectItCannotHandleAndGoesOn() throws Exception {
		// The log is read after start() ran the import, so it holds the import's full record.
		String log = Files.readString(new File(home, "uamsObjectsImporter.log").toPath());
		// UamsGhost has no handler, so the import logs that, reports problems, and still adds
		// later objects such as frank.
		assertTrue(log.contains("Object2XmlHandler for mellano.uams.UamsGhost was not defined"), log);
		assertTrue(log.contains("Import has problems"), log);
		assertTrue(log.contains("Object mellano.uams.UamsUser/frank added"), log);
	}

	@Test
	void theInMemoryDataManagerIsSeededAtStart() throws Exception {
		UamsDataManager mem = (UamsDataManager) UamsSystem.getService(null, "UamsMemoryDataManager");
		get(mem, "AdminPolicy", "mellano.uams.authz.policy.UamsPolicy");
		get(mem, "admins", "mellano.uams.UamsRole");
		// erin comes only from the imported file into UamsDataManager, so the in-memory manager
		// does not have her.
		assertThrows(UamsNotFoundException.class, () -> get(mem, "erin", "mellano.uams.UamsUser"));
	}

	@Test
	void everyObjectTypeGetsAnAdminRoleInAdminPolicy() throws Exception {
		// Each admin role name is the simple type name plus AdminRole, for example
		// mellano.uams.UamsUser gives UamsUserAdminRole; get throws if one is missing, which fails
		// the test.
		for (String type : dm.getTypes())
			get(dm, type.substring(type.lastIndexOf('.') + 1) + "AdminRole", "mellano.uams.UamsRole");
		UamsRulePolicyImpl admin = (UamsRulePolicyImpl) get(dm, "AdminPolicy", "mellano.uams.authz.policy.UamsPolicy");
		assertTrue(admin.getPolicyAdjudicationStrategy() instanceof UamsOrRulePolicyStrategy);
		boolean switchRule = false;
		// Checks every rule; the |= keeps the flag true once any rule is an ObjectTypeSwitchRule.
		for (UamsPolicyRule rule : admin.getRules())
			switchRule |= rule instanceof ObjectTypeSwitchRule;
		assertTrue(switchRule);
	}

	@Test
	void configuredObjectsAreCreatedAndDeleted() throws Exception {
		get(dm, "admin", "mellano.uams.UamsRole");
		// guest is absent now, yet the log shows it was added, so the configuration both created
		// and deleted it.
		assertThrows(UamsNotFoundException.class, () -> get(dm, "guest", "mellano.uams.UamsUser"));
		assertTrue(Files.readString(new File(home, "uamsObjectsImporter.log").toPath()).contains("UamsUser/guest added"));
	}

	@Test
	void freeOidTableIsResetToTheHighestObjectId() throws Exception {
		// After the repair the table holds exactly one row, 17, the highest id seeded in start();
		// the free entries 3 and 4 are gone.
		try (Connection c = db(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT OID FROM UAMS_FREE_OID")) {
			assertTrue(rs.next());
			assertEquals(17, rs.getLong(1));
			assertFalse(rs.next());
		}
	}

	@Test
	void exportServiceWritesTheObjectsAsXml() throws Exception {
		// The export location is relative to the home, and the directory is created before the
		// call.
		UamsExportService export = (UamsExportService) UamsSystem.getService(null, "UamsExportService");
		ExportUtils.ExportInput input = new ExportUtils.ExportInput();
		input.setExportFilesLocation("export");
		new File(home, "export").mkdir();
		assertEquals(UamsExportService.EXPORT_SUCCESSFUL, export.exportObjects("all", input));
		StringBuilder all = new StringBuilder();
		// The export writes subdirectories of files; all of them are joined so each name can be
		// found whichever file holds it.
		for (File dir : new File(home, "export").listFiles())
			for (File f : dir.listFiles())
				all.append(Files.readString(f.toPath()));
		// Names are XML-escaped in the output, so <generic> appears as &lt;generic&gt;.
		for (String name : new String[] { "<objName>erin</objName>", "<objName>managers</objName>", "<objName>corp.hr</objName>",
				"<objName>PayrollPolicy</objName>", "<objName>&lt;generic&gt;.corp.payroll</objName>" })
			assertTrue(all.indexOf(name) >= 0, name);
	}

	@Test
	void startupExportFailsWhenItsFileCannotBeWritten() throws Exception {
		UamsProperties props = new UamsProperties();
		// A relative location is written under the home, as the read on the next step shows.
		props.put("export.file.location", "uams_export.xml");
		new UamsObjectsExporter().onStartup(null, new UamsConfigProperitesImpl(props));
		assertTrue(Files.readString(new File(home, "uams_export.xml").toPath()).contains("<objName>erin</objName>"));
		// no-such-dir does not exist, so the write fails and onStartup raises
		// UamsOperationException.
		props.put("export.file.location", "no-such-dir/uams_export.xml");
		assertThrows(UamsOperationException.class, () -> new UamsObjectsExporter().onStartup(null, new UamsConfigProperitesImpl(props)));
	}

	@Test
	void exportEndingAtTheLastUserStopsAfterTheUsers() throws Exception {
		long users = 0;
		// Counts every user name so the end number can be set exactly at the last user.
		for (UamsEnumeration names = dm.getNames(null, null, Long.MAX_VALUE, dm.getTypeId("mellano.uams.UamsUser")); names.hasMore(); names.next())
			users++;
		UamsExportService export = (UamsExportService) UamsSystem.getService(null, "UamsExportService");
		ExportUtils.ExportInput input = new ExportUtils.ExportInput();
		input.setExportFilesLocation("export-users");
		// With the end number equal to the user count, the export produces a USER directory but no
		// ROLE directory, so users are exported before roles.
		input.setEndObjectNumber(users);
		new File(home, "export-users").mkdir();
		try {
			assertEquals(UamsExportService.EXPORT_SUCCESSFUL, export.exportObjects("users", input));
			String[] dirs = new File(home, "export-users").list();
			assertTrue(Arrays.stream(dirs).anyMatch(d -> d.startsWith("USER_export_dir")), Arrays.toString(dirs));
			assertFalse(Arrays.stream(dirs).anyMatch(d -> d.startsWith("ROLE_export_dir")), Arrays.toString(dirs));
		} finally {
			// The service keeps the end number for later calls; one above every count lifts it again.
			input.setEndObjectNumber(Long.MAX_VALUE);
			// Exporting all with Long.MAX_VALUE resets the stored end number, so later exports are
			// not cut short.
			export.exportObjects("all", input);
		}
	}
}

/*
 * Exercises the command-line tools that act on a running server or on a copy of its shipped home.
 * A server started once in start, and its data manager, are shared by the in-process tests: they
 * add objects, call a tool's main directly and read the results back through the data manager.
 * Other tests copy a home and run a tool in a child JVM through ToolRunner. Several tests share
 * one lazily built home whose users are imported and refreshed a single time. The container test
 * launches the web container with the program in a separate process and talks to it over HTTP and
 * its shutdown port.
 */
package mellano.uamsimpl.tools;

import static org.junit.jupiter.api.Assertions.*;
import static mellano.uamsimpl.tools.ToolRunner.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsSystem;
import mellano.uams.authz.policy.UamsRulePolicy;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.authz.policy.rule.UamsRoleRule;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.tools.general.EjbJar2ResourceAndPolicy;
import mellano.uamsimpl.tools.general.TranferObjectBatch;
import mellano.uamstools.startup.UamsSystemStartupTest;

/** The tools that work on the running program and its shipped home. */
class ProgramToolsTest {

	/**
	 * The home of the in-process server; the ejb-jar tool's jars and its log are written here.
	 */
	static File home;
	static UamsDataManager dm;

	@BeforeAll
	static void start() throws Exception {
		home = UamsTestHome.startServer();
		// Looked up once with a null credential; every in-process test adds and reads objects
		// through it.
		dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
	}

	/**
	 * Captures only System.out while the tool runs and restores it even if the tool throws;
	 * anything written to System.err still reaches the console.
	 */
	static String printed(Runnable tool) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			tool.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	static void addUser(String name) throws Exception {
		// The spec holds only the credentials; the user type id is looked up by class name and
		// used both to build the object and to add it.
		Hashtable<String, Object> spec = new Hashtable<>();
		spec.put("credentials", "Shop1pass");
		int users = dm.getTypeId("mellano.uams.UamsUser");
		dm.addObject(null, dm.newObject(null, name, new UamsObjectHashtableSpec(spec), users), users);
	}

	@Test
	void tranferObjectBatchCopiesTheFileUsersIntoTheMemoryUsers() throws Exception {
		// Users added through the data manager are what the transfer then finds in
		// UamsFileUserManager.
		addUser("ann");
		addUser("bob");
		UamsObjectManager memory = (UamsObjectManager) UamsSystem.getService(null, "UamsUserHistoryManager");
		String out = printed(() -> {
			try {
				// The first argument is the source service name and the second the target.
				TranferObjectBatch.main(new String[] {"UamsFileUserManager", "UamsUserHistoryManager"});
			} catch (Exception e) {
				// main throws checked exceptions, which a Runnable cannot, so they are rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
		});
		assertTrue(out.contains("Uams Object ann added") && out.contains("Uams Object bob added"), out);
		assertEquals("bob", memory.getObject(null, "bob").getName());
		// and back: the file store already holds them
		out = printed(() -> {
			try {
				TranferObjectBatch.main(new String[] {"UamsUserHistoryManager", "UamsFileUserManager"});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Copying back reports each object the target already holds as failed, with the reason.
		assertTrue(out.contains("Failed: Uams Object ann already exists"), out);
	}

	/** Writes a jar of the home whose META-INF/ejb-jar.xml holds the given content, and runs the tool on it. */
	static void ejbJar(String name, String content) throws Exception {
		// The jar goes into the shared home, and the tool finds it through the ejb.location system
		// property, which stays set for later runs in this JVM.
		File jar = new File(home, name);
		try (java.util.jar.JarOutputStream out = new java.util.jar.JarOutputStream(Files.newOutputStream(jar.toPath()))) {
			out.putNextEntry(new java.util.jar.JarEntry("META-INF/ejb-jar.xml"));
			out.write(("<?xml version=\"1.0\"?>\n<ejb-jar>" + content + "</ejb-jar>\n").getBytes());
		}
		System.setProperty("ejb.location", jar.getPath());
		EjbJar2ResourceAndPolicy.main(new String[0]);
	}

	@Test
	void ejbJar2ResourceAndPolicyTurnsMethodPermissionsIntoResourcesAndPolicies() throws Exception {
		// findInvoice is granted to clerks and auditors; managers get every InvoiceBean method
		// through the wildcard, and also PaymentBean.refund.
		ejbJar("billing.jar", "<display-name>billing</display-name><assembly-descriptor>"
				+ "<method-permission><role-name>clerks</role-name><role-name>auditors</role-name>"
				+ "<method><ejb-name>InvoiceBean</ejb-name><method-name>findInvoice</method-name></method></method-permission>"
				+ "<method-permission><role-name>managers</role-name><method><ejb-name>InvoiceBean</ejb-name><method-name>*</method-name></method>"
				+ "<method><ejb-name>PaymentBean</ejb-name><method-name>refund</method-name></method></method-permission>"
				+ "</assembly-descriptor>");
		int resources = dm.getTypeId("mellano.uams.obj.UamsResource"), policies = dm.getTypeId("mellano.uams.authz.policy.UamsPolicy");
		// Resource names are <ejb>, the display name, the bean and the method joined by dots, and
		// the policy name is policy. followed by the resource name.
		UamsResource find = (UamsResource) dm.getObject(null, "<ejb>.billing.InvoiceBean.findInvoice", resources);
		assertEquals("policy.<ejb>.billing.InvoiceBean.findInvoice", find.getPolicy());
		assertNotNull(dm.getObject(null, "policy.<ejb>.billing.PaymentBean.refund", policies));
		String log = Files.readString(new File(home, "ejb2objects.log").toPath());
		// The log shows the roles for findInvoice: its own two, plus managers from the bean-wide
		// permission.
		assertTrue(log.contains("roles(clerks,auditors,managers,)") && log.contains("Created resources: 2"), log);
		// A second run over the same jar updates the two policies instead of creating new ones.
		EjbJar2ResourceAndPolicy.main(new String[0]);
		assertTrue(Files.readString(new File(home, "ejb2objects.log").toPath()).contains("Updated  policies: 2"));
	}

	@Test
	void ejbJar2ResourceAndPolicyGivesEachMethodItsOwnRolesAndItsBeansRoles() throws Exception {
		// This descriptor has no display-name, and the names looked up below use ledger, the jar's
		// base name, in its place.
		ejbJar("ledger.jar", "<assembly-descriptor>"
				+ "<method-permission><role-name>auditor</role-name><method><ejb-name>LedgerBean</ejb-name><method-name>*</method-name></method>"
				+ "<method><ejb-name>InvoiceBean</ejb-name><method-name>*</method-name></method></method-permission>"
				+ "<method-permission><role-name>clerk</role-name><role-name>manager</role-name><method><ejb-name>InvoiceBean</ejb-name><method-name>create</method-name></method>"
				+ "<method><ejb-name>LedgerBean</ejb-name><method-name>read</method-name></method>"
				+ "<method><ejb-name>LedgerBeanHistory</ejb-name><method-name>read</method-name></method></method-permission>"
				+ "<method-permission><role-name>boss</role-name><method><ejb-name>LedgerBean</ejb-name><method-name>*</method-name></method></method-permission>"
				+ "</assembly-descriptor>");
		int policies = dm.getTypeId("mellano.uams.authz.policy.UamsPolicy");
		// Each method gets its own roles plus its bean's wildcard roles: LedgerBean.read adds
		// auditor and boss to clerk and manager. LedgerBeanHistory, whose name only starts like
		// LedgerBean, gets none of LedgerBean's wildcard roles.
		String[][] expected = {{"InvoiceBean.create", "auditor clerk manager"}, {"LedgerBean.read", "auditor boss clerk manager"}, {"LedgerBeanHistory.read", "clerk manager"}};
		for (String[] method : expected) {
			UamsRulePolicy policy = (UamsRulePolicy) dm.getObject(null, "policy.<ejb>.ledger." + method[0], policies);
			String[] roles = ((UamsRoleRule) policy.getRules()[0]).getRoles();
			// Sorted before comparing, because the order of the roles in the rule is not fixed.
			java.util.Arrays.sort(roles);
			assertEquals(method[1], String.join(" ", roles), method[0]);
		}
	}

	@Test
	void ejbJar2ResourceAndPolicyKeepsBeanWideRolesOfADescriptorWithADisplayName() throws Exception {
		ejbJar("shipping.jar", "<display-name>shipping</display-name><assembly-descriptor>"
				+ "<method-permission><role-name>loader</role-name><method><ejb-name>CargoBean</ejb-name><method-name>*</method-name></method></method-permission>"
				+ "<method-permission><role-name>pilot</role-name><method><ejb-name>DockBean</ejb-name><method-name>*</method-name></method></method-permission>"
				+ "</assembly-descriptor>");
		int policies = dm.getTypeId("mellano.uams.authz.policy.UamsPolicy");
		// A bean granted only by wildcard gets a bean-level policy without a method name, holding
		// only its own role and none of the other bean's.
		UamsRulePolicy dock = (UamsRulePolicy) dm.getObject(null, "policy.<ejb>.shipping.DockBean", policies);
		assertEquals("pilot", String.join(" ", ((UamsRoleRule) dock.getRules()[0]).getRoles()));
		assertNotNull(dm.getObject(null, "<ejb>.shipping.CargoBean", dm.getTypeId("mellano.uams.obj.UamsResource")));
	}

	@Test
	void exporterWritesTheStoresObjectsToFiles() throws Exception {
		File other = copyHome("server");
		// on gives the key=value settings for the copied home plus any extra ones; the container
		// test passes the same list as -D options.
		String out = run(null, on(other, "export.file.location=export"), null, "mellano.uamstools.UamsObjectsExporter");
		assertTrue(out.contains("Export finished successfuly."), out);
		String[] dirs = new File(other, "export").list();
		// The export writes one directory per object kind, each suffixed with an index starting at
		// 0.
		assertTrue(String.join(" ", dirs).contains("ROLE_export_dir_0") && String.join(" ", dirs).contains("POLICY_export_dir_0"), String.join(" ", dirs));
	}

	@Test
	void checkMMStoreChecksTheSystemCredentialOfTheHome() throws Exception {
		File other = copyHome("server");
		String store = new File(other, "uams_mm.store").getPath();
		// One start with the password records it in the store that CheckMMStore then reads.
		assertTrue(run(null, on(other, "mellano.uams.startup.password=Secret-1"), null, "mellano.uamsimpl.shared.utils.UamsServerStartup").contains("Server started successfully"));
		String out = run(null, on(other, "mellano.uams.startup.password=Secret-1"), null, "mellano.uamsimpl.tools.support.CheckMMStore", store, "Secret-1");
		assertTrue(out.contains("Credential expiration is:") && out.contains("The input credential fits the stored credential"), out);
		out = run(null, on(other, "mellano.uams.startup.password=Secret-1"), null, "mellano.uamsimpl.tools.support.CheckMMStore", store, "Secret-2");
		// A different password against the same store is reported as not matching.
		assertTrue(out.contains("The input credential doesn't fit the stored one"), out);
	}

	static int freePort() throws Exception {
		// Port 0 makes the system pick a free port, which is read and released for the container
		// to bind.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** The README's start: copies of conf/server and conf/tomcat, the web applications deployed from the tree. */
	@Test
	void uamsTomcatStartupStartsTheProgramAndTheWebApplications() throws Exception {
		File other = copyHome("server"), catalina = copyHome("tomcat");
		int http = freePort(), shutdown = freePort();
		// The child uses this JVM's java executable and class path, and its output goes to
		// tomcat.out in the copied home.
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path")));
		for (String p : on(other, "catalina.home=" + catalina, "mellano.uams.staticstart=false",
				"mellano.uams.startup.password=Secret-1", "uams.tomcat.port=" + http, "uams.tomcat.shutdown.port=" + shutdown))
			cmd.add("-D" + p);
		cmd.addAll(List.of("mellano.uamstools.startup.tomcat.UamsTomcatStartup", "start"));
		Process tomcat = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(other, "tomcat.out")).start();
		try {
			String base = "http://127.0.0.1:" + http;
			HttpURLConnection login = null;
			// Polls up to 120 times at half-second intervals, about a minute, until the login URL
			// answers; each connection error resets login to null and waits before retrying.
			for (int i = 0; i < 120 && login == null; i++) {
				try {
					login = (HttpURLConnection) new URL(base + "/UamsWebApp/login?username=nobody&password=Wrong1pass").openConnection();
					login.getResponseCode();
				} catch (java.io.IOException e) {
					login = null;
					Thread.sleep(500);
				}
			}
			assertNotNull(login, Files.readString(new File(other, "tomcat.out").toPath()));
			// The login with an unknown user and a wrong password answers with uams-status 4, the
			// same status CtcLoginTest prints for a failed login.
			assertEquals("4", login.getHeaderField("uams-status"), Files.readString(new File(other, "tomcat.out").toPath()));
			HttpURLConnection form = (HttpURLConnection) new URL(base + "/UamsForms/LoginForm.jsp?target=x").openConnection();
			assertEquals(200, form.getResponseCode());
			assertTrue(new String(form.getInputStream().readAllBytes()).contains("name=\"PASSWORD\""));
			assertTrue(new File(catalina, "work/Catalina/localhost/UamsForms").isDirectory(), "Jasper works in the copy");
			String boot = Files.readString(new File(other, "uams_mm0.log").toPath());
			// Equal first and last positions mean the start message is logged at most once in this
			// home.
			assertEquals(boot.indexOf("UAMS Module Management started."), boot.lastIndexOf("UAMS Module Management started."), "one program");
			try (Socket s = new Socket("127.0.0.1", shutdown)) {
				// Sending SHUTDOWN to the shutdown port asks the container to stop, and the
				// process must then exit within 60 seconds.
				s.getOutputStream().write("SHUTDOWN".getBytes());
			}
			assertTrue(tomcat.waitFor(60, TimeUnit.SECONDS));
		} finally {
			// Also ends the child if it never answered or did not exit in time; for a process that
			// has already exited this does nothing.
			tomcat.destroyForcibly();
		}
	}

	@Test
	void uamsSystemStartupTestFindsTheDirectLogin() {
		String out = printed(() -> {
			try {
				// Runs in this JVM against the server started in start.
				UamsSystemStartupTest.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		assertTrue(out.contains("Starting...") && out.contains("Success"), out);
	}

	/**
	 * The shared home for the tests that need a refreshed CTC, and RefreshCtc's output, both set
	 * once by ctcHome.
	 */
	static File ctcHome;
	static String refreshed;

	/** A home whose SysCtcUser was imported locked and expired, then refreshed by RefreshCtc (logged in as opsadmin). */
	static synchronized File ctcHome() throws Exception {
		if (ctcHome == null) {
			File other = copyHome("server");
			// The first 21 lines of the shipped objects file are reused as the header of the
			// import file.
			String doctype = String.join("\n", Files.readAllLines(new File(other, "uams_objects.xml").toPath()).subList(0, 21));
			File imported = write(new File(other, "uams_import.xml"), doctype + "\n<uamsObjects><type name=\"mellano.uams.UamsUser\">"
				+ "<uamsObject><objName>opsadmin</objName><className>mellano.uams.UamsUser</className><attributeList>"
				+ "<attribute><key>credentials</key><datatype>String</datatype><value>Ops1Secret</value></attribute></attributeList></uamsObject>"
				+ "<uamsObject><objName>SysCtcUser</objName><className>mellano.uams.UamsUser</className><attributeList>"
				+ "<attribute><key>credentials</key><datatype>String</datatype><value>Ctc1Secret</value></attribute>"
				+ "<attribute><key>flags</key><datatype>Long</datatype><value>3</value></attribute>"
				+ "<attribute><key>badLoginCount</key><datatype>Integer</datatype><value>5</value></attribute>"
				+ "<attribute><key>expiration</key><datatype>Long</datatype><value>1000000000000</value></attribute>"
				+ "</attributeList></uamsObject></type></uamsObjects>\n");
			// Standard input answers the tool's prompts: the opsadmin name, its password, then an
			// empty line.
			refreshed = run(null, on(other), "opsadmin\nOps1Secret\n\n", "mellano.uamsimpl.tools.crypto.RefreshCtc");
			// the import updates its objects at every start
			Files.delete(imported.toPath());
			// Assigned last, so an exception above leaves ctcHome null and the next caller builds
			// a new home.
			ctcHome = other;
		}
		return ctcHome;
	}

	@Test
	void refreshCtcGivesTheCtcUserANewCtc() throws Exception {
		File other = ctcHome();
		assertTrue(refreshed.contains("Refresh finished."), refreshed);
		// The refresh writes the CTC user's entry to uams_ctc.xml.
		assertTrue(Files.readString(new File(other, "uams_ctc.xml").toPath()).contains("SysCtcUser"));
	}

	@Test
	void ctcLoginTestLogsTheRefreshedUserInWithItsCtc() throws Exception {
		File other = ctcHome();
		String out = run(null, on(other), null, "mellano.uamsimpl.tools.login.CtcLoginTest", "SysCtcUser", "portal", "prod");
		assertTrue(out.contains("Tksmau") && out.contains("End Test"), out);
		// The same login for opsadmin, a user without a refreshed CTC, fails with status 4.
		out = run(null, on(other), null, "mellano.uamsimpl.tools.login.CtcLoginTest", "opsadmin", "portal", "prod");
		assertTrue(out.contains("login failed: status 4"), out);
	}

	@Test
	void encryptionAndDecryptionWithCtcTestRoundTrip() throws Exception {
		File other = ctcHome();
		String out = run(null, on(other), null, "mellano.uamsimpl.tools.crypto.EncryptionWithCtcTest", "pay 100 to ann", "uams.default.crypto", "SysCtcUser", "portal", "prod");
		// The encrypted text is printed between <USE> tags; the group keeps the tags, and the
		// decryption tool takes it that way.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("Encrypted = (<USE>.*</USE>)").matcher(out);
		assertTrue(m.find(), out);
		out = run(null, on(other), null, "mellano.uamsimpl.tools.crypto.DecryptionWithCtcTest", m.group(1), "uams.default.crypto", "SysCtcUser", "portal", "prod",
			new File(other, "uams_ctc.xml").getPath());
		assertTrue(out.contains("Decrypted = pay 100 to ann"), out);
	}

	@Test
	void serializationCheckerRetrievesEveryObjectOfEachType() throws Exception {
		String out = run(null, on(ctcHome()), "opsadmin\nOps1Secret\n\n", "mellano.uamsimpl.tools.support.UamsObjectSerializationChecker");
		// Every object of each type must be retrieved, including the refreshed CTC user, with no
		// Failed to get object line anywhere in the output.
		assertTrue(out.contains("Object SysCtcUser was successfully retrieved. Object is instance of mellano.uams.UamsUserImpl")
			&& out.contains("Object AdminPolicy was successfully retrieved") && out.contains("<< End type 5") && !out.contains("Failed to get object"), out);
	}
}

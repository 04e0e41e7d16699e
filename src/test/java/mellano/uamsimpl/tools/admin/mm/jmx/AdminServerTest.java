/*
 * Starts the JMX admin program inside this JVM on a prepared server home, then reaches it as a
 * remote JMX client over RMI on a port chosen at run time. The port, startup password and
 * static-start switch are set as system properties before AdminServer.main, so they are in place
 * when main starts. Through the connection the test checks the server MBean's flags and counts one
 * module MBean per context in uams.modules. It then edits one module, saves it and reads the file
 * back, and toggles a service and the whole server, expecting bad names to come back as
 * MBeanException carrying the program's own exception.
 */
package mellano.uamsimpl.tools.admin.mm.jmx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.management.Attribute;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSystem;

/**
 * The JMX admin server on the server home: it starts the program, registers the UamsServer MBean
 * and one ModuleContextAdmin MBean per module context, and a JMX client on this machine reads and
 * changes them through the adaptor's port.
 */
class AdminServerTest {

	/**
	 * Signature for invoke calls with one String parameter, since JMX matches operations by
	 * parameter class names.
	 */
	static final String[] STRING = {String.class.getName()};

	@Test
	void aJmxClientReadsAndChangesTheServerAndTheModuleContexts() throws Exception {
		File home = UamsTestHome.prepare("server");
		int port;
		// Port 0 makes the operating system pick a free port; the socket is closed at once so that
		// the admin server can bind the same number.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("html.adaptor.port", Integer.toString(port));
		System.setProperty(UamsSystem.PN_START_STATIC, "false");
		System.setProperty(UamsSystem.PN_STARTUP_PWD, "Jmx1admin");
		// Main returns with the server running in this JVM, so the UamsSystem call further down
		// sees the same program.
		AdminServer.main(new String[0]);

		// The URL names the RMI registry on localhost at the chosen port with the bound name
		// jmxrmi; try-with-resources closes the connector even when an assertion fails.
		try (JMXConnector c = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi"))) {
			MBeanServerConnection jmx = c.getMBeanServerConnection();
			ObjectName server = new ObjectName("Uams Server:name=server");
			assertEquals(Boolean.TRUE, jmx.getAttribute(server, "IsStarted"));
			assertEquals(Boolean.TRUE, jmx.getAttribute(server, "IsActivated"));
			// Each line of uams.modules holding .mcid= counts as one module context, so three such
			// lines would require three names in the UAMS Module domain.
			int modules = (int) Files.readAllLines(new File(home, "uams.modules").toPath()).stream().filter(l -> l.contains(".mcid=")).count();
			assertEquals(modules, jmx.queryNames(new ObjectName("UAMS Module:*"), null).size());

			ObjectName pool = new ObjectName("UAMS Module:name=objects.db.pool");
			assertEquals("private", jmx.getAttribute(pool, "Access"));
			String[] props = (String[]) jmx.getAttribute(pool, "Properties");
			assertTrue(Arrays.asList(props).contains("user=sa"), Arrays.toString(props));
			// The access change, new property and bind name are checked in the file only after
			// save is invoked.
			jmx.setAttribute(pool, new Attribute("Access", "public"));
			jmx.invoke(pool, "addProperty", new Object[] {"max.connections", "7"}, new String[] {String.class.getName(), String.class.getName()});
			jmx.invoke(pool, "addBindName", new Object[] {"ObjectsPool"}, STRING);
			// The program's UamsIllegalArgumentException arrives wrapped in MBeanException, so its
			// cause is checked, and the rejected name must not appear in the saved file.
			MBeanException missing = assertThrows(MBeanException.class,
				() -> jmx.invoke(pool, "addDependency", new Object[] {"no.such.module"}, STRING));
			assertInstanceOf(UamsIllegalArgumentException.class, missing.getCause());
			jmx.invoke(pool, "save", null, null);
			String saved = Files.readString(new File(home, "uams.modules").toPath());
			// Each edit is stored as a key prefixed by the module name: access, property.NAME, and
			// bindname.N with the first index 0; the class key is still written.
			assertTrue(saved.contains("objects.db.pool.access=public") && saved.contains("objects.db.pool.property.max.connections=7")
				&& saved.contains("objects.db.pool.bindname.0=ObjectsPool") && saved.contains("objects.db.pool.class="), saved);
			assertFalse(saved.contains("no.such.module"));

			// After deactivation and reactivation the service must still be reachable through
			// UamsSystem.getService in this JVM.
			jmx.invoke(server, "deactivateService", new Object[] {"UamsDataManager"}, STRING);
			jmx.invoke(server, "activateService", new Object[] {"UamsDataManager"}, STRING);
			assertNotNull(UamsSystem.getService(null, "UamsDataManager"));
			MBeanException unknown = assertThrows(MBeanException.class,
				() -> jmx.invoke(server, "activateService", new Object[] {"no.such.service"}, STRING));
			assertInstanceOf(UamsNotFoundException.class, unknown.getCause());
			// IsActivated must follow deactivate and activate of the whole server.
			jmx.invoke(server, "deactivate", null, null);
			assertEquals(Boolean.FALSE, jmx.getAttribute(server, "IsActivated"));
			jmx.invoke(server, "activate", null, null);
			assertEquals(Boolean.TRUE, jmx.getAttribute(server, "IsActivated"));
		}
	}
}

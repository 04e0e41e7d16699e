/*
 * Drives the module manager of one in-process server through the static UamsSystem calls. All
 * tests share the home, the two credentials and the system that start sets up once. Before the
 * start, setup adds a reader property to the module configuration, plain entries to the home's
 * properties file, and a JVM system property, so each test can tell which source a value came
 * from. The tests check services by id, second name and index, then property lookups, then the
 * credential checks and the deactivate, activate, stop and start cycle. That last test ends by
 * starting the system again, so it is left running.
 */
package mellano.uamsimpl.shared.module;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.file.Files;

import mellano.test.UamsTestHome;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsServiceAccessInfo;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The module manager through UamsSystem, started on a copy of the shipped server home.
 */
class ModuleManagerTest {

	/**
	 * The prepared copy of the server home; the lifecycle test reads the module manager's log from
	 * it.
	 */
	static File home;
	/**
	 * SYSTEM is the credential the started system accepts for lifecycle calls; WRONG is one it
	 * refuses with UamsSecurityException.
	 */
	static UamsPasswordCredential SYSTEM;
	static UamsPasswordCredential WRONG;

	@BeforeAll
	static void start() throws Exception {
		home = UamsTestHome.prepare("server");
		// The entry sits under the reader module's id in uams.modules, and the tests later read it
		// back as reader.number through that service.
		UamsTestHome.append(home, "uams.modules", "sys.props.reader.property.reader.number=42");
		UamsTestHome.append(home, "uams.properties", "home.number=7", "home.name=file", "overridden.name=file");
		// Set after the file entry and before the start, so the property test can show that the
		// JVM value is returned for a name the home file also defines.
		System.setProperty("overridden.name", "jvm");
		UamsTestHome.start();
		SYSTEM = new UamsPasswordCredential("none");
		WRONG = new UamsPasswordCredential("wrong");
	}

	@Test
	void servicesByNameAndIndex() throws Exception {
		UamsSystemPropertiesReader reader = (UamsSystemPropertiesReader) UamsSystem.getService(null, "sys.props.reader");
		assertEquals(42, reader.getInt(null, "reader.number", 0));
		int index = UamsSystem.getServiceIndex(null, "sys.props.reader");
		// Both names resolve to the same index, so UamsSystemProperties is a second name for the
		// reader service.
		assertEquals(index, UamsSystem.getServiceIndex(null, "UamsSystemProperties"));
		assertEquals(42, ((UamsSystemPropertiesReader) UamsSystem.getService(null, index)).getInt(null, "reader.number", 0));

		int readerNames = 0;
		for (UamsServiceAccessInfo info : UamsSystem.publishServices(null)) {
			// Each published entry must carry the index its own name resolves to; the name is the
			// failure message.
			assertEquals(UamsSystem.getServiceIndex(null, info.getName()), info.getId(), info.getName());
			if (info.getId() == index)
				readerNames++;
		}
		// Exactly two published entries share the reader's index: its configured id and its second
		// name.
		assertEquals(2, readerNames);

		// A configured module such as user.store gives the same not-found error here as an unknown
		// name or an index far past the last service.
		assertThrows(UamsNotFoundException.class, () -> UamsSystem.getService(null, "user.store"));
		assertThrows(UamsNotFoundException.class, () -> UamsSystem.getService(null, "no.such.service"));
		assertThrows(UamsNotFoundException.class, () -> UamsSystem.getService(null, 100000));
	}

	@Test
	void propertiesFromTheHomeTheJvmAndTheReader() {
		assertEquals("file", UamsSystem.getProperty("home.name", "default"));
		// overridden.name is defined in both the home file and the JVM properties, and the JVM
		// value is the one returned.
		assertEquals("jvm", UamsSystem.getProperty("overridden.name", "default"));
		assertEquals("default", UamsSystem.getProperty("no.such.name", "default"));
		assertEquals(7, UamsSystem.getPropertyInt("home.number", 0));
		// Given a service name, the lookup finds the reader's own property (42); the next line
		// shows home-file values (7) still come through the same path.
		assertEquals(42, UamsSystem.getPropertyInt("reader.number", "sys.props.reader", 0));
		assertEquals(7, UamsSystem.getPropertyInt("home.number", "sys.props.reader", 0));
		assertEquals(3, UamsSystem.getMaxBadLogin());
		assertFalse(UamsSystem.getPropertyBoolean("no.such.flag", false));
	}

	@Test
	void stopStartAndServicesNeedTheSystemCredential() throws Exception {
		// The reader is fetched under its second name and kept across the stop, so the end of the
		// test can show the same object working again.
		UamsSystemPropertiesReader reader = (UamsSystemPropertiesReader) UamsSystem.getService(null, "UamsSystemProperties");
		// The refused calls must leave the system running, because the steps below assume it is.
		assertThrows(UamsSecurityException.class, () -> UamsSystem.stop(WRONG));
		assertThrows(UamsSecurityException.class, () -> UamsSystem.deactivateService(WRONG, "sys.props.reader"));
		assertThrows(UamsSecurityException.class, () -> UamsSystem.start(WRONG));

		UamsSystem.deactivateService(SYSTEM, "sys.props.reader");
		// Reactivated by index rather than by name, which covers the other overload.
		UamsSystem.activateService(SYSTEM, UamsSystem.getServiceIndex(null, "sys.props.reader"));
		String log = Files.readString(new File(home, "uams_mm0.log").toPath());
		assertTrue(log.contains("< MODULE sys.props.reader > Module deactivated."));
		// lastIndexOf is used because the log already holds the activation from the first start;
		// the latest activation must come after the deactivation.
		assertTrue(log.lastIndexOf("< MODULE sys.props.reader > Module activated.") > log.indexOf("Module deactivated."));
		assertThrows(UamsNotFoundException.class, () -> UamsSystem.activateService(SYSTEM, "no.such.service"));

		// the whole chain again, the modules that run threads too
		UamsSystem.deactivate(SYSTEM);
		UamsSystem.activate(SYSTEM);
		assertEquals(42, reader.getInt(null, "reader.number", 0));

		// a stop closes the event transport; its listeners end without a stack trace
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Both streams go into one buffer, so a stack trace printed on either one is caught.
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(printed, true));
		try {
			UamsSystem.stop(SYSTEM);
			// Gives the listener threads a second to react to the closed transport before the
			// streams are restored.
			Thread.sleep(1000);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		assertFalse(printed.toString().contains("Exception"), printed.toString());
		// Once stopped, the service name no longer resolves.
		assertThrows(UamsNotFoundException.class, () -> UamsSystem.getService(null, "sys.props.reader"));
		// the published proxy follows the module manager: down while stopped, back after the start
		Throwable down = assertThrows(UndeclaredThrowableException.class, () -> reader.getInt(null, "reader.number", 0));
		// The security error comes through the reflection proxy wrapped in
		// UndeclaredThrowableException, which is how a proxy reports a checked exception the
		// method does not declare.
		assertInstanceOf(UamsSecurityException.class, down.getCause());
		UamsSystem.start(SYSTEM);
		assertEquals(42, reader.getInt(null, "reader.number", 0));
		assertNotNull(UamsSystem.getService(null, "sys.props.reader"));
	}
}

/*
 * Runs the server startup class in a separate JVM on fresh copies of the shipped home. Each run is
 * judged by its console output, the module manager's log and the uams_mm.store file it leaves
 * behind. One test checks module order, and checks that a second start leaves the store's contents
 * unchanged. Two tests check the recorded startup password, across separate runs and in process.
 * The last shows that a dependency loop or a missing class stops the start, while optional modules
 * that fail to load or to init are skipped.
 */
package mellano.uamsimpl.shared.module;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import mellano.test.UamsTestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;

import org.junit.jupiter.api.Test;

/**
 * Starts the program as a user would (UamsServerStartup in its own JVM) on copies of the
 * shipped server home.
 */
class StartTest {

	/**
	 * Fully qualified name of the startup main class that UamsTestHome.run launches.
	 */
	static final String STARTUP = "mellano.uamsimpl.shared.utils.UamsServerStartup";

	/**
	 * Reads a whole file from the given home as a string.
	 */
	static String read(File home, String file) throws Exception {
		return Files.readString(new File(home, file).toPath());
	}

	@Test
	void startsTheConfiguredModulesAndReadsItsStoreBack() throws Exception {
		// Every test prepares its own copy, so a store or log written by one test is never seen by
		// another.
		File home = UamsTestHome.prepare("server");
		String out = UamsTestHome.run(home, STARTUP);
		assertTrue(out.contains("Server started successfully"), out);
		// The first start creates the module manager's store.
		assertTrue(new File(home, "uams_mm.store").exists());
		String log = read(home, "uams_mm0.log");
		// each by its configured id, also where the module class has a fixed name of its own
		for (String module : new String[] {"uams.object.types", "user.store", "role.store", "uams.object.factory", "sys.props.reader"})
			for (String step : new String[] {"instantiated", "initiated", "activated"})
				assertTrue(log.contains("< MODULE " + module + " > Module " + step + "."), module + " " + step);
		// file.storage.manager must not appear among the modules this start logs.
		assertFalse(log.contains("< MODULE file.storage.manager >"), log);
		// dependencies first: the types before the factory
		assertTrue(log.indexOf("uams.object.types > Module instantiated") < log.indexOf("uams.object.factory > Module instantiated"));

		// The store from the first run is kept to compare with the one the second run leaves.
		String store = read(home, "uams_mm.store");
		assertTrue(UamsTestHome.run(home, STARTUP).contains("Server started successfully"));
		assertTrue(read(home, "uams_mm0.log").contains("UAMS Module Management started."));
		// Every line beginning with # is removed from both versions before comparing, so only
		// comment lines may differ between the two saves.
		assertEquals(store.replaceAll("#.*\\n", ""), read(home, "uams_mm.store").replaceAll("#.*\\n", ""));
	}

	@Test
	void theStartupPasswordIsRecordedAndChecked() throws Exception {
		File home = UamsTestHome.prepare("server");
		// The password is given as a key=value setting of the run; the first start with it records
		// a uams.syscred entry in the store.
		assertTrue(UamsTestHome.run(home, STARTUP, "mellano.uams.startup.password=Secret-1").contains("Server started successfully"));
		assertTrue(read(home, "uams_mm.store").contains("uams.syscred"));

		// A different password against the stored one is refused, and the server does not start.
		String refused = UamsTestHome.run(home, STARTUP, "mellano.uams.startup.password=other");
		assertFalse(refused.contains("Server started successfully"), refused);
		assertTrue(refused.contains("The system credential was refused."), refused);

		// The first password still works afterwards, so the refused run did not replace the stored
		// credential.
		assertTrue(UamsTestHome.run(home, STARTUP, "mellano.uams.startup.password=Secret-1").contains("Server started successfully"));
	}

	@Test
	void aRefusedPasswordStaysRefused() throws Exception {
		File home = UamsTestHome.prepare("server");
		assertTrue(UamsTestHome.run(home, STARTUP, "mellano.uams.startup.password=Secret-1").contains("Server started successfully"));
		// Set before the in-process start on the same home, so the start calls below are checked
		// against the password the child run recorded.
		System.setProperty("mellano.uams.staticstart", "false");
		UamsTestHome.start();
		UamsPasswordCredential other = new UamsPasswordCredential("other");
		assertThrows(UamsSecurityException.class, () -> UamsSystem.start(other));
		// A second refusal in a row behaves like the first.
		assertThrows(UamsSecurityException.class, () -> UamsSystem.start(other));
		// The right password still starts the system after two refusals.
		UamsSystem.start(new UamsPasswordCredential("Secret-1"));
	}

	@Test
	void configurationErrorsStopTheStartAndOptionalModulesAreSkipped() throws Exception {
		File loop = UamsTestHome.prepare("server");
		// The factory is instantiated after the types, as the first test checks, so making the
		// types depend on the factory closes a loop.
		UamsTestHome.append(loop, "uams.modules", "uams.object.types.dependency.0=uams.object.factory");
		String out = UamsTestHome.run(loop, STARTUP);
		assertFalse(out.contains("Server started successfully"), out);
		assertTrue(out.contains("Graph contains loop."), out);

		File missing = UamsTestHome.prepare("server");
		// A module with no type setting whose class cannot be loaded stops the start, and the
		// output names the class.
		UamsTestHome.append(missing, "uams.modules", "broken.mcid=broken", "broken.class=mellano.NoSuchModule");
		out = UamsTestHome.run(missing, STARTUP);
		assertFalse(out.contains("Server started successfully"), out);
		assertTrue(out.contains("mellano.NoSuchModule"), out);

		File optional = UamsTestHome.prepare("server");
		// broken is the same missing class marked optional; badinit names a real module class but
		// a schema link class that does not exist, and its init is expected to fail.
		UamsTestHome.append(optional, "uams.modules", "broken.mcid=broken", "broken.class=mellano.NoSuchModule", "broken.type=optional",
			"badinit.mcid=badinit", "badinit.class=mellano.uamsimpl.server.obj.storage.file.FileObjectManagerModule", "badinit.type=optional",
			"badinit.access=public", "badinit.property.file.name=uams_badinit.store", "badinit.property.file.create.missing=true",
			"badinit.property.schema.link.class=mellano.NoSuchLink");
		assertTrue(UamsTestHome.run(optional, STARTUP).contains("Server started successfully"));
		String log = read(optional, "uams_mm0.log");
		assertTrue(log.contains("< MODULE broken > Failed to instantiate"));
		assertTrue(log.contains("< MODULE broken > Ignoring..."));
		// The modules that are not broken are still activated after the optional ones are skipped.
		assertTrue(log.contains("< MODULE sys.props.reader > Module activated."));
		// an optional module whose init fails is skipped as well: neither activated nor published
		assertTrue(log.contains("< MODULE badinit > Failed to init"), log);
		assertTrue(log.contains("< MODULE badinit > Ignoring..."), log);
		assertFalse(log.contains("< MODULE badinit > Module activated."), log);
		assertFalse(log.contains("< MODULE badinit > Module published."), log);
	}
}

/*
 * Runs OldAdmin in the test JVM against a server home that has the import file. Standard input and
 * output are swapped for in-memory streams for each run. After a run, the test reads the stored
 * users and roles through UamsSystem.getUamsManager() to confirm that the typed commands took
 * effect. The remaining tests cover end of input without quit, a wrong password and missing
 * arguments.
 */
package mellano.uamsimpl.client.ejb.admin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;

/** OldAdmin (user password [url] [k=v]) on the server home: the older command set on UamsSystem.getUamsManager(). */
class OldAdminTest {

	@BeforeAll
	static void start() throws Exception {
		// The import file is copied before start so the program finds it in the home when it
		// starts.
		File home = UamsTestHome.prepare("server");
		Files.copy(OldAdminTest.class.getResourceAsStream("uams_import.xml"), new File(home, "uams_import.xml").toPath());
		UamsTestHome.start();
	}

	/** Runs OldAdmin with these arguments and typed lines; returns what it printed (both streams). */
	static String run(String input, String... args) {
		// The original streams are saved and restored in finally, so a failing main does not leave
		// the test JVM writing into the buffer.
		InputStream in = System.in;
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream(input.getBytes()));
			System.setOut(new PrintStream(printed, true));
			// Runs after setOut, so error output goes into the same captured buffer.
			System.setErr(System.out);
			OldAdmin.main(args);
		} finally {
			System.setIn(in);
			System.setOut(out);
			System.setErr(err);
		}
		return printed.toString();
	}

	@Test
	void usersAndRolesAreCreatedChangedSearchedAndRemoved() throws Exception {
		// The last three arguments are key=value options. The illegal req_flags value must produce
		// a warning and fall back to the default.
		String out = run("user carol\npwd Secret12z\naddr clerks\nsetp city Paris\nsetd \"01/06/2030\"\n+AN\nadd\n"
			+ "role tellers\naddr auditors\nadd\nrlist\n"
			+ "user carol\nget\nremp city\n-N\nremr clerks\nset\n"
			+ "search user 10 (name=car*)\nsearch role 10 (role=clerks)\nsearch thing 10 (name=*)\n"
			+ "user dora\nrem\nuser nobody\nget\nfrob\nhelp\nquit\n",
			"root", "Admin1pass", "http://localhost:7001", "target_name=console", "req_flags=abc", "new_credential=x");
		assertTrue(out.contains("Warning: illegal req_flags. Use default."), out);
		// Reads the stored user and role back to check the effect of the commands, not just what
		// was printed.
		UamsManager um = UamsSystem.getUamsManager();
		Object s = um.openUamsSession(null);
		UamsUser carol = um.getUser(s, "carol");
		assertNull(carol.getProperties().get("city"));
		assertFalse(carol.getRoles().hasMoreElements());
		assertFalse(carol.getFlags(UamsUser.ACCOUNT_NEVER_EXPIRED));
		// The date typed with setd is read as dd/MM/yyyy.
		assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").parse("01/06/2030").getTime(), carol.getExpiration());
		UamsRole tellers = um.getRole(s, "tellers");
		assertEquals("auditors", tellers.getRoles().nextElement());
		assertThrows(UamsNotFoundException.class, () -> um.getUser(s, "dora"));
		assertTrue(out.contains("tellers\n    -> auditors\n    --> clerks"), out);
		assertTrue(out.contains("name = carol") && out.contains("name = auditors\nroles = [clerks]"), out);
		assertTrue(out.contains("Unexpected object type.") && out.contains("UamsNotFoundException: name=nobody")
			&& out.contains("Don't know how to do it...") && out.contains("Creation Commands:"), out);
	}

	@Test
	void theLoopEndsWhenTheInputEndsWithoutQuit() {
		// The input has no quit line, so the loop must stop at end of input. The preemptive
		// 30-second timeout turns a hang into a failure.
		String out = assertTimeoutPreemptively(java.time.Duration.ofSeconds(30), () -> run("print\n", "root", "Admin1pass"));
		assertTrue(out.contains("End of input"), out);
	}

	@Test
	void aWrongPasswordIsRefused() {
		String out = run("", "root", "Wrong1pass");
		// A wrong password reports code 4, and a missing password prints the usage line instead.
		assertTrue(out.contains("Authentication failed.\n Code: 4"), out);
		assertTrue(run("", "root").contains("Usage: java <package>.Admin user password"));
	}
}

/*
 * Drives the Admin console in a child JVM the way a user would: it waits for each prompt, types a
 * line and checks the printed text. Console owns the child process, a daemon thread that copies
 * its output into a shared buffer, and a mark that separates output already matched from new
 * output. Each test prepares a fresh server home with the import file, so the tests share no data.
 * Because the child exits on its own, end checks both the exit status and the output left after
 * the mark.
 */
package mellano.uamsimpl.client.ejb.admin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;

/**
 * The console Admin on the server home, driven as a user types: log in through UamsLogin (console
 * prompts), then commands. Runs in its own JVM (it ends with System.exit); the home imports the
 * administrator root and the user dora (uams_import.xml of this package).
 */
public class AdminConsoleTest {

	/** A console program in its own JVM: what it printed so far, and lines typed into it. */
	public static class Console {
		public final Process process;
		/**
		 * StringBuffer is synchronized, so the reader thread can append while the test thread
		 * searches it.
		 */
		final StringBuffer out = new StringBuffer();
		/**
		 * Index into out where the next expect starts searching; it only moves forward.
		 */
		int mark = 0;

		public Console(File home, String mainClass, String... args) throws IOException {
			String dir = home.getAbsolutePath() + File.separator;
			// The home is passed as system properties of the child JVM, and java.lang is opened to
			// unnamed modules for the console program.
			List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp", System.getProperty("java.class.path"),
				"-Dmellano.security.home=" + dir, "-Dmellano.security.root=" + dir, "-Dmellano.system.home=" + dir, mainClass));
			cmd.addAll(List.of(args));
			process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			// Copies the child's output until end of stream. It runs as a daemon so an unfinished
			// child cannot keep the test JVM alive.
			Thread reader = new Thread(() -> {
				try {
					byte[] b = new byte[4096];
					for (int n; (n = process.getInputStream().read(b)) > 0;)
						out.append(new String(b, 0, n));
				} catch (IOException e) {
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		/** Waits until the program printed the text after the last mark, and moves the mark past it. */
		public String expect(String text) throws InterruptedException {
			// Up to 1200 tries 50 ms apart, so about 60 seconds per prompt.
			for (int i = 0; i < 1200; i++) {
				int at = out.indexOf(text, mark);
				if (at >= 0) {
					// Returns everything from the mark through the match. Moving the mark past it
					// stops a later expect from matching the same output again.
					String seen = out.substring(mark, at + text.length());
					mark = at + text.length();
					return seen;
				}
				Thread.sleep(50);
			}
			// fail throws, so this return only satisfies the compiler; the message shows the
			// unmatched output.
			return fail("no \"" + text + "\" in:\n" + out.substring(mark));
		}

		void type(String... lines) throws IOException {
			OutputStream in = process.getOutputStream();
			for (String line : lines)
				in.write((line + "\n").getBytes());
			// Without the flush, the typed lines could stay buffered and the child would wait for
			// input.
			in.flush();
		}

		/** Waits for the program to end (with status 0) and returns what it printed after the mark. */
		String end() throws InterruptedException {
			// A 60-second limit and exit status 0. The short sleep gives the reader thread time to
			// append the last output before it is read.
			assertTrue(process.waitFor(60, java.util.concurrent.TimeUnit.SECONDS), "program ended");
			assertEquals(0, process.exitValue());
			Thread.sleep(200);
			return out.substring(mark);
		}

		/** Logs in through the console prompts, waiting for each prompt. */
		void login(String user, String password) throws Exception {
			// The prompts come in this order; an empty line accepts the default target.
			expect("User name :");
			type(user);
			expect("Password :");
			type(password);
			expect("Target :");
			type("");
		}
	}

	static File home() throws IOException {
		File home = UamsTestHome.prepare("server");
		// Files.copy throws if the target exists. Each call gets a fresh temporary directory from
		// prepare, so repeated calls do not clash.
		Files.copy(AdminConsoleTest.class.getResourceAsStream("uams_import.xml"), new File(home, "uams_import.xml").toPath());
		return home;
	}

	@Test
	void objectsOfEveryTypeAreCreatedChangedSearchedAndDeleted() throws Exception {
		File home = home();
		Console admin = new Console(home, Admin.class.getName());
		admin.login("root", "Admin1pass");
		// The first prompt after a successful login is expected to show the logged-in user id.
		assertTrue(admin.expect(">").contains("userId=root"));
		admin.type("user alice", "pwd Secret12x \"31/12/2030\"", "setexpdate \"01/01/2031\"", "flags +AN",
			"setprop string city Haifa", "setprop int level 3", "addrole auditors", "add", "setctc", "print");
		admin.expect("name = alice");
		// setctc must write the user's client token credential into uams_ctc.xml of the home.
		assertTrue(Files.readString(new File(home, "uams_ctc.xml").toPath()).contains("alice"), "client token credential of alice");
		admin.type("role payroll", "setprop string dept sales", "addrole clerks", "add",
			"namespace corp", "add", "resource", "1", "com.acme.Pay", "run", "add",
			"policy PayPolicy", "addrule 0 r1", "up", "add",
			"search user 10 (name=al*)", "list role 10 (role=clerks)", "list policy 10 (name=Pay*)",
			"list namespace 10 (name=*)", "list resource 10 (name=*)", "print");
		// The expect captures all output from the search and list commands up to the policy print,
		// so the following assertions check this whole stretch.
		String found = admin.expect("policy:PayPolicy>name = PayPolicy");
		assertTrue(found.contains("ACCOUNT_NEVER_EXPIRED") && found.contains("city=Haifa") && found.contains("roles = [auditors]"), found);
		assertTrue(found.contains("Account Expiration: NEVER_EXPIRED"), found);
		assertTrue(found.contains(">auditors\npayroll\n") && found.contains("\nPayPolicy\n") && found.contains(">corp\n"), found);
		assertTrue(found.contains("<class>.com.acme.Pay.run"), found);

		admin.type("user alice", "get", "remprop level", "remrole auditors", "flags -N", "set", "remctc",
			"get", "rolelist", "getprop", "print");
		// Covers the output of the change commands, the prints that follow and the properties
		// line.
		String changed = admin.expect("properties = Properties :");
		assertFalse(changed.contains("ACCOUNT_NEVER_EXPIRED"), changed);
		assertTrue(changed.contains("Account Expiration: Wed Jan 01"), changed);
		assertTrue(changed.contains("{city=Haifa}") || changed.contains("city=Haifa") && !changed.contains("level=3"), changed);
		assertFalse(Files.readString(new File(home, "uams_ctc.xml").toPath()).contains("alice"), "client token credential removed");

		admin.type("role payroll", "rem", "get", "user alice", "rem", "get", "help", "quit");
		String removed = admin.end();
		// Splitting on the message and subtracting one counts its occurrences: one for the removed
		// role and one for the removed user, each reported by the get after rem.
		assertEquals(2, removed.split("Object does not exist").length - 1, removed);
		assertTrue(removed.contains("Local commands:") && removed.contains("User commands:"), removed);
	}

	@Test
	void mistypedCommandsAndMissingObjectsGiveTheirMessages() throws Exception {
		File home = home();
		Console refused = new Console(home, Admin.class.getName());
		refused.login("root", "Wrong1pass");
		// After a failed login the program ends on its own with exit status 0, printing status 4.
		assertTrue(refused.end().contains("login failed: status 4"));

		Console admin = new Console(home, Admin.class.getName());
		admin.login("root", "Admin1pass");
		admin.expect(">");
		// Each line is a deliberate mistake or a command on a missing or wrong object; the
		// messages checked below are expected somewhere in the output.
		admin.type("usr", "pw", "helpcmd setex", "print", "pwd Secret12x", "addrole clerks",
			"search gadget 5 (name=*)", "search user 0 (name=*)", "search user ten",
			"user ghost", "get", "rem", "set", "setexpdate \"31/02/2030\"", "flags +Q", "setprop int n x",
			"setctc", "user dora", "get", "add", "role r", "setctc", "setprop , x y",
			"policy P", "addrule Bogus x", "setadj 7", "rulemtd 1", "user zed", "pwd Zed12345x", "flags +D", "print", "quit");
		String out = admin.end();
		// "usr" gets no suggestion, while "pw" is answered with a suggestion of pwd.
		assertTrue(out.contains("Invalid command\n\r>Invalid command\nDid you mean:\npwd"), out);
		assertTrue(out.contains("Invalid command\nDid you mean:\nsetexpdate"), out);
		for (String message : new String[] {"No object selected", "User is not created.", "No role player was created.",
				"Unexpected object type.", "Number of objects to search should be greater than 0",
				"java.lang.NumberFormatException: For input string: \"ten\"", "Object does not exist",
				"This Uams object does not exist", "Illegal date", "Flag Q is unknown", "java.lang.NumberFormatException: For input string: \"x\"",
				"This Uams object already exists.", "This command can be used only after the UAMS user was selected",
				"java.lang.Exception: String is expected", "Invalid rule type: Bogus", "Invalid rule strategy type.",
				"This command can be used only after some rule was selected"})
			assertTrue(out.contains(message), message + " in:\n" + out);
		assertEquals(2, out.split("This Uams object does not exist").length - 1, "rem and set of a missing user");
		// A pwd line without a date does not swallow the next line, so "flags +D" runs as its own
		// command and disables the account.
		assertTrue(out.contains("user:zed>name = zed\nFlags:\n ACCOUNT_DISABLED"), "the line after a password without a date is the next command");
	}

	@Test
	void loginTellsOfTheComingAccountAndPasswordExpiry() throws Exception {
		File home = home();
		// The account expiry is set five days ahead and the password expiry three days ahead. The
		// login notices are expected to say 4 and 2 days, one fewer than each offset.
		java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("dd/MM/yyyy");
		long now = System.currentTimeMillis();
		Console root = new Console(home, Admin.class.getName());
		root.login("root", "Admin1pass");
		root.expect(">");
		root.type("user eve", "pwd Secret12e \"" + day.format(new java.util.Date(now + 3 * 86400000L)) + "\"",
			"setexpdate \"" + day.format(new java.util.Date(now + 5 * 86400000L)) + "\"", "flags +A", "add", "quit");
		root.end();
		Console eve = new Console(home, Admin.class.getName());
		eve.login("eve", "Secret12e");
		String notices = eve.expect(">");
		assertTrue(notices.contains("Account will expire in 4 days on") && notices.contains("Password will expire in 2 days on"), notices);
		eve.type("quit");
		eve.end();
	}
}

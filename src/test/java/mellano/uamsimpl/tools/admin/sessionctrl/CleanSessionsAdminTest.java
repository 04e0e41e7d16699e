/*
 * Runs CleanSessionsAdmin's console loop on its own thread, feeding standard input through a pipe
 * and collecting standard output in a buffer that expect scans. After the program starts, three
 * sessions are opened, two for one user and one for root; the tool then logs in as root and is
 * asked to clean the first user, answered N and later y. Session counts read through the session
 * control service before and after show what each answer did.
 */
package mellano.uamsimpl.tools.admin.sessionctrl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsManager;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

/** CleanSessionsAdmin on the server home: log in on the console, then close all sessions of a user. */
class CleanSessionsAdminTest {

	/**
	 * Everything the tool prints, since System.out is redirected into it with autoflush.
	 */
	final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * Offset just past the last match; expect searches only after it, so a prompt printed twice
	 * has to be matched twice in turn.
	 */
	int mark = 0;

	void expect(String text) throws InterruptedException {
		// Polls up to 600 times at 50 ms, about 30 seconds, then fails showing the output not yet
		// matched.
		for (int i = 0; i < 600; i++) {
			int at = printed.toString().indexOf(text, mark);
			if (at >= 0) {
				mark = at + text.length();
				return;
			}
			Thread.sleep(50);
		}
		fail("no \"" + text + "\" in:\n" + printed.toString().substring(mark));
	}

	static int sessions(String user) throws Exception {
		int n = 0;
		// Counts session names whose uid equals the user, asking for at most 10.
		for (UamsEnumeration e = UamsSessionCtrl.getSessionCtrlService().getNames(null, "(uid=" + user + ")", 10); e.hasMore(); e.next())
			n++;
		return n;
	}

	@Test
	void allSessionsOfAUserAreClosed() throws Exception {
		File home = UamsTestHome.prepare("server");
		Files.copy(getClass().getResourceAsStream("/mellano/uamsimpl/client/ejb/admin/uams_import.xml"), new File(home, "uams_import.xml").toPath());
		PipedOutputStream keys = new PipedOutputStream();
		PrintStream console = System.out;
		// Input is swapped before the tool thread starts, so its reads come from the pipe that
		// keys writes to.
		System.setIn(new PipedInputStream(keys));
		System.setOut(new PrintStream(printed, true));
		try {
			UamsTestHome.start();
			UamsManager um = UamsSystem.getUamsManager();
			Object s = um.openUamsSession(null);
			UamsSessionCtrlService ctrl = UamsSessionCtrl.getSessionCtrlService();
			ctrl.openSession(null, "dora-1", um.getUser(s, "dora"), null);
			ctrl.openSession(null, "dora-2", um.getUser(s, "dora"), null);
			ctrl.openSession(null, "root-1", um.getUser(s, "root"), null);
			// The tool blocks on input, so it runs on its own thread; its exceptions are only
			// printed, so they show up as missing prompts.
			Thread tool = new Thread(() -> {
				try {
					CleanSessionsAdmin.main(new String[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			tool.start();
			// Each pair waits for a prompt and then answers it: user, password, an empty target,
			// the user to clean and N at the confirmation.
			for (String[] step : new String[][] {{"User name :", "root"}, {"Password :", "Admin1pass"}, {"Target :", ""},
					{"quit for finishing>", "dora"}, {"Please confirm Y/N>", "N"}}) {
				expect(step[0]);
				keys.write((step[1] + "\n").getBytes());
				keys.flush();
			}
			expect("quit for finishing>");
			assertEquals(2, sessions("dora"), "N keeps the sessions");
			// The second round is typed without waiting for prompts, with short pauses between
			// lines; expect then waits for the executed message.
			for (String line : new String[] {"dora", "y"}) {
				keys.write((line + "\n").getBytes());
				keys.flush();
				Thread.sleep(300);
			}
			expect("executed");
			expect("quit for finishing>");
			keys.write("quit\n".getBytes());
			keys.flush();
			// quit ends the tool's loop; join waits at most 30 seconds.
			tool.join(30000);
			assertFalse(tool.isAlive());
			assertEquals(0, sessions("dora"));
			// Root keeps its one session, and the tool's own login leaves none behind.
			assertEquals(1, sessions("root"), "another user's session and no login session left");
		} finally {
			// System.out is restored even when an assertion fails.
			System.setOut(console);
		}
	}
}

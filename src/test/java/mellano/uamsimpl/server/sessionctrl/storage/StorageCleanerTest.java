/*
 * Calls this package's StorageCleaner.main directly on the test thread with System.out captured,
 * and checks the text of its first pass. It then opens "brief", whose user carries
 * SessionExpirationTime 1, and "long", whose user does not. After 3.5 seconds only "brief" is
 * expected to be closed. Because main is called inline, the test relies on it returning;
 * session.cleaner.isdaemon=true is set in the properties beside the timeout and sleep.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import mellano.test.UamsTestHome;
import mellano.uams.UamsNotFoundException;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.server.sessionctrl.SessionControlJobsTest;

import org.junit.jupiter.api.Test;

/**
 * The standalone cleaner of this package closes the expired sessions of the configured session
 * control, by uams.properties (session.postexpiration.timeout, session.cleaner.sleep).
 */
class StorageCleanerTest {

	@Test
	void theMainClosesExpiredSessions() throws Exception {
		UamsTestHome.append(UamsTestHome.prepare("server"), "uams.properties", "session.postexpiration.timeout=0",
			"session.cleaner.sleep=1", "session.cleaner.isdaemon=true");
		UamsTestHome.start();
		// the first pass runs at once and cleans for now, not for 1969
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output goes to an autoflushing buffer so the cleaner's printed line can be read
		// afterwards. The finally block restores the real stream even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			StorageCleaner.main(new String[0]);
			// The 300 ms pause gives the first pass time to print before System.out is restored.
			Thread.sleep(300);
		} finally {
			System.setOut(out);
		}
		// The whole captured text is the failure message, so a failed check shows what the cleaner
		// printed.
		assertTrue(printed.toString().contains("cleaning for: ") && !printed.toString().contains("1969"), printed.toString());
		UamsSessionCtrlService ctrl = UamsSessionCtrl.getSessionCtrlService();
		ctrl.openSession(null, "brief", SessionControlJobsTest.user("ona", "SessionExpirationTime", "1"), null);
		ctrl.openSession(null, "long", SessionControlJobsTest.user("pia"), null);
		// The sessions are opened after main has returned; 3.5 seconds covers the one-second
		// expiration of "brief" and several one-second sleeps.
		Thread.sleep(3500);
		assertThrows(UamsNotFoundException.class, () -> ctrl.getSession(null, "brief"));
		assertEquals("pia", ctrl.getSession(null, "long").getUserName());
	}
}

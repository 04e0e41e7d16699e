/*
 * Starts the server home with a cleaner expiration timeout of 0 and a one-second sleep, then opens
 * two sessions: "brief", whose user carries SessionExpirationTime 1, and "long", whose user has no
 * such property. It runs StorageCleaner.main on a daemon thread, waits 3.5 seconds, and expects
 * only "brief" to be gone.
 */
package mellano.uamsimpl.server.sessionctrl;

import static org.junit.jupiter.api.Assertions.*;

import mellano.test.UamsTestHome;
import mellano.uams.UamsNotFoundException;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

import org.junit.jupiter.api.Test;

/**
 * The standalone cleaner of this package closes the expired sessions of the configured session
 * control, by uams.properties (session.cleaner.expiration.timeout, session.cleaner.sleep).
 */
class StorageCleanerTest {

	@Test
	void theMainClosesExpiredSessions() throws Exception {
		UamsTestHome.append(UamsTestHome.prepare("server"), "uams.properties", "session.cleaner.expiration.timeout=0",
			"session.cleaner.sleep=1");
		UamsTestHome.start();
		UamsSessionCtrlService ctrl = UamsSessionCtrl.getSessionCtrlService();
		ctrl.openSession(null, "brief", SessionControlJobsTest.user("quin", "SessionExpirationTime", "1"), null);
		ctrl.openSession(null, "long", SessionControlJobsTest.user("rae"), null);
		// main runs on a separate thread, so the test goes on whether or not main returns; as a
		// daemon, that thread does not keep the JVM alive after the test.
		Thread cleaner = new Thread(() -> {
			try {
				StorageCleaner.main(new String[0]);
			} catch (Exception e) {
				// The Runnable lambda cannot throw a checked exception, so one from main is
				// wrapped; it ends the cleaner thread, not the test.
				throw new RuntimeException(e);
			}
		});
		cleaner.setDaemon(true);
		cleaner.start();
		// 3.5 seconds covers the one-second expiration of "brief" plus several one-second cleaner
		// sleeps.
		Thread.sleep(3500);
		assertThrows(UamsNotFoundException.class, () -> ctrl.getSession(null, "brief"));
		assertEquals("rae", ctrl.getSession(null, "long").getUserName());
	}
}

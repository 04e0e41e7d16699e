/*
 * Starts the shipped server home with both session cleaners set to sleep 1 and registers a
 * listener that collects cleaner event messages. The first test checks that expired sessions
 * vanish from both session controls while long-lived ones stay. The second fires cleaner events by
 * hand and expects the notifying cleaner to leave an expired session alone until the events stop.
 * The event domain is built from the class name and System.nanoTime, so it differs on each run.
 */
package mellano.uamsimpl.server.sessionctrl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import mellano.test.UamsTestHome;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSystem;
import mellano.uams.events.UamsEventListener;
import mellano.uams.events.UamsEventMessage;
import mellano.uams.events.UamsEventService;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.events.SessionCleanerEventMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The session cleaners of the shipped home, here waking every second: the notifying cleaner of
 * UamsSessionControl and the plain one of UamsMemorySessionControl.
 */
class SessionCleanerJobsTest {

	static UamsEventService events;
	/**
	 * Filled by the listener with every cleaner message it accepts; the first test only needs it
	 * to be non-empty.
	 */
	static List<UamsEventMessage> cleanings = new ArrayList<UamsEventMessage>();

	@BeforeAll
	static void start() throws Exception {
		UamsTestHome.append(UamsTestHome.prepare("server"), "uams.modules",
			"sess.cleaner.property.cleaner.sleep=1", "sess.memory.cleaner.property.cleaner.sleep=1",
			"event.props.property.event.domain=" + SessionCleanerJobsTest.class.getName() + System.nanoTime());
		UamsTestHome.start();
		events = (UamsEventService) UamsSystem.getService(null, "UamsEventService");
		// isSupported lets only SessionCleanerEventMessage through, so other messages on this
		// channel are not counted.
		events.addEventListener(null, "uams.sessions.cleaner", new UamsEventListener() {
			public boolean isSupported(UamsEventMessage msg) {
				return msg instanceof SessionCleanerEventMessage;
			}

			public void onEvent(UamsEventMessage msg) {
				cleanings.add(msg);
			}
		});
	}

	@Test
	void theCleanersCloseExpiredSessionsInTheBackground() throws Exception {
		for (String name : new String[] { "UamsSessionControl", "UamsMemorySessionControl" }) {
			UamsSessionCtrlService ctrl = (UamsSessionCtrlService) UamsSystem.getService(null, name);
			// In each control one session's user has an expiration of 1, while the other keeps the
			// defaults and must survive.
			ctrl.openSession(null, name + "-brief", SessionControlJobsTest.user(name + "-a", "SessionExpirationTime", "1"), null);
			ctrl.openSession(null, name + "-long", SessionControlJobsTest.user(name + "-b"), null);
		}
		// 3.5 s covers the 1 s expiration plus several cleaner wakes at sleep 1.
		Thread.sleep(3500);
		for (String name : new String[] { "UamsSessionControl", "UamsMemorySessionControl" }) {
			UamsSessionCtrlService ctrl = (UamsSessionCtrlService) UamsSystem.getService(null, name);
			// NotFound shows a cleaner removed the session, since SessionControlJobsTest shows
			// getSession still returning an expired session that no cleaner has removed.
			assertThrows(UamsNotFoundException.class, () -> ctrl.getSession(null, name + "-brief"), name);
			assertEquals(name + "-b", ctrl.getSession(null, name + "-long").getUserName());
		}
		assertFalse(cleanings.isEmpty());
	}

	@Test
	void theNotifyingCleanerSkipsItsRoundWhileAnotherCleanerJustCleaned() throws Exception {
		UamsSessionCtrlService ctrl = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
		ctrl.openSession(null, "other-brief", SessionControlJobsTest.user("other", "SessionExpirationTime", "1"), null);
		// A cleaner event every 250 ms for about 3 s: the session, expired after 1 s, must still
		// be there afterwards, so the notifying cleaner skipped its rounds while these events kept
		// coming.
		for (int i = 0; i < 12; i++) {
			events.fireEvent(null, new SessionCleanerEventMessage("uams.sessions.cleaner"));
			Thread.sleep(250);
		}
		assertEquals("other", ctrl.getSession(null, "other-brief").getUserName());
		// With no further events, 2.5 s lets that cleaner run again and remove the session.
		Thread.sleep(2500);
		assertThrows(UamsNotFoundException.class, () -> ctrl.getSession(null, "other-brief"));
	}
}

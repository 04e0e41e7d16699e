/*
 * Sets the system property mellano.uams.mms to false and points rdbms.session.url at an H2 file
 * under the home, then expects the session control service to be UamsSessionCtrlServiceImpl. On
 * one user it opens two sessions, reads one back with its property, writes it, closes it and
 * checks that both a read and a second close fail. It then closes the rest by user name and checks
 * that no names are left.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import mellano.test.UamsTestHome;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsUserImpl;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.server.sessionctrl.UamsSessionCtrlServiceImpl;

import org.junit.jupiter.api.Test;

/**
 * The older session path: with no module manager started, UamsSessionCtrl builds
 * UamsSessionCtrlServiceImpl, which keeps its sessions in UAMS_SESSION through RdbmsSessionStorage.
 */
class RdbmsSessionStorageTest {

	@Test
	void theOlderPathOpensGetsSetsAndClosesSessionsInTheDatabase() throws Exception {
		File home = UamsTestHome.prepare("server");
		// The properties are set before the service is fetched below. The H2 INIT clause runs
		// uams_session.sql on connecting, so a fresh database file gets its table.
		System.setProperty("mellano.uams.mms", "false");
		System.setProperty("rdbms.session.url", "jdbc:h2:" + new File(home, "uams_sessions").getAbsolutePath()
			+ ";INIT=RUNSCRIPT FROM 'classpath:mellano/uamsimpl/server/sessionctrl/storage/uams_session.sql'");
		System.setProperty("rdbms.session.user", "sa");
		UamsSessionCtrlService ctrl = UamsSessionCtrl.getSessionCtrlService();
		assertTrue(ctrl instanceof UamsSessionCtrlServiceImpl);
		UamsUserImpl pat = new UamsUserImpl("pat");
		pat.setProperty("clientHost", "ws-7");
		// Both sessions share one user object, so getNames and closeSessions below find both under
		// the name pat.
		ctrl.openSession(null, "pat-1", pat, null);
		ctrl.openSession(null, "pat-2", pat, null);
		UamsSession got = ctrl.getSession(null, "pat-1");
		assertEquals("pat", got.getUserName());
		assertEquals("ws-7", got.getProperty("clientHost"));
		// Writing back an unchanged session that was just read is expected to succeed before it is
		// closed.
		ctrl.setSession(null, got);
		ctrl.closeSession(null, "pat-1");
		assertThrows(UamsNotFoundException.class, () -> ctrl.getSession(null, "pat-1"));
		// A second close of the same name is expected to throw UamsNotFoundException, the same as
		// a read of a closed session.
		assertThrows(UamsNotFoundException.class, () -> ctrl.closeSession(null, "pat-1"));
		// The limit passed is 10; after pat-1 is closed, pat-2 is expected to be the first name
		// listed for pat.
		assertEquals("pat-2", ctrl.getNames(null, "pat", 10).next());
		ctrl.closeSessions(null, "pat");
		assertFalse(ctrl.getNames(null, "pat", 10).hasMore());
	}
}

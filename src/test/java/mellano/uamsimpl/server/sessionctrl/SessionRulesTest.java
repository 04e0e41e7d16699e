/*
 * Checks through UamsSessionControl on the shipped server home which timeouts a new session gets
 * and when the session-count and last-login constraints let it open. Users come from
 * SessionControlJobsTest.user, whose static manager and manager session then store changed login
 * dates and flags. A test passes by opening its sessions without a
 * SessionConstraintViolationException, except where a refusal is asserted.
 */
package mellano.uamsimpl.server.sessionctrl;

import static mellano.uamsimpl.server.sessionctrl.SessionControlJobsTest.user;
import static org.junit.jupiter.api.Assertions.*;

import mellano.test.UamsTestHome;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The timeout rules of the session factory and the rules of the session-count and inactivity
 * constraints, on the shipped server home (7200 s and 900 s, 1800 s and 300 s impersonated, at
 * most 3 sessions, 30 days of inactivity).
 */
class SessionRulesTest {

	static UamsSessionCtrlService ctrl;

	@BeforeAll
	static void start() throws Exception {
		UamsTestHome.append(UamsTestHome.prepare("server"), "uams.modules",
			"event.props.property.event.domain=" + SessionRulesTest.class.getName() + System.nanoTime());
		UamsTestHome.start();
		ctrl = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
	}

	static void assertTimeouts(long expiration, long idle, UamsSession s) {
		// Timeouts are given in seconds while the session keeps milliseconds, with expiration
		// counted from the start time, so 7200 means 7,200,000 ms.
		assertEquals(expiration * 1000, s.getExpiration() - s.getStartTime());
		assertEquals(idle * 1000, s.getIdleTimeout());
	}

	@Test
	void impersonationThenUserPropertiesThenTheFactorySettingsGiveTheTimeouts() throws Exception {
		// With no properties the factory settings apply. The properties 600 and 60 override them,
		// and unparsable values fall back to them. ImpersonatedLogin TRUE gives 1800 and 300 over
		// the user's own values.
		assertTimeouts(7200, 900, ctrl.openSession(null, "t-1", user("tia"), null));
		assertTimeouts(600, 60, ctrl.openSession(null, "t-2", user("uma", "SessionExpirationTime", "600", "SessionIdleTime", "60"), null));
		assertTimeouts(7200, 900, ctrl.openSession(null, "t-3", user("val", "SessionExpirationTime", "soon", "SessionIdleTime", "later"), null));
		assertTimeouts(1800, 300, ctrl.openSession(null, "t-4",
			user("wes", "SessionExpirationTime", "600", "SessionIdleTime", "60", "ImpersonatedLogin", Boolean.TRUE), null));
	}

	@Test
	void theSessionLimitComesFromMaxSessionsAndCountsOnlyLiveSessions() throws Exception {
		UamsUser one = user("xia", "MaxSessions", Integer.valueOf(1));
		ctrl.openSession(null, "x-1", one, null);
		// MaxSessions 1 refuses the second open, while 0 lets five open, past the default of
		// three.
		assertThrows(SessionConstraintViolationException.class, () -> ctrl.openSession(null, "x-2", one, null));
		UamsUser unlimited = user("yan", "MaxSessions", Integer.valueOf(0));
		for (int i = 1; i <= 5; i++)
			ctrl.openSession(null, "y-" + i, unlimited, null);
		UamsUser brief = user("zed", "SessionExpirationTime", "1");
		for (int i = 1; i <= 3; i++)
			ctrl.openSession(null, "z-" + i, brief, null);
		// After 1.2 s the three brief sessions have expired, and a fourth may open because expired
		// sessions no longer count.
		Thread.sleep(1200);
		ctrl.openSession(null, "z-4", brief, null);
	}

	@Test
	void inactivityIsCheckedOnlyForFlaggedUsersAndInactiveTimeOverridesTheLimit() throws Exception {
		// Forty days back, beyond the 30-day limit of the home.
		long fortyDaysAgo = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
		UamsUserImpl unflagged = (UamsUserImpl) user("abe");
		unflagged.setLoginDate(true, fortyDaysAgo);
		SessionControlJobsTest.manager.setUser(SessionControlJobsTest.ms, unflagged);
		// Without flag 32 the old login is not checked, so the open succeeds.
		ctrl.openSession(null, "a-1", unflagged, null);
		UamsUserImpl patient = (UamsUserImpl) user("bea", "InactiveTime", Integer.valueOf(60));
		patient.setFlags(32);
		patient.setLoginDate(true, fortyDaysAgo);
		SessionControlJobsTest.manager.setUser(SessionControlJobsTest.ms, patient);
		// With the flag set the check runs, but InactiveTime 60 replaces the limit, so 40 days
		// pass here, while SessionControlJobsTest refuses a flagged user without it.
		ctrl.openSession(null, "b-1", patient, null);
	}
}

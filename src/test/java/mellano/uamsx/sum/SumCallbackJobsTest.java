/*
 * Tests the SUM security callback through the multi.login service, against a SUM user table on
 * disk and two UAMS users, dana and kim. The first test logs dana in from a host, then finds the
 * SUM session id in the session's native.tokens. It checks that id against the table, the SUM
 * values copied into the session properties, logout's removal of the table entry and the attempt
 * log. The second test validates and changes kim's password through the callback and the
 * multi.password service.
 */
package mellano.uamsx.sum;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.SumTable;
import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUserImpl;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsx.external.callback.SecurityCallback;

/**
 * The SUM security callback (SumSecurityCallback and its login steps) as a back end of the
 * multi-back-end login of conf/sum; dana is also a UAMS user (the master back end).
 */
class SumCallbackJobsTest {

	/**
	 * Home directory returned by SumTable.prepare; the tests read the SUM table and its log file
	 * from here.
	 */
	static File home;
	static UamsLoginSP login;

	@BeforeAll
	static void start() throws Exception {
		// The extra entries give kim a SUM id, the password Kim1pass and the environment PRD with
		// profile clerk.
		home = SumTable.prepare("user.kim.id=1007", "user.kim.password=Kim1pass", "user.kim.envs=PRD:clerk");
		UamsTestHome.start();
		UamsManager users = UamsSystem.getUamsManager();
		for (String name : new String[] { "dana", "kim" }) {
			UamsUserImpl user = new UamsUserImpl(name);
			// The password is the capitalised name plus 1pass, so dana gets Dana1pass and kim
			// Kim1pass, matching the logins below.
			user.setCredentials(new UamsPasswordCredential(name.substring(0, 1).toUpperCase() + name.substring(1) + "1pass"));
			users.addUser(users.openUamsSession(null), user);
		}
		login = (UamsLoginSP) UamsSystem.getService(null, "multi.login");
	}

	static UamsLoginSPResponse login(String password, String host) {
		return login("dana", password, host);
	}

	/**
	 * Every login asks for environment PRD and application portal; the host becomes part of the
	 * SUM session entry and of the log line.
	 */
	static UamsLoginSPResponse login(String name, String password, String host) {
		Hashtable<String, Object> indata = new Hashtable<>();
		indata.put("environment", "PRD");
		return login.login(null, new LoginInputData(name, new UamsPasswordCredential(password), null, 0, host, "portal", indata));
	}

	@Test
	void aMultiBackEndLoginRunsTheSumStepsAndItsLogoutClosesTheSumSession() throws Exception {
		UamsLoginSPResponse ok = login("Dana1pass", "ws-1");
		assertEquals(1, ok.getLoginCtx().getStatus(), String.valueOf(ok.getInteractionData()));
		String ticket = ok.getLoginCtx().getTicket();
		UamsSession session = ((UamsSessionCtrlService) UamsSystem.getService(null, "multi.sessions")).getSession(null, ticket);
		// The callback's SUM session id sits under the key sum in the native.tokens map, and the
		// table records it as session.<id>=user@host.
		String sumSession = (String) ((java.util.Map) session.getProperty("native.tokens")).get("sum");
		assertTrue(SumTable.read(home).contains("session." + sumSession + "=dana@ws-1"));
		assertEquals("clerk", session.getProperty("sum.profile.id"));
		assertEquals("WP7", session.getProperty("sum.work.position.code"));
		assertEquals("IL", session.getProperty("sum.market.code"));
		// A second login for dana from ws-9 while the ws-1 session is open gives status 4, which
		// the log records as FAILED with an empty environment.
		assertEquals(4, login("Dana1pass", "ws-9").getLoginCtx().getStatus());
		assertTrue(login.logout(ticket));
		assertFalse(SumTable.read(home).contains("session." + sumSession + "="));
		String log = Files.readString(new File(home, "sum_users.properties.log").toPath());
		assertTrue(log.contains("ws-1 dana PRD Login for user <dana> COMPLETE"), log);
		assertTrue(log.contains("ws-9 dana  Login for user <dana> FAILED"), log);
	}

	@Test
	void aPasswordIsValidatedAndChangedInSum() throws Exception {
		SecurityCallback sum = ((SecurityCallbackManagementService) UamsSystem.getService(null, "multi.backend.manager"))
			.getHandler("sum").getCallback();
		// A wrong old password makes validatePassword return false rather than throw.
		assertTrue(sum.validatePassword(null, "kim", "Kim1pass".toCharArray(), "Kite5pass".toCharArray()));
		assertFalse(sum.validatePassword(null, "kim", "Wrong1pass".toCharArray(), "Kite5pass".toCharArray()));
		String ticket = login("kim", "Kim1pass", "ws-2").getLoginCtx().getTicket();
		((UamsPasswordCredentialService) UamsSystem.getService(null, "multi.password")).changePassword(ticket, "kim", "Kim1pass", "Kite5pass");
		assertTrue(SumTable.read(home).contains("user.kim.password=Kite5pass"));
		assertEquals(1, login("kim", "Kite5pass", "ws-2").getLoginCtx().getStatus());
		// After the change, changing straight back to Kim1pass is expected to throw.
		assertThrows(Exception.class, () -> sum.changePassword(null, "kim", "Kite5pass".toCharArray(), "Kim1pass".toCharArray()));
	}
}

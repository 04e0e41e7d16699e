/*
 * Drives the SUM login chains end to end against a home built once in start, where user lev's
 * stored password is the SecCryptUtl encryption of Lev1pass and an extra public chain t.login is
 * appended before the system starts. Each test calls login, which looks up the named chain as a
 * UamsLoginSP service and passes a LoginInputData made from name, password and host, adding an
 * environment entry only when one is given. Results are read from the login context status and
 * interaction data, from the session fetched by ticket through the shared session control service,
 * and from the files SumTable keeps in the home.
 */
package mellano.uamsimpl.server.login.step.sum;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.seccry.jni.SecCryptUtl;
import mellano.test.SumTable;
import mellano.test.UamsTestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;

/**
 * The SUM login steps in the step chains of conf/sum (sum.login over the Jolt pool, sum.jolt.login
 * over the Jolt access service) and, in a chain of the test home, with the SUM encryption of the
 * password (cryp.flag) by the mellano.seccry stand-in.
 */
class SumLoginStepsJobsTest {

	static File home;
	static UamsSessionCtrlService sessions;

	@BeforeAll
	static void start() throws Exception {
		// Set before SecCryptUtl runs on the next line and before the system starts, so the
		// encryption of lev's password and every later use in this process see the same property.
		System.setProperty("mellano.seccry.key", "SUM-stand-in-key-24chars");
		// lev's password exists only in encrypted form, so the last test shows sum.login rejecting
		// lev while t.login accepts the same password.
		home = SumTable.prepare("user.lev.id=1008", "user.lev.envs=PRD:clerk", "user.lev.password=" + SecCryptUtl.JSec3DesCryptApi("Lev1pass"));
		// t.crypt, t.auth and t.init each set cryp.flag=true; t.auth and t.init inherit the
		// properties of sum.auth.step and sum.init, so t.auth also gets the rejectDelay of 0 set
		// here, and t.login's step list runs the three between the sum steps it shares with the
		// shipped chains.
		UamsTestHome.append(home, "uams.modules", "sum.auth.step.property.rejectDelay=0",
			"t.crypt.mcid=t.crypt", "t.crypt.class=mellano.uamsimpl.server.login.step.sum.pbcrypt.SumCryptStepModule", "t.crypt.property.cryp.flag=true",
			"t.auth.mcid=t.auth", "t.auth.class=mellano.uamsimpl.server.login.step.sum.auth.SumAuthStepModule", "t.auth.inheritprops=sum.auth.step",
			"t.auth.dependency.0=sum.auth.step", "t.auth.property.cryp.flag=true",
			"t.init.mcid=t.init", "t.init.class=mellano.uamsimpl.server.login.step.sum.init.SumInitStepModule", "t.init.inheritprops=sum.init",
			"t.init.dependency.0=sum.init", "t.init.property.cryp.flag=true",
			"t.login.mcid=t.login", "t.login.class=mellano.uamsimpl.server.login.step.StepLoginSpModule", "t.login.inheritprops=UamsLoginSP",
			"t.login.access=public", "t.login.dependency.0=sum.login", "t.login.dependency.1=t.crypt", "t.login.dependency.2=t.auth", "t.login.dependency.3=t.init",
			"t.login.property.login.steps=login.init, login.username, sum.param, t.crypt, t.auth, sum.session, sum.env, t.init, sum.profile.step");
		// Started only after the module lines are appended, so t.login is loaded with the shipped
		// chains.
		UamsTestHome.start();
		sessions = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
	}

	/**
	 * env is varargs so a call can leave the environment out; only env[0] is used, and with none
	 * the chain gets no environment entry, which is how the first call makes sum.login ask for
	 * one.
	 */
	static UamsLoginSPResponse login(String chain, UamsLoginContext ctx, String name, String password, String host, String... env) throws Exception {
		Hashtable<String, Object> indata = new Hashtable<>();
		if (env.length > 0)
			indata.put("environment", env[0]);
		return ((UamsLoginSP) UamsSystem.getService(null, chain)).login(ctx,
			new LoginInputData(name, new UamsPasswordCredential(password), null, 0, host, "portal", indata));
	}

	@Test
	void theSumStepsAskTheEnvironmentAndFillTheSessionWithTheSumDetails() throws Exception {
		// Without an environment sum.login ends at status 2 with EnvironmentAdditionalData listing
		// PRD and TST.
		UamsLoginSPResponse ask = login("sum.login", null, "dana", "Dana1pass", "ws-1");
		assertEquals(2, ask.getLoginCtx().getStatus());
		assertEquals(Arrays.asList("PRD", "TST"), Arrays.asList(((EnvironmentAdditionalData) ask.getInteractionData()).getEnvironments()));
		// Passing the context returned by the first call continues that login with TST instead of
		// starting a new one.
		UamsLoginSPResponse ok = login("sum.login", ask.getLoginCtx(), "dana", "Dana1pass", "ws-1", "TST");
		assertEquals(1, ok.getLoginCtx().getStatus(), String.valueOf(ok.getInteractionData()));
		String ticket = ok.getLoginCtx().getTicket();
		UamsSession session = sessions.getSession(null, ticket);
		// dana gets admin in TST; over the Jolt chain in PRD she gets clerk.
		assertEquals(Collections.singletonList("admin"), Collections.list(session.getRoles()));
		assertEquals("US", session.getProperty("sum.market.code"));
		assertEquals("SALES", session.getProperty("sum.department.code"));
		assertEquals("dana", session.getProperty("sum.user.short.name"));
		assertEquals("allowed", ((Map) session.getProperty("sum.application.access")).get("ADM"));
		// A wrong password returns an AuthReason as interaction data instead of a session.
		assertTrue(login("sum.login", null, "dana", "Nope1pass", "ws-1", "TST").getInteractionData() instanceof AuthReason);
		// The same credentials from host ws-7 end with status 4, so the host takes part in the
		// check.
		assertEquals(4, login("sum.login", null, "dana", "Dana1pass", "ws-7", "TST").getLoginCtx().getStatus());
		assertTrue(((UamsLoginSP) UamsSystem.getService(null, "sum.login")).logout(ticket));
		// Each line of the log carries host, user and environment before the message, as in ws-1
		// dana TST.
		String log = Files.readString(new File(home, "sum_users.properties.log").toPath());
		assertTrue(log.contains("ws-1 dana TST Login for user <dana> COMPLETE"), log);
		assertTrue(log.contains("Logout for user <dana> COMPLETE"), log);
	}

	@Test
	void theJoltStepsOpenASumSessionForTheLoginAndCloseItAtLogout() throws Exception {
		// The environment PRD is given on the first call, so the login completes without the
		// asking round.
		UamsLoginSPResponse ok = login("sum.jolt.login", null, "dana", "Dana1pass", "ws-2", "PRD");
		assertEquals(1, ok.getLoginCtx().getStatus(), String.valueOf(ok.getInteractionData()));
		String ticket = ok.getLoginCtx().getTicket();
		UamsSession session = sessions.getSession(null, ticket);
		assertEquals(Collections.singletonList("clerk"), Collections.list(session.getRoles()));
		assertEquals("WP7", session.getProperty("sum.work.position.code"));
		// sum.sess.id is the number of the SUM session opened for this login; the table holds it
		// as session.<id>=user@host until logout removes it.
		Integer sumSession = (Integer) session.getProperty("sum.sess.id");
		assertTrue(SumTable.read(home).contains("session." + sumSession + "=dana@ws-2"));
		assertTrue(SumTable.read(home).contains("user.dana.last.login="));
		// A second user on ws-2 stops at status 2 instead of completing.
		assertEquals(2, login("sum.jolt.login", null, "eli", "Eli1pass", "ws-2", "PRD").getLoginCtx().getStatus());
		assertTrue(((UamsLoginSP) UamsSystem.getService(null, "sum.jolt.login")).logout(ticket));
		assertFalse(SumTable.read(home).contains("session." + sumSession + "="));
	}

	@Test
	void withSumEncryptionTheEncryptedPasswordIsChecked() throws Exception {
		// lev completes only through t.login: a wrong password there ends with status 4, and so
		// does the right one over sum.login.
		UamsLoginSPResponse ok = login("t.login", null, "lev", "Lev1pass", "ws-1", "PRD");
		assertEquals(1, ok.getLoginCtx().getStatus(), String.valueOf(ok.getInteractionData()));
		assertEquals("IL", sessions.getSession(null, ok.getLoginCtx().getTicket()).getProperty("sum.market.code"));
		assertEquals(4, login("t.login", null, "lev", "Lev2pass", "ws-1", "PRD").getLoginCtx().getStatus());
		assertEquals(4, login("sum.login", null, "lev", "Lev1pass", "ws-1", "PRD").getLoginCtx().getStatus());
	}
}

/*
 * Prepares a SUM table with one extra user and sets the period of both refresh modules to 1. It
 * then reaches the SUM services through UamsSystem lookups: the Jolt access services, the two
 * password services, a login that stamps a SUM session, the two session refresh modules and the
 * mains of both connection pools. The home is prepared once in start and shared by every test, so
 * a table change made by one test, such as the password change, stays for the rest. Table state is
 * checked by reading the table back from the home as text.
 */
package mellano.uamsimpl.server.obj.storage.sum;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.SumTable;
import mellano.test.UamsTestHome;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsTuxedoApplicationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.ThreadJoltConnectionPool;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

/**
 * The SUM storage modules of conf/sum: the Jolt pools and access services (plain, both in turn,
 * cached), the SUM password services and the refresh of SUM sessions; and the pools' mains.
 */
class SumJoltJobsTest {

	/**
	 * Home directory returned by SumTable.prepare, read again by the tests that check what a
	 * service wrote into the SUM table.
	 */
	static File home;

	@BeforeAll
	static void start() throws Exception {
		home = SumTable.prepare("user.mia.id=1009", "user.mia.password=Mia1pass", "user.mia.envs=PRD:clerk");
		// Appended after prepare and before UamsTestHome.start, so both refresh modules read the
		// period of 1 when the home starts.
		UamsTestHome.append(home, "uams.modules", "sum.refresh.property.sum.refresh.period=1", "sum.refresh.pool.property.sum.refresh.period=1");
		UamsTestHome.start();
	}

	/**
	 * Builds a new input set on every call, named after the user and carrying it as
	 * USER_SHORT_NAME, so two calls give separate but equal inputs, which the cache check relies
	 * on.
	 */
	static JoltDataSet user(String name) {
		JoltDataSet in = new JoltDataSet(name);
		in.addString("USER_SHORT_NAME", name);
		return in;
	}

	@Test
	void aServiceIsCalledThroughEachAccessServiceAndATuxedoErrorIsRaised() throws Exception {
		JoltAccessService jolt = (JoltAccessService) UamsSystem.getService(null, "sum.jolt");
		JoltDataSet in = user("dana");
		in.addString("USERPASSWORD", "Dana1pass");
		// The second argument of each getter is the default used when the field is absent, so a
		// missing indicator reads as a space and fails the comparison.
		JoltResult dana = jolt.callService("seVerUser00", in);
		assertEquals('Y', dana.getByteDef("PASSVALIDIND", (byte) ' '));
		assertEquals("admin", dana.getStringItemDef("PROFILE_ID", 1, ""));
		// A service answering with an application error surfaces as
		// UamsTuxedoApplicationException, while an unknown service name is a
		// UamsOperationException whose code is checked next.
		assertThrows(UamsTuxedoApplicationException.class, () -> jolt.callService("seGtEncPwd00", user("zed")));
		UamsOperationException noService = assertThrows(UamsOperationException.class, () -> jolt.callService("seNoSuch00", user("dana")));
		assertEquals(900002, noService.getErrorCode());
		JoltAccessService multi = (JoltAccessService) UamsSystem.getService(null, "sum.jolt.multi");
		assertEquals("dana", multi.callService("seGtUsrDet00", user("dana")).getStringDef("USER_SHORT_NAME", ""));
		assertEquals("dana", multi.callService("seGtUsrDet00", user("dana")).getStringDef("USER_SHORT_NAME", ""));
		JoltAccessService cache = (JoltAccessService) UamsSystem.getService(null, "sum.jolt.cache");
		// Two calls with separate but equal inputs give the very same result object here, so the
		// cache matches inputs by content; for the verify service each call gives a new result.
		assertSame(cache.callService("seGtUsrDet00", user("dana")), cache.callService("seGtUsrDet00", user("dana")));
		assertNotSame(cache.callService("seVerUser00", in), cache.callService("seVerUser00", in));
		JoltAccessService pools = (JoltAccessService) UamsSystem.getService(null, "sum.jolt.pools");
		// Four rounds alternate the pools service with the plain one, and each call must give the
		// same full name.
		for (int i = 0; i < 4; i++) {
			assertEquals("Dana Levi", pools.callService("seVerUser00", in).getStringDef("USERFULLNAME", ""));
			assertEquals("Dana Levi", jolt.callService("seVerUser00", in).getStringDef("USERFULLNAME", ""));
		}
	}

	@Test
	void sumPasswordsChangeOnceTheOldOneIsCheckedAndAreNotUsedTwice() throws Exception {
		UamsPasswordCredentialService pool = (UamsPasswordCredentialService) UamsSystem.getService(null, "sum.password");
		// A wrong old password is refused, the right one succeeds, and going back to the password
		// just replaced is refused although the old one given is then current, so a password is
		// not accepted twice.
		assertThrows(UamsVerificationException.class, () -> pool.changePassword(null, "mia", "Wrong1pass", "Mia2pass"));
		pool.changePassword(null, "mia", "Mia1pass", "Mia2pass");
		assertThrows(UamsVerificationException.class, () -> pool.changePassword(null, "mia", "Mia2pass", "Mia1pass"));
		UamsPasswordCredentialService jolt = (UamsPasswordCredentialService) UamsSystem.getService(null, "sum.jolt.password");
		// The Jolt password service carries on from the password set above, and its change must
		// appear as a line in the table file.
		jolt.changeCredentials(null, "mia", new UamsPasswordCredential("Mia2pass"), new UamsPasswordCredential("Mia3pass"));
		assertTrue(SumTable.read(home).contains("user.mia.password=Mia3pass"));
	}

	@Test
	void sumPasswordsAreValidatedInSum() throws Exception {
		// Both services must give true for the password that verified earlier and false for a
		// wrong one, with the same proposed new password.
		for (String name : new String[] {"sum.password", "sum.jolt.password"}) {
			UamsPasswordCredentialService service = (UamsPasswordCredentialService) UamsSystem.getService(null, name);
			assertTrue(service.validatePassword(null, "dana", "Dana1pass", "Kite5pass"));
			assertFalse(service.validatePassword(null, "dana", "Wrong1pass", "Kite5pass"));
		}
	}

	@Test
	void theSumSessionOfALoginIsStamped() throws Exception {
		Hashtable<String, Object> indata = new Hashtable<>();
		indata.put("environment", "PRD");
		// The ticket comes back at once, but the stamp reaches the table later, hence the polling
		// below.
		String ticket = ((UamsLoginSP) UamsSystem.getService(null, "sum.jolt.login")).login(null,
			new LoginInputData("dana", new UamsPasswordCredential("Dana1pass"), null, 0, "ws-1", "portal", indata)).getLoginCtx().getTicket();
		assertNotNull(ticket);
		// Polls the table up to 30 times, 200 ms apart, about 6 s in all, before the final
		// assertion.
		for (int i = 0; i < 30 && !SumTable.read(home).contains(".stamp="); i++)
			Thread.sleep(200);
		assertTrue(SumTable.read(home).contains(".stamp="));
	}

	@Test
	void aRefreshPassReachesTheSessionsPastTheFirstPage() throws Exception {
		// Both modules are built directly rather than looked up, so each can be given the stub
		// session service and a page size before activate starts its pass.
		JoltSessionRefreshModule jolt = new JoltSessionRefreshModule();
		SumSessionRefreshModule sum = new SumSessionRefreshModule();
		Set<String> joltRead = ConcurrentHashMap.newKeySet(), sumRead = ConcurrentHashMap.newKeySet();
		// Each stub gets a callback that sets its own module's isTerminated once fetching goes
		// past 20, which ends the wait loop below.
		jolt.sessCtrService = sessions(joltRead, () -> jolt.isTerminated = true);
		sum.sessCtrService = sessions(sumRead, () -> sum.isTerminated = true);
		// The chained assignment sets both page sizes to 2, fewer than the five stub sessions, so
		// one page cannot hold them all.
		jolt.MAX_FETCH = sum.MAX_FETCH = 2;
		jolt.activate();
		sum.activate();
		// Waits up to 50 times 100 ms, about 5 s, for both modules to have been stopped by their
		// stubs.
		for (int i = 0; i < 50 && !(jolt.isTerminated && sum.isTerminated); i++)
			Thread.sleep(100);
		// Each of the five names must have been asked for through getSession, and no other.
		assertEquals(Set.of("s0", "s1", "s2", "s3", "s4"), joltRead);
		assertEquals(Set.of("s0", "s1", "s2", "s3", "s4"), sumRead);
	}

	/** Five sessions (no SUM session) in pages of the asked size; from the 21st fetch none, and stop runs. */
	static UamsSessionCtrlService sessions(Set<String> read, Runnable stop) {
		// Each stub session answers getFlags with false, getProperty with null and any other
		// method with its own name, so getName gives s0 to s4.
		Vector<UamsSession> all = new Vector<>();
		for (int i = 0; i < 5; i++) {
			String name = "s" + i;
			all.add((UamsSession) Proxy.newProxyInstance(UamsSession.class.getClassLoader(), new Class<?>[] { UamsSession.class },
				(p, m, a) -> m.getName().equals("getFlags") ? Boolean.FALSE : m.getName().equals("getProperty") ? null : name));
		}
		// A one-element array so the lambda below can change the count.
		int[] fetches = { 0 };
		return (UamsSessionCtrlService) Proxy.newProxyInstance(UamsSession.class.getClassLoader(), new Class<?>[] { UamsSessionCtrlService.class },
			(p, m, a) -> {
				// getSession records the name given as second argument and returns the stub whose
				// index follows the s, so s3 gives the fourth stub.
				if (m.getName().equals("getSession")) {
					read.add((String) a[1]);
					return all.get(Integer.parseInt(((String) a[1]).substring(1)));
				}
				// Any other call counts as a fetch; the 21st and later ones run stop and get an
				// empty page.
				if (++fetches[0] > 20)
					stop.run();
				// A page holds the first n stubs, n being the third argument capped at five: a
				// size of 2 gives s0 and s1, a size of 7 gives all five.
				return new UamsVectorEnumeration(new Vector<>(fetches[0] > 20 ? List.of() : all.subList(0, Math.min((Integer) a[2], 5))));
			});
	}

	@Test
	void thePoolMainsOpenCheckAndEndASession() throws Exception {
		// Both pool classes go through the same run and checks in turn.
		for (Class<?> pool : new Class<?>[] { JoltConnectionPool.class, ThreadJoltConnectionPool.class }) {
			PrintStream out = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			Exception[] failure = new Exception[1];
			// System.out is swapped for a buffer so that what main prints can be matched, and the
			// finally block restores the old stream even when the thread fails.
			System.setOut(new PrintStream(printed, true));
			try {
				Thread main = new Thread(() -> {
					try {
						// The cast to Object passes the array as the single String[] argument
						// rather than spreading it as varargs; the first run must succeed and the
						// second must fail, the catch keeping that failure.
						pool.getMethod("main", String[].class).invoke(null, (Object) new String[] { "//localhost:2222" });
						pool.getMethod("main", String[].class).invoke(null, (Object) new String[] { "//localhost:9999" });
					} catch (Exception e) {
						failure[0] = e;
					}
				});
				main.start();
				main.join();
			} finally {
				System.setOut(out);
			}
			// Both runs together must print exactly Alive, Res created, Stop waiting. and OK, each
			// followed by whitespace, so the failing run prints nothing; the captured output is
			// the failure message.
			assertTrue(printed.toString().matches("(?s)Alive\\s+Res created\\s+Stop waiting.\\s+OK\\s+"), printed.toString());
			// Method.invoke wraps what main throws in an InvocationTargetException, so the
			// expected message is read from its cause.
			assertTrue(failure[0].getCause().getMessage().contains("No Tuxedo application at //localhost:9999"), pool.getName());
		}
	}
}

/*
 * Starts the multibackend home with extra module lines that add a mail back end using
 * MailSecurityCallback as master, make store2 optional and narrow its activities. It then reuses
 * MultiBackendJobsTest's objects(), login() and static fields on this server. alice logs in once
 * in setup and her ticket is shared between tests. The tests check the per-session mapping of the
 * mail credentials, which activities reach each back end, and a login where store2 fails but the
 * other back ends succeed.
 */
package mellano.uamsimpl.external;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.cred.external.UamsPwdExternalCredentials;
import mellano.uams.cred.external.UamsPwdExternalCredentialsMappingService;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.login.UamsProfileService;
import mellano.uams.obj.UamsResource;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationContextImpl;
import mellano.uamsimpl.shared.authz.policy.UamsDefaultPolicySpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.impl.UamsResourceImpl;
import mellano.uamsimpl.shared.obj.impl.resource.UamsMultiBackendResourceSpec;
import mellano.uamsx.external.callback.SecurityCallback;

/**
 * conf/multibackend with a back-end writer's callback as the master (MailSecurityCallback, flags 1:
 * login only), store2 optional and supporting login and session refresh only (mask 11): the
 * credentials mapping of the master's login profile, the activity masks and an optional back end
 * that fails.
 */
class MultiBackendVariantsTest {

	/**
	 * alice's multi ticket, logged in once in start() and read by the first two tests.
	 */
	static String alice;

	@BeforeAll
	static void start() throws Exception {
		File home = UamsTestHome.prepare("multibackend");
		// Adds the mail handler module with its callback class and flags 1 (login only), makes it
		// a dependency of the manager and first among its callback names, and makes mail the
		// master; it also sets store2's login type and store2's supported activities to 11.
		UamsTestHome.append(home, "uams.modules",
			"mail.backend.mcid=mail.backend",
			"mail.backend.class=mellano.uamsimpl.external.callback.SecurityCallbackHandlerModule",
			"mail.backend.property.callback.name=mail",
			"mail.backend.property.callback.class=mellano.uamsimpl.external.MailSecurityCallback",
			"mail.backend.property.callback.flags=1",
			"multi.backend.manager.dependency.3=mail.backend",
			"multi.backend.manager.property.callback.names=mail.backend, uams.backend, store2.backend",
			"multi.master.property.master.name=mail",
			"multi.auth.property.callback.login.types=store2=1",
			"store2.callback.property.supported.activities=11");
		UamsTestHome.start();
		// Points MultiBackendJobsTest's static fields at this server's services and adds the same
		// users and store2 resource.
		MultiBackendJobsTest.objects();
		alice = MultiBackendJobsTest.login("alice", "Secret1pass").getTicket();
	}

	@Test
	void externalCredentialsAreMappedPerSession() throws Exception {
		UamsPwdExternalCredentialsMappingService mapping =
			(UamsPwdExternalCredentialsMappingService) UamsSystem.getService(null, "UamsPwdExternalCredentialsMappingService");
		// The mapping comes from the external.credentials.map entry of MailSecurityCallback's
		// profile, which holds the user name plus @mail and the login password.
		UamsPwdExternalCredentials mail = mapping.getPwdExternalCredentials(alice, "mail");
		assertEquals("alice@mail", mail.getUsername());
		assertEquals("Secret1pass", new String(mail.getPassword()));
		// The map has no entry under ftp, so the lookup returns null.
		assertNull(mapping.getPwdExternalCredentials(alice, "ftp"));
		String bob = MultiBackendJobsTest.login("bob", "Secret1pass").getTicket();
		assertEquals("bob@mail", mapping.getPwdExternalCredentials(bob, "mail").getUsername());
		// Wrong1pass does not start with Secret, so the mail master refuses it and the whole login
		// gets status 4.
		assertEquals(4, MultiBackendJobsTest.login("bob", "Wrong1pass").getStatus());
	}

	@Test
	void theActivityMasksDecideWhatReachesEachBackEnd() throws Exception {
		SecurityCallbackManagementService registry = MultiBackendJobsTest.registry;
		SecurityCallback mail = registry.getHandler("mail").getCallback();
		// Flags 1 allow only the login bit; 2L is the refresh bit that the comments below write as
		// 10, and 4L is the authorization bit written 100.
		assertTrue(mail.checkSupportedActivities(1L));
		assertFalse(mail.checkSupportedActivities(2L));
		assertFalse(registry.getHandler("store2").getCallback().checkSupportedActivities(4L));
		Map tokens = MultiBackendJobsTest.tokens(alice);
		// MailSecurityCallback names its token mail: followed by the user name.
		assertEquals("mail:alice", tokens.get("mail"));
		// refresh: store2 (10) yes, mail (no 10) is left out instead of failing
		Thread.sleep(1100);
		MultiBackendJobsTest.multi.resetIdleTime(null, alice);
		// store2's session idle time is back under a second after the reset.
		assertTrue(MultiBackendJobsTest.store2Sessions.getSession(null, (String) tokens.get("store2")).getIdleTime() < 1000);
		// authorization (100): store2 has none, so its resource is undecided, even for bob
		UamsResource payroll = (UamsResource) MultiBackendJobsTest.dm.newObject(null, "payroll",
			new UamsMultiBackendResourceSpec("store2", new UamsResourceImpl("payroll")), MultiBackendJobsTest.dm.getTypeId("mellano.uams.obj.UamsResource"));
		String bob = MultiBackendJobsTest.login("bob", "Secret1pass").getTicket();
		UamsAuthorizationService authz = (UamsAuthorizationService) UamsSystem.getService(null, "multi.authz");
		// Decision 0 here, where the full-mask setup of MultiBackendJobsTest gave bob 2.
		assertEquals(0, authz.checkAccess(new UamsAuthorizationContextImpl(null, payroll, "read", bob)).getDecision());
		// profile (1000): only uams gives one
		Map profile = ((UamsProfileService) UamsSystem.getService(null, "multi.profile")).getProfile(alice);
		// city comes from uams, and store2 adds no account.
		assertEquals("Haifa", profile.get("city"));
		assertNull(profile.get("account"));
		// password (10000): store2 keeps the old one
		String carol = MultiBackendJobsTest.login("carol", "Secret1pass").getTicket();
		((UamsPasswordCredentialService) UamsSystem.getService(null, "multi.password")).changePassword(carol, "carol", "Secret1pass", "Better2pass");
		UamsPasswordCredential better = new UamsPasswordCredential("Better2pass");
		assertTrue(((UamsUser) MultiBackendJobsTest.dm.getObject(null, "carol", MultiBackendJobsTest.users)).checkCredentials(better));
		// store2 takes no part in the change and keeps Secret1pass.
		assertFalse(((UamsUser) MultiBackendJobsTest.mem.getObject(null, "carol", MultiBackendJobsTest.users)).checkCredentials(better));
	}

	@Test
	void anOptionalBackEndThatFailsIsLeftOut() throws Exception {
		// dave is not in store2
		String dave = MultiBackendJobsTest.login("dave", "Secret1pass").getTicket();
		Map tokens = MultiBackendJobsTest.tokens(dave);
		assertEquals("mail:dave", tokens.get("mail"));
		assertNotNull(tokens.get("uams"));
		// store2 has no token entry at all, while the master mail and uams have theirs.
		assertFalse(tokens.containsKey("store2"));
	}
}

/*
 * Starts a Kerby KDC on a free TCP port, exports the client principal sam and the service
 * principal HTTP/localhost into one keytab, and installs a JAAS configuration that logs in from
 * it. clientToken logs in as sam and builds the first SPNEGO token for SPN, which the c.spnego
 * chain checks along with the access host in the input data. Tests need start() to have run, and
 * stop() ends the KDC after them.
 */
package mellano.uamsimpl.server.login.step.auth;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.PrivilegedExceptionAction;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.apache.kerby.kerberos.kerb.server.SimpleKdcServer;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.SpnegoCredential;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.server.login.step.spnego.token.NegotiateToken;
import mellano.uamsimpl.server.login.step.spnego.token.SPNEGONegotiateToken;

/**
 * The SPNEGO step against an in-process KDC (Kerby): a client with a Kerberos ticket for
 * HTTP/localhost logs in with its SPNEGO token and gets a session under its principal's name.
 */
class SpnegoAuthStepTest {

	/**
	 * Service principal the client aims at; the acceptor entry logs in as it, and it is also sent
	 * as the access host.
	 */
	static final String SPN = "HTTP/localhost@EXAMPLE.COM";
	static SimpleKdcServer kdc;
	static File keytab;

	/**
	 * A Krb5LoginModule entry that reads the principal's key from the keytab without prompting;
	 * initiator is true for the client, false for the acceptor.
	 */
	static AppConfigurationEntry krb5(String principal, boolean initiator) {
		Map<String, String> options = new HashMap<>();
		options.put("useKeyTab", "true");
		options.put("keyTab", keytab.getAbsolutePath());
		options.put("principal", principal);
		options.put("storeKey", "true");
		options.put("doNotPrompt", "true");
		options.put("isInitiator", String.valueOf(initiator));
		return new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
			AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options);
	}

	@BeforeAll
	static void start() throws Exception {
		File home = UamsTestHome.prepare("server");
		File dir = new File(home, "kdc");
		dir.mkdirs();
		int port;
		// Opening and closing a ServerSocket on port 0 yields a free port for the KDC's TCP
		// listener; with UDP off only that port is used.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		kdc = new SimpleKdcServer();
		kdc.setWorkDir(dir);
		kdc.setKdcHost("127.0.0.1");
		kdc.setKdcRealm("EXAMPLE.COM");
		kdc.setAllowUdp(false);
		kdc.setKdcTcpPort(port);
		kdc.init();
		kdc.start();
		keytab = new File(dir, "test.keytab");
		// One keytab holds both keys, so client and acceptor read the same file.
		kdc.createAndExportPrincipals(keytab, "sam", "HTTP/localhost");
		// Points the Kerberos runtime at krb5.conf in the KDC's work directory.
		System.setProperty("java.security.krb5.conf", new File(dir, "krb5.conf").getAbsolutePath());
		// With useSubjectCredsOnly false, JGSS may obtain credentials through the JAAS
		// configuration when no Subject holds them, so the acceptor can log in without a Subject
		// set up by the test.
		System.setProperty("javax.security.auth.useSubjectCredsOnly", "false");
		Configuration.setConfiguration(new Configuration() {
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				// Any entry name other than client gets the acceptor entry for SPN.
				return new AppConfigurationEntry[] { name.equals("client") ? krb5("sam@EXAMPLE.COM", true) : krb5(SPN, false) };
			}
		});
		UamsTestHome.append(home, "uams.modules",
			"event.props.property.event.domain=" + SpnegoAuthStepTest.class.getName() + System.nanoTime(),
			"t.session.mcid=t.session", "t.session.class=mellano.uamsimpl.server.login.step.session.SessionStepModule",
			"t.session.inheritprops=login.session", "t.session.dependency.0=login.session", "t.session.property.mayuse.context.user=true",
			"t.spnego.mcid=t.spnego", "t.spnego.class=" + SpnegoAuthStepModule.class.getName(),
			"t.spnego.dependency.0=uams.object.factory", "t.spnego.property.object.factory=uams.object.factory",
			"c.spnego.mcid=c.spnego", "c.spnego.class=mellano.uamsimpl.server.login.step.StepLoginSpModule", "c.spnego.access=public",
			"c.spnego.inheritprops=UamsLoginSP", "c.spnego.dependency.0=UamsLoginSP", "c.spnego.dependency.1=t.spnego",
			"c.spnego.dependency.2=t.session", "c.spnego.property.login.steps=login.init, login.log, login.props, t.spnego, t.session",
			"c.spnego.property.logout.steps=login.log, t.session");
		UamsTestHome.start();
	}

	@AfterAll
	static void stop() throws Exception {
		kdc.stop();
	}

	/**
	 * Each call logs in as sam anew and, inside Subject.doAs, starts a context for SPN with the
	 * SPNEGO mechanism OID 1.3.6.1.5.5.2; the first initSecContext output becomes the Base64
	 * token. integ only sets the integrity request.
	 */
	static String clientToken(boolean integ) throws Exception {
		LoginContext client = new LoginContext("client");
		client.login();
		byte[] token = Subject.doAs(client.getSubject(), (PrivilegedExceptionAction<byte[]>) () -> {
			GSSManager manager = GSSManager.getInstance();
			GSSContext ctx = manager.createContext(manager.createName(SPN, null), new Oid("1.3.6.1.5.5.2"), null, GSSContext.DEFAULT_LIFETIME);
			ctx.requestInteg(integ);
			return ctx.initSecContext(new byte[0], 0, 0);
		});
		return Base64.getEncoder().encodeToString(token);
	}

	@Test
	void aSpnegoTokenOfTheKdcLogsItsPrincipalIn() throws Exception {
		UamsLoginSP sp = (UamsLoginSP) UamsSystem.getService(null, "c.spnego");
		// The user name sent is just negotiate; the session's name comes from the token's
		// principal, sam without the realm.
		UamsLoginSPResponse ok = sp.login(null, new LoginInputData("negotiate", new SpnegoCredential(clientToken(true)), null, 0, "ws-4", SPN, new Hashtable()));
		assertEquals(1, ok.getLoginCtx().getStatus(), String.valueOf(ok.getInteractionData()));
		UamsSessionCtrlService ctrl = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
		assertEquals("sam", ctrl.getSession(null, ok.getLoginCtx().getTicket()).getUserName());
		String other = clientToken(true);
		// A valid token whose access host is not SPN is refused with status 3.
		assertEquals(3, sp.login(null, new LoginInputData("negotiate", new SpnegoCredential(other), null, 0, "ws-4", "host/other", new Hashtable())).getLoginCtx().getStatus());
		// A Base64 value that is not a token from a GSS context also gives status 3.
		assertEquals(3, sp.login(null, new LoginInputData("negotiate", new SpnegoCredential("YWJj"), null, 0, "ws-4", SPN, new Hashtable())).getLoginCtx().getStatus());
	}

	@Test
	void theClientsRequestForMutualAuthenticationIsRead() throws Exception {
		// Integrity is not requested here, yet the parsed token must still report the mutual flag
		// as set.
		assertTrue(((SPNEGONegotiateToken) NegotiateToken.getInstance(clientToken(false))).getContextFlagMutual());
	}
}

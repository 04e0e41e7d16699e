/*
 * Starts the example WebSphere server on a websphere server home, checks the custom registry it
 * exposes and checks the EJB login service. A system password for wasadmin is appended to
 * uams.properties before the server is created, and the users are added from
 * WebLogic7ProvidersTest. The registry answers checkPassword with a login ticket for a UAMS user
 * and with the plain name for wasadmin, and it resolves groups from a ticket. The registry is
 * shared by all tests, and after the server stops its calls fail.
 */
package mellano.uamsimpl.server.ejb.was5;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.websphere.security.CertificateMapFailedException;
import com.ibm.websphere.security.CustomRegistryException;
import com.ibm.websphere.security.PasswordCheckFailedException;
import com.ibm.websphere.security.UserRegistry;
import com.ibm.websphere.security.auth.WSSubject;

import example.WebSphereServer;
import mellano.test.UamsTestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.server.ejb.wl7.WebLogic7ProvidersTest;

/**
 * The example WebSphere server on the server home with the modules of conf/websphere: its startup
 * bean starts the program, the custom registry UamsRegistry answers over UamsRegistryModuleImpl,
 * and the EJB login service reaches the login bean as the caller's subject (WSSubject).
 */
public class WebSphereRegistryTest {

	static File home;
	static WebSphereServer server;
	static UserRegistry registry;

	@BeforeAll
	static void start() throws Exception {
		home = WebLogic7ProvidersTest.home("websphere");
		// Appended before the server is created, so the program the server starts reads the
		// wasadmin password.
		UamsTestHome.append(home, "uams.properties", "was.system.password=Was0admin");
		server = new WebSphereServer(new Properties());
		WebLogic7ProvidersTest.users();
		registry = server.getRegistry();
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
		// the startup bean stopped the program: the registry's services are gone
		assertThrows(CustomRegistryException.class, () -> registry.checkPassword("ann", "Secret1pw"));
	}

	@Test
	void checkPasswordGivesATicketOrTheSystemUser() throws Exception {
		// For a UAMS user, checkPassword returns a login ticket that the login service accepts.
		String ticket = registry.checkPassword("ann", "Secret1pw");
		assertTrue(((UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP")).isValidTicket(ticket));
		// A valid ticket given as the user name is returned unchanged whatever the password.
		assertEquals(ticket, registry.checkPassword(ticket, "any"));
		assertThrows(PasswordCheckFailedException.class, () -> registry.checkPassword("ann", "Wrong1pw"));
		// wasadmin is checked against was.system.password from the setup, and any other password
		// fails.
		assertEquals("wasadmin", registry.checkPassword("wasadmin", "Was0admin"));
		assertThrows(PasswordCheckFailedException.class, () -> registry.checkPassword("wasadmin", "Websphere0"));
		// a caller that already holds a ticket is not logged in again
		Subject caller = new Subject();
		caller.getPrincipals().add(new UamsPrincipalImpl(ticket));
		// The lambda returns any exception instead of throwing it, so the result is compared with
		// the ticket, and a refusal would make the comparison fail.
		assertEquals(ticket, WSSubject.doAs(caller, () -> {
			try {
				return registry.checkPassword("ann", "Wrong1pw");
			} catch (Exception e) {
				return e;
			}
		}));
	}

	@Test
	void usersAndGroupsOfTheRegistry() throws Exception {
		String ticket = registry.checkPassword("max", "Secret2pw");
		// With a ticket, max's groups are its role managers; wasadmin gets "001", and the bare
		// name max gets none.
		assertEquals(List.of("managers"), registry.getUniqueGroupIds(ticket));
		assertEquals(List.of("001"), registry.getUniqueGroupIds("wasadmin"));
		assertEquals(List.of(), registry.getUniqueGroupIds("max"));
		((UamsLoginSP) UamsSystem.getService(null, "UamsLoginSP")).logout(ticket);
		// After logout the ticket no longer resolves and the registry reports an error.
		assertThrows(CustomRegistryException.class, () -> registry.getUniqueGroupIds(ticket));
		// With a limit of 10, the pattern wasadmin lists only wasadmin and "*" lists no one.
		assertEquals(List.of("wasadmin"), registry.getUsers("wasadmin", 10).getList());
		assertEquals(List.of(), registry.getUsers("*", 10).getList());
		assertEquals(List.of(), registry.getGroupsForUser("max"));
		assertEquals("uamsRealm", registry.getRealm());
		// The bare name max is not a valid user of this registry.
		assertFalse(registry.isValidUser("max"));
	}

	@Test
	void certificateOfNoValidUserIsNotMapped() throws Exception {
		// nanoTime makes the keystore name unique under target, so repeated runs do not meet an
		// existing store.
		Path store = Path.of("target", "was-" + System.nanoTime() + ".p12");
		// The JDK's own keytool makes an RSA key pair with a CN=ann certificate in a PKCS12 store,
		// and exit code 0 is required before the store is loaded.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
			"-alias", "ann", "-dname", "CN=ann", "-keyalg", "RSA", "-keystore", store.toString(), "-storepass", "changeit",
			"-storetype", "PKCS12").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store.toFile())) {
			keys.load(in, "changeit".toCharArray());
		}
		X509Certificate cert = (X509Certificate) keys.getCertificate("ann");
		// The certificate names ann, yet mapping it fails with CertificateMapFailedException.
		assertThrows(CertificateMapFailedException.class, () -> registry.mapCertificate(new X509Certificate[] {cert}));
	}

	@Test
	void ejbLoginServiceReachesTheLoginBeanAsTheCallersSubject() throws Exception {
		// The same login, profile, ticket and logout checks as in the WebLogic test, here through
		// the WebSphere server's login bean.
		UamsLoginSP ejb = (UamsLoginSP) UamsSystem.getService(null, "UamsEjbLoginSP");
		UamsLoginContext ctx = ejb.login(null, new LoginInputData("ann", new UamsPasswordCredential("Secret1pw"), null, 0,
			"ws-1", "portal", new Hashtable())).getLoginCtx();
		assertEquals(1, ctx.getStatus());
		assertEquals("ann", ctx.getProfile().get("UamsUsername"));
		assertTrue(ejb.isValidTicket(ctx.getTicket()));
		assertTrue(ejb.logout(ctx.getTicket()));
		assertFalse(ejb.isValidTicket(ctx.getTicket()));
	}
}

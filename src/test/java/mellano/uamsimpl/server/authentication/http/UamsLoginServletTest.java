/*
 * Starts UamsSystem on a server home with the cred.auth reject delay at 0 and a user alice, mounts
 * UamsLoginServlet at /uams/login in an embedded Tomcat on a free port, and sends it two GET
 * logins. The servlet answers in the uams-status and uams-ticket response headers, and the ticket
 * helper maps the ticket from the good login back to alice.
 */
package mellano.uamsimpl.server.authentication.http;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

/** UamsLoginServlet in an embedded Tomcat 9, authenticating through the shipped home. */
class UamsLoginServletTest {

	@Test
	void answersALoginInItsHeaders() throws Exception {
		File home = UamsTestHome.prepare("server");
		UamsTestHome.append(home, "uams.modules", "cred.auth.property.authentication.service.manager.rejectDelay=0");
		UamsTestHome.start();
		UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		Hashtable<String, Object> spec = new Hashtable<>();
		spec.put("credentials", "Secret12");
		int type = dm.getTypeId("mellano.uams.UamsUser");
		dm.addObject(null, dm.newObject(null, "alice", new UamsObjectHashtableSpec(spec), type), type);

		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File(home, "tomcat").getAbsolutePath());
		// Port 0 lets Tomcat pick a free port; getLocalPort reads the chosen one back after start.
		tomcat.setPort(0);
		Context ctx = tomcat.addContext("/uams", null);
		Tomcat.addServlet(ctx, "login", new UamsLoginServlet());
		ctx.addServletMappingDecoded("/login", "login");
		tomcat.start();
		try {
			// The URL ends at password= so each request appends its own password and flags.
			String base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/uams/login?username=alice&password=";
			HttpURLConnection ok = (HttpURLConnection) new URL(base + "Secret12&req_flags=2").openConnection();
			assertEquals(200, ok.getResponseCode());
			assertEquals("1", ok.getHeaderField("uams-status"));
			String ticket = ok.getHeaderField("uams-ticket");
			assertEquals("alice", UamsAuthentication.getTicketHelper(null).getPrincipalName(null, ticket));

			HttpURLConnection bad = (HttpURLConnection) new URL(base + "Wrong12").openConnection();
			// A wrong password gives status 4 in the header.
			assertEquals("4", bad.getHeaderField("uams-status"));
			// The ticket header is still sent, as an empty string rather than left out.
			assertEquals("", bad.getHeaderField("uams-ticket"));
			// The response body repeats the status as the text uams-status: 4.
			assertTrue(new String(bad.getInputStream().readAllBytes()).contains("uams-status: 4"));
		} finally {
			// Stopped and destroyed in finally, so the connector is closed even when an assertion
			// fails.
			tomcat.stop();
			tomcat.destroy();
		}
	}
}

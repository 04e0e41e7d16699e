/*
 * Runs the web application in a child process through Console, reads its port from the printed
 * output and points the roles applet, hosted in an AppletFrame, at the object manager servlet with
 * a ticket. Every action goes through the toolbar menu and the modal dialogs via the Awt helpers.
 * What the applet saved or deleted is checked separately with HTTPUamsManager against the same
 * URL. The finally block destroys the child process, so a failing assertion does not leave it
 * running.
 */
package mellano.uamsimpl.tools.admin.role;

import static org.junit.jupiter.api.Assertions.*;
import static mellano.uamsimpl.tools.admin.role.Awt.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import applethost.AppletFrame;
import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsRole;
import mellano.uamsimpl.client.ejb.admin.AdminConsoleTest.Console;
import mellano.uamsimpl.client.manager.http.HTTPUamsManager;

/**
 * The roles applet (under Xvfb) in the applet host stand-in, against UamsObjectManagerServlet of
 * the web application (embedded Tomcat 9 in another JVM, on the server home).
 */
class UamsRolesAdminAppletTest {

	@Test
	void rolesAreLoadedCreatedChangedFoundSavedAndDeletedOverHttp() throws Exception {
		File home = UamsTestHome.prepare("server");
		// The import file goes into the home before the web process is launched; the roles loaded
		// at start are checked below.
		Files.copy(getClass().getResourceAsStream("/mellano/uamsimpl/client/ejb/admin/uams_import.xml"), new File(home, "uams_import.xml").toPath());
		Console web = new Console(home, "mellano.uamsimpl.server.comm.CommServers");
		try {
			// The first expect consumes output up to the marker and the next reads to the end of
			// that line, so port holds the trimmed rest of it.
			web.expect("web application on port ");
			String port = web.expect("\n").trim();
			String url = "http://localhost:" + port + "/UamsWebApp/UamsObjectManagerServlet";
			UamsRolesAdminApplet applet = new UamsRolesAdminApplet();
			// Applet parameters are name=value strings: servlet URL, ticket, window size and a
			// role limit.
			AppletFrame host = new AppletFrame(applet, new String[] {"UamsServletUrl=" + url, "UamsTicket=root-ticket",
				"WindowWidth=500", "WindowHeight=500", "MaxRoles=50"});
			// all searches the component tree recursively and get(0) takes the first match, so one
			// toolbar and one roles list are assumed.
			ToolBar toolBar = all(applet, ToolBar.class).get(0);
			RolesList roles = all(applet, RolesList.class).get(0);
			// contains returns an index, or -1 when the name is absent, hence the >= 0 checks.
			assertTrue(roles.contains("clerks") >= 0 && roles.contains("auditors") >= 0, "roles loaded at start");

			choose("New", toolBar.rpop);
			answer("New role", "Ok", new String[] {"tellers"});
			// The Add buttons belong to the role card's subroles and properties panels; answer
			// selects clerks in the dialog's list or fills its two text fields.
			click(button(all(applet, RoleCardPanel.RolesPanel.class).get(0), "Add"));
			answer("Add subrole", "Ok", null, "clerks");
			click(button(all(applet, RoleCardPanel.PropertiesPanel.class).get(0), "Add"));
			answer("Add property", "Ok", new String[] {"dept", "sales"});
			choose("Save", toolBar.rpop);
			// A separate HTTP client session reads what Save stored, independent of the applet's
			// own list.
			UamsManager http = new HTTPUamsManager(url);
			Object s = http.openUamsSession(new UamsPrincipalImpl("root-ticket"));
			UamsRole tellers = http.getRole(s, "tellers");
			assertEquals(Collections.singletonList("clerks"), Collections.list(tellers.getRoles()));
			assertEquals("sales", tellers.getProperties().get("dept"));

			// Find selects the role matching a fragment, aud giving auditors; a fragment that
			// matches nothing opens a Not found dialog whose label text answer returns.
			choose("Find", toolBar.rpop);
			answer("Find role", "Ok", new String[] {"aud"});
			assertEquals("auditors", roles.getSelectedItem());
			choose("Find", toolBar.rpop);
			answer("Find role", "Ok", new String[] {"zzz"});
			assertTrue(answer("Not found", "Ok", null).contains("No role was found."));

			// Delete acts on the selected role, so tellers is selected by its index first.
			roles.select(roles.contains("tellers"));
			choose("Delete", toolBar.rpop);
			answer("Delete role", "Ok", null);
			assertThrows(UamsNotFoundException.class, () -> http.getRole(s, "tellers"));
			// Close All empties the list; Open by ... reloads through the filter (role=clerks)
			// with a limit of 10, which brings auditors back but not admins.
			choose("Close All", toolBar.rpop);
			assertEquals(0, roles.getItemCount());
			choose("Open by ...", toolBar.rpop);
			answer("Search roles", "Ok", new String[] {"(role=clerks)", "10"});
			assertTrue(roles.contains("auditors") >= 0 && roles.contains("admins") < 0);
			host.dispose();
		} finally {
			web.process.destroy();
		}
	}
}

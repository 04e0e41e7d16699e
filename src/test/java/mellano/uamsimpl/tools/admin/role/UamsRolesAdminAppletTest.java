package mellano.uamsimpl.tools.admin.role;

import static org.junit.jupiter.api.Assertions.*;
import static mellano.uamsimpl.tools.admin.role.Awt.*;

import java.awt.MenuItem;
import java.awt.PopupMenu;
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

	ToolBar toolBar;

	void popup(String label) throws Exception {
		PopupMenu menu = toolBar.rpop;
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if (label.equals(item.getLabel())) {
				click(item);
				idle();
				return;
			}
		}
		fail("no popup item " + label);
	}

	@Test
	void rolesAreLoadedCreatedChangedFoundSavedAndDeletedOverHttp() throws Exception {
		File home = UamsTestHome.prepare("server");
		Files.copy(getClass().getResourceAsStream("/mellano/uamsimpl/client/ejb/admin/uams_import.xml"), new File(home, "uams_import.xml").toPath());
		Console web = new Console(home, "mellano.uamsimpl.server.comm.CommServers");
		try {
			web.expect("web application on port ");
			String port = web.expect("\n").trim();
			String url = "http://localhost:" + port + "/UamsWebApp/UamsObjectManagerServlet";
			UamsRolesAdminApplet applet = new UamsRolesAdminApplet();
			AppletFrame host = new AppletFrame(applet, new String[] {"UamsServletUrl=" + url, "UamsTicket=root-ticket",
				"WindowWidth=500", "WindowHeight=500", "MaxRoles=50"});
			toolBar = all(applet, ToolBar.class).get(0);
			RolesList roles = all(applet, RolesList.class).get(0);
			assertTrue(roles.contains("clerks") >= 0 && roles.contains("auditors") >= 0, "roles loaded at start");

			popup("New");
			answer("New role", "Ok", new String[] {"tellers"});
			click(button(all(applet, RoleCardPanel.RolesPanel.class).get(0), "Add"));
			answer("Add subrole", "Ok", null, "clerks");
			click(button(all(applet, RoleCardPanel.PropertiesPanel.class).get(0), "Add"));
			answer("Add property", "Ok", new String[] {"dept", "sales"});
			popup("Save");
			UamsManager http = new HTTPUamsManager(url);
			Object s = http.openUamsSession(new UamsPrincipalImpl("root-ticket"));
			UamsRole tellers = http.getRole(s, "tellers");
			assertEquals(Collections.singletonList("clerks"), Collections.list(tellers.getRoles()));
			assertEquals("sales", tellers.getProperties().get("dept"));

			popup("Find");
			answer("Find role", "Ok", new String[] {"aud"});
			assertEquals("auditors", roles.getSelectedItem());
			popup("Find");
			answer("Find role", "Ok", new String[] {"zzz"});
			assertTrue(answer("Not found", "Ok", null).contains("No role was found."));

			roles.select(roles.contains("tellers"));
			popup("Delete");
			answer("Delete role", "Ok", null);
			assertThrows(UamsNotFoundException.class, () -> http.getRole(s, "tellers"));
			popup("Close All");
			assertEquals(0, roles.getItemCount());
			popup("Open by ...");
			answer("Search roles", "Ok", new String[] {"(role=clerks)", "10"});
			assertTrue(roles.contains("auditors") >= 0 && roles.contains("admins") < 0);
			host.dispose();
		} finally {
			web.process.destroy();
		}
	}
}

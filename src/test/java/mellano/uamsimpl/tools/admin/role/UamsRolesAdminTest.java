/*
 * Launches the AWT roles console in this JVM on a server home, finds its frame among the open
 * frames and drives it through its menu bar and modal dialogs with the Awt helpers. What the
 * console saves or deletes is checked against UamsManager of the same running program, while the
 * roles list marks a role with unsaved changes by a trailing " *". The steps depend on each
 * other's state: tellers is created before it is deleted, and the refused save at the end relies
 * on clerks already existing in the imported data.
 */
package mellano.uamsimpl.tools.admin.role;

import static org.junit.jupiter.api.Assertions.*;
import static mellano.uamsimpl.tools.admin.role.Awt.*;

import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;

/** The AWT roles console (under Xvfb) on the server home: open, create, change, save, search and delete roles. */
class UamsRolesAdminTest {

	/**
	 * Set once the console frame is found; menu reads its menu bar from it.
	 */
	UamsRolesAdmin console;

	/**
	 * Collects every menu of the bar so choose can find the label in any of them; choose fails the
	 * test when none has it.
	 */
	void menu(String label) throws Exception {
		MenuBar bar = console.getMenuBar();
		Menu[] menus = new Menu[bar.getMenuCount()];
		for (int m = 0; m < menus.length; m++)
			menus[m] = bar.getMenu(m);
		choose(label, menus);
	}

	@Test
	void rolesAreOpenedChangedSavedSearchedAndDeleted() throws Exception {
		File home = UamsTestHome.prepare("server");
		Files.copy(getClass().getResourceAsStream("/mellano/uamsimpl/client/ejb/admin/uams_import.xml"), new File(home, "uams_import.xml").toPath());
		// Main returns with the frame shown, which is why the frame is looked up afterwards.
		UamsRolesAdmin.main(new String[] {"500", "500"});
		// If more than one frame is a UamsRolesAdmin, the last one found is kept.
		for (Frame f : Frame.getFrames())
			if (f instanceof UamsRolesAdmin)
				console = (UamsRolesAdmin) f;
		assertTrue(console.isShowing());
		assertEquals("UAMS Roles administration", console.getTitle());
		RolesList roles = all(console, RolesList.class).get(0);
		assertTrue(roles.isShowing(), "the roles list is shown");

		menu("Open");
		answer("Open role", "Ok", new String[] {"clerks"});
		menu("New");
		answer("New role", "Ok", new String[] {"tellers"});
		// The new role is unsaved, so its name carries " *"; after Save the marker is gone.
		assertEquals("tellers *", roles.getSelectedItem());
		click(button(all(console, RoleCardPanel.RolesPanel.class).get(0), "Add"));
		answer("Add subrole", "Ok", null, "clerks");
		click(button(all(console, RoleCardPanel.PropertiesPanel.class).get(0), "Add"));
		answer("Add property", "Ok", new String[] {"dept", "sales"});
		menu("Save");
		assertEquals("tellers", roles.getSelectedItem());
		// Since the console runs in this JVM, UamsSystem gives the manager of the same program,
		// and a session opened with a null principal can read what was saved.
		UamsManager um = UamsSystem.getUamsManager();
		Object s = um.openUamsSession(null);
		UamsRole tellers = um.getRole(s, "tellers");
		assertEquals(Collections.singletonList("clerks"), Collections.list(tellers.getRoles()));
		assertEquals("sales", tellers.getProperties().get("dept"));

		menu("Search");
		answer("Search roles", "Ok", new String[] {"(role=clerks)", "10"});
		assertTrue(roles.contains("auditors") >= 0);
		roles.select(roles.contains("auditors"));
		// The subroles list of the role card is selected on the event thread with invokeAndWait,
		// so the selection is done before the assertion reads it.
		java.awt.List subroles = all(console, RoleCardPanel.RolesPanel.class).get(0).roles;
		java.awt.EventQueue.invokeAndWait(() -> subroles.select(0));
		assertEquals("clerks", subroles.getSelectedItem());
		// Removing auditors' only subrole, clerks, marks it changed; Save All then stores it with
		// no subroles left.
		click(button(all(console, RoleCardPanel.RolesPanel.class).get(0), "Remove"));
		idle();
		assertEquals("auditors *", roles.getSelectedItem());
		menu("Save All");
		assertFalse(um.getRole(s, "auditors").getRoles().hasMoreElements());

		// Opening an unknown name shows an Info dialog and adds no row.
		menu("Open");
		answer("Open role", "Ok", new String[] {"nosuch"});
		assertTrue(answer("Info", "Ok", null).contains("Role nosuch was not found."));
		roles.select(roles.contains("tellers"));
		// Delete removes the selected role both from storage and from the list.
		menu("Delete");
		assertThrows(UamsNotFoundException.class, () -> um.getRole(s, "tellers"));
		assertEquals(-1, roles.contains("tellers"));
		menu("New");
		answer("New role", "Ok", new String[] {"ghosts"});
		// Close on the unsaved role asks in a Close role dialog; closing that dialog by its window
		// button must store nothing.
		menu("Close");
		Awt.closeWindow("Close role");
		assertThrows(UamsNotFoundException.class, () -> um.getRole(s, "ghosts"), "a closed prompt saves nothing");
		menu("Close All");
		assertEquals(0, roles.getItemCount());

		// a save that the repository refuses keeps the role changed and open
		menu("New");
		// A name that already exists in storage is accepted as a new role; the refusal comes only
		// at Save.
		answer("New role", "Ok", new String[] {"clerks"});
		menu("Save");
		assertTrue(answer("Add new role error", "Ok", null).contains("Role clerks already exists"));
		assertEquals("clerks *", roles.getSelectedItem());
		menu("Close");
		// Saving on close meets the same refusal, so the role stays open and marked.
		answer("Close role", "Yes", null);
		answer("Add new role error", "Ok", null);
		assertEquals("clerks *", roles.getSelectedItem());
	}
}

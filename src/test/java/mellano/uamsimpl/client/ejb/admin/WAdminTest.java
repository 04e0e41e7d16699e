package mellano.uamsimpl.client.ejb.admin;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.storage.UamsDataManager;

/**
 * The Swing console WAdmin (under Xvfb) on the server home: log in, open, search, change, save and
 * delete users and roles through its tree, panels, menus and toolbar.
 */
class WAdminTest {

	JFrame console;

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
			if (child instanceof JMenu)
				found.addAll(all(((JMenu) child).getPopupMenu(), type));
		}
		return found;
	}

	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return fail("no button " + text);
	}

	/** Clicks a toolbar button, menu item or panel button when it is enabled; the action may open a modal dialog. */
	void click(Container c, String text) throws Exception {
		AbstractButton b = button(c, text);
		assertTrue(b.isEnabled(), text + " is enabled");
		SwingUtilities.invokeLater(b::doClick);
		idle();
	}

	static void idle() throws Exception {
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(() -> {
			});
			Thread.sleep(100);
		}
	}

	/** Waits for the dialog of this title, types the texts into its fields and presses the button. */
	static void answer(String title, String button, String... texts) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					SwingUtilities.invokeAndWait(() -> {
						List<JTextField> fields = all((Container) w, JTextField.class);
						for (int f = 0; f < texts.length; f++)
							fields.get(f).setText(texts[f]);
					});
					SwingUtilities.invokeLater(button((Container) w, button)::doClick);
					idle();
					return;
				}
			Thread.sleep(50);
		}
		fail("no dialog " + title);
	}

	/** Selects the tree node of this path below the root, e.g. "Users" or "Roles", "auditors". */
	void select(String... path) throws Exception {
		JTree tree = all(console, JTree.class).get(0);
		AtomicReference<String> missing = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getModel().getRoot();
			for (String name : path) {
				DefaultMutableTreeNode next = null;
				for (int i = 0; i < node.getChildCount(); i++)
					if (node.getChildAt(i).toString().equals(name))
						next = (DefaultMutableTreeNode) node.getChildAt(i);
				if (next == null) {
					missing.set(name);
					return;
				}
				node = next;
			}
			tree.setSelectionPath(new TreePath(node.getPath()));
		});
		assertNull(missing.get(), "tree node");
		idle();
	}

	@Test
	void usersAndRolesAreOpenedSearchedChangedSavedAndDeleted() throws Exception {
		File home = UamsTestHome.prepare("server");
		Files.copy(getClass().getResourceAsStream("uams_import.xml"), new File(home, "uams_import.xml").toPath());
		UamsTestHome.start();
		Thread main = new Thread(() -> WAdmin.main(new String[0]));
		main.setDaemon(true);
		main.start();
		answer("Login", "Ok", "root", "Admin1pass");
		for (int i = 0; console == null && i < 200; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && "UAMS Console".equals(((JFrame) w).getTitle()))
					console = (JFrame) w;
		assertNotNull(console, "the console is shown after the login");

		// Open a user from the toolbar and give her a property in the user panel, then save from the menu.
		select("Users");
		click(console, "Open");
		answer("Open object", "OK", "dora");
		click(console, "Add Property");
		answer("New property", "OK", "int", "floor", "3");
		click(console, "New credentials");
		answer("New Credentials", "OK", "Dora2pass", "Dora2pass", "31/12/2030");
		click(console, "Disabled");
		click(console.getJMenuBar(), "Save");
		UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
		int users = dm.getTypeId("mellano.uams.UamsUser"), roles = dm.getTypeId("mellano.uams.UamsRole");
		UamsUser dora = (UamsUser) dm.getObject(null, "dora", users);
		assertEquals(3, dora.getProperties().get("floor"));
		assertTrue(dora.getFlags(UamsUser.ACCOUNT_DISABLED));
		assertTrue(dora.checkCredentials(new UamsPasswordCredential("Dora2pass")));
		assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").parse("31/12/2030").getTime(),
			((UamsPasswordCredential) dora.getCredentials()).getExpiration());
		// A new date with blank password fields keeps her password.
		click(console, "New credentials");
		answer("New Credentials", "OK", "", "", "30/06/2031");
		click(console.getJMenuBar(), "Save");
		dora = (UamsUser) dm.getObject(null, "dora", users);
		assertTrue(dora.checkCredentials(new UamsPasswordCredential("Dora2pass")));
		assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").parse("30/06/2031").getTime(),
			((UamsPasswordCredential) dora.getCredentials()).getExpiration());

		// Search the roles from the menu, add a role to one of them in the role panel, save all from the toolbar.
		select("Roles");
		click(console.getJMenuBar(), "Search");
		answer("Search objects", "OK", "(name=*)", "20");
		select("Roles", "auditors");
		click(console, "Add Role");
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				SwingUtilities.invokeAndWait(() -> all((Container) w, JComboBox.class).get(0).setSelectedItem("admins"));
		answer("Add role", "OK");
		assertTrue(button(console, "Save All").isEnabled());
		click(console, "Save All");
		assertEquals(List.of("clerks", "admins"), Collections.list(((UamsRole) dm.getObject(null, "auditors", roles)).getRoles()));

		// A new role from the menu, saved, then deleted from the toolbar.
		select("Roles");
		click(console.getJMenuBar(), "New");
		answer("Create new object", "OK", "cashiers");
		click(console, "Save");
		assertNotNull(dm.getObject(null, "cashiers", roles));
		select("Roles", "cashiers");
		click(console, "Delete");
		answer("Delete object", "Yes");
		assertThrows(UamsNotFoundException.class, () -> dm.getObject(null, "cashiers", roles));
	}
}

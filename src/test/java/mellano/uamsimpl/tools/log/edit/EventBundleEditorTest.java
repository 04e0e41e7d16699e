/*
 * Drives the editor window end to end from the test thread: each step clicks a menu item found by
 * its text path, then answers the dialog that click opened, and the test ends by reading the
 * reopened frame's DOM and parsing the saved file again. Menu lookups and dialog answers run on
 * the event thread through invokeAndWait, while the click itself is queued with invokeLater so a
 * modal dialog cannot hold up the test thread. The polling in answer and the pause in waitIdle
 * keep the steps in order. The editor field is shared by the helpers and must be set before the
 * first click.
 */
package mellano.uamsimpl.tools.log.edit;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import mellano.test.UamsTestHome;
import mellano.uamsimpl.tools.log.compiler.EventBundleParser;

/** The event bundle editor (under Xvfb): create, edit, save and open a bundle again, through its menus and dialogs. */
class EventBundleEditorTest {

	/**
	 * JUnit creates this directory for the test and deletes it afterwards; the saved bundle file
	 * is written into it.
	 */
	@TempDir
	File dir;

	EventBundleEditor editor;

	@AfterAll
	static void removeSettings() {
		// File.delete returns false instead of throwing when the settings file is absent, so this
		// cleanup also passes when no file was written.
		new File(System.getProperty("user.dir"), "EventBundleEditor.properties").delete();
	}

	/** Clicks the menu item at this path, as a user does; the action runs on the event thread. */
	void click(String... path) throws Exception {
		// The item is found on the event thread but checked and clicked from the test thread, so
		// it is handed over through this reference.
		AtomicReference<JMenuItem> item = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar bar = editor.getJMenuBar();
			Component c = null;
			// The top-level menu is matched by its exact text; if none matches, c stays null and
			// the cast on the next level fails, which ends the test.
			for (int i = 0; i < bar.getMenuCount(); i++)
				if (bar.getMenu(i).getText().equals(path[0]))
					c = bar.getMenu(i);
			// Each further path element goes one level down, for example Edit, then its Attribute
			// submenu, then the Add item in it; break keeps the first match on a level.
			for (int p = 1; p < path.length; p++)
				for (Component sub : ((JMenu) c).getMenuComponents())
					if (sub instanceof JMenuItem && ((JMenuItem) sub).getText().equals(path[p])) {
						c = sub;
						break;
					}
			item.set((JMenuItem) c);
		});
		// A disabled item fails the test here, with the path joined by > (for example File>Save)
		// in the message, rather than being clicked.
		assertTrue(item.get().isEnabled(), String.join(">", path) + " is enabled");
		// invokeLater rather than invokeAndWait: the action may open a modal dialog, and a modal
		// setVisible blocks until the dialog closes, which would keep the test thread from ever
		// answering it.
		SwingUtilities.invokeLater(item.get()::doClick);
	}

	/**
	 * Depth-first search of the component tree that returns the first instance of type in child
	 * order, or null when the tree holds none.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Waits for the next dialog and answers it: a file for a file chooser, else text (if any) and OK. */
	void answer(Object answer) throws Exception {
		// Polls up to 200 times with 50 ms pauses, so a dialog has about ten seconds to appear
		// before the test fails.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					SwingUtilities.invokeAndWait(() -> {
						JFileChooser chooser = find((Container) w, JFileChooser.class);
						// A file chooser takes precedence over text fields: answer must then be a
						// File, and approveSelection confirms it without any OK button.
						if (chooser != null) {
							chooser.setSelectedFile((File) answer);
							chooser.approveSelection();
							return;
						}
						JTextField field = find((Container) w, JTextField.class);
						// With a null answer the field keeps its text and only OK is pressed; a
						// message dialog without a text field is dismissed the same way.
						if (field != null && answer != null)
							field.setText((String) answer);
						// If no button is labelled exactly OK, okButton gives null and the
						// resulting exception reaches the test through invokeAndWait.
						okButton(w).doClick();
					});
					// Lets the effect of OK settle, such as a follow-up error dialog, before the
					// next click or answer looks at the windows.
					waitIdle();
					return;
				}
			Thread.sleep(50);
		}
		fail("no dialog to answer with " + answer);
	}

	/**
	 * Depth-first search for a button whose text is exactly "OK"; returns null when no such button
	 * exists below c.
	 */
	static AbstractButton okButton(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && "OK".equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container && okButton((Container) child) != null)
				return okButton((Container) child);
		}
		return null;
	}

	/**
	 * Sleeps 200 ms so a queued action can start, then posts an empty task and waits for it, so
	 * every event queued before it has been processed.
	 */
	static void waitIdle() throws Exception {
		Thread.sleep(200);
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	@Test
	void createsEditsSavesAndReopensABundle() throws Exception {
		UamsTestHome.startServer();
		// The editor is built and shown on the event thread, as Swing requires for its components.
		SwingUtilities.invokeAndWait(() -> {
			editor = new EventBundleEditor();
			editor.setVisible(true);
		});
		click("File", "New");
		waitIdle();
		click("Edit", "Attribute", "Add");
		answer("CUSTOMER");
		click("Edit", "Event", "Add");
		answer("ORDER PLACED");
		answer(null); // "Illegal name": a space is refused
		click("Edit", "Event", "Add");
		answer("ORDER_PLACED");
		click("Edit", "Event", "Add");
		answer("ORDER_FAILED");

		File file = new File(dir, "shop-events.xml");
		click("File", "Save");
		answer(file);
		assertTrue(file.exists());

		click("File", "Open");
		answer(file);
		// After Open the selected internal frame holds the reopened file, so its title is the file
		// name and m_document its parsed DOM.
		Document reopened = editor.getSelectedFrame().m_document;
		assertEquals("shop-events.xml", editor.getSelectedFrame().getTitle());
		assertEquals("CUSTOMER", ((Element) reopened.getElementsByTagName("attribute").item(0)).getAttribute("name"));
		// item(1) is the second event that was saved, ORDER_FAILED, and the test expects eid "1"
		// for it.
		Element failed = (Element) reopened.getElementsByTagName("event").item(1);
		assertEquals("ORDER_FAILED", failed.getAttribute("name"));
		assertEquals("1", failed.getAttribute("eid"));
		// the saved bundle is valid for the compiler too
		assertEquals(2, EventBundleParser.parse(file, true).getElementsByTagName("event").getLength());
		// Disposes the window on the event thread so it does not outlive the test.
		SwingUtilities.invokeAndWait(editor::dispose);
	}
}

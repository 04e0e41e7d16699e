package mellano.uamsimpl.tools.admin.role;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

/** Drives the AWT roles consoles as a user does: menu items, buttons and the modal dialogs. */
class Awt {

	/** Clicks a menu item or button; its action runs on the event thread (and may open a modal dialog). */
	static void click(Object target, String command) {
		EventQueue.invokeLater(() -> {
			ActionEvent e = new ActionEvent(target, ActionEvent.ACTION_PERFORMED, command);
			if (target instanceof MenuComponent)
				((MenuComponent) target).dispatchEvent(e);
			else
				((Component) target).dispatchEvent(e);
		});
	}

	static void click(Button button) {
		click(button, button.getLabel());
	}

	static void click(MenuItem item) {
		click(item, item.getLabel());
	}

	/** Clicks the item of this label in one of the menus and waits for its action. */
	static void choose(String label, Menu... menus) throws Exception {
		for (Menu menu : menus)
			for (int i = 0; i < menu.getItemCount(); i++)
				if (label.equals(menu.getItem(i).getLabel())) {
					click(menu.getItem(i));
					idle();
					return;
				}
		fail("no menu item " + label);
	}

	static <T> java.util.List<T> all(Container c, Class<T> type) {
		java.util.List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	static Button button(Container c, String label) {
		for (Button b : all(c, Button.class))
			if (b.getLabel().equals(label))
				return b;
		return fail("no button " + label);
	}

	/** Waits for the modal dialog of this title, fills its text fields, picks these items in its list and presses the button. */
	static String answer(String title, String button, String[] texts, String... items) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
					Dialog d = (Dialog) w;
					StringBuilder labels = new StringBuilder();
					EventQueue.invokeAndWait(() -> {
						java.util.List<TextField> fields = all(d, TextField.class);
						for (int f = 0; texts != null && f < texts.length; f++)
							fields.get(f).setText(texts[f]);
						for (List list : all(d, List.class))
							for (int n = 0; n < list.getItemCount(); n++)
								if (java.util.Arrays.asList(items).contains(list.getItem(n)))
									list.select(n);
						for (Label l : all(d, Label.class))
							labels.append(l.getText()).append('\n');
					});
					click(button(d, button));
					idle();
					return labels.toString();
				}
			Thread.sleep(50);
		}
		return fail("no dialog " + title);
	}

	/** Closes the modal dialog of this title by its window button. */
	static void closeWindow(String title) throws Exception {
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
					EventQueue.invokeLater(() -> w.dispatchEvent(new java.awt.event.WindowEvent(w, java.awt.event.WindowEvent.WINDOW_CLOSING)));
					idle();
					return;
				}
		fail("no dialog " + title);
	}

	/** Waits until the event thread has done what was asked of it (a modal dialog may stay open). */
	static void idle() throws Exception {
		for (int i = 0; i < 3; i++) {
			EventQueue.invokeAndWait(() -> {
			});
			Thread.sleep(100);
		}
	}
}

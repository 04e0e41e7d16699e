/*
 * Drives the Swing login from the test thread while the login itself runs on another thread: the
 * login waits on its dialogs, and answer() finds each one, fills it and presses its button. The
 * first login goes through the expired-password round and must end with status 1. The second,
 * using the old password, must end with 4 after one confirmation dialog. The test is skipped when
 * the environment is headless.
 */
package mellano.uamsimpl.client.login.interactive;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import mellano.test.UamsTestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.interactive.InteractiveLoginService;

/**
 * UamsGuiLogin with the Swing dialog (a display is needed: CI runs the tests under Xvfb): a user
 * whose password has expired types it in the login dialog, confirms the notice and types the new
 * password twice in the second dialog.
 */
class SwingLoginJobsTest {

	/** Waits for the showing dialog with the given button, fills its text fields and presses it. */
	static void answer(String button, String... fields) throws Exception {
		// Up to 200 passes with 50 ms between them, about ten seconds in total, before failing.
		for (int tries = 0; tries < 200; tries++) {
			for (Window w : Window.getWindows()) {
				// Only showing JDialogs count. A dialog without the exact button text, or with too
				// few editable text fields, is skipped, and because text is compared
				// case-sensitively, "Ok" and "OK" select different dialogs.
				if (!(w instanceof JDialog) || !w.isShowing())
					continue;
				List<Component> all = new ArrayList<>();
				collect(w, all);
				JButton press = null;
				List<JTextField> texts = new ArrayList<>();
				for (Component c : all) {
					if (c instanceof JButton && ((JButton) c).getText().equals(button))
						press = (JButton) c;
					// JPasswordField extends JTextField, so password fields are included. The
					// first editable fields, in component order, receive the values.
					if (c instanceof JTextField && ((JTextField) c).isEditable())
						texts.add((JTextField) c);
				}
				if (press == null || texts.size() < fields.length)
					continue;
				JButton ok = press;
				// Filling and clicking run on the event thread, and invokeAndWait returns only
				// after the click's listeners have run.
				SwingUtilities.invokeAndWait(() -> {
					for (int i = 0; i < fields.length; i++)
						texts.get(i).setText(fields[i]);
					ok.doClick();
				});
				return;
			}
			Thread.sleep(50);
		}
		fail("no dialog with " + button);
	}

	/**
	 * A depth-first walk that adds every nested component, each parent before its children.
	 */
	static void collect(Container c, List<Component> all) {
		for (Component child : c.getComponents()) {
			all.add(child);
			if (child instanceof Container)
				collect((Container) child, all);
		}
	}

	@Test
	void theDialogAsksForTheNewPasswordWhenTheOldOneHasExpired() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		UamsTestHome.append(UamsTestHome.prepare("server"), "uams.modules", "login.auth.property.rejectDelay=0",
			"event.props.property.event.domain=" + getClass().getName() + System.nanoTime());
		UamsTestHome.start();
		UamsManager users = UamsSystem.getUamsManager();
		UamsUser u = new UamsUserImpl("eva");
		u.setCredentials(new UamsPasswordCredential("Eva1pass!", System.currentTimeMillis() - 1000));
		users.addUser(users.openUamsSession(null), u);
		InteractiveLoginService gui = (InteractiveLoginService) UamsSystem.getService(null, "UamsGuiLogin");

		// The login runs in the common pool so that this thread can answer its dialogs; get with a
		// 30-second limit collects the result.
		CompletableFuture<UamsLoginContext> login = CompletableFuture.supplyAsync(gui::login);
		// The first dialog gets user, password and an empty target, and "OK" confirms the expiry
		// notice. The second dialog takes user, old password, the new password twice, and target.
		answer("Ok", "eva", "Eva1pass!", "");
		answer("OK");
		answer("Ok", "eva", "Eva1pass!", "Next2word", "Next2word", "");
		UamsLoginContext ctx = login.get(30, TimeUnit.SECONDS);
		assertEquals(1, ctx.getStatus());
		assertTrue(gui.logout(ctx.getTicket()));

		login = CompletableFuture.supplyAsync(gui::login);
		// The same old password again: after its one OK dialog, the login returns rejection 4.
		answer("Ok", "eva", "Eva1pass!", "");
		answer("OK");
		assertEquals(4, login.get(30, TimeUnit.SECONDS).getStatus(), "the old password no longer logs in");
	}
}

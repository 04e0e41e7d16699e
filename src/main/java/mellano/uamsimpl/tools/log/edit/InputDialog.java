package mellano.uamsimpl.tools.log.edit;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Dialog components.
 */
public class InputDialog {

	static boolean actionPerformed = false;

	static boolean windowClosed = false;

	/**
	 * This method catches some of the events that may take place when trying to
	 * show the dialog.
	 * 
	 * @param title
	 *            String containing the title of the dialog that is about to
	 *            show.
	 * @param parent
	 *            Frame holding the dialog shown.
	 * @param component
	 *            Component in which center the dialog will be shown.
	 * @param message
	 *            Array of objects containing message to be shown in the dialog.
	 * @param messageType
	 *            Type of message to be show in the dialog.
	 * @param optionType
	 *            Type of options to be shown at the dilog.
	 * @return Integer representing the option choosen.
	 */
	static int showOptionDialog(String title, Frame parent,
			Component component, Object[] message, int messageType,
			int optionType) {

		// The flags are static and shared by every call, so they are cleared first. The dialog is
		// modal, so only one call runs at a time.
		actionPerformed = false;
		windowClosed = false;
		final JOptionPane optionPane = new JOptionPane(message, messageType,
				optionType);
		final JDialog dialog = new JDialog(parent, title, true);
		//
		// Allow Enter to close the dialog.
		//
		for (int i = 0; i < message.length; i++) {
			// Pressing Enter in any text field of the message counts as OK.
			if (message[i] instanceof JTextField) {
				((JTextField) message[i])
						.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								actionPerformed = true;
								dialog.setVisible(false);
							}
						});
			}
		}
		//
		// Set up the dialog so it doesn't automatically go away when the user
		// clicks on one of the buttons.
		//
		dialog.setContentPane(optionPane);
		// Closing the window is routed through the listener below, so it is reported as cancel
		// rather than as a button value.
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				windowClosed = true;
				dialog.setVisible(false);
			}
		});
		optionPane.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				String prop = e.getPropertyName();

				// A button press sets the pane's value. Hiding the dialog then releases the
				// blocked setVisible call.
				if (dialog.isVisible() && (e.getSource() == optionPane)
						&& (prop.equals(JOptionPane.VALUE_PROPERTY)
						|| prop.equals(JOptionPane.INPUT_VALUE_PROPERTY))) {

					dialog.setVisible(false);
				}
			}
		});
		//
		// Show the dialog and wait.
		//
		dialog.pack();
		dialog.setLocationRelativeTo(component);
		//
		// Give initial focus to the unput filed
		//
		for (int i = 0; i < message.length; i++) {
			if (message[i] instanceof JTextField) {
				((JTextField) message[i]).requestFocus();
				break;
			}
			if (message[i] instanceof JComboBox) {
				((JComboBox) message[i]).requestFocus();
				break;
			}
		}
		// Blocks here until one of the listeners hides the modal dialog.
		dialog.setVisible(true);
		dialog.dispose();
		//
		// Extract return value
		//
		if (windowClosed) {
			return JOptionPane.CANCEL_OPTION;
		}
		if (actionPerformed) {
			return JOptionPane.OK_OPTION;
		}
		Object value = optionPane.getValue();
		return ((Integer)value).intValue();
	}

	/*
	 * This is a simple test for the dialog
	 */
	public static void main(String[] argv) {

		final JFrame frame = new JFrame();
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("Dialog");
		menu.setMnemonic(KeyEvent.VK_D);
		JMenuItem item = new JMenuItem("New");
		item.setMnemonic(KeyEvent.VK_N);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String items[] = {
						"1",
						"2",
						"3",
						"4",
						"5"
				};
				JComboBox list = new JComboBox(items);
				Object[] message = {
						"This is combobox",
						list
				};

				showOptionDialog("Test", frame, frame, message,
						JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			}
		});
		menu.add(item);
		menuBar.add(menu);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				System.exit(0);
			}
		});
		frame.setJMenuBar(menuBar);
		frame.setSize(400, 400);
		frame.setVisible(true);
	}
}

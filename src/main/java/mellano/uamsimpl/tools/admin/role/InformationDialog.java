/*
 * Shows a modal AWT dialog with one centered line of text per message and a single Ok button,
 * placed over the centre of its parent frame. The two static open methods show a dialog only when
 * GeneralLock.locked is false, and they set that flag for as long as the dialog is open. The Ok
 * button and the window close box both go through exit, which clears the flag and disposes of the
 * dialog. The flag is shared with InputDialog and the role panels.
 */
package mellano.uamsimpl.tools.admin.role;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class InformationDialog extends Dialog {
    public InformationDialog(Frame parent, String title, String[] messages) {
	super(parent, title, true);
	setLayout(new BorderLayout(12, 12));
	
	// Closing the window goes through exit as well, so the shared lock is released whichever way
	// the dialog ends.
	addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
			    exit();
			}
		    });
	
	Panel p = new Panel();
	Button exitButton = new Button("Ok");
	exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			    exit();
			}
		    });
	p.add(exitButton);
	Panel p1 = new Panel(new BorderLayout(12, 12));
	p1.add("West",exitButton);
	Panel p2 = new Panel();
	p2.add(p1);
	
	// Zero rows with one column gives one row per message, so each message sits on its own line;
	// an empty array leaves this panel empty.
	Panel data = new Panel(new GridLayout(0, 1, 12, 12));
	for(int i = 0; i < messages.length; i++)
	    data.add(new Label(messages[i], Label.CENTER));
	
	add("Center", data);
	add("South", p2);
	
	Point def = parent.getLocation();
	Dimension size = parent.getSize();
	// pack must run before getSize so that the centring below uses the dialog's real size.
	pack();
	Dimension mysize = getSize();
	// Centres the dialog on the parent: a parent at (100, 100) sized 400x300 and a dialog of
	// 200x100 gives (100+200-100, 100+150-50) = (200, 200).
	setLocation(def.x+size.width/2-mysize.width/2,
		    def.y+size.height/2-mysize.height/2);
	setResizable(false);
    }

    protected void exit() {
	// The lock is cleared before dispose so that the next open call is allowed to show a dialog.
	GeneralLock.locked=false;
	dispose();
    }

    public static void openInfoDialog(Frame parent, String title, String mes) {
	// While another dialog holds the lock, the call returns at once and the message is never
	// shown.
	if(GeneralLock.locked)
	    return;
	GeneralLock.locked = true;
	InformationDialog ndlg = new InformationDialog(parent, title, new String[]{mes});
	// Because the dialog is modal, setVisible blocks until the dialog is closed.
	ndlg.setVisible(true);
    }

    public static void openInfoDialog(Frame parent, String title, String mes[]) {
	if(GeneralLock.locked)
	    return;
	GeneralLock.locked = true;
	InformationDialog ndlg = new InformationDialog(parent, title, mes);
	ndlg.setVisible(true);
    }

}

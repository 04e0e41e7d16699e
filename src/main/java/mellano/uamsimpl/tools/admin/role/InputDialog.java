/*
 * Shows a modal dialog that stacks the caller's components above a row of Ok/Cancel or
 * Yes/No/Cancel buttons, and stores which button ended it in a static status field. The open
 * methods follow the same GeneralLock rule as InformationDialog: they set the lock, show the
 * dialog and return only after it closes. The caller then reads getStatus and takes the entered
 * values from its own components. The status is static, so every dialog shares it, and it holds
 * the result of the dialog that was last built or answered.
 */
package mellano.uamsimpl.tools.admin.role;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class InputDialog extends Dialog {
    /**
     * These status values are written by the buttons and read back through getStatus.
     */
    public static final int NOT_USED_STS = -1;
    public static final int OK_STS = 0;
    public static final int CANCEL_STS = 1;
    public static final int NO_STS = 2;

    /**
     * These values choose the button set; any value other than YES_NO_CANCEL gives Ok and Cancel.
     */
    public static final int OK_CANCEL = 0;
    public static final int YES_NO_CANCEL = 1;
    
    /**
     * Each new dialog starts at NOT_USED_STS and its buttons write this, so closing the window
     * gives NOT_USED_STS. An open call that returns early because of the lock leaves the previous
     * value.
     */
    private static int STATUS = NOT_USED_STS;

    public InputDialog(Frame parent, String title, String mess) {
	this(parent, title, mess, OK_CANCEL);
    }

    public InputDialog(Frame parent, String title, String mess, int how) {
	this(parent, title, new Component[]{new Label(mess)}, how);
    }

    public InputDialog(Frame parent, String title, Component[] comp) {
	this(parent, title, comp, OK_CANCEL);
    }

    public InputDialog(Frame parent, String title, Component[] comp, int how) {
	super(parent, title, true);
	STATUS = NOT_USED_STS;
	setLayout(new BorderLayout(12, 12));
	
	addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
			    exit();
			}
		    });
	
	String okString = "Ok";
	// In Yes/No/Cancel mode the Ok button is only relabelled, so Yes still records OK_STS.
	if(how == YES_NO_CANCEL)
	    okString = "Yes";

	Button okButton = new Button(okString);
	okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			    STATUS = OK_STS;
			    exit();
			}
		    });

	// noButton stays null unless the mode is YES_NO_CANCEL, and it is only added to the panel in
	// that mode.
	Button noButton = null;

	if(how == YES_NO_CANCEL) {
	    noButton = new Button("No");
	    noButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			    STATUS = NO_STS;
			    exit();
			}
		    });
	}

	Button cancelButton = new Button("Cancel");
	cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			    STATUS = CANCEL_STS;
			    exit();
			}
		    });

	Panel bs = null;
	// The grid has one column per button, 2 or 3, so the buttons share a single row with equal
	// widths.
	int siz = 2;
	if(how == YES_NO_CANCEL)
	    siz = 3;
	
	bs = new Panel(new GridLayout(0, siz, 12, 12)); 
	bs.add(okButton);
	if(how == YES_NO_CANCEL)
	    bs.add(noButton);
	bs.add(cancelButton);

	
	Panel p1 = new Panel(new BorderLayout());
	p1.add("West",bs);
	Panel p2 = new Panel();
	p2.add(p1);

	
	// Each component gets its own row through gridy = i, with 2-pixel insets. The components are
	// added in array order from top to bottom.
	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints c = new GridBagConstraints();
	Panel wrap = new Panel(gridbag);
	
	c.insets = new Insets(2, 2, 2, 2);
	for(int i=0; i<comp.length; i++) {
	    c.gridy = i;
	    gridbag.setConstraints(comp[i], c);
	    wrap.add(comp[i]);
	}

	Panel p3 = new Panel(new BorderLayout());
	p3.add("North",wrap);
	Panel p4 = new Panel(new BorderLayout());
	p4.setBounds(12, 12, 12, 12);
	p4.add("West", p3);
	add("Center",p4);

	add("South", p2);
	
	Point def = parent.getLocation();
	Dimension size = parent.getSize();
	// The dialog is packed before getSize, so it is centred over the parent using its real size.
	pack();
	Dimension mysize = getSize();
	setLocation(def.x+size.width/2-mysize.width/2,
		    def.y+size.height/2-mysize.height/2);
    }

    /**
     * Returns the status left by the most recent dialog; closing the window leaves NOT_USED_STS.
     */
    public static int getStatus() {
	return STATUS;
    }

    protected void exit() {
	// The shared lock is released before dispose, so the caller and later open calls can use it
	// again.
	GeneralLock.locked=false;
	dispose();
    }

    /**
     * The single-argument-mode overloads use OK_CANCEL. Every open method returns without showing
     * anything while the lock is held.
     */
    public static void openInputDialog(Frame parent, String title, Component[] comp) {
	if(GeneralLock.locked)
	    return;
	GeneralLock.locked = true;
	InputDialog ndlg = new InputDialog(parent, title, comp);
	ndlg.setVisible(true);
    }

    public static void openInputDialog(Frame parent, String title, String comp) {
	if(GeneralLock.locked)
	    return;
	GeneralLock.locked = true;
	InputDialog ndlg = new InputDialog(parent, title, comp);
	ndlg.setVisible(true);
    }

    public static void openInputDialog(Frame parent, String title, String comp,
				       int how) {
	if(GeneralLock.locked)
	    return;
	GeneralLock.locked = true;
	InputDialog ndlg = new InputDialog(parent, title, comp, how);
	ndlg.setVisible(true);
    }

    public static void openInputDialog(Frame parent, String title, Component[] comp,
				       int how) {
	if(GeneralLock.locked)
	    return;
	GeneralLock.locked = true;
	InputDialog ndlg = new InputDialog(parent, title, comp, how);
	ndlg.setVisible(true);
    }
}

package mellano.uamsimpl.client.ejb.admin;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTabbedPane;

/**
 * Base of the user and role panels: the tabbed pane that the subclass fills, the owner frame of
 * its dialogs, the shared role names box, and the listeners told of each change of the object.
 */
abstract class WUamsObjPanel {

	protected JTabbedPane tabbedPane = null;
	protected Frame m_frame = null;
	protected WRoleComboBox roleComboBox = null;
	private ActionListener listener = null;

	Component getComponent() {
		return tabbedPane;
	}

	void addActionListener(ActionListener l) {
		listener = AWTEventMulticaster.add(listener, l);
	}

	void setFrame(Frame frame) {
		m_frame = frame;
	}

	void setRoleComboBox(WRoleComboBox box) {
		roleComboBox = box;
	}

	protected void fireChange() {
		if (listener != null)
			listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "change"));
	}
}

/*
 * Shows two read-only text areas as the Messages and Errors tabs of one pane with its tabs at the
 * bottom, which callers embed through getMessagePane. EventMsg and ErrorMsg each write to their
 * own area and then switch to that area's tab, so the newest kind of output is the one on view.
 * clear empties both areas.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

class WMessagePane {
	protected JTabbedPane m_pane = null;	
	private JTextArea messages = null;
	private JTextArea errors = null;
	
	WMessagePane (){
		m_pane = new JTabbedPane(JTabbedPane.BOTTOM);		
		messages = new JTextArea ();
		messages.setEditable (false);
		JScrollPane scrollPane = new JScrollPane (messages);
		m_pane.addTab("Messages",null,scrollPane,"Flow messages ");
		errors = new JTextArea ();
		errors.setEditable (false);
		JScrollPane scrollPane1 = new JScrollPane (errors);
		m_pane.addTab("Errors",null,scrollPane1,"Error messages ");

		m_pane.setSelectedIndex(0);
	}
	
	Component getMessagePane (){
		return m_pane;
	}		
	
	/**
	 * With concat the message goes on a new line after the text already there, so "a" plus "b"
	 * gives "a\nb". Without concat the area is replaced. On an empty area, concat still adds a
	 * leading newline.
	 */
	void EventMsg(String msg, boolean concat) {
		String text="";
		if (concat)
			text = messages.getText() + "\n";
		messages.setText (text + msg);

// Set Current Pane to Messages 
		m_pane.setSelectedIndex(0);	
	}

	void ErrorMsg(String msg, boolean concat) {
		String text="";
		if (concat)
			text = errors.getText() + "\n";
		errors.setText (text +  msg);

// Set Current Pane to Errors 
		m_pane.setSelectedIndex(1);			
	}	

	void EventMsg(String msg) {this.EventMsg (msg, false);}

	void ErrorMsg(String msg) {this.ErrorMsg (msg, false);}		
	
	void clear() {
		messages.setText ("");
		errors.setText ("");
	}
}

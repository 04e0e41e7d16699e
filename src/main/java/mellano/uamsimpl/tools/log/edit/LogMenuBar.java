/*
 * Builds the editor's menu bar and turns each menu command into a message of type 0 with a numeric
 * code, and for the Edit submenus the text "Attribute" or "Event", for the single listener set by
 * setListener. In return, receiveMsg accepts type 2 messages that enable or disable items by the
 * same codes. createMenu must run before receiveMsg, because the item fields stay null until then.
 * The About item is handled locally.
 */
package mellano.uamsimpl.tools.log.edit;

import mellano.uams.UamsVersion;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

class LogMenuBar implements InternalMessanger {
	protected InternalMessanger m_listener = null;
	protected JMenuBar menuBar;
	private JMenuItem new_mi = null;
	private JMenuItem open_mi = null;
	private JMenuItem save_mi = null;
	private JMenuItem save_all_mi = null;
	private JMenuItem close_mi = null;
	private JMenuItem find_mi = null;
	private JMenu attr_me = null;
	private JMenu event_me = null;
	
	/**
	 * New, Open and Exit start enabled. Save, Save All, Close, Find and both Edit submenus start
	 * disabled and wait for enable messages.
	 */
	JMenuBar createMenu() {
		menuBar = new JMenuBar();
      //Build the first menu.
      JMenu fileMenu = new JMenu("File");
      fileMenu.setMnemonic(KeyEvent.VK_F);
      menuBar.add(fileMenu);
	  //a group of JMenuItems
		new_mi = new JMenuItem("New", KeyEvent.VK_N);
		new_mi.setEnabled(true);
		new_mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// New sends code 0, which is also the code receiveMsg uses to toggle this item.
				// Open, Save, Save All, Close and Find likewise send the code that toggles them.
				sendMsg(0, 
							  0, 
							  null);
			}
      });
      fileMenu.add(new_mi);
		open_mi = new JMenuItem("Open", KeyEvent.VK_O);
		open_mi.setEnabled(true);
		open_mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				sendMsg(0, 
							  1, 
							  null);
			}
      });
      fileMenu.add(open_mi);
		save_mi = new JMenuItem("Save", KeyEvent.VK_S);
		save_mi.setEnabled(false);
		save_mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				sendMsg(0, 
							  6, 
							  null);
			}
      });
      fileMenu.add(save_mi);
		save_all_mi = new JMenuItem("Save All", KeyEvent.VK_A);
		save_all_mi.setEnabled(false);
		save_all_mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				sendMsg(0, 
							  7, 
							  null);
			}
      });
      fileMenu.add(save_all_mi);
		close_mi = new JMenuItem("Close", KeyEvent.VK_C);
		close_mi.setEnabled(false);
		close_mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				sendMsg(0, 
							  4, 
							  null);
			}
      });
      fileMenu.add(close_mi);
      fileMenu.addSeparator();
      JMenuItem mi = new JMenuItem("Exit", KeyEvent.VK_X);
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Exit uses code 100, which receiveMsg does not handle, so it cannot be disabled
				// through messages.
				sendMsg(0, 
							  100, 
							  null);
			}
      });
		fileMenu.add(mi);
		// build edit menu
      JMenu editMenu = new JMenu("Edit");
      editMenu.setMnemonic(KeyEvent.VK_E);
      menuBar.add(editMenu);
		// sub menus
		attr_me = new JMenu("Attribute");
		attr_me.setMnemonic(KeyEvent.VK_A);
		attr_me.setEnabled(false);
		mi = new JMenuItem("Add");
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				sendMsg(0, 
							  10, 
							  "Attribute");
			}
      });
		attr_me.add(mi);
      mi = new JMenuItem("Delete");
      mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				sendMsg(0, 
							  3, 
							  "Attribute");
			}
		});
      attr_me.add(mi);
		editMenu.add(attr_me);
		event_me = new JMenu("Event");
		event_me.setMnemonic(KeyEvent.VK_E);
		event_me.setEnabled(false);
		mi = new JMenuItem("Add");
		mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				sendMsg(0, 
							  10, 
							  "Event");
			}
      });
		event_me.add(mi);
      mi = new JMenuItem("Delete");
      mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				sendMsg(0, 
							  3, 
							  "Event");
			}
			});
      event_me.add(mi);
      editMenu.add(event_me);
		find_mi = new JMenuItem("Find", KeyEvent.VK_F);
		find_mi.setEnabled(false);
		find_mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				sendMsg(0, 
							  8, 
							  null);
			}
      });
      editMenu.add(find_mi);
      JMenu helpMenu = new JMenu("Help");
      helpMenu.setMnemonic(KeyEvent.VK_H);
      menuBar.add(helpMenu);
      mi = new JMenuItem("About", KeyEvent.VK_A);
      // Loads the icon through the system class loader; if the resource is missing, the dialog
      // shows without an icon. The dialog is centred on the menu bar's parent.
      mi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				ImageIcon icon = null;
				URL url = ClassLoader.getSystemResource(
					"mellano/uamsimpl/client/ejb/admin/res/Mellano.jpg");
				if(url!=null) icon = new ImageIcon(url);
				JOptionPane.showMessageDialog(
					menuBar.getParent(),
					UamsVersion.getVersionString(), 
					"About", JOptionPane.PLAIN_MESSAGE, icon);
			}
			});
      helpMenu.add(mi);
		return menuBar;
	}	
	
	public void setListener(InternalMessanger listener) {
		m_listener = listener;
	}
	
	public void sendMsg(int msgType,
									int code,
									String msgText) {
		if(m_listener!=null)
			m_listener.receiveMsg(msgType, code, msgText);
	}
	
	/**
	 * Any type other than 2 is ignored. For type 2 the text must be non-null: "ENABLE" in any
	 * letter case enables, and any other text disables. Unlisted codes such as 3 or 10 do nothing.
	 */
	public void receiveMsg(int msgType,
								  int code,
								  String msgText) {
		// only enable/disable requests are handled here
		if(msgType!=2) return;
		boolean enable = msgText.equalsIgnoreCase("ENABLE");
		switch(code) {
			case 0:
				new_mi.setEnabled(enable);
				break;
			case 1:
				open_mi.setEnabled(enable);
				break;
			case 4:
				close_mi.setEnabled(enable);
				break;
			case 8:
				find_mi.setEnabled(enable);
				break;
			case 6:
				save_mi.setEnabled(enable);
				break;
			case 7:
				save_all_mi.setEnabled(enable);
				break;
			case 11:
				attr_me.setEnabled(enable);
				break;
			case 12:
				event_me.setEnabled(enable);
				break;
		}
	}
}

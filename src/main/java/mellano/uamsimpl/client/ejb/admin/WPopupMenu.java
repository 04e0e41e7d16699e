/*
 * Builds two context menus, one for types and one for objects. Each item reports a click by
 * calling sendMsg with 0 and an item code: New 0, Open 1, Search 2, Delete 3, Close 4 and Save 6.
 * Save, Close and Delete send the same codes from both menus, so these arguments alone don't show
 * which menu was used. Callers open a menu through the show methods, which first enable or disable
 * items according to their flags.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class WPopupMenu extends WMessanger {
	protected JPopupMenu ObjectMenu = null;
	/**
	 * Save, Close and Delete are kept as fields, unlike the other items, because the show methods
	 * toggle them on each call.
	 */
	private JMenuItem saveObject = null;

	protected JPopupMenu TypeMenu = null;
	private JMenuItem saveType = null;	
	private JMenuItem closeType = null;
	private JMenuItem delType = null;

	public WPopupMenu(){
/////// Build Type Menu
		TypeMenu = new JPopupMenu ();
		JMenuItem  typeNew = new JMenuItem("New",KeyEvent.VK_N);
		typeNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				sendMsg(0, 0, null);
			}
		});
		TypeMenu.add(typeNew);
		JMenuItem  typeOpen = new JMenuItem("Open",KeyEvent.VK_O);
		typeOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				sendMsg(0, 1, null);
			}
		});
		TypeMenu.add(typeOpen);
		JMenuItem  typeSearch = new JMenuItem("Search",KeyEvent.VK_R);
		typeSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				sendMsg(0, 2, null);
			}
		});
		TypeMenu.add(typeSearch);
		saveType = new JMenuItem("Save",KeyEvent.VK_S);
		saveType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				sendMsg(0, 6, null);
			}
		});
		TypeMenu.add(saveType);
		closeType = new JMenuItem("Close",KeyEvent.VK_C);
		closeType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				sendMsg(0, 4, null);
			}
		});
		TypeMenu.add(closeType);	
		delType = new JMenuItem("Delete",KeyEvent.VK_D);
		delType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				sendMsg(0, 3, null);
			}
		});
		TypeMenu.add(delType);			

/////// Build Object Menu
		ObjectMenu = new JPopupMenu ();
		saveObject = new JMenuItem("Save",KeyEvent.VK_S);
		saveObject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				sendMsg(0, 6, null);
			}
		});
		ObjectMenu.add(saveObject);
		JMenuItem  closeObject = new JMenuItem("Close",KeyEvent.VK_C);
		closeObject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {		
				sendMsg(0, 4, null);
			}
		});
		ObjectMenu.add(closeObject);		
		JMenuItem  deleteObject = new JMenuItem("Delete",KeyEvent.VK_D);
		deleteObject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {		
				sendMsg(0, 3, null);
			}
		});
		ObjectMenu.add(deleteObject);		
	}
	
	/**
	 * Does nothing with incoming messages; this menu only sends.
	 */
	void receiveMsg (int groupId, int id, String msg){
	}
	
	/**
	 * Only Save depends on the caller. Close and Delete on the object menu are always enabled.
	 */
	void showObjectPopupMenu (Component c, int x, int y, boolean save){
		saveObject.setEnabled(save);		
		ObjectMenu.show(c, x, y);
	}

	/**
	 * The close flag controls both Close and Delete, so a type that can't be closed can't be
	 * deleted from this menu either. New, Open and Search stay enabled.
	 */
	void showTypePopupMenu (Component c, int x, int y, boolean save, boolean close){
		saveType.setEnabled(save);		
		closeType.setEnabled(close);
		delType.setEnabled(close);
		TypeMenu.show(c, x, y);
	}	
}

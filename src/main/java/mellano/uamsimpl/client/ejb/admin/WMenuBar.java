/*
 * Builds the console's menu bar with File, Tools and Help menus, and turns menu picks into
 * numbered messages sent with recipient 0. Most items start disabled. receiveMsg with recipient 2
 * enables or disables them by the same numbers, so a code such as 6 both names the Save action and
 * selects the Save item. Exit and About are never disabled here.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

class WMenuBar extends WMessanger{

protected JMenuBar menuBar;

/**
 * Kept as fields so receiveMsg can toggle them; Exit and About are local and stay enabled.
 */
private JMenuItem new_mi  = null;
private JMenuItem open_mi = null;
private JMenuItem open_with_mi = null;
private JMenuItem save_mi = null;
private JMenuItem save_all_mi = null;
private JMenuItem close_mi = null;
private JMenuItem close_all_mi = null;
private JMenuItem del_mi = null;
private JMenuItem find_mi = null;


JMenuBar createMenu() {

menuBar = new JMenuBar();
JMenuItem mi;

//File menu
JMenu file_menu = new JMenu("File");
file_menu.setMnemonic(KeyEvent.VK_F);
menuBar.add(file_menu);
//Create new menu item
new_mi = new JMenuItem("New",KeyEvent.VK_N);
// Stays disabled until a recipient-2 message with ENABLE arrives for code 0.
new_mi.setEnabled(false);
new_mi.addActionListener(new ActionListener() {
public void actionPerformed(ActionEvent e) {
sendMsg(0, 0,null);
}
});
file_menu.add(new_mi);

//Create open menu item
open_mi = new JMenuItem("Open",KeyEvent.VK_O);
open_mi.setEnabled(false);
open_mi.addActionListener(new ActionListener() {
public void actionPerformed(ActionEvent e) {
sendMsg(0, 1,null);
}
});
file_menu.add(open_mi);

// The Search item sends code 2 and uses the mnemonic R.
open_with_mi = new JMenuItem("Search",KeyEvent.VK_R);
open_with_mi.setEnabled(false);
open_with_mi.addActionListener(new ActionListener() {
public void actionPerformed(ActionEvent e) {
sendMsg(0, 2,null);
}
});
file_menu.add(open_with_mi);

//Create save menu item
save_mi = new JMenuItem("Save",KeyEvent.VK_S);
save_mi.setEnabled(false);
save_mi.addActionListener(new ActionListener() {
public void actionPerformed(ActionEvent e) {
sendMsg(0, 6,null);
}
});
file_menu.add(save_mi);

save_all_mi = new JMenuItem("Save All",KeyEvent.VK_A);
save_all_mi.setEnabled(false);
save_all_mi.addActionListener(new ActionListener() {
public void actionPerformed(ActionEvent e) {
sendMsg(0, 7,null);
}
});
file_menu.add(save_all_mi);

//Create close menu item
close_mi = new JMenuItem("Close",KeyEvent.VK_C);
close_mi.setEnabled(false);
close_mi.addActionListener(new ActionListener() {
public void actionPerformed(ActionEvent e) {
sendMsg(0, 4,null);
}
});
file_menu.add(close_mi);

close_all_mi = new JMenuItem("Close All",KeyEvent.VK_L);
close_all_mi.setEnabled(false);
close_all_mi.addActionListener(new ActionListener() {
public void actionPerformed(ActionEvent e) {
sendMsg(0, 5,null);
}
});
file_menu.add(close_all_mi);

//Create delete menu item
del_mi = new JMenuItem("Delete",KeyEvent.VK_D);
del_mi.setEnabled(false);
del_mi.addActionListener(new ActionListener() {
public void actionPerformed(ActionEvent e) {
sendMsg(0, 3,null);
}
});
file_menu.add(del_mi);

// a separator
file_menu.addSeparator();
//Create exit menu item
mi = new JMenuItem("Exit",KeyEvent.VK_X);
mi.addActionListener(new ActionListener() {
public void actionPerformed(ActionEvent e) {
// Code 10 is the exit message; WAdmin passes it to its content area and then ends the process.
sendMsg(0, 10,null);
}
});
file_menu.add(mi);

//===================== Tools menu ================================
JMenu tools_menu = new JMenu("Tools");
tools_menu.setMnemonic(KeyEvent.VK_T);
menuBar.add(tools_menu);
//Create find menu item
find_mi = new JMenuItem("Go To",KeyEvent.VK_G);
find_mi.setEnabled(false);
find_mi.addActionListener(new ActionListener() {
public void actionPerformed(ActionEvent e) {
sendMsg(0, 8,null);
}
});
tools_menu.add(find_mi);

//==========================Help menu===================================
JMenu help_menu = new JMenu("Help");
help_menu.setMnemonic(KeyEvent.VK_H);
menuBar.add(help_menu);

//about menu item
JMenuItem about = new JMenuItem("About",KeyEvent.VK_A);
about.addActionListener(
new ActionListener() {
public void actionPerformed(ActionEvent e) {
// Here this is the anonymous listener, but getSystemResource is static and searches the system
// class path anyway; a missing image leaves the dialog without an icon.
ClassLoader cl = this.getClass().getClassLoader();
ImageIcon im = null;
URL url = cl.getSystemResource
("mellano/uamsimpl/client/ejb/admin/res/Mellano.jpg");
if(url != null)
im = new ImageIcon(url);
// The About dialog has an empty message and shows only the image.
JOptionPane.showMessageDialog(menuBar.getParent(),"","About",JOptionPane.PLAIN_MESSAGE,im);
}
});
help_menu.add(about);

return menuBar;
}

@Override
void receiveMsg(int rec, int mess, String sub_mess) {
// Only recipient 2 changes menu state; messages for other recipients are ignored.
if(rec != 2) return;
// Any sub-message other than ENABLE, compared ignoring case, disables the item, and sub_mess must
// be non-null here; for example (2, 6, "enable") enables Save.
boolean state = sub_mess.equalsIgnoreCase("ENABLE");

// Codes without a case, such as 10, change nothing.
switch(mess){
case 0:
new_mi.setEnabled(state);
break;
case 1:
open_mi.setEnabled(state);
break;
case 2:
open_with_mi.setEnabled(state);
break;
case 6:
save_mi.setEnabled(state);
break;
case 8:
find_mi.setEnabled(state);
break;
case 3:
del_mi.setEnabled(state);
break;
case 4:
close_mi.setEnabled(state);
break;
case 5:
close_all_mi.setEnabled(state);
break;
case 7:
save_all_mi.setEnabled(state);
break;
}
}

}

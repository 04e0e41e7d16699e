/*
 * Shows a modal dialog around a JOptionPane and reports how it ended: 2 when the window is closed,
 * 0 when Enter is pressed in a text field of the message, and otherwise the pane's chosen option.
 * Two static flags carry the outcome from the listeners back to the caller after the blocking
 * setVisible returns.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class WInputDialog {

static boolean actionPerformed = false;
static boolean windowClosed    = false;

static int showOptionDialog(String title, Frame parentFrame ,Component parentComponent,
Object[] message, int messageType,int optionType) {
//Init indicators
actionPerformed = false;
// The flags are static and keep the previous call's result, so both are reset here.
windowClosed    = false;
final JOptionPane pane = new JOptionPane(message,messageType,optionType);
final JDialog dialog = new JDialog(parentFrame,title,true);
final ActionListener enterListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
		actionPerformed = true;
		dialog.setVisible(false);
		}
		};
for (int i = 0; i < message.length; i++) {
if( message[i] instanceof JTextField){
JTextField tf = (JTextField) message[i];
    tf.addActionListener(enterListener);
}
}
dialog.setContentPane(pane);
dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
dialog.addWindowListener(
new WindowAdapter(){
public void windowClosing(WindowEvent we){
windowClosed = true;
dialog.setVisible(false);
}
}
);
pane.addPropertyChangeListener(
new PropertyChangeListener(){
public void propertyChange(PropertyChangeEvent e) {
String prop = e.getPropertyName();
// A button press sets the pane's value, which hides the dialog and releases the blocking call.
if(dialog.isVisible()&&(e.getSource() == pane)&&
(prop.equals(JOptionPane.VALUE_PROPERTY)||
prop.equals(JOptionPane.INPUT_VALUE_PROPERTY)))
dialog.setVisible(false);
}
}
);
 dialog.pack();
 dialog.setLocationRelativeTo(parentComponent);
// Focus goes to whichever text field or combo box comes first in message order.
for (int i = 0; i < message.length; i++) {
if( message[i] instanceof JTextField){
((JTextField)message[i]).requestFocus(); break;
}
if( message[i] instanceof JComboBox){
((JComboBox)message[i]).requestFocus(); break;
}
}
 dialog.setVisible(true);
// Removes the Enter listener so that fields reused in later dialogs do not collect duplicates.
for (int i = 0; i < message.length; i++) {
if( message[i] instanceof JTextField){
((JTextField)message[i]).removeActionListener(enterListener);
}
}
 dialog.dispose();

// Close is checked first; 2 equals JOptionPane.CANCEL_OPTION and 0 equals OK_OPTION.
if(windowClosed)  return 2;
if(actionPerformed) return 0;
 Integer value = (Integer)pane.getValue();
 return value.intValue();
}
}

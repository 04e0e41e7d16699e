/*
 * Shows a help window with one tab that renders an HTML page from the system class path. The page
 * is found by joining the given home prefix and a fixed page name. The constructors build and show
 * the frame themselves. If the page cannot be found or loaded, an error dialog appears and the
 * frame is disposed without ever being shown.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

//Provides help information
//It main points is HTML editor propely initialized
public class WHelpFrame extends JFrame{

private JEditorPane editorPane = null;

private final int m_width  = 300;
private final int m_height = 200; 

private String pages_home = "./";   //replace it to actual address
private final String opening_page = "Test_1.html";

WHelpFrame(String p_home){
// A null home keeps the default prefix.
if(p_home != null) pages_home = p_home;
createFrame();
}

WHelpFrame(String p_home,String title){
super(title);
if(p_home != null) pages_home = p_home;
createFrame();
}

//Create frame and its contain
private void createFrame(){
//Container for drawing
JPanel pane = new JPanel(new BorderLayout(12,12));
pane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

editorPane = new JEditorPane();
editorPane.setEditable(false);

JScrollPane scrollPane = new JScrollPane(editorPane);
scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

JTabbedPane jtp = new JTabbedPane();
jtp.addTab("Contents",null,scrollPane,"Contents info ");
jtp.setSelectedIndex(0);

//Create close button
JButton bClose = new JButton("Close");
bClose.addActionListener(
new ActionListener(){
public void actionPerformed(ActionEvent e){
closeFrame();
}
}
);

//BUTTONS  container
JPanel butPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
butPane.add(bClose);
pane.add(butPane,BorderLayout.SOUTH);

//Set first page to show
ClassLoader cl = this.getClass().getClassLoader();
// The resource name is plain concatenation, so a home of help/ looks up help/Test_1.html; the home
// needs its own trailing slash.
URL url = cl.getSystemResource(pages_home+opening_page);
 try {
 if(url != null){
 editorPane.setPage(url);
 // The tabs are added only after the page loads, and the frame is shown only on this path.
 pane.add(jtp,BorderLayout.CENTER);
 this.setContentPane(pane);
 //Find screen size
 Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
 this.setSize(m_width,m_height);
 // Centres a 300x200 frame; on a 1280x1024 screen it sits at (490, 412).
 this.setLocation((d.width-m_width)/2,(d.height-m_height)/2);
 this.setVisible(true);
  }
else{
errorDispose();
}
}catch(IOException e){
errorDispose();
}
}

private void errorDispose(){
JOptionPane.showMessageDialog(this, "Help page was not found", "Error", JOptionPane.ERROR_MESSAGE);
closeFrame();
}


private void closeFrame(){
this.setVisible(false);
this.dispose();
}


}

/*
 * Runs an administration console. main shows an optional splash image, then authenticates through
 * an interactive login service with up to three tries, then fetches a data manager with the
 * resulting ticket. It then builds a frame with a menu bar, a toolbar and a content area, and
 * shows it. The ticket and data manager are shared state that init hands to the content area, so
 * login must finish before init, and showPresentScreen must run before createGui. The three parts
 * talk to each other through receiveMsg, which this class routes between them.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.storage.UamsDataManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;

public class WAdmin extends WMessanger {

// Main Frame
private JFrame m_frame;

//Parts of interface
private WMenuBar amb;
private WToolBar atb;
private WContent act;

//Context
private String ticket = null; 	//UAMS valid identificator authenticated user
private String user   = null;	//user name, who use console
private UamsDataManager um = null; //UAMS manager
/**
 * Set from ticket in init and performLogin, and passed together with the data manager to the
 * content area.
 */
private Object session = null; 	//If ticket changed UAMS get new session
private InteractiveLoginService ils = null; //Login service

//Size settings
private final int border = 30;
/**
 * Filled by showPresentScreen, and must be set before createGui reads it for the frame bounds.
 */
private Dimension screenSize = null;

//Present window
private boolean sayHello = true;
/**
 * Created only when sayHello is true; showConsole disposes it.
 */
private JWindow jwin = null;

public static void main(String[] args) {
	WAdmin adm = new WAdmin();
//Show present screen
adm.showPresentScreen();
//Authentication
adm.login();
//Create User Interface
adm.createGui();
//Prepare to work se UAMS manager
adm.init();
//Show console and free present space
	adm.showConsole();
}
	
void init(){
// Uses the ticket from login, so login must have run first; act is created in createGui, so that
// must also run before this.
session = this.ticket; //If ticket changed UAMS get new session
act.setUamsManager(session,um);
// The login-service path never fills user, so the content area gets null as the login user.
act.setLoginUser(null);
if(act != null) act.init();
}

//==========  Prepair proper working environment ==========================//

void showPresentScreen(){
ImageIcon im = null;
ClassLoader cl = this.getClass().getClassLoader();
// getSystemResource is a static ClassLoader method, so the lookup goes through the system class
// path; a missing image turns the splash off.
URL url = cl.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/UamsConsole.jpg");
if(url !=null)
im = new ImageIcon(url);
else
sayHello = false;
//Find screen size
screenSize = Toolkit.getDefaultToolkit().getScreenSize();
if(sayHello) {
//Create splash window
jwin = new JWindow();
jwin.getContentPane().add(new JLabel(im,JLabel.CENTER));
jwin.pack();
Dimension d = jwin.getSize();
// Centres the splash: a 400x300 image on a 1280x1024 screen lands at (440, 362).
jwin.setLocation((screenSize.width-d.width)/2,(screenSize.height-d.height)/2);
jwin.setVisible(true);
// Holds the splash on the calling thread for two seconds before login starts; an interrupt is
// ignored.
try{Thread.sleep(2000);}catch(Exception ex){}
}
}

void showConsole(){
if(sayHello) {
// Disposes only when a splash was created, since jwin stays null otherwise.
jwin.setVisible(false);
jwin.dispose();
}
m_frame.setVisible(true);
}

void createGui() {
//Create main console frame
m_frame = new JFrame("UAMS Console");
//Disign closeability
m_frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
m_frame.addWindowListener(new WindowAdapter() {
	// Closing is routed through receiveMsg with message 10, so the content area sees the exit
	// message before exit() logs out and ends the process.
	public void windowClosing(WindowEvent e) {

		//Finish the process
		receiveMsg(0,10,null);
		}
	}
);

//Set size and background color
m_frame.setBounds(border, border, screenSize.width-2*border,screenSize.height-2*border-20);
m_frame.setBackground(Color.white);

//Place all visible components at container 
JPanel pane = new JPanel(new BorderLayout());

//Create menu bar
amb = new WMenuBar();
// Each part gets this object as its listener, so its messages arrive in receiveMsg here.
amb.setListener(this);
m_frame.setJMenuBar(amb.createMenu());

//Create toolbar
atb = new WToolBar();
atb.setListener(this);
pane.add(atb.createToolBar(),BorderLayout.NORTH);

//Create content area
act = new WContent();
act.setListener(this);
act.setFrame(m_frame);
pane.add(act.createContent(),BorderLayout.CENTER);

//Place pane to frame container
m_frame.setContentPane(pane);
}

//Authentication dialog
void login(){
// m_frame is still null at this point in main, so these dialogs use the default parent.
try{ils = (InteractiveLoginService)
UamsSystem.getService(null,"UamsGuiLogin");
 }catch(UamsException _ex){
JOptionPane.showMessageDialog(m_frame,"Login service not found.","Error Message",JOptionPane.ERROR_MESSAGE);
System.exit(1);
 }
//three incorrect authentications allowed
UamsLoginContext ctx = null;
// Status 1 means success. A null context ends the process with status 0, and each other status is
// shown before a retry. After three failures the process exits with status 1.
for(int i = 0; i < 3; i++){
ctx = ils.login();
if(ctx == null) System.exit(0);
if(ctx.getStatus() == 1) break;
JOptionPane.showMessageDialog(m_frame,"Authentication failed with status " +
ctx.getStatus() + ". Try again.","Error Message",JOptionPane.ERROR_MESSAGE);
}
if(ctx.getStatus() != 1) System.exit(1);
ticket = ctx.getTicket();
try{
	// The data manager is requested with the ticket; a denied or missing service ends the process
	// with status 1.
	um = (UamsDataManager)
	UamsSystem.getService(ticket,"UamsDataManager");
 	}catch( UamsSecurityException _ex){
	JOptionPane.showMessageDialog(m_frame,new JLabel("You are not authorized to use UAMS data manager"),
									"Error",JOptionPane.ERROR_MESSAGE);
	System.exit(1);
	 }catch( UamsNotFoundException _ex){
	JOptionPane.showMessageDialog(m_frame ,new JLabel("UAMS data manager not found"),
									"Error",JOptionPane.ERROR_MESSAGE);
	System.exit(1);
	 }
}

//========== Processing ========================================
//Exit from console
void exit(){
//Send logout mesage
ils.logout(ticket);
// Runs after the ticket has been logged out through the login service, and ends the process with
// status 0.
m_frame.setVisible(false);
m_frame.dispose();
System.exit(0);
}
// It is central method of interface.!!!!
@Override
void receiveMsg(int rec, int mess, String sub_mess) {
// Recipient 2 carries state changes for the menu bar and toolbar. Any other recipient goes to the
// content area, and message 10 then also ends the process once the content area has handled it.
if(rec != 2){
act.receiveMsg(rec,mess,sub_mess);
if(mess == 10) exit();
} else {
amb.receiveMsg(rec,mess,sub_mess);
atb.receiveMsg(rec,mess,sub_mess);
}
}

// ==============================  Login Dialog ====================================//
class LoginDialog {

/**
 * Modal login form for user, password and URL. Enter in any field or the Ok button runs
 * performLogin, while Cancel or closing the dialog ends the process with status 0.
 */
JDialog dialog = null;
JTextField fUser = null;
JPasswordField fPassword = null;
JTextField fUrl = null;

private String password = null;
/**
 * Default URL shown in the URL field; getTicket overwrites it with the typed value.
 */
private String url = "t3://localhost:7001";
public final int MAX_BAD_LOGIN = 3;
/**
 * Counts failed performLogin calls; reaching MAX_BAD_LOGIN ends the process.
 */
private int bad_login_count = 0;

void login() {
//Create dialog
dialog = new JDialog(m_frame,"Login",true);
//Logout when close
dialog.addWindowListener(
new WindowAdapter(){
public void windowClosing(WindowEvent evt){
System.exit(0);
}
}
);
//Main body
JPanel pane = new JPanel(new BorderLayout());
pane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

//Login parameters
JPanel textPane = new JPanel(new GridLayout(0,2,10,10));
textPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

//Create  user field
textPane.add(new JLabel("User: ",JLabel.CENTER));
fUser = new JTextField(14);
fUser.addActionListener(
new java.awt.event.ActionListener(){
public void actionPerformed(java.awt.event.ActionEvent e){
performLogin();
}
}
);
textPane.add(fUser);

//Create password field
textPane.add(new JLabel("Password: ",JLabel.CENTER));
fPassword = new JPasswordField(14);
fPassword.setEchoChar('#');
fPassword.addActionListener(
new java.awt.event.ActionListener(){
public void actionPerformed(java.awt.event.ActionEvent e){
performLogin();
}
}
);
textPane.add(fPassword);

//Create url field
textPane.add(new JLabel("URL: ",JLabel.CENTER));
fUrl = new JTextField(url,14);
fUrl.addActionListener(
new java.awt.event.ActionListener(){
public void actionPerformed(java.awt.event.ActionEvent e){
performLogin();
}
}
);
textPane.add(fUrl);

//Buttons
JPanel buttonPane = new JPanel(new GridLayout(0,3,10,10));
//Ok button
JButton bOk = new JButton("Ok");
dialog.getRootPane().setDefaultButton(bOk);
bOk.addActionListener(
new java.awt.event.ActionListener(){
public void actionPerformed(java.awt.event.ActionEvent e){
performLogin();
}
}
);
buttonPane.add(bOk);
//Cancel button
JButton bCancel = new JButton("Cancel");
bCancel.addActionListener(
new java.awt.event.ActionListener(){
public void actionPerformed(java.awt.event.ActionEvent e){
System.exit(0);
}
}
);
buttonPane.add(bCancel);
//Help button
JButton bHelp = new JButton("Help");
bHelp.addActionListener(
new java.awt.event.ActionListener(){
public void actionPerformed(java.awt.event.ActionEvent e){
JTextArea ta = new JTextArea("User       - name of the adminastrator user\n"+
							 "Password - admistrator password\n"+
							 "Url        - administrative service url");
ta.setBackground(java.awt.Color.lightGray);
ta.setEditable(false);
JOptionPane.showMessageDialog(null,ta,"Login help",JOptionPane.INFORMATION_MESSAGE);
}
}
);
buttonPane.add(bHelp);

//Place  parameter & button panels 
pane.add(textPane,BorderLayout.CENTER);
pane.add(buttonPane,BorderLayout.SOUTH);
//Set dialog main panel
dialog.setContentPane(pane);
dialog.pack();

//Set location, related to parent
dialog.setLocationRelativeTo(m_frame);
//Set focus to user name field.
fUser.requestFocus();
// The dialog is modal, so this call blocks until it is disposed or the process exits.
dialog.setVisible(true);
}

//Authenticate user
void performLogin(){
dialog.setTitle("Please wait ...");
ticket = this.getTicket();
if(ticket != null){
try{
//Get UAMS Manager
	System.setProperty("weblogic.server.url",url);
	um = (UamsDataManager)
	UamsSystem.getService(ticket,"UamsDataManager");
	session = ticket; //If ever changed, got to get new session
}catch(Exception ex){
exceptionExit(ex);
}
}
dialog.setTitle("Login");
if(ticket == null || um == null){
// Pre-increment: the third failure makes the count 3, equal to MAX_BAD_LOGIN, and exits; earlier
// failures only warn.
if(++bad_login_count >= MAX_BAD_LOGIN){
JOptionPane.showMessageDialog(m_frame,"Authentication failed. Good bye.",
								"Error Message",JOptionPane.ERROR_MESSAGE);
System.exit(0);
}
else
JOptionPane.showMessageDialog(m_frame,"Authentication failed. Try again.",
								"Error Message",JOptionPane.ERROR_MESSAGE);
} else {
//Set context
act.setUamsManager(session,um);
// Unlike init, this path passes the typed user name to the content area.
act.setLoginUser(user);
//Enable disabled frame
m_frame.setEnabled(true);
dialog.dispose();
}
}

//Returns ticket
String getTicket(){
// Reads and trims all three fields, storing user in the outer object and url for later use by
// performLogin and getInitialContext.
password = new String(fPassword.getPassword());
password = password.trim();
user = fUser.getText().trim();
url = fUrl.getText().trim();
String ticket = null;
try{
UamsAuthenticationService as = UamsAuthentication.getAuthenticationService(null);
if(as == null){
JOptionPane.showMessageDialog(m_frame,"Authentication service not found.",
								"Error Message",JOptionPane.ERROR_MESSAGE);
System.exit(1);
}
UamsAuthenticationContext actx = as.authenticate(null,user,
new UamsPasswordCredential(password),null,0L,0L,null);
// Any status other than 1 yields null, which performLogin counts as a failed attempt.
if(actx.getStatus() != 1)
return null;
ticket = actx.getTicket();

}catch(Exception ex){
// exceptionExit ends the process, so this method returns only after a normal authentication.
exceptionExit(ex);
 }
return  ticket;
}

//Return an initial context(Vendor specific).
Context getInitialContext() throws Exception {
// Builds a JNDI environment with the factory class named below and the typed URL. When a ticket
// exists, it is sent as the principal with the password, or with an empty string if none was read.
Properties props = new Properties();
props.put(Context.INITIAL_CONTEXT_FACTORY,
		  "weblogic.jndi.TengahInitialContextFactory");
props.put(Context.PROVIDER_URL, url);

if(ticket != null){
props.put(Context.SECURITY_PRINCIPAL, ticket);
if(password == null) password ="";
props.put(Context.SECURITY_CREDENTIALS,password);
}
return new InitialContext(props);
}

void exceptionExit(Exception ex){
ByteArrayOutputStream exbao = new ByteArrayOutputStream();
// PrintWriter buffers its output, so the flush is needed before the byte buffer holds the stack
// trace.
PrintWriter expw = new PrintWriter(exbao);
ex.printStackTrace(expw);
expw.flush();
String exStack = exbao.toString();
JTextArea ta = new JTextArea(10,60);
ta.setLineWrap(true);
ta.setWrapStyleWord(true);
ta.setText(ex.toString()+"\n\n"+exStack);
ta.setBackground(java.awt.Color.lightGray);
ta.setEditable(false);
JScrollPane scrollPane = new JScrollPane(ta);
// JOptionPane shows each array element in turn: first the caption, then the scrollable trace.
Object [] ar1 ={"Following exception was thrown :",scrollPane};
JOptionPane.showMessageDialog(m_frame,ar1,"Error",JOptionPane.ERROR_MESSAGE);
System.exit(0);
}
}


}

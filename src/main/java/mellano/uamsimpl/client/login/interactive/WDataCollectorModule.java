/*
 * Collects login data for a two-step password login through modal Swing dialogs. init reads an
 * icon name from configuration and loads that icon as a system resource. createService hands out
 * SwingCollector instances, which share the module's icon and text fields. The first step asks for
 * a user name, a password and an optional target, and packs them into a LoginInputData. The second
 * step runs only after checkServerResponse accepts the previous status; it asks for the old
 * password plus a new one typed twice, and packs a set-credentials request. A dialog closed
 * without a validated OK yields null.
 */
package mellano.uamsimpl.client.login.interactive;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Data collector module which gets user data using Swing components.
 */
public class WDataCollectorModule extends PromptDataCollectorModule {

            /**
             * Property name of the icon image file to be used in the login user interface.
             */
            public static final String PN_ICON_FILE = "dialog.icon";

            /**
             * Default icon image file
             */
            protected String DEFAUL_ICON_FILE = "Mellano.jpg";

            /**
             * Text for the dialog title
             */
            protected String DIALOG_TITLE = "Login";

            /** Title for error messages */
            protected String ERROR_TITLE = "Error";

            /** Ok button label. */
            protected String OK_BUTTON_TEXT = "Ok";

            /** Cancel button label. */
            protected String CANCEL_BUTTON_TEXT = "Cancel";

            /** Help button label. */
            protected String HELP_BUTTON_TEXT = "Help";

            /** User name label. */
            protected String UNAME_LABEL_TEXT = "User: ";

            /** Password label. */
            protected String PASSWORD_LABEL_TEXT = "Password: ";

            /** Target label. */
            protected String TARGET_LABEL_TEXT = "Target: ";

            /** Message to display if user name has not been typed. */
            protected String UNAME_NOT_SET_MESSAGE_TEXT   = "User name not set.";

            /** Message to display if password has not been typed. */
            protected String PASSWORD_NOT_SET_MESSAGE_TEXT   = "Password not set.";

            /** Message to display if new password has not been typed. */
            protected String NEW_PASSWORD_NOT_SET_MESSAGE_TEXT   = "New password not set.";

            /** Message to display if new verification password has not been typed. */
            protected String NEW_PASSWORD_VERIF_MISSING_MESSAGE_TEXT = "New password verification is missing";

            /** Message to display if the new password text fields have different values. */
            protected String NEW_PASSWORD_DIFFER_MESSAGE_LABEL_TEXT = "Two different values for new password were typed.";

            /** Message to display if server response is unknown. */
            protected String UNKNOWN_SERVER_RESPONSE_TEXT = "Unknown server response.";

            /** Message to display if password is expired. */
            protected String PASSWORD_EXPIRED_MESSAGE_TEXT = "Old password expired and must be replaced";

            /** Message to display if new password is invalid. */
            protected String INVALID_NEW_PASSWORD_MESSAGE_TEXT = "Invalid password value. Try another one.";

            /** Old password label for secon step. */
            protected String OLD_PASSWORD_LABEL_TEXT = "Old password:";

            /** New password label for secon step. */
            protected String NEW_PASSWORD_LABEL_TEXT = "New password:";

            /** New password verification label for secon step. */
            protected String NEW_PASSWORD_VERIFICATION_LABEL_TEXT = "Verify new password:";

            /** Login help text. */
            protected String LOGIN_HELP =
                            UNAME_LABEL_TEXT  + " - user name.\n" +
                            PASSWORD_LABEL_TEXT + " - user password.\n" +
                            TARGET_LABEL_TEXT + " - user target domain.";

           /** Login 2nd step help text. */
            protected String LOGIN_2nd_STEP_HELP =
                            OLD_PASSWORD_LABEL_TEXT  + " - old password.\n" +
                            NEW_PASSWORD_LABEL_TEXT + " - new password.\n" +
                            NEW_PASSWORD_VERIFICATION_LABEL_TEXT + " - new password veification.\n";

            /** Message to display if failure occur but no failure message is available.  */
            protected String UNKNOWN_FAILURE_MESSAGE = "Unknown failure.";

            /** Message to display if server response is not supported.  */
            protected String UNSUPPORTED_SERVER_RESPONSE_MESSAGE = "Unknown server response.";


            /**
             * The icon to be used in the login user interface
             */
            protected Icon icon = null;

    /**
     * Leaves icon null; only init sets it, so a pane built before init runs shows no icon label.
     */
    public WDataCollectorModule() {
        super();
    }

    //===Overriding super methods===

    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
        // Runs the superclass initialization before the icon property is read; if it throws, no
        // icon is loaded.
        super.init(context, config);

        //load the icon image from the file
        String iconFileName = config.getString(PN_ICON_FILE, DEFAUL_ICON_FILE);

        // When the name has no directory part, it is resolved under the fixed resource package.
        // For example, "Mellano.jpg" becomes "mellano/uamsimpl/client/ejb/admin/res/Mellano.jpg". A
        // name with a directory is used as given.
        String iconFullName = null;
        // Handles a null configured name, which clears the icon further down instead of attempting
        // a resource lookup.
        if (iconFileName == null) {
            iconFullName = null;
        }
        else {
            //check if iconFileName denotes a full file path or just a file name
            File f = new File(iconFileName);
            // java.io.File.getParent returns null when the name has no separator, so "Mellano.jpg"
            // takes the resource-package branch, while "img/logo.jpg" has the parent "img" and is
            // used unchanged.
            if (f.getParent() == null) {
                iconFullName = "mellano/uamsimpl/client/ejb/admin/res/" + iconFileName;
            }
            else {
                iconFullName = iconFileName;
            }
        }

        if (iconFullName != null) {

            // The name is resolved on the system class loader's class path, not on the file
            // system, so even a name with a directory is treated as a resource path relative to
            // the class path roots.
            URL iconURL = ClassLoader.getSystemResource(iconFullName);
            // A missing resource gives a null URL; icon then keeps its earlier value (null on the
            // first init), and the panes are built without the icon label.
            if (iconURL != null) {
                icon = new ImageIcon(iconURL);
            }
        }
        else {
            // Clears any icon left from an earlier init when no name is configured.
            icon = null;
        }

    }


    //===Service implementation===
    protected UamsService createService() {
        // Each call returns a new collector. As an inner class it reads this module's label texts
        // and icon directly, so later changes to those fields show up in later dialogs.
        return new SwingCollector();
    }




    //===SwingCollector===

    protected class SwingCollector implements InteractiveDataCollector {

            /** The text field for user name. */
            protected JTextField unameField;

            /** The text field for user password. */
            protected JPasswordField pswField;

            /** The text field for new user password. */
            protected JPasswordField newPswField;

            /** The text field for new user password verification. */
            protected JPasswordField newPswVerifField;

            /** The text field for user target domain. */
            protected JTextField targetField;

        public SwingCollector() {
        }

        /**
         * A mutable holder is needed because anonymous listeners can capture only final locals.
         * The button and window handlers must still change the cancel flag that collectLoginData
         * reads after the dialog closes.
         */
        class BooleanWrapper {
            boolean b;
        }

        /**
         * Collects input data for first step.
         */
        public UamsLoginInputData collectLoginData() throws UamsOperationException {

            // The flag starts as true, so every way the dialog can end, other than an OK press
            // that passes validation, counts as a cancel.
            final BooleanWrapper cancelPressed = new BooleanWrapper();
            cancelPressed.b = true;

            // The dialog is modal and has no owner frame, so setVisible(true) below blocks the
            // calling thread until a listener hides the dialog.
            final JDialog dialog = new JDialog( (Frame) null, DIALOG_TITLE, true);
            dialog.addWindowListener(
                new WindowAdapter(){
                    // JDialog's default close operation hides the dialog, which releases the
                    // blocked setVisible call. The flag is set again here so this exit counts as a
                    // cancel.
                    public void windowClosing(WindowEvent e) {
                        cancelPressed.b = true;
                    }
                }
            );

            //create the button box 2nd line
            Box buttonBox2 = new Box(BoxLayout.X_AXIS);
            final JButton okButton = new JButton(OK_BUTTON_TEXT);
            buttonBox2.add(okButton);
            buttonBox2.add(Box.createHorizontalStrut(5));
            // Making OK the root pane's default button lets Enter submit the form through the same
            // validation as a click.
            dialog.getRootPane().setDefaultButton(okButton);
            okButton.addActionListener(
                new ActionListener() {
                     // A failed check has already shown its own message; the dialog stays open so
                     // the user can correct the fields.
                     public void actionPerformed(ActionEvent e) {
                        //check the input provided in the text controls
                        if (checkFirstStepInput() == true) {
                            cancelPressed.b = false;
                            dialog.setVisible(false);
                        }
                    }
                }
            );
            JButton cancelButton = new JButton(CANCEL_BUTTON_TEXT);
            cancelButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                       cancelPressed.b = true;
                       dialog.setVisible(false);
                    }
                }
            );
            buttonBox2.add(cancelButton);
            buttonBox2.add(Box.createHorizontalStrut(5));
            JButton helpButton = new JButton(HELP_BUTTON_TEXT);
            helpButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                        // The help text goes in a read-only text area so its newline-separated
                        // lines keep their layout.
                        JTextArea messageText = new JTextArea(LOGIN_HELP);

                        messageText.setBackground(Color.lightGray);
                        messageText.setEditable(false);

                        JOptionPane.showMessageDialog(
                            null,
                            messageText,
                            "Login help",
                            JOptionPane.INFORMATION_MESSAGE
                        );
                    }
                }
            );
            buttonBox2.add(helpButton);

            Box mainBox1 = new Box(BoxLayout.Y_AXIS);
            // createFirstStepPane must run here, before any button can be pressed, because it
            // creates the fields that checkFirstStepInput and createFirstStepInputData read.
            mainBox1.add(createFirstStepPane());
            mainBox1.add(Box.createVerticalStrut(5));
            mainBox1.add(buttonBox2);
            JPanel dialComponent = new JPanel(new BorderLayout());
            dialComponent.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
            dialComponent.add(mainBox1);

            dialog.setContentPane(dialComponent);
            // pack must come before positionDialogAtCenter, which centres the dialog using its
            // packed width and height.
            dialog.pack();
            positionDialogAtCenter(dialog);
            unameField.requestFocus();
            dialog.setResizable(false);

            // show dialog
            dialog.setVisible(true);
            // Disposing releases the dialog once the modal call returns. The typed text stays
            // readable in the Swing field objects kept by the collector.
            dialog.dispose();
            // When AWT knows more than one frame, the next-to-last entry of Frame.getFrames is
            // re-enabled, shown and focused. With frames [A, B] that is A; with a single frame
            // nothing happens.
            Frame[] frames = Frame.getFrames();
            int frLength = (frames == null) ? 0 : frames.length;
            if (frLength > 1) {
                Frame f = frames[frLength - 2];
                f.setEnabled(true);
                f.show();
                f.requestFocus();
            }

            // A cancel returns null. Otherwise the fields are read only after validation passed,
            // so the user name and password are non-empty.
            if(cancelPressed.b == true)
                return null;
            else{
               return createFirstStepInputData();
            }
        }

        /**
         * Collects input data for second step.
         */
        public UamsLoginInputData collectLoginData(UamsLoginSPResponse prevStepInfo) throws UamsOperationException {

            // The previous status is checked before any dialog is built. An unsupported status
            // throws here, so no second-step dialog appears.
            checkServerResponse(prevStepInfo);

            final BooleanWrapper cancelPressed = new BooleanWrapper();
            cancelPressed.b = true;

            final JDialog dialog = new JDialog( (Frame) null, DIALOG_TITLE, true);
            dialog.addWindowListener(
                new WindowAdapter(){
                    public void windowClosing(WindowEvent e) {
                        cancelPressed.b = true;
                    }
                }
            );

            //create the button box 2nd line
            Box buttonBox2 = new Box(BoxLayout.X_AXIS);
            final JButton okButton = new JButton(OK_BUTTON_TEXT);
            buttonBox2.add(okButton);
            buttonBox2.add(Box.createHorizontalStrut(5));
            dialog.getRootPane().setDefaultButton(okButton);
            // OK hides the dialog only when checkSecondStepInput accepts the user name and all
            // three password fields.
            okButton.addActionListener(
                new ActionListener() {
                     public void actionPerformed(ActionEvent e) {
                        //check the input provided in the text controls
                        if (checkSecondStepInput() == true) {
                            cancelPressed.b = false;
                            dialog.setVisible(false);
                        }
                    }
                }
            );
            JButton cancelButton = new JButton(CANCEL_BUTTON_TEXT);
            cancelButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                       cancelPressed.b = true;
                       dialog.setVisible(false);
                    }
                }
            );
            buttonBox2.add(cancelButton);
            buttonBox2.add(Box.createHorizontalStrut(5));
            JButton helpButton = new JButton(HELP_BUTTON_TEXT);
            helpButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {

                        JTextArea messageText = new JTextArea(LOGIN_2nd_STEP_HELP);

                        messageText.setBackground(Color.lightGray);
                        messageText.setEditable(false);

                        JOptionPane.showMessageDialog(
                            null,
                            messageText,
                            "Login help",
                            JOptionPane.INFORMATION_MESSAGE
                        );
                    }
                }
            );
            buttonBox2.add(helpButton);

            Box mainBox = new Box(BoxLayout.Y_AXIS);
            // Builds a fresh set of fields, including the two new-password fields that exist only
            // in this step. They replace the references left by any earlier dialog.
            mainBox.add(createSecondStepPane(prevStepInfo));
            mainBox.add(Box.createVerticalStrut(5));
            mainBox.add(buttonBox2);

            JPanel dialComponent = new JPanel(new BorderLayout());
            dialComponent.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
            dialComponent.add(mainBox);

            dialog.setContentPane(dialComponent);
            dialog.pack();
            positionDialogAtCenter(dialog);
            unameField.requestFocus();
            dialog.setResizable(false);

            // show dialog
            dialog.setVisible(true);
            dialog.dispose();
            Frame[] frames = Frame.getFrames();
            int frLength = (frames == null) ? 0 : frames.length;
            // Reactivates a frame the same way as the first step.
            if (frLength > 1) {
                Frame f = frames[frLength - 2];
                f.setEnabled(true);
                f.show();
                f.requestFocus();
            }

            if(cancelPressed.b == true)
                return null;
            else{
               // Returns a set-credentials request carrying both the old and the new password.
               return createSecondStepInputData();
            }
        }

        /**
         * The login context is not consulted; this overload always shows the first-step dialog.
         */
        public UamsLoginInputData collectLoginData(UamsLoginContext context) throws
            UamsOperationException {
          return collectLoginData();
        }

        /**
         * Blocks until the user dismisses the message, because showMessage shows a modal dialog.
         */
        public void sendErrorMessage(String message) throws UamsOperationException {

            showMessage(message);
        }



      //===Auxilary methods===

        protected void positionDialogAtCenter (Dialog dialog) {

            //get the screen size
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            // Centring subtracts the dialog size from the screen size and halves the result. On a
            // 1280x1024 screen a 300x200 dialog goes to (490, 412); a dialog larger than the
            // screen gets negative coordinates.
            int screenHeight = screen.height;
            int screenWidth  = screen.width;

            //get the dialog size
            int dialogHeight = dialog.getHeight();
            int dialogWidth = dialog.getWidth();

            //define the x, y coordinates for dialog to be placed at screen center
            int ycoord = (screenHeight - dialogHeight)/2;
            int xcoord = (screenWidth  - dialogWidth)/2;

            //set the dialog position at screen center
            dialog.setLocation(xcoord, ycoord);
        }

        /**
         * Lays out labels and fields as two vertical columns side by side, with the icon on the
         * left when one was loaded. The label order must match the field order for the rows to
         * line up.
         */
        protected Component createFirstStepPane() {
            Box labelBox = new Box(BoxLayout.Y_AXIS);
            labelBox.add(new JLabel(UNAME_LABEL_TEXT));
            labelBox.add(new JLabel(PASSWORD_LABEL_TEXT));
            labelBox.add(new JLabel(TARGET_LABEL_TEXT));

            Box textBox = new Box(BoxLayout.Y_AXIS);
            // Assigns new fields to the collector's shared references, so later reads see this
            // pane's input. The value 14 is the column count that sets each field's preferred
            // width.
            unameField = new JTextField(14);
            textBox.add(unameField);
            pswField = new JPasswordField(14);
            pswField.setEchoChar('*');
            textBox.add(pswField);
            targetField = new JTextField("", 14);
            textBox.add(targetField);

            Box mainBox = new Box(BoxLayout.X_AXIS);
            if (icon != null) {
                mainBox.add(new JLabel(icon));
            }
            mainBox.add(Box.createHorizontalStrut(10));
            mainBox.add(labelBox);
            mainBox.add(Box.createHorizontalStrut(5));
            mainBox.add(textBox);

            return mainBox;
        }

        protected boolean checkFirstStepInput() {

            // Both values are trimmed before checking, so input made only of spaces counts as
            // empty, and leading or trailing spaces in a password are ignored.
            String uname  = unameField.getText().trim();
            String password = (new String(pswField.getPassword())).trim();

            String messageText = null;
            boolean errorFound = false;

            // The user name is checked before the password, so only the first missing field is
            // reported. The target field is optional and is never checked.
            if ((uname == null) || (uname.equals("") == true)) {
                errorFound = true;
                messageText = UNAME_NOT_SET_MESSAGE_TEXT;
            }

            else if ((password == null) || (password.equals("") == true)) {
                errorFound = true;
                messageText = PASSWORD_NOT_SET_MESSAGE_TEXT;
            }

            if (errorFound == true) {

                // The message dialog is modal, so the OK listener that called this method waits
                // until the user dismisses it before the login dialog takes input again.
                showMessage(messageText);
                return false;
            }
            return true;
        }

        protected LoginInputData createFirstStepInputData() {
            String uname  = unameField.getText().trim();
            // The password is trimmed the same way as in checkFirstStepInput, so the credential
            // holds exactly the text that passed validation; " secret " is sent as "secret".
            String password = (new String(pswField.getPassword())).trim();
            String target  = targetField.getText().trim();
            // A blank target is passed on as null rather than as an empty string, so "  " and ""
            // both mean no target.
            if ((target != null) && (target.equals("") == true)) {
                target = null;
            }

            // create new credential
            UamsPasswordCredential credential = new UamsPasswordCredential(password);
            // Passes 0L in the position where the second step passes SET_CREDENTIALS, with no additional data.
            LoginInputData inputLoginData = new LoginInputData(uname, credential, target,
                    0L, localHost, localHost, null);
            return inputLoginData;
        }

        protected void checkServerResponse (UamsLoginSPResponse prevStepInfo) throws UamsOperationException {

            // The bits are tested in order, so a status with both set, such as 0x300, reports only
            // the invalid-new-password message. Either known bit lets the second step continue
            // after the message is dismissed.
            String messageText;

            // 0x100: new credential rejected, 0x200: credential expired
            if ((prevStepInfo.getLoginCtx().getUserStatus() & 0x100L) != 0) {
                messageText = INVALID_NEW_PASSWORD_MESSAGE_TEXT;
                showMessage(messageText);
            }
            else if ((prevStepInfo.getLoginCtx().getUserStatus() & 0x200L) != 0) {
                messageText = PASSWORD_EXPIRED_MESSAGE_TEXT;
                showMessage(messageText);
            }
            else {
                // Any other status is reported in an error dialog titled ERROR_TITLE. The
                // exception is thrown to the caller of collectLoginData only after the user
                // dismisses that dialog.
                JTextArea messageTextArea = new JTextArea(UNKNOWN_SERVER_RESPONSE_TEXT);

                messageTextArea.setBackground(Color.lightGray);
                messageTextArea.setEditable(false);

                JOptionPane.showMessageDialog(
                    null,
                    messageTextArea,
                    ERROR_TITLE,
                    JOptionPane.ERROR_MESSAGE
                );

                throw new UamsOperationException(UNKNOWN_SERVER_RESPONSE_TEXT);
            }
        }

        /**
         * Builds the second-step layout the same way as the first step, with five labels matched
         * in order to five fields. The user name and target fields are wider, at 20 columns.
         */
        protected Component createSecondStepPane(UamsLoginSPResponse prevStepInfo) {
            Box labelBox = new Box(BoxLayout.Y_AXIS);
            labelBox.add(new JLabel(UNAME_LABEL_TEXT));
            labelBox.add(new JLabel(OLD_PASSWORD_LABEL_TEXT));
            labelBox.add(new JLabel(NEW_PASSWORD_LABEL_TEXT));
            labelBox.add(new JLabel(NEW_PASSWORD_VERIFICATION_LABEL_TEXT));
            labelBox.add(new JLabel(TARGET_LABEL_TEXT));

            Box textBox = new Box(BoxLayout.Y_AXIS);
            unameField = new JTextField(20);
            textBox.add(unameField);
            pswField = new JPasswordField(14);
            pswField.setEchoChar('*');
            textBox.add(pswField);
            newPswField = new JPasswordField(14);
            newPswField.setEchoChar('*');
            textBox.add(newPswField);
            newPswVerifField = new JPasswordField(14);
            newPswVerifField.setEchoChar('*');
            textBox.add(newPswVerifField);
            targetField = new JTextField("", 20);
            textBox.add(targetField);

            Box mainBox = new Box(BoxLayout.X_AXIS);
            if (icon != null) {
                mainBox.add(new JLabel(icon));
            }
            mainBox.add(Box.createHorizontalStrut(10));
            mainBox.add(labelBox);
            mainBox.add(Box.createHorizontalStrut(5));
            mainBox.add(textBox);

            return mainBox;
        }

        protected boolean checkSecondStepInput() {

            // All four inputs are trimmed before checking, as in the first step.
            String uname  = unameField.getText().trim();
            String password = (new String(pswField.getPassword())).trim();
            String newPassword = (new String(newPswField.getPassword())).trim();
            String verifNewPassword = (new String(newPswVerifField.getPassword())).trim();

            String messageText = null;
            boolean errorFound = false;

            // The checks run in field order and stop at the first problem: user name, old
            // password, new password, verification, then whether the two new values are equal.
            if ((uname == null) || (uname.equals("") == true)) {
                errorFound = true;
                messageText = UNAME_NOT_SET_MESSAGE_TEXT;
            }

            else if ((password == null) || (password.equals("") == true)) {
                errorFound = true;
                messageText = PASSWORD_NOT_SET_MESSAGE_TEXT;
            }

            else if ((newPassword == null) || (newPassword.equals("") == true)) {
                errorFound = true;
                messageText = NEW_PASSWORD_NOT_SET_MESSAGE_TEXT;
            }

            else if ((verifNewPassword == null) || (verifNewPassword.equals("") == true)) {
                errorFound = true;
                messageText = NEW_PASSWORD_VERIF_MISSING_MESSAGE_TEXT;
            }

            else if (newPassword.equals(verifNewPassword) == false) {
                // On a mismatch, both new-password fields are cleared and focus moves to the first
                // of them, while the user name and old password are kept. For example, "abc"
                // against "abd" empties both new fields.
                errorFound  = true;
                messageText = NEW_PASSWORD_DIFFER_MESSAGE_LABEL_TEXT;
                newPswField.setText(null);
                newPswVerifField.setText(null);
                newPswField.requestFocus();
            }

            if (errorFound == true) {

                showMessage(messageText);
                return false;
            }
            return true;
        }

        protected LoginInputData createSecondStepInputData() {
            String uname  = unameField.getText().trim();
            String password = (new String(pswField.getPassword())).trim();
            // The verification value is not read again here, because checkSecondStepInput already
            // required it to equal the new password.
            String newPassword = (new String(newPswField.getPassword())).trim();
            String target  = targetField.getText().trim();
            if ((target != null) && (target.equals("") == true)) {
                target = null;
            }

            // create old credential
            UamsPasswordCredential oldCredential = new UamsPasswordCredential(password);

            // create new credential
            UamsPasswordCredential newCredential = new UamsPasswordCredential(newPassword, System.currentTimeMillis() + credExpiration);
            // The new credential expires at the current time in milliseconds plus credExpiration,
            // so a credExpiration of 86400000 makes it expire one day after this call. It travels
            // in the additional-data table under the key "new_credential", while the old password
            // stays the main credential.
            Hashtable addData = new Hashtable();
            addData.put("new_credential", newCredential);
            // Both address arguments receive the same localHost value, as in the first-step
            // request.
            LoginInputData inputLoginData = new LoginInputData(uname, oldCredential, target,
                    UamsLoginInputData.SET_CREDENTIALS, localHost, localHost,addData);
            return inputLoginData;
        }

        /**
         * Shows messageText in a read-only light-gray text area inside a modal information dialog
         * titled DIALOG_TITLE. The method returns only after the user closes that dialog.
         */
        protected void showMessage(String messageText) {

            // show the message
            JTextArea jTextArea = new JTextArea(messageText);
            jTextArea.setBackground(Color.lightGray);
            jTextArea.setEditable(false);

            JDialog d = (new JOptionPane(jTextArea, JOptionPane.INFORMATION_MESSAGE)).createDialog(null, DIALOG_TITLE);
            // show blocks until the option pane is closed. dispose then frees the dialog, since
            // createDialog builds a new one on every call.
            d.show();
            d.dispose();
        }
    }// End of SwingCollector class
}

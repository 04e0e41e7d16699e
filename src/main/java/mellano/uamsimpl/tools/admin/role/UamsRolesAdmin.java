package mellano.uamsimpl.tools.admin.role;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This console provide means to administer the repostory 
 * items related to UAMS roles.
 */
public class UamsRolesAdmin extends Frame
{

    protected RoleMenuBar menuBar = null;
    protected Frame frame = null;

    /** As an aplet or as a main(). */
    boolean inAnApplet = true;

    // Events listeners.
    private ActionListener alistener = new MyActionListener();
    private ItemListener ilistener = new MyItemListener();
    private ItemListener iclistener = new MyItemChangeListener();

    // Roles repository navigation panel.
    private RolesList roles = new RolesList(10);

    //Roles magnipulation panel
    RoleCardPanel rolePanel = null;
    Panel blank = null;

    Panel main = null;

    // UAMS Objects
    protected UamsManager manager = null;
    protected String ticket = null;

    // Set by saveRole(RoleObject) when the last repository save did not succeed.
    private boolean saveFailed = false;

    /**
     * Construct and open default size Frame console.
     */
    public UamsRolesAdmin(String ticket) throws UamsException
    {
        // The default console is 400 by 400 pixels.
        this(400, 400, ticket);
    }

    /**
     * Construct and open specified size Frame console.
     * @param x the console width
     * @param y the console height
     */
    public UamsRolesAdmin(int x, int y, String ticket) throws UamsException
    {
        // Initialize objects
        manager = UamsSystem.getUamsManager();
        this.ticket = ticket;
        // The session is opened with null. The ticket is kept apart and passed on every manager
        // call.
        manager.openUamsSession(null);

        // Prepaire events handlers.
        roles.addItemListener(ilistener);
        roles.addKeyListener(new KeyListener()
            {
                public void keyTyped(KeyEvent e)
                {
                    char c = e.getKeyChar();
                    // The guard keeps a key typed into an empty list from calling find() and
                    // select().
                    if (roles.getItemCount() > 0)
                        roles.select(roles.find(c));
                }

                public void keyPressed(KeyEvent e)
                {
                }

                public void keyReleased(KeyEvent e)
                {
                }
            });

        // Construct the console GUI.
        rolePanel = new RoleCardPanel(this, roles, 6);
        blank = new Panel();
        blank.add("Center", new Label("No role selected."));
        menuBar = new RoleMenuBar(alistener);
        // The card names "blank" and "role" must match the names used by setBlank() and
        // MyItemListener.
        main = new Panel(new CardLayout());
        main.add("blank", blank);
        main.add("role", rolePanel);

        Panel scenter = new Panel();
        scenter.setLayout(new BorderLayout());
        scenter.setBackground(Color.lightGray);
        scenter.add("North", roles);
        scenter.add("Center", main);

        setLayout(new BorderLayout());
        setBackground(Color.lightGray);
        add("Center", scenter);

        // Set frame properties
        setMenuBar(menuBar);
        setSize(x, y);
        // Closing the window goes through exit(), so a cancelled save prompt leaves the window
        // open.
        addWindowListener(new WindowAdapter()
            {
                public void windowClosing(WindowEvent e)
                {
                    // Exit the console.
                    exit();
                }
            });
    }

    /**
     * Exit the console program.
     * Ask the user to save all the changes, if present.
     */
    protected void exit()
    {
        // Check if any role was changed and not saved.
        boolean found = false;
        for (int ii = 0; ii < roles.getItemCount(); ii++)
            if (((RoleObject)roles.getObject(ii)).getChanged())
            {
                found = true;
                break;
            }
        // if no changes were found, then allow unconditional exit.
        if (found)
        {
            // There are changes in roles, ask if to save.
            InputDialog.openInputDialog(this, "Closing program",
                                        "Do you want to save changes?",
                                        1);
            // A status of 1 or -1 keeps the console open, and 0 saves everything first. Any other
            // value exits without saving.
            int res = InputDialog.getStatus();
            if (res == 1 || res == -1)
                return; // If answer was cancel or closed, do not close.
            else if (res == 0)
            {
                saveAllRole();
                for (int ii = 0; ii < roles.getItemCount(); ii++)
                    if (((RoleObject)roles.getObject(ii)).getChanged())
                        return;
            }
        }
        // In applet mode nothing more happens after the optional save.
        if (!inAnApplet)
            System.exit(0);
    }

    /**
     * When icon or menu button has been clicked, this method
     * select the appropriate action to be performed.
     */
    private class MyActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ae)
        {
            // Menu items report their label as the action command, which is why the ToolBar
            // constants can be compared here.
            String label = ae.getActionCommand();
            if (label.equals(ToolBar.NEW_MI_STR))
                newRole();
            else if (label.equals(ToolBar.OPEN_MI_STR))
                openRole();
            else if (label.equals(ToolBar.SAVE_MI_STR))
            {
                // getSelectedIndex() gives -1 when nothing is selected. saveRole, closeRole and
                // deleteRole return early on a negative index.
                int index = roles.getSelectedIndex();
                saveRole(index);
            }
            else if (label.equals(ToolBar.SAVEALL_MI_STR))
                saveAllRole();
            else if (label.equals(ToolBar.CLOSE_MI_STR))
            {
                int index = roles.getSelectedIndex();
                closeRole(index);
            }
            else if (label.equals(ToolBar.CLOSEALL_MI_STR))
                closeAllRole();
            else if (label.equals(ToolBar.DELETE_MI_STR))
            {
                int index = roles.getSelectedIndex();
                deleteRole(index);
            }
            else if (label.equals(ToolBar.EXIT_MI_STR))
                exit();
            else if (label.equals("Search"))
                searchRoles();
            else if (label.equals(ToolBar.ABOUT_MI_STR))
                about();
        }
    }

    /**
     * Refresh the role entry in the roles list when a role object changes.
     */
    protected class MyItemChangeListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent ie)
        {
            // State 3 is the role object's change notification.
            if (ie.getStateChange() != 3)
                return;
            // The event item is an Integer list index. A negative value means the role does not
            // know its index, so the current selection is used.
            int index = ((Integer)ie.getItem()).intValue();
            if (index < 0)
                index = roles.getSelectedIndex();
            // The event source is the changed RoleObject itself. Selecting it again afterwards
            // keeps the role panel on it.
            roles.updateItem((RoleObject)ie.getItemSelectable(), index);
            roles.select(index);
        }
    }

    /**
     * Update the role pannel when a role is selected.
     */
    protected class MyItemListener implements ItemListener
    {
        public void itemStateChanged(ItemEvent ie)
        {
            if (ie.getStateChange() != ItemEvent.SELECTED)
                return;
            // The item is cast to an Integer index into the roles list.
            int index = ((Integer)ie.getItem()).intValue();
            rolePanel.setRole((RoleObject)roles.getObject(index));
            ((CardLayout)main.getLayout()).show(main, "role");
        }
    }

    /**
     * Blank the rolePanel.
     */
    protected void setBlank()
    {
        ((CardLayout)main.getLayout()).show(main, "blank");
    }

    /**
     * Show the information on this console.
     */
    protected void about()
    {
        InformationDialog.openInfoDialog(this, "About",
                                         new String[] {
                                            "", " UAMS Role Adminstration console.",
                                            ""});
    }

    /**
     * Create new enpty role.
     */
    protected void newRole()
    {
        // Get the role name from the user.
        TextField tf = new TextField();
        // The size is set before the dialog lays out the field, to give it a usable width.
        tf.setSize(60, 0);
        InputDialog.openInputDialog(this, "New role", new Component[] {
                                        new Label("Enter role name : "), tf});
        // Only status 0 goes on. Any other status leaves the list unchanged.
        if (InputDialog.getStatus() != 0)
            return;
        String strRole = tf.getText();

        // Check if the role is already loaded to the roles list.
        int index = roles.contains(strRole);
        // A name that is already loaded is only selected, so the list never holds two entries with
        // one name. No check is made here on an empty name.
        if (index >= 0)
        {
            roles.select(index);
            return;
        }

        // Create the proper object.
        RoleObject ro = new RoleObject(strRole);
        // The listener is attached before the role enters the list, so later edits refresh its
        // entry.
        ro.addItemListener(iclistener);
        index = roles.add(ro);
        roles.select(index);
    }

    /**
     * Open existing role from the DB.
     */
    protected void openRole()
    {
        // Get the role name from the user.
        TextField tf = new TextField();
        tf.setSize(60, 0);
        InputDialog.openInputDialog(this, "Open role", new Component[] {
                                        new Label("Enter role name : "), tf});
        if (InputDialog.getStatus() != 0)
            return;
        String strRole = tf.getText();

        // Check if the role is already loaded to the roles list.
        int index = roles.contains(strRole);
        if (index >= 0)
        {
            roles.select(index);
            return;
        }

        // Get the requested role from the UAMS.
        try
        {
            UamsRole role = manager.getRole(ticket, strRole);
            RoleObject ro = new RoleObject(role);
            ro.addItemListener(iclistener);
            index = roles.add(ro);
            roles.select(index);
        }
        catch (UamsNotFoundException ex)
        {
            // A role that is not found leaves the list unchanged.
            InformationDialog.openInfoDialog(this, "Info",
                                             "Role " + strRole +
                                             " was not found.");
        }
        catch (UamsException ex)
        {
            // Unexpected.
            InformationDialog.openInfoDialog(this, "Error", "Unexpected error.");
        }
    }

    /**
     * Search roles from the repository by
     * giving appropriate search filter and maximum number of roles.
     */
    protected void searchRoles()
    {
        // Get the role name from the user.
        TextField tf = new TextField("(role=*)");
        tf.setSize(60, 0);
        // The defaults match every role, up to 1000 of them.
        TextField tf1 = new TextField("1000");
        InputDialog.openInputDialog(this, "Search roles", new Component[] {
                                        new Label("Enter roles search filter :"),
                                        tf, new Label(
            "Enter roles maximum number :"),
                                        tf1});
        if (InputDialog.getStatus() != 0)
            return;
        String strFilter = tf.getText();
        int maxRoles = 1000;
        try
        {
            // A non-numeric count stops the search before the repository is called. Zero or
            // negative values are passed on unchecked.
            maxRoles = Integer.parseInt(tf1.getText());
        }
        catch (NumberFormatException ex)
        {
            InformationDialog.openInfoDialog(this, "Error",
                                             "Illegal roles number.");
            return;
        }

        // Call the UAMS to find roles according to the given filter.
        try
        {
            UamsEnumeration enu = manager.getRoles(ticket, strFilter, maxRoles);

            int first = -1;
            // First cycle to get roles from the DB.
            while (enu.hasMore())
            {
                UamsRole role = (UamsRole)enu.next();
                RoleObject ro = new RoleObject(role);
                ro.addItemListener(iclistener);
                // A role that is already loaded is selected and skipped. The new RoleObject built
                // for it is dropped.
                int index = roles.contains(ro.getName());
                // Check if the role already is in the roles list.
                if (index >= 0)
                {
                    roles.select(index);
                    continue;
                }
                // Add this role to the role list.
                index = roles.add(ro);
                // Take first roles in the role list.
                if (first < 0)
                    first = index;
                // add() may return an index lower than an earlier one, so the smallest new index
                // is kept. If every result was already loaded, first stays -1.
                if (first > index)
                    first = index;
            }
            // Set the first role to be selected.
            roles.select(first);
        }
        catch (UamsException ex)
        {
            // Unexpected.
            InformationDialog.openInfoDialog(this, "Error", "Unexpected error.");
        }
    }

    /**
     * Save given role in the DB, if needed.
     * @param index the role index in the role list.
     */
    protected void saveRole(int index)
    {
        // A negative index means nothing is selected, and nothing is done.
        if (index < 0)
            return;
        // Get the right object.
        RoleObject ro = (RoleObject)roles.getObject(index);
        // Validity check.
        if (!ro.getChanged())
            return;
        // Save the role.
        saveRole(ro);
        if (saveFailed)
            return;
        // Prepaire simple settings of flags and labels.
        ro.clearFlags(index);
    }

    /**
     * Save given role in the DB, if needed.
     * This is a utility method, used by <code>closeRole()</code> and
     * save role without renewing flags and panel.
     * @param ro role object to be saved.
     */
    protected void saveRole(RoleObject ro)
    {
        // Perform save action.
        saveFailed = false;
        try
        {
            // isNew() picks addRole for a role never stored and setRole for an existing one.
            if (ro.isNew())
                manager.addRole(ticket, (UamsRole)ro.getObject());
            else
                manager.setRole(ticket, (UamsRole)ro.getObject());
        }
        catch (UamsDuplicationException ex)
        {
            // The role already exists. Notify the user.
            saveFailed = true;
            InformationDialog
                .openInfoDialog(this, "Add new role error", "Role " +
                                ro.getName() +
                                " already exists in the repository.");
        }
        catch (UamsException ex)
        {
            // Unexpected error. Notify the user.
            saveFailed = true;
            InformationDialog.openInfoDialog(this, "Error", "Unexpected error.");
        }
    }

    /**
     * Save all roles, if changed.
     */
    protected void saveAllRole()
    {
        // Scan all roles.
        for (int ii = 0; ii < roles.getItemCount(); ii++)
            saveRole(ii);
    }

    /**
     * Close the role maintanance.
     * @param index the role index in the roles list.
     */
    protected void closeRole(int index)
    {
        if (index < 0)
            return;
        // Get the right object.
        RoleObject ro = (RoleObject)roles.getObject(index);
        // Check if role was changed and close it with or without saving.
        if (ro.getChanged())
        {
            // The prompt only appears for a changed role. Any answer but 0 closes the role without
            // saving.
            InputDialog.openInputDialog(this, "Close role", "Role " +
                                        ro.getName() +
                                        " is changed. Save it?",
                                        1);
            if (InputDialog.getStatus() == 0)
            {
                saveRole(ro);
                if (saveFailed)
                    return;
            }
        }

        // Remove the role from the Role List.
        roles.removeObject(index);

        // Select the next role in the list or blank.
        if (roles.getItemCount() > 0)
            roles.select(0);
        else
            setBlank();
    }

    /**
     * Close all roles.
     */
    protected void closeAllRole()
    {
        // Scan all roles.
        while (roles.getItemCount() > 0)
        {
            int count = roles.getItemCount();
            closeRole(0); // Always on top
            if (roles.getItemCount() == count)
                return;
        }
        // Each closeRole(0) removes the head entry, so the count shrinks and the loop ends; a
        // failed save stops the loop. Every changed role gets its own prompt.
        setBlank();
    }

    /**
     * Delete the role from the repository.
     * @param index the role index in the role list.
     */
    protected void deleteRole(int index)
    {
        if (index < 0)
            return;

        // Get the right object and role name.
        RoleObject ro = (RoleObject)roles.getObject(index);
        String role = ro.getName();
        // Unsaved changes are not written first. A role that was created here and never saved is
        // reported as not found.
        try
        {
            // Try to delete the role, but DO NOT save it first.
            manager.removeRole(ticket, role);
        }
        catch (UamsNotFoundException ex)
        {
            InformationDialog.openInfoDialog(this, "Info", "Role " + role +
                                             " was not found in repository.");
        }
        catch (UamsException ex)
        {
            // Unexpected.
            InformationDialog.openInfoDialog(this, "Error", "Unexpected error.");
        }

        // Close the Role Maintanance.
        roles.removeObject(index);

        // Select the next role in the list or blank.
        if (roles.getItemCount() > 0)
            roles.select(0);
        else
            setBlank();
    }

    /**
     * Main method to test application.
     */
    public static void main(String args[]) throws Exception
    {
        UamsRolesAdmin rA = null;
        // Two or more arguments are read as width and height. Other arguments are ignored.
        if (args.length > 1)
        {
            int x, y;
            x = Integer.parseInt(args[0]);
            y = Integer.parseInt(args[1]);
            // Running from main passes a null ticket to every manager call.
            rA = new UamsRolesAdmin(x, y, null);
        }
        else
            rA = new UamsRolesAdmin(null);

        // Closing the frame will exit the console.
        // Only in main.
        rA.inAnApplet = false;
        // The console is a frame itself.
        rA.setTitle("UAMS Roles administration");
        // Show the frame.
        rA.setVisible(true);
    }

}

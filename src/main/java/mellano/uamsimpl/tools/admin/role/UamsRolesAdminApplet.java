/*
 * Runs an AWT applet for administering roles through a UamsManager built from the page's servlet
 * URL parameters. init reads page parameters, opens a session with a principal named by the
 * UamsTicket parameter, builds a role list above a card panel that shows either a placeholder or
 * the selected role's editor, and loads an initial batch of roles. Toolbar commands reach
 * MyActionListener, which dispatches to the new, open, search, find, save, close, delete and exit
 * methods. Those methods keep the list and the server in step and use the saveFailed field to
 * learn whether the last save worked. Selecting a list entry loads it into the role panel, and
 * change events from each RoleObject refresh that entry.
 */
package mellano.uamsimpl.tools.admin.role;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uamsimpl.client.manager.http.HTTPUamsManager;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.security.Principal;
import java.util.Hashtable;

public class UamsRolesAdminApplet extends Applet {

    /**
     * the frame enclosing the applet, used as owner of the dialogs
     */
    protected Frame frame = null;

    /**
     * Receives toolbar commands and maps each command string to one of the action methods below.
     */
    private ActionListener alistener = new MyActionListener();

    /**
     * Registered on the roles list only, so selection there switches the card panel to the role
     * editor.
     */
    private ItemListener ilistener = new MyItemListener();

    /**
     * Registered on every RoleObject created here, so edits to a role refresh its entry in the
     * list.
     */
    private ItemListener iclistener = new MyItemChangeListener();

    private RolesList roles;

    /**
     * Set by saveRole(RoleObject) and read right after it by saveRole(int) and closeRole; it only
     * reflects the most recent save attempt.
     */
    private boolean saveFailed = false;

    protected UamsManager manager = null;

    protected String ticketStr = null;

    /**
     * getName reads ticketStr each time it is called rather than copying it, so the value assigned
     * in init is what the manager receives.
     */
    protected Principal ticket = new Principal() {
        public String getName() {
            return ticketStr;
        }
    };

    boolean inAnApplet = true;

    /**
     * Stays 0 when the parameter is missing or not a number, because the parse failure is ignored;
     * the same holds for requestedHeight.
     */
    int requestedWidth = 0;

    int requestedHeight = 0;

    /**
     * Held in the card panel main under the name "role", beside the placeholder panel named
     * "blank".
     */
    RoleCardPanel rolePanel = null;

    Panel blank = null;

    Panel main = null;

    /** 
     * @see java.applet.Applet#init()
     */
    public void init() {
        ticketStr = getParameter("UamsTicket");
        String _requestedWidth = getParameter("WindowWidth");
        if (_requestedWidth != null) {
            try {
                requestedWidth = Integer.parseInt(_requestedWidth);
            } catch (NumberFormatException e) {
            }
        }
        String _requestedHeight = getParameter("WindowHeight");
        if (_requestedHeight != null) {
            try {
                requestedHeight = Integer.parseInt(_requestedHeight);
            } catch (NumberFormatException e) {
            }
        }

        // Walks up the container chain to the nearest Frame, which owns the dialogs; if there is
        // none, frame ends up null.
        Container parent = getParent();
        while (parent != null && !(parent instanceof Frame)) {
            parent = ((Component)parent).getParent();
        }
        frame = (Frame)parent;
        String servletTarget = getParameter("UamsServletTarget");
        // With a target parameter, the manager also gets a property table that maps "UamsURL" to
        // that target.
        if (servletTarget != null) {
            Hashtable ht = new Hashtable();
            ht.put("UamsURL", servletTarget);
            manager = new HTTPUamsManager(getParameter("UamsServletUrl"), ht);
        } else {
            manager = new HTTPUamsManager(getParameter("UamsServletUrl"));
        }
        // A failed session open is only printed; the applet goes on building its interface.
        try {
            manager.openUamsSession(ticket);
        } catch (UamsException e) {
            System.out.println("Failed to open uams session");
        }
        setFont(new Font("Helvetica", Font.PLAIN, 12));
        int lf = getFont().getSize();
        // The space left after reserving toolbar height is split into rows of lf + 3 pixels; with
        // lf = 12 and a height of 400, okHeight is 86 and totalHeight is 314 / 15 = 20.
        int okHeight = (lf + 8) * 3 + 26;
        int totalHeight = (requestedHeight - okHeight) / (lf + 3); 
        int val1 = totalHeight / 2;
        int val2 = totalHeight - val1;
        // An even split is skewed by one toward the list: 20 rows become 10 and 10, then 11 for
        // the list and 9 for the role panel.
        if (val2 == val1) {
            val2++;
            val1--;
        }
        roles = new RolesList(val2);  // one value for the list
        roles.addItemListener(ilistener);
        // Typing a character jumps to the entry that roles.find returns for it, but only when the
        // list has entries.
        roles.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent k) {
                char ch = k.getKeyChar();
                if (roles.getItemCount() > 0) {
                    int index = roles.find(ch);
                    roles.select(index);
                }
            }
            public void keyPressed(KeyEvent k) {}
            public void keyReleased(KeyEvent k) {}
        });
        rolePanel = new RoleCardPanel(frame, roles, val1);  // the other for the role panel
        blank = new Panel();
        blank.add("Center", new Label("No role selected."));
        main = new Panel(new CardLayout());
        main.add("blank", blank);
        main.add("role", rolePanel);
        Panel rolesRole = new Panel();
        rolesRole.setLayout(new BorderLayout());
        rolesRole.setBackground(Color.lightGray);
        rolesRole.add("North", roles);
        rolesRole.add("Center", main);
        Panel tmp = new Panel(new BorderLayout());
        tmp.add("North", new ToolBar(alistener));
        tmp.add("Center", rolesRole);
        setLayout(new GridLayout(1, 0));
        setBackground(Color.lightGray);
        add(tmp);
        setSize(requestedWidth, requestedHeight);
        // search roles up to the given maximum number
        String _maxRoles = getParameter("MaxRoles");
        // Used when MaxRoles is missing or not a number; the null filter is passed to the manager
        // unchanged.
        int maxRoles = 1000;
        if (_maxRoles != null) {
            try {
                maxRoles = Integer.parseInt(_maxRoles);
            } catch (NumberFormatException e) {
            }
        }
        searchRoles(null, maxRoles);
    }

    /**
     * Asks before leaving only if at least one listed role reports a change.
     */
    protected void exit() {
        boolean isModify = false;
        for (int i = 0; i < roles.getItemCount(); i++) {
            RoleObject obj = (RoleObject)roles.getObject(i);
            if (obj.getChanged()) {
                isModify = true;
                break;
            }
        }
        if (isModify) {
            InputDialog.openInputDialog(frame, "Closing program", "Do you want to save changes?", 1);
            int status = InputDialog.getStatus();
            // Status 1 or -1 cancels the exit, 0 saves every role first, and any other status
            // exits without saving.
            if (status == 1 || status == -1) {
                return;
            } else if (status == 0) {
                saveAllRole();
            }
        }
        // The process is ended only when not running as an applet; inside a browser this method
        // just returns.
        if (!inAnApplet) {
            System.exit(0);
        }
    }

    private class MyActionListener implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            String actionCommand = ev.getActionCommand();
            if (actionCommand.equals("New")) {
                newRole();
            } else if (actionCommand.equals("Open")) {
                openRole();
            } else if (actionCommand.equals("Save")) {
                int index = roles.getSelectedIndex();
                saveRole(index);
            } else if (actionCommand.equals("Save All")) {
                saveAllRole();
            } else if (actionCommand.equals("Close")) {
                int index = roles.getSelectedIndex();
                closeRole(index);
            } else if (actionCommand.equals("Close All")) {
                closeAllRole();
            } else if (actionCommand.equals("Delete")) {
                int index = roles.getSelectedIndex();
                deleteRole(index);
            } else if (actionCommand.equals("Exit")) {
                exit();
            } else if (actionCommand.equals("Open by ...")) {
                searchRoles();
            } else if (actionCommand.equals("Find")) {
                find();
            }
        }
    }

    protected class MyItemChangeListener implements ItemListener {
        public void itemStateChanged(ItemEvent ev) {
            // state 3 is fired by a role object whose content has changed
            if (ev.getStateChange() == 3) {
                // A negative item means the change concerns the currently selected entry;
                // otherwise it carries the entry's index.
                Integer I = (Integer)ev.getItem();
                int index = -1;
                if (I.intValue() < 0) {
                    index = roles.getSelectedIndex();
                } else {
                    index = I.intValue();
                }
                // Refreshes the entry's display and reselects it so the role panel stays on the
                // changed role.
                roles.updateItem((RoleObject)ev.getItemSelectable(), index);
                roles.select(index);
            }
        }
    }    

    protected class MyItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent ev) {
            if (ev.getStateChange() == ItemEvent.SELECTED) {
                Integer I = (Integer)ev.getItem();
                // The item carries the list index, which is used to fetch the RoleObject shown in
                // the editor before the card switches.
                rolePanel.setRole((RoleObject)roles.getObject(I.intValue()));
                ((CardLayout)main.getLayout()).show(main, "role");
            }
        }
    }

    protected void setBlank() {
        ((CardLayout)main.getLayout()).show(main, "blank");
    }

    protected void find() {
        TextField txt = new TextField();
        txt.setSize(60, 0);
        Component[] comps = {new Label("Find role starting with : "), txt};
        InputDialog.openInputDialog(frame, "Find role", comps); 
        int status = InputDialog.getStatus();
        // Status 0 confirms the dialog; any other status drops the search silently.
        if (status == 0) {
            // A negative index means no match, so the not-found message is shown only on that
            // path.
            int index = roles.find(txt.getText());
            if (index >= 0) {
                roles.select(index);
                return;
            }
            InformationDialog.openInfoDialog(frame, "Not found", "No role was found.");
        }
    }

    protected void newRole() {
        TextField txt = new TextField();
        txt.setSize(60, 0);
        Component[] comps = {new Label("Enter role name : "), txt};
        InputDialog.openInputDialog(frame, "New role", comps); 
        int status = InputDialog.getStatus();
        if (status == 0) {
            String name = txt.getText();
            // Empty or all-blank names are rejected before any list lookup.
            if (name == null || name.trim().equals("")) {
                InformationDialog.openInfoDialog(frame, "Error", "Illegal role name.");
                return;
            }
            // A name already in the list just selects the existing entry instead of adding a
            // second one.
            int index = roles.contains(name);
            if (index >= 0) {
                roles.select(index);
                return;
            }
            // The new role exists only locally until a save sends it to the server with addRole.
            RoleObject obj = new RoleObject(name);
            obj.addItemListener(iclistener);
            int itemIndex = roles.add(obj);
            roles.select(itemIndex);
        }
    }

    protected void openRole() {
        TextField txt = new TextField();
        txt.setSize(60, 0);
        Component[] comps = {new Label("Enter role name : "), txt};
        InputDialog.openInputDialog(frame, "Open role", comps); 
        int status = InputDialog.getStatus();
        if (status == 0) {
            String name = txt.getText();
            // Roles already in the list are selected without asking the server again.
            int index = roles.contains(name);
            if (index >= 0) {
                roles.select(index);
                return;
            }
            try {
                // The server lookup distinguishes a missing role, reported as info, from any other
                // failure.
                UamsRole role = manager.getRole(ticket, name);
                RoleObject obj = new RoleObject(role);
                obj.addItemListener(iclistener);
                int itemIndex = roles.add(obj);
                roles.select(itemIndex);
            } catch (UamsNotFoundException e) {
                InformationDialog.openInfoDialog(frame, "Info", "Role " + name + " was not found.");
            } catch (UamsException e) {
                InformationDialog.openInfoDialog(frame, "Error", "Unexpected error.");
            }
        }
    }

    protected void searchRoles() {
        // Filter and count are prefilled with defaults, and the count is parsed only after the
        // user confirms.
        TextField txtFilter = new TextField("(role=*)");
        txtFilter.setSize(60, 0);
        TextField txtMaxNum = new TextField("1000");
        Component[] comps = {new Label("Enter roles search filter :"), txtFilter, new Label("Enter roles maximum number :"), txtMaxNum};
        InputDialog.openInputDialog(frame, "Search roles", comps); 
        int status = InputDialog.getStatus();
        if (status == 0) {
            String filter = txtFilter.getText();
            int maxRoles = 1000;
            try {
                maxRoles = Integer.parseInt(txtMaxNum.getText());
            } catch (NumberFormatException e) {
                InformationDialog.openInfoDialog(frame, "Error", "Illegal roles number.");
                return;
            }
            searchRoles(filter, maxRoles);
        }
    }
    protected void searchRoles(String filter, int maxRoles) {
        try {
            // A null result ends the method quietly with nothing added or selected.
            UamsEnumeration res = manager.getRoles(ticket, filter, maxRoles);
            if (res == null) return;
            int index = -1;
            while (res.hasMore()) {
                UamsRole role = (UamsRole)res.next();
                RoleObject obj = new RoleObject(role);
                obj.addItemListener(iclistener);
                // For roles already listed, the existing entry is selected and the fetched copy is
                // discarded.
                int itemIndex = roles.contains(obj.getName());
                if (itemIndex >= 0) {
                    roles.select(itemIndex);
                    continue;
                }
                itemIndex = roles.add(obj);
                // Tracks the lowest index among newly added entries; if roles arrive at indexes 5
                // and then 2, index ends as 2 and that entry is selected after the loop.
                if (index < 0) index = itemIndex;
                if (index > itemIndex) index = itemIndex;
            }
            // When nothing new was added, the selection left is whatever the last duplicate
            // selected.
            if (index >= 0) roles.select(index);
        } catch (UamsException e) {
            System.out.println("Error: " + e.getMessage());
            e.printStackTrace();
            InformationDialog.openInfoDialog(frame, "Error", "Unexpected error.");
        }
    }

    /**
     * A negative index, a non-editable role or an unchanged role means there is nothing to send.
     */
    protected void saveRole(int index) {
        if (index < 0) {
            return;
        }
        RoleObject obj = (RoleObject)roles.getObject(index);
        if (!obj.isEditable()) return;
        if (!obj.getChanged()) {
            return;
        }
        saveRole(obj);
        // The change flags are cleared only after a successful save, so a failed role still counts
        // as changed.
        if (!saveFailed) obj.clearFlags(index);
    }
    /**
     * Resets saveFailed first so a flag from an earlier attempt cannot leak into this result.
     */
    protected void saveRole(RoleObject obj) {
        saveFailed = false;
        try {
            // New roles go through addRole and existing ones through setRole; a duplicate name on
            // add gets its own message.
            if (obj.isNew()) {
                // adding a new role
                manager.addRole(ticket, (UamsRole)obj.getObject());
            } else {
                // modifying existing role
                manager.setRole(ticket, (UamsRole)obj.getObject());
            }
        } catch (UamsDuplicationException e) {
            saveFailed = true;
            InformationDialog.openInfoDialog(frame, "Add new role error", "Role " + obj.getName() + " already exists in the repository.");
        } catch (UamsException e) {
            saveFailed = true;
            InformationDialog.openInfoDialog(frame, "Error", "Unexpected error.");
        }
    }

    protected void saveAllRole() {
        // Each index goes through saveRole(int), so unchanged and non-editable roles are skipped
        // and one failure does not stop the rest.
        for (int i = 0; i < roles.getItemCount(); i++) {
            saveRole(i);
        }
    }

    protected void closeRole(int index) {
        if (index < 0) {
            return;
        }
        RoleObject obj = (RoleObject)roles.getObject(index);
        if (obj.getChanged()) {
            // Status 0 saves before closing; any other answer closes without saving.
            InputDialog.openInputDialog(frame, "Close role", "Role " + obj.getName() + " is changed. Save it?", 1);
            if (InputDialog.getStatus() == 0) {
                saveRole(obj);
                // A failed save keeps the role in the list so its changes are not lost.
                if (saveFailed) return;
            }
        }
        // After removal the first remaining entry is selected, or the placeholder card is shown
        // when the list is empty.
        roles.removeObject(index);
        if (roles.getItemCount() > 0) {
            roles.select(0);
        } else {
            setBlank();
        }
    }

    protected void closeAllRole() {
        // Always closes index 0 because each removal shifts the remaining items down. Every call
        // removes one item, so the loop ends, prompting once per changed role; a failed save
        // stops the loop.
        while (roles.getItemCount() > 0) {
            int count = roles.getItemCount();
            closeRole(0);
            if (roles.getItemCount() == count) return;
        }
        setBlank();
    }

    protected void deleteRole(int index) {
        if (index < 0) {
            return;
        }
        RoleObject obj = (RoleObject)roles.getObject(index);
        // Non-editable roles cannot be deleted; the user must confirm with status 0 before the
        // server call.
        if (!obj.isEditable()) return;
        String role = obj.getName();
        InputDialog.openInputDialog(frame, "Delete role", "This role will be permanently deleted from repository.");
        if (InputDialog.getStatus() != 0) {
            return; 
        }
        try {
            manager.removeRole(ticket, role);
        } catch (UamsNotFoundException e) {
            InformationDialog.openInfoDialog(frame, "Info", "Role " + role + " was not found in repository.");
        } catch (UamsException e) {
            InformationDialog.openInfoDialog(frame, "Error", "Unexpected error.");
        }
        // Like closeRole, the first remaining entry is selected afterwards, or the placeholder is
        // shown when none remain.
        roles.removeObject(index);
        if (roles.getItemCount() > 0) {
            roles.select(0);
        } else {
            setBlank();
        }
    }
}

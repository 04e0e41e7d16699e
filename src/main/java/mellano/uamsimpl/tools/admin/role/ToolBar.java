/*
 * Builds a light-gray bar with a single ">>>" button at its left edge; clicking the button drops
 * down a menu of role commands unless GeneralLock.locked is set. Each menu item sends its own
 * label as the action command to the listener passed to the constructor, so the string constants
 * serve as both the visible text and the keys that listener matches on.
 */
package mellano.uamsimpl.tools.admin.role;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Create the tool bar of the UAMS role administration tool.
 * 
 */
public class ToolBar extends Panel
{

    /**
     * Menu Items within the @link mellano.uamsimpl.tools.admin.role.ToolBar ToolBar.
     */
    public final static String NEW_MI_STR = "New";
    /**
     * The listener in UamsRolesAdmin compares action commands against these exact strings, so
     * editing a label also changes which command it triggers.
     */
    public final static String OPEN_MI_STR = "Open";
    public final static String SAVE_MI_STR = "Save";
    public final static String SAVEALL_MI_STR = "Save All";
    public final static String CLOSE_MI_STR = "Close";
    public final static String CLOSEALL_MI_STR = "Close All";
    public final static String DELETE_MI_STR = "Delete";
    public final static String EXIT_MI_STR = "Exit";
    public final static String SEARCH_MI_STR = "Open by ...";
    public final static String FIND_MI_STR = "Find";
    public final static String ABOUT_MI_STR = "About";

    /**
     * Items appear as open commands, then save, find, close and delete groups, split by
     * separators; all of them report to the one shared listener.
     */
    private class RolePopup extends PopupMenu
    {

        public RolePopup(ActionListener alistener)
        {
            MenuItem role;

            role = new MenuItem(NEW_MI_STR);
            role.addActionListener(alistener);
            add(role);
            role = new MenuItem(OPEN_MI_STR);
            role.addActionListener(alistener);
            add(role);
            role = new MenuItem(SEARCH_MI_STR);
            role.addActionListener(alistener);
            add(role);
            addSeparator();
            role = new MenuItem(SAVE_MI_STR);
            role.addActionListener(alistener);
            add(role);
            role = new MenuItem(SAVEALL_MI_STR);
            role.addActionListener(alistener);
            add(role);
            addSeparator();
            role = new MenuItem(FIND_MI_STR);
            role.addActionListener(alistener);
            add(role);
            addSeparator();
            role = new MenuItem(CLOSE_MI_STR);
            role.addActionListener(alistener);
            add(role);
            role = new MenuItem(CLOSEALL_MI_STR);
            role.addActionListener(alistener);
            add(role);
            addSeparator();
            role = new MenuItem(DELETE_MI_STR);
            role.addActionListener(alistener);
            add(role);
        }
    }

    /**
     * Holds only the search item, reported to the same listener.
     */
    private class ToolsPopup extends PopupMenu
    {

        public ToolsPopup(ActionListener alistener)
        {
            MenuItem tool;

            tool = new MenuItem(SEARCH_MI_STR);
            tool.addActionListener(alistener);
            add(tool);
        }
    }

    /**
     * Holds only the about item, reported to the same listener.
     */
    private class HelpPopup extends PopupMenu
    {

        public HelpPopup(ActionListener alistener)
        {
            MenuItem help;

            help = new MenuItem(ABOUT_MI_STR);
            help.addActionListener(alistener);
            add(help);
        }
    }

    RolePopup rpop = null;
    Button role = null;
    ToolsPopup tpop = null;
    Button tools = null;
    HelpPopup hpop = null;
    Button help = null;

    public ToolBar(ActionListener alistener)
    {
        setLayout(new BorderLayout());
        setBackground(Color.lightGray);

        // Role menu
        Panel statics = new Panel(new GridLayout(1, 9, 12, 12));

        role = new Button(">>>");
        rpop = new RolePopup(alistener);
        // AWT shows a popup only at an origin inside its parent's hierarchy, so it must be
        // attached to the button before show is called.
        role.add(rpop);
        // This listener, not alistener, handles the button itself, so a click only opens the popup
        // and never sends ">>>" as a command.
        role.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    if (GeneralLock.locked) return;
                    Dimension dim = role.getSize();
                    // A y offset equal to the button height puts the menu right under it; a
                    // 25-pixel-high button shows it at (0, 25).
                    rpop.show(role, 0, dim.height);
                }
            });
        statics.add(role);

        add("West", statics);
    }

}

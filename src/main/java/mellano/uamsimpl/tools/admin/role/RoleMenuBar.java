package mellano.uamsimpl.tools.admin.role;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionListener;

/**
 * Menu bar of the roles console: the role actions, the search and the about box. Each item
 * reports its label as the action command to the one listener.
 */
public class RoleMenuBar extends MenuBar
{
    public RoleMenuBar(ActionListener alistener)
    {
        Menu role = new Menu("Role");
        String[] items = {ToolBar.NEW_MI_STR, ToolBar.OPEN_MI_STR, ToolBar.SAVE_MI_STR,
                          ToolBar.SAVEALL_MI_STR, ToolBar.CLOSE_MI_STR, ToolBar.CLOSEALL_MI_STR,
                          ToolBar.DELETE_MI_STR, null, ToolBar.EXIT_MI_STR};
        for (int i = 0; i < items.length; i++)
            if (items[i] == null)
                role.addSeparator();
            else
                add(role, items[i], alistener);
        add(role);
        Menu tools = new Menu("Tools");
        add(tools, "Search", alistener);
        add(tools);
        Menu help = new Menu("Help");
        add(help, ToolBar.ABOUT_MI_STR, alistener);
        setHelpMenu(help);
    }

    private void add(Menu menu, String label, ActionListener alistener)
    {
        MenuItem item = new MenuItem(label);
        item.addActionListener(alistener);
        menu.add(item);
    }
}

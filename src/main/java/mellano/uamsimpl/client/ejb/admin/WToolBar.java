/*
 * Builds a Swing toolbar of nine buttons and keeps it in step with messages from other parts of
 * the client. Each click is sent to the listener inherited from WMessanger as receiveMsg(0, kind,
 * null), with a fixed kind code per button. Going the other way, receiveMsg enables or disables
 * one button by the same codes. The buttons are created only in createToolBar, so receiveMsg
 * relies on that having run first.
 */
package mellano.uamsimpl.client.ejb.admin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

class WToolBar extends WMessanger
{
    /**
     * Replaced on every createToolBar call, together with all nine button fields.
     */
    protected JToolBar toolBar;

    /**
     * These stay null until createToolBar assigns them, and receiveMsg uses them without null
     * checks.
     */
    private JButton new_b = null;
    private JButton open_b = null;
    private JButton open_with_b = null;
    private JButton save_b = null;
    private JButton save_all_b = null;
    private JButton close_b = null;
    private JButton close_all_b = null;
    private JButton del_b = null;
    private JButton find_b = null;

    JToolBar createToolBar()
    {
        toolBar = new JToolBar() ;
        // Kind codes sent to the listener on click. They do not follow toolbar order (Delete is 3,
        // Save is 6) but must match the case labels in receiveMsg, or enable/disable messages
        // would reach the wrong button.
        final int BUT_NEW_INDEX = 0;
        final int BUT_OPEN_INDEX = 1;
        final int BUT_OPEN_WITH_INDEX = 2;
        final int BUT_SAVE_INDEX = 6;
        final int BUT_SAVE_ALL_INDEX = 7;
        final int BUT_CLOSE_INDEX = 4;
        final int BUT_CLOSE_ALL_INDEX = 5;
        final int BUT_DEL_INDEX = 3;
        final int BUT_FIND_INDEX = 8;

        URL imgURL;
        // getSystemResource is a static ClassLoader method, so every image lookup below uses the
        // system class path, not this loader instance.
        ClassLoader loader = this.getClass().getClassLoader();
        String imgLoc = "";

        // New
        imgLoc = "mellano/uamsimpl/client/ejb/admin/res/NEW.jpg";
        // A null URL means the image was not found, so the button falls back to a text label. For
        // example, with no NEW.jpg on the class path the first button reads "New".
        imgURL = loader.getSystemResource(imgLoc);
        if (imgURL != null)
        {
             ImageIcon icon = new ImageIcon(imgURL);
             new_b = new JButton(icon);
        }
        else
            new_b = new JButton("New");

        new_b.setToolTipText("New local object ");
        // Every button starts disabled; only a receiveMsg from sender 2 can turn it on.
        new_b.setEnabled(false);
        new_b.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                // The leading 0 marks the toolbar as the sender, and the kind code
                                // tells the listener which button was pressed.
                                m_listener.receiveMsg(0, BUT_NEW_INDEX , null);
                            }
                        });
        toolBar.add(new_b);

        // Open
        imgLoc = "mellano/uamsimpl/client/ejb/admin/res/OPEN.jpg";
        imgURL = loader.getSystemResource(imgLoc);
        if (imgURL != null)
        {
             ImageIcon icon = new ImageIcon(imgURL);
             open_b = new JButton(icon);
        }
        else
            open_b = new JButton("Open");

        open_b.setToolTipText("Open object from repository ");
        open_b.setEnabled(false);
        open_b.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                m_listener.receiveMsg(0, BUT_OPEN_INDEX, null);
                            }
                        });
        toolBar.add(open_b);

        // OpenWith
        imgLoc = "mellano/uamsimpl/client/ejb/admin/res/FIND.jpg";
        imgURL = loader.getSystemResource(imgLoc);
        if (imgURL != null)
        {
             ImageIcon icon = new ImageIcon(imgURL);
             open_with_b = new JButton(icon);
        }
        else
            open_with_b = new JButton("Search");

        open_with_b.setToolTipText("Search objects with specified UAMS filter ");
        open_with_b.setEnabled(false);
        open_with_b.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                m_listener.receiveMsg(0, BUT_OPEN_WITH_INDEX, null);
                            }
                        });
        toolBar.add(open_with_b);

        // Separators split the toolbar into the New/Open/Search, Save and Close/Delete groups.
        toolBar.addSeparator();

        // Save
        imgLoc = "mellano/uamsimpl/client/ejb/admin/res/SAVE.jpg";
        imgURL = loader.getSystemResource(imgLoc);
        if (imgURL != null)
        {
             ImageIcon icon = new ImageIcon(imgURL);
             save_b = new JButton(icon);
        }
        else
            save_b = new JButton("Save");

        save_b.setToolTipText("Save object to repository ");
        save_b.setEnabled(false);
        save_b.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                // Save sends kind 6 even though it is the fourth button added.
                                m_listener.receiveMsg(0, BUT_SAVE_INDEX, null);
                            }
                        });
        toolBar.add(save_b);

        // Save All
        imgLoc = "mellano/uamsimpl/client/ejb/admin/res/SAVE_ALL.jpg";
        imgURL = loader.getSystemResource(imgLoc);
        if (imgURL != null)
        {
             ImageIcon icon = new ImageIcon(imgURL);
             save_all_b = new JButton(icon);
        }
        else
            save_all_b = new JButton("Save All");

        save_all_b.setToolTipText("Save all current objects ");
        save_all_b.setEnabled(false);
        save_all_b.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                m_listener.receiveMsg(0, BUT_SAVE_ALL_INDEX, null);
                            }
                        });
        toolBar.add(save_all_b);

        toolBar.addSeparator();

        // Close
        imgLoc = "mellano/uamsimpl/client/ejb/admin/res/CLOSE.jpg";
        imgURL = loader.getSystemResource(imgLoc);
        if (imgURL != null)
        {
             ImageIcon icon = new ImageIcon(imgURL);
             close_b = new JButton(icon);
        }
        else
            close_b = new JButton("Close");

        close_b.setToolTipText("Close local object ");
        close_b.setEnabled(false);
        close_b.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                m_listener.receiveMsg(0, BUT_CLOSE_INDEX, null);
                            }
                        });
        toolBar.add(close_b);

        // Close All
        imgLoc = "mellano/uamsimpl/client/ejb/admin/res/CLOSE_ALL.jpg";
        imgURL = loader.getSystemResource(imgLoc);
        if (imgURL != null)
        {
             ImageIcon icon = new ImageIcon(imgURL);
             close_all_b = new JButton(icon);
        }
        else
            close_all_b = new JButton("Close All");

        close_all_b.setToolTipText("Close all local objects ");
        close_all_b.setEnabled(false);
        close_all_b.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                m_listener.receiveMsg(0, BUT_CLOSE_ALL_INDEX, null);
                            }
                        });
        toolBar.add(close_all_b);

        // Del
        imgLoc = "mellano/uamsimpl/client/ejb/admin/res/DELETE.jpg";
        imgURL = loader.getSystemResource(imgLoc);
        if (imgURL != null)
        {
             ImageIcon icon = new ImageIcon(imgURL);
             del_b = new JButton(icon);
        }
        else
            del_b = new JButton("Delete");

        del_b.setToolTipText("Delete object from repository ");
        // Delete is added last in its group but uses kind 3, which sits between Search and Close
        // in the code sequence.
        del_b.setEnabled(false);
        del_b.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                m_listener.receiveMsg(0, BUT_DEL_INDEX, null);
                            }
                        });

        toolBar.add(del_b);

        // Three separators in a row leave a wider gap before the Go To button.
        toolBar.addSeparator();
        toolBar.addSeparator();
        toolBar.addSeparator();

        // Find
        imgLoc = "mellano/uamsimpl/client/ejb/admin/res/GOTO.jpg";
        imgURL = loader.getSystemResource(imgLoc);
        if (imgURL != null)
        {
             ImageIcon icon = new ImageIcon(imgURL);
             find_b = new JButton(icon);
        }
        else
            find_b = new JButton("Go To");

        find_b.setToolTipText("Go to object with specified name ");
        find_b.setEnabled(false);
        find_b.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(ActionEvent e)
                            {
                                m_listener.receiveMsg(0,BUT_FIND_INDEX, null);
                            }
                        });
        toolBar.add(find_b);

        // The same JToolBar is also kept in the toolBar field.
        return toolBar ;
    }


    /**
     * Acts only on messages from sender 2; any other sender is ignored. kind picks the button by
     * the same codes used for clicks. args must be non-null: "ENABLE" in any letter case enables
     * the button, and any other text disables it. Example: receiveMsg(2, 6, "enable") turns Save
     * on, while receiveMsg(2, 6, "off") turns it off. Kinds outside 0 to 8 reach the default
     * branch and change nothing.
     */
    void receiveMsg(int who, int kind, String args)
    {

        if ( who != 2 )
            return;

        boolean enable = args.equalsIgnoreCase("ENABLE");

        switch (kind)
        {
            case 0 : // new
                    new_b.setEnabled(enable);
                    break;

            case 1 : // open
                    open_b.setEnabled(enable);
                    break;

            case 2 : // open with
                    open_with_b.setEnabled(enable);
                     break;

            case 3 : // delete
                    del_b.setEnabled(enable);
                    break;

            case 4 : // close
                    close_b.setEnabled(enable);
                    break;

            case 5 : // close All
                    close_all_b.setEnabled(enable);
                    break;

            case 6 : // save
                    save_b.setEnabled(enable);
                    break;

            case 7 : // save all
                    save_all_b.setEnabled(enable);
                    break;

            case 8 : // find
                    find_b.setEnabled(enable);
                    break;

         default : ;
        }
    }

}

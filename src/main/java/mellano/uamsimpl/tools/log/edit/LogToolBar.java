/*
 * Builds a Swing tool bar with five buttons (New, Open, Save, Save All, Go to) and connects it to
 * a message channel made of an int source, an int code and a String parameter. Pressing a button
 * sends source 0, that button's code (0, 1, 6, 7 or 8) and a null parameter to the listener given
 * to setListener. Incoming messages with source 2 and one of those codes turn the matching button
 * on or off. setListener and createToolBar must both run before any button is pressed or any
 * source-2 message arrives, because the handlers and receiveMsg use these fields without null
 * checks.
 */
package mellano.uamsimpl.tools.log.edit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Description: System tool bar for Log edit application <p>
 */

class LogToolBar implements InternalMessanger
{
  /**
   * Receives every button press and every sendMsg call; it stays null until setListener is called.
   */
  protected InternalMessanger m_listener = null;
  /**
   * Each createToolBar call builds a new tool bar and replaces all five button fields.
   */
  protected JToolBar          toolBar;
  private JButton             new_b      = null;
  private JButton             open_b     = null;
  private JButton             save_b     = null;
  private JButton             save_all_b     = null;
  private JButton             find_b    = null;

  JToolBar createToolBar()
  {
    toolBar = new JToolBar();

    URL    url = null;
    ImageIcon icon = null;

    // getSystemResource returns null when the image is not on the class path, so the button falls
    // back to a text label; every button below repeats this pattern.
    url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/NEW.jpg");

    if( url != null )
    {
      icon = new ImageIcon( url );

      new_b = new JButton( icon );
    }
    else
    {
      new_b = new JButton( "New" );
    }

    new_b.setToolTipText ("New");
    new_b.setEnabled(true);
    new_b.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        // source 0, action 0: new
        m_listener.receiveMsg( 0 ,
                               0 ,
                               null );
      }
    });
    toolBar.add(new_b);

    url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/OPEN.jpg");

    if( url != null )
    {
      icon = new ImageIcon( url );

      open_b = new JButton( icon );
    }
    else
    {
      open_b = new JButton( "Open" );
    }

    open_b.setToolTipText ("Open");
    open_b.setEnabled(true);
    open_b.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        // action 1: open
        m_listener.receiveMsg( 0 ,
                               1 ,
                               null );
      }
    });
    toolBar.add(open_b);

    url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/SAVE.jpg");

    if( url != null )
    {
      icon = new ImageIcon( url );

      save_b = new JButton( icon );
    }
    else
    {
      save_b = new JButton( "Save" );
    }

    save_b.setToolTipText ("Save");
    // Save, Save All and Go to start disabled and become usable only after a source-2 message with
    // an ENABLE parameter.
    save_b.setEnabled(false);
    save_b.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        // action 6: save
        m_listener.receiveMsg( 0 ,
                               6 ,
                               null );
      }
    });
    toolBar.add(save_b);

    url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/SAVE_ALL.jpg");

    if( url != null )
    {
      icon = new ImageIcon( url );

      save_all_b = new JButton( icon );
    }
    else
    {
      save_all_b = new JButton( "Save All" );
    }

    save_all_b.setToolTipText ("Save all");
    save_all_b.setEnabled(false);
    save_all_b.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        // action 7: save all
        m_listener.receiveMsg( 0 ,
                               7 ,
                               null );
      }
    });
    toolBar.add(save_all_b);

    // The two separators leave a wider gap between the file buttons and the Go to button.
    toolBar.addSeparator();
    toolBar.addSeparator();

    url = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/GOTO.jpg");

    if( url != null )
    {
      icon = new ImageIcon( url );

      find_b = new JButton( icon );
    }
    else
    {
      find_b = new JButton( "Find" );
    }

    find_b.setToolTipText ("Go to");
    find_b.setEnabled(false);
    find_b.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        // action 8: find / go to
        m_listener.receiveMsg( 0 ,
                               8 ,
                               null );
      }
    });
    toolBar.add(find_b);


    return toolBar;
  }

  public void setListener( InternalMessanger listener )
  {
    m_listener = listener;
  }

  /**
   * Unlike the button handlers, this forwards only when a listener is set and otherwise drops the
   * message.
   */
  public void sendMsg( int source  , int msg , String param )
  {
    if( m_listener != null )
    {
      m_listener.receiveMsg( source  , msg , param );
    }
  }

  public void receiveMsg( int source  , int msg , String param )
  {
    // only messages addressed to the tool bar (source 2) are handled
    if( source != 2 )
    {
      return;
    }

    // Any parameter other than ENABLE, in any letter case, disables the button, for example
    // DISABLE or OFF; a null parameter throws NullPointerException here.
    boolean state = param.equalsIgnoreCase("ENABLE");

    // These codes are the ones the buttons send, and any other code is ignored; for example,
    // receiveMsg(2, 6, "enable") enables Save.
    switch( msg )
    {
      case 0 :  //new
      {
        new_b.setEnabled( state );

        break;
      }

      case 1 :  //open
      {
        open_b.setEnabled( state );

        break;
      }

      case 6 :  //save
      {
        save_b.setEnabled( state );

        break;
      }

      case 7 :  //save all
      {
        save_all_b.setEnabled( state );

        break;
      }

      case 8 :  //find
      {
        find_b.setEnabled( state );

        break;
      }
    }
  }

}

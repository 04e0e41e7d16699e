/*
 * Shows a dialog built from a plain JFrame and blocks the caller until it closes, then returns a
 * JOptionPane result code. showOptionDialog lays out the messages, adds the buttons for the option
 * type, places and focuses the window, disables the parent and enters a secondary event loop,
 * which keeps dispatching events while the call waits. Each button, and Enter in any JTextField
 * message, writes the shared static result and disposes the window. The windowClosed event that
 * follows exits the loop so the method can return that value. Closing the window from its title
 * bar sets -1, and main is a small demo.
 */
package mellano.uamsimpl.tools.log.edit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class MyDialog
{
  /**
   * Every dialog shares this field and the close handlers write it; showOptionDialog returns
   * whatever value it holds when the loop exits.
   */
  private static int result = -1;
  static private boolean exit = false;

  /**
   * Returns OK_OPTION, YES_OPTION, NO_OPTION or CANCEL_OPTION for the button pressed, or -1 for a
   * window close or an unsupported optionType; messageType is not read.
   */
  static int showOptionDialog( String title ,
                                Frame owner ,
                                Component source,
                                Object[] messages,
                                int messageType ,
                                int optionType )
  {
    exit = false;

    // With no owner, a new JFrame that is never shown becomes the parent, so the enable and
    // toFront calls below always have a target.
    final Frame parent = owner == null ? new JFrame() : owner ;

    final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
    final JFrame dialog = new JFrame( title );
    dialog.addWindowListener( new WindowAdapter()
    {
      // AWT fires this only when the user closes the window, not on dispose, so it never
      // overwrites a result a button has already set.
      public void windowClosing( WindowEvent we )
      {
        dialog.setVisible( false );
        dialog.dispose();

        parent.setEnabled( true );
        parent.toFront();

        result = -1;
      }

      // Runs after every dispose, whether from a button, a text field or windowClosing, and it is
      // the only place that leaves the secondary loop.
      public void windowClosed( WindowEvent we )
      {
        loop.exit();
      }
    }
    );

    JPanel panel = new JPanel();
    panel.setLayout( new BoxLayout( panel,BoxLayout.Y_AXIS ) );
    panel.setBorder( BorderFactory.createEmptyBorder( 5, 5, 0, 5) );

    // Each message becomes one row followed by a 5-pixel gap: strings become labels, components
    // are added as they are, and anything else is shown through toString.
    for( int i = 0 ; i < messages.length ; i++ )
    {
      if( messages[i] instanceof String )
      {
        panel.add( new JLabel((String)messages[i]) );
        panel.add( Box.createRigidArea( new Dimension( 0,5 ) ) );
      }
      else
        if( messages[i] instanceof Component )
        {
          panel.add( (Component)messages[i] );
          panel.add( Box.createRigidArea( new Dimension( 0,5 ) ) );
        }
        else
        {
          panel.add( new JLabel( messages[i].toString() ) );
          panel.add( Box.createRigidArea( new Dimension( 0,5 ) ) );
        }

    }

    for( int i = 0 ; i < messages.length ; i++ )
    {
      // Pressing Enter in any text field message closes the dialog with OK_OPTION, the same as an
      // OK button.
      if( messages[i] instanceof JTextField )
      {
        ((JTextField)messages[i]).addActionListener( new ActionListener()
        {
          public void actionPerformed( ActionEvent evt )
          {
            dialog.setVisible( false );
            dialog.dispose();

            parent.setEnabled( true );
            parent.toFront();

            result = JOptionPane.OK_OPTION;
          }
        }
        );
      }
    }

    JPanel buttons = new JPanel( new GridLayout(1, 0, 12, 12) );

    // optionType 0 gives a single OK, YES_NO_CANCEL_OPTION gives Yes, No and Cancel, and
    // OK_CANCEL_OPTION gives OK and Cancel; any other value returns -1 here, before the parent is
    // disabled or the window shown.
    switch( optionType )
    {
      case 0 :  // OK button only
      {
        JButton ok_b = new JButton( "OK" );

        ok_b.addActionListener( new ActionListener()
        {
          public void actionPerformed( ActionEvent ae )
          {
            dialog.setVisible( false );
            dialog.dispose();

            parent.setEnabled( true );
            parent.toFront();

            result = JOptionPane.OK_OPTION;
          }
        }
        );
        buttons.add( ok_b );

        break;
      }

      case JOptionPane.YES_NO_CANCEL_OPTION :
      {
        JButton yes_b = new JButton( "Yes" );

        yes_b.addActionListener( new ActionListener()
        {
          public void actionPerformed( ActionEvent e )
          {
            dialog.setVisible( false );
            dialog.dispose();

            parent.setEnabled( true );
            parent.toFront();

            result = JOptionPane.YES_OPTION;
          }
        }
        );
        buttons.add( yes_b );

        JButton no_b = new JButton( "No" );

        no_b.addActionListener( new ActionListener()
        {
          public void actionPerformed( ActionEvent e )
          {
            dialog.setVisible( false );
            dialog.dispose();

            parent.setEnabled( true );
            parent.toFront();

            result = JOptionPane.NO_OPTION;
          }
        }
        );
        buttons.add( no_b );

        JButton cancel_b = new JButton( "Cancel" );

        cancel_b.addActionListener( new ActionListener()
        {
          public void actionPerformed( ActionEvent e )
          {
            dialog.setVisible( false );
            dialog.dispose();

            parent.setEnabled( true );
            parent.toFront();

            result = JOptionPane.CANCEL_OPTION;
          }
        }
        );
        buttons.add( cancel_b );

        break;
      }

      case JOptionPane.OK_CANCEL_OPTION :
      {
        JButton ok_b = new JButton( "OK" );

        ok_b.addActionListener( new ActionListener()
        {
          public void actionPerformed( ActionEvent ae )
          {
            dialog.setVisible( false );
            dialog.dispose();

            parent.setEnabled( true );
            parent.toFront();

            result = JOptionPane.OK_OPTION;
          }
        }
        );
        buttons.add( ok_b );

        JButton cancel_b = new JButton( "Cancel" );

        cancel_b.addActionListener( new ActionListener()
        {
          public void actionPerformed( ActionEvent e )
          {
            dialog.setVisible( false );
            dialog.dispose();

            parent.setEnabled( true );
            parent.toFront();

            result = JOptionPane.CANCEL_OPTION;
          }
        }
        );
        buttons.add( cancel_b );

        break;
      }

      default:
      {
        return( -1 );
      }
    }

    // FlowLayout ignores the EAST constraint, so the button row ends up centered under the
    // messages.
    JPanel south_b_p = new JPanel( new  FlowLayout(FlowLayout.CENTER) );
    south_b_p.add( buttons , BorderLayout.EAST );


    JPanel      contentPane = new JPanel( new  BorderLayout(10,10) );

    contentPane.setBorder( BorderFactory.createEmptyBorder(10, 10, 10, 10) );

    contentPane.add(panel,BorderLayout.CENTER);
    contentPane.add(south_b_p,BorderLayout.SOUTH);

    dialog.setContentPane( contentPane );
    dialog.pack();

    //position the dialog
    if( source != null )
    {
      // Centers the dialog on source, using the source's location in its own parent's coordinates;
      // a source at (100, 50) sized 400x400 with a 200x100 dialog gives (100+200-100, 50+200-50) =
      // (200, 200).
      Point p_p =  source.getLocation();

      Dimension p_size = source.getSize();
      Dimension d_size = dialog.getSize();

      dialog.setLocation(new Point(p_p.x + p_size.width/2 - d_size.width/2,
                                   p_p.y + p_size.height/2 - d_size.height/2));
    }
    else //center it
    {
      // A 1920x1080 screen and a 200x100 dialog give (960-100, 540-50) = (860, 490).
      Dimension s_size = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension d_size = dialog.getSize();

      dialog.setLocation(new Point(s_size.width/2 - d_size.width/2,
                                   s_size.height/2 - d_size.height/2));
    }

    //focus  to the first element
    for( int i = 0 ; i < messages.length ; i++ )
    {
      // Focus goes to whichever JTextField or JComboBox comes first in message order, and the
      // later ones are skipped.
      if( messages[i] instanceof JTextField )
      {
        ((JTextField)messages[i]).requestFocus();

        break;
      }
      else
        if( messages[i] instanceof JComboBox )
        {
          ((JComboBox)messages[i]).requestFocus();

          break;
        }
    }

    // Disabling the parent keeps input away from it while the dialog is up; every close path
    // enables it again.
    parent.setEnabled( false );
    dialog.setVisible( true );
    // Blocks here while events keep being dispatched, until windowClosed calls loop.exit.
    loop.enter();

    return result;
  }


  /**
   * Demo frame whose Dialog > New item opens an OK/Cancel dialog holding a combo box, a text field
   * and a text area, then prints the returned code.
   */
  public static void main(String[] args)
  {
    final JFrame frame = new JFrame();
    JMenuBar menuBar = new JMenuBar();
    JMenu menu = new JMenu("Dialog");
    menu.setMnemonic(KeyEvent.VK_D);

    JMenuItem item = new JMenuItem("New");
    item.setMnemonic(KeyEvent.VK_N);
    item.addActionListener( new ActionListener()
    {
      public void actionPerformed( ActionEvent event )
      {
        String[] items = { "1","2","3","4","5","6","7" };
        JComboBox combo = new JComboBox( items );
        JTextField textField = new JTextField();
        JTextArea   textArea = new JTextArea();

        Object[] messages = {
                            "This is combobox",combo,
                            "This is text field",textField,
                            "This is text area",textArea
                            };

        // frame is passed as both owner and source, so the dialog is centered over the frame.
        int res = MyDialog.showOptionDialog( "Test" , frame , frame , messages,-1,JOptionPane.OK_CANCEL_OPTION);
        System.out.println( "the result is " + res);
      }
    }
    );
    menu.add(item);

    menuBar.add(menu);

    frame.addWindowListener( new WindowAdapter()
    {
      public void windowClosing( WindowEvent ev )
      {
        System.exit( 0 );
      }
    });

    frame.setJMenuBar(menuBar);

    frame.setSize(400,400);
    frame.setVisible( true );
  }
}

package mellano.uamsimpl.tools.log.edit;

import mellano.uamsimpl.tools.log.compiler.EventBundleParser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.filechooser.FileFilter;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 *  Event bundle XML file editor
 */
public class EventBundleEditor extends JFrame implements InternalMessanger {

    /* Communication help */
    private InternalMessanger m_listener = null;
    
    /* Default file name */
    protected final String DefaultFileName = "Untitled.xml";
    
    /* Filename to preserve settings between runs */
    private static final String PROPERTIES_FILE = 
        "EventBundleEditor.properties";
    
    /* Properties key for the last directory
     * used to open an XML file */
    private static final String XML_DIRECTORY_PROPERTY = 
        "XML_DIRECTORY_PROPERTY";
    
    /* Distance of the main window from the screen edges */
    private static final int border = 80;
    
    /* Number of changed frames */
    private int changedFrames = 0;
    
    /* A collection of internal frames */
    private Vector frames;
    
    /* Main menu */
    private LogMenuBar menubar;
    
    /* Tool Bar */
    private LogToolBar toolbar;
    
    /* Main display zone */
    private JDesktopPane desktop;
    
    /* File Chooser */
    private JFileChooser filechooser;

    /* Property File for last visited
     * XML directory */
    private Properties m_properties = new Properties();

    /** 
     * Constructor
     */
    public EventBundleEditor() {
        super("LogEventBundle Editor");
        
        // A missing or unreadable properties file just leaves the properties empty, so the chooser
        // opens in its default directory.
        try {
            FileInputStream in = new FileInputStream(PROPERTIES_FILE);
            try {
                m_properties.load(in);
            } finally {
                in.close();
            }
        } catch(IOException e) {
            ;
        }

        frames = new Vector();

        Dimension defaultsize = Toolkit.getDefaultToolkit().getScreenSize();
        // The window is inset by border on every side. For example, a 1920x1080 screen gives
        // bounds 80, 80, 1760x920.
        setBounds(border, border, defaultsize.width - 2*border, 
                  defaultsize.height - 2*border);
        // exit keeps the window open when a save fails.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                exit(0);
            }
        });

        desktop = new JDesktopPane();
        JPanel panel = new JPanel(new BorderLayout());

        menubar = new LogMenuBar();
        menubar.setListener(this);        
        setJMenuBar(menubar.createMenu());

        toolbar = new LogToolBar();
        toolbar.setListener(this);
        panel.add(toolbar.createToolBar(), BorderLayout.NORTH);
        panel.add(desktop, BorderLayout.CENTER);
        setContentPane(panel);

        desktop.putClientProperty("JDesktopPane.dragMode", "outline");

        String dirName = m_properties.getProperty(
            XML_DIRECTORY_PROPERTY);
        File   dirFile = null;
        if(dirName != null) {
            dirFile = new File(dirName);

            // A remembered directory that no longer exists, or is no longer a directory, is
            // discarded in favour of the default.
            if(!dirFile.exists() || !dirFile.isDirectory())
                dirFile = null;
        }

        if(dirFile == null) {
            filechooser = new JFileChooser();
        }
        else {
            filechooser = new JFileChooser(dirFile);
        }
        
        filechooser.addChoosableFileFilter(new FileFilter() {
            public boolean accept(File f) {
                // Directories must pass the filter, or the chooser could not be used to navigate
                // into them.
                if (f.isDirectory()) {
                    return true;
                }

                String extension = null;
                String s = f.getName();
                int i = s.lastIndexOf('.');

                // A dot at index 0 or as the last character yields no extension. So "a.XML" is
                // accepted, but ".xml" and "a." are rejected.
                if (i > 0 &&  i < s.length() - 1) {
                    extension = s.substring(i+1).toLowerCase();
                }

                if (extension != null) {
                    if (extension.equals("xml")) {
                        return true;
                    } else {
                        return false;
                    }
                }

                return false;
            }

            public String getDescription() {
                return "*.xml";
            }
        });
    }


    /**
     * Do exit and do operation specified by status
     *
     * @param   status  Exit status
     */
    protected void exit(int status) {
        // The prompt appears only while at least one frame has unsaved changes. Answering no
        // exits; answering yes exits once every save completed, and a failed save reports its
        // error dialog and keeps the editor open.
        if(changedFrames > 0) {
            int answer = JOptionPane.showConfirmDialog(this, 
                "Do you want to save changes?", "Closing document", JOptionPane.YES_NO_OPTION);
            if(answer == JOptionPane.YES_OPTION) {
                saveAllFrames();
                if(changedFrames > 0) return;
            }
        }
        System.exit(status);
    }


    /**
     * Add a frame to the main frames collection
     * @param   f       frame to add
     */
    protected void addFrame(LogContent f) {
        if (f == null)
            return;

        desktop.add(f);
        frames.addElement(f);
        f.setListener(this);
        // Close, go-to and the add/delete actions (ids 4, 8, 11, 12 on the menu, 4 and 8 on the
        // toolbar) are enabled only when the first frame appears. Later frames leave them as they
        // are.
        if(frames.size() == 1) {
            menubar.receiveMsg(2, 4,  "ENABLE");
            menubar.receiveMsg(2, 8,  "ENABLE");
            menubar.receiveMsg(2, 11, "ENABLE");
            menubar.receiveMsg(2, 12, "ENABLE");

            toolbar.receiveMsg(2, 4,  "ENABLE");
            toolbar.receiveMsg(2, 8,  "ENABLE");
        }
        // Save and Save All are switched on only on the 0-to-1 transition of changedFrames.
        // createFrame calls this before incrementing the counter, so a new untitled frame sees
        // changedFrames still at 0 and enables them.
        if(f.changed && changedFrames == 0) {
            menubar.receiveMsg(2, 6, "ENABLE");
            menubar.receiveMsg(2, 7, "ENABLE");

            toolbar.receiveMsg(2, 6, "ENABLE");
            toolbar.receiveMsg(2, 7, "ENABLE");
        }
    }

    
    /**
     * Remove a frame from the main frames collection
     * @param   id      frame index
     * @return  <code>true</code> on success
     */
    protected boolean closeFrame(int id) {
        if ((id < 0) || (id >= frames.size()))
            return false;
        LogContent f = (LogContent)frames.elementAt(id);
        if(f.changed) {
            int answer = JOptionPane.showConfirmDialog(this, 
                "Do you want to save changes?", "Closing document", JOptionPane.YES_NO_OPTION);
            // Answering yes lets saveFrame decrement the counter only if the write succeeds; a
            // frame still changed afterwards is kept open. Answering no drops this frame's change
            // from the count directly and the frame is removed below.
            if(answer == JOptionPane.YES_OPTION) {
                saveFrame(f);
                if(f.changed) return false;
            }
            else
                changedFrames--;
        }
        frames.removeElementAt(id);
        // This mirrors addFrame: the frame-dependent actions are disabled again only when the last
        // frame is removed.
        if(frames.size() == 0) {
            menubar.receiveMsg(2, 4,  "DISABLE");
            menubar.receiveMsg(2, 8,  "DISABLE");
            menubar.receiveMsg(2, 11, "DISABLE");
            menubar.receiveMsg(2, 12, "DISABLE");

            toolbar.receiveMsg(2, 4,  "DISABLE");
            toolbar.receiveMsg(2, 8,  "DISABLE");
        }
        // This check runs on every close, so Save and Save All are disabled as soon as no changed
        // frame remains. That includes the case where this frame was never changed.
        if(changedFrames == 0) {
            menubar.receiveMsg(2, 6, "DISABLE");
            menubar.receiveMsg(2, 7, "DISABLE");

            toolbar.receiveMsg(2, 6, "DISABLE");
            toolbar.receiveMsg(2, 7, "DISABLE");
        }
        return true;
    }

    
    /**
     * Create a document for a new frame
     * and add a frame to the main frames collection
     */
    protected void createFrame() {
        try {
            LogContent f = new LogContent(createEmptyDocument(), null, this);
            // Closing is routed through internalFrameClosing to closeFrame(). This ensures the
            // save prompt and the counter update happen before the frame goes away.
            f.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
            f.addInternalFrameListener(new InternalFrameListener() {
              public void internalFrameIconified(InternalFrameEvent e) {}
              public void internalFrameOpened(InternalFrameEvent e) {}
              public void internalFrameClosing(InternalFrameEvent e) {
                closeFrame();
              }
              public void internalFrameClosed(InternalFrameEvent e) {}
              public void internalFrameActivated(InternalFrameEvent e) {}
              public void internalFrameDeactivated(InternalFrameEvent e) {}
              public void internalFrameDeiconified(InternalFrameEvent e) {}
            });
            f.setChangeStatus(true);
            f.setVisible(true);
            addFrame(f);
            // The increment must follow addFrame. Doing it earlier would make the changedFrames ==
            // 0 test there fail for the first new frame, leaving Save disabled.
            changedFrames++;
            try {
              // A vetoed maximise or select is ignored. An unselected frame, however, is invisible
              // to the commands here, since they all act on the selected frame.
              f.setMaximum(true);
              f.setSelected(true);
            } catch (PropertyVetoException e2) { 
            }
            f.init();
        }
        catch(IllegalArgumentException e) { }
    }


    /**
     * Create a document for the current frame
     * taking data from an XML file
     *
     * @param file XML file to read data from
     */
    protected Document createDocument(File file) {
        Document document = null;

        // A null or non-existent file yields an empty built-in document rather than an error.
        if((file != null) && (file.exists())) {
            try {
                document = EventBundleParser.parse(file, true);
            }
            catch(SAXException e) {
                // The parser message can be long, so it is shown wrapped in a read-only scrolling
                // area instead of a plain dialog string.
                JTextArea t = new JTextArea();
                t.setColumns(6);
                t.setRows(10);
                t.setLineWrap(true);
                t.setWrapStyleWord(true);
                t.setText(e.getMessage());
                t.setEditable(false);

                JScrollPane sp = new JScrollPane(t);
                JOptionPane.showMessageDialog(desktop, sp,
                    "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }
        
            // When no SAXException is thrown, a null result is the only sign of a parser
            // configuration or I/O failure.
            if(document == null) { // this is a parsingError
                JOptionPane.showMessageDialog(desktop, "Parser configuration or I/O error",
                "Error", JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }
        else {
            document = createEmptyDocument();
        }
        return document;
    }


    /**
     * Create an empty buildin document
     */
    protected Document createEmptyDocument() {
        return EventBundleParser.buildDom();
    }


    /**
     * Set a frame listener to the current frame
     *
     * @param listener
     */
    public void setListener(InternalMessanger listener) {
        m_listener = listener;
    }

    /**
     * Send a message from the current frame to the listener
     *
     * @param where         message destination window id
     * @param what          message text
     */
    public void sendMsg(int source, int where, String what) {
        // Messages are dropped when no listener is set.
        if (m_listener != null)
            m_listener.receiveMsg(source, where, what);
        return;
    }

    /**
     * Receive and interpret a message from the current frame
     *
     * @param where         message destination window id
     * @param what          message text
     */
    public void receiveMsg(int source, int where, String what) {
        // Only messages from source 0 are acted on; any other source is silently ignored.
        switch(source) {
            case 0 : /* from the main document */
                switch(where) { 
                    case 0:     createFrame();          break;
                    case 1:     openFrame();            break;                        
                    case 6:     saveFrame();            break;
                    case 7:     saveAllFrames();        break;
                    case 100:   exit(0);                break;
                    case 4:     closeFrame();           break;
                    // Every change notice increments the count, but the save actions are enabled
                    // only on the first one. This keeps repeated edits from re-sending ENABLE.
                    case 9:     changedFrames++;
                        if(changedFrames == 1) {
                            menubar.receiveMsg(2, 6, "ENABLE");
                            menubar.receiveMsg(2, 7, "ENABLE");

                            toolbar.receiveMsg(2, 6, "ENABLE");
                            toolbar.receiveMsg(2, 7, "ENABLE");
                        }
                                                        break;

                    // The text is compared only for add and delete, so it must not be null for
                    // message ids 10 and 3.
                    case 10:    if(what.equals("Event"))
                                                        addEvent();
                                                    else if(what.equals("Attribute"))
                                                        addAttr();
                                                                        break;

                    case 3:     if(what.equals("Event"))
                                                        delEvent();
                                                    else if(what.equals("Attribute"))
                                                        delAttr();
                                                                        break;

                    case 8:     goTo();             break;
                }
            break;
        }
    }

    /**
     * Interpret command to open a file
     */
    protected void openFrame() {
        int rv = filechooser.showOpenDialog(desktop);
        if (rv == JFileChooser.APPROVE_OPTION) {
            File file = filechooser.getSelectedFile();

            try {
                // The directory is remembered as soon as a file is chosen, even if parsing it
                // fails below.
                m_properties.setProperty(
                    XML_DIRECTORY_PROPERTY, file.getParent());
                FileOutputStream out = new FileOutputStream(PROPERTIES_FILE);
                try {
                    m_properties.store(out, null);
                } finally {
                    out.close();
                }
            } catch(IOException e) {
                ;
            }

            Document document = createDocument(file);
            if(document == null) return;

            try {
                LogContent f = new LogContent(document, file, this);
                // This uses the same close routing as createFrame. A frame loaded from disk starts
                // unchanged, so changedFrames is not incremented.
                f.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
                f.addInternalFrameListener(new InternalFrameListener() {
                  public void internalFrameIconified(InternalFrameEvent e) {}
                  public void internalFrameOpened(InternalFrameEvent e) {}
                  public void internalFrameClosing(InternalFrameEvent e) {
                    closeFrame();
                  }
                  public void internalFrameClosed(InternalFrameEvent e) {}
                  public void internalFrameActivated(InternalFrameEvent e) {}
                  public void internalFrameDeactivated(InternalFrameEvent e) {}
                  public void internalFrameDeiconified(InternalFrameEvent e) {}
                });
                f.setVisible(true);
                addFrame(f);
                try {
                  f.setMaximum(true);
                  f.setSelected(true);
                } catch (PropertyVetoException e2) { 
                }
                f.init();
            }
            catch(IllegalArgumentException e) { }
        }
    }


    /**
     * Interpret command to close a file
     */
    protected void closeFrame() {
        for(int i = 0; i < frames.size(); i++) {
            LogContent f = (LogContent)frames.elementAt(i);
            if(f.isSelected()) {
                // closeFrame(i) returns false when a requested save did not complete, so the frame
                // is then kept open. Only the first selected frame is closed.
                if(closeFrame(i)) f.close();
                break;
            }
        }
    }


    /**
     * Interpret command to do jump to definition
     */
    protected void goTo() {
        LogContent f = getSelectedFrame();
        if(f == null || f.isIcon()) return;
        f.goTo();
    }


    /**
     * Interpret command to add 
     * a new attribute to the document
     */
    protected void addAttr() {
        LogContent f = getSelectedFrame();
        if(f == null || f.isIcon()) return;
        f.addAttr();
    }


    /**
     * Interpret command to add 
     * a new event to the document
     */
    protected void addEvent() {
        LogContent f = getSelectedFrame();
        if(f == null || f.isIcon()) return;
        f.addEvent();
    }


    /**
     * Interpret command to delete 
     * an attribute from the document
     */
    protected void delAttr() {
        LogContent f = getSelectedFrame();
        if(f == null) return;
        String name = JOptionPane.showInputDialog(
            desktop, "Enter attribute name to delete");
        // Returns on a cancelled dialog (null) or a blank name.
        if(name == null || name.trim().equals(""))
            return;
        f.delAttr(name);
    }


    /**
     * Interpret command to delete 
     * an event from the document
     */
    protected void delEvent() {
        LogContent f = getSelectedFrame();
        if(f == null || f.isIcon()) return;
        String name = JOptionPane.showInputDialog(
            desktop, "Enter event name to delete");
        if(name == null || name.trim().equals(""))
            return;
        f.delEvent(name);
    }


    /**
     * Return an active document
     */
    protected LogContent getSelectedFrame() {
        for(int i = 0; i < frames.size(); i++) {
            LogContent f = (LogContent)frames.elementAt(i);
            if(f.isSelected()) {
                return f;
            }
        }
        return null;
    }

    
    /**
     * Interpret command to write a file
     */
    protected void saveFrame() {
        for(int i = 0; i < frames.size(); i++) {
            LogContent f = (LogContent)frames.elementAt(i);
            if(f.isSelected()) {
                saveFrame(f); break;
            }
        }
    }


    /**
     * Write all files,
     * that are modified
     */
    protected void saveAllFrames() {
        if(frames == null) return;
        for(int i = 0; i < frames.size(); i++) {
            LogContent f = (LogContent)frames.elementAt(i);
            saveFrame(f);
        }
        // A non-zero count after saving every frame means some changed frame was not written. That
        // includes a user cancelling the save dialog, which is also reported here as an error.
        if(changedFrames == 0) return;
        
        // else - there was an error
        JOptionPane.showMessageDialog(desktop, 
            "Error while saving one of the files",
            "Error", JOptionPane.ERROR_MESSAGE);
    }


    /**
     * Write file frame to the disk
     *
     * @param frame     frame to save
     */
    protected void saveFrame(LogContent frame) {
        // Unchanged frames are skipped, so saveAllFrames can call this on every frame.
        if(!frame.changed) return;

        File file = frame.m_file;
        // An untitled frame asks for a target file. Cancelling, or choosing a directory, returns
        // with the frame still marked changed.
        if(file == null) {
            int returnVal = filechooser.showSaveDialog(desktop);
            if(returnVal != JFileChooser.APPROVE_OPTION) return;
            file = filechooser.getSelectedFile();
            if(file == null || file.isDirectory()) return;
        }
        Document document = frame.m_document;
        try {
            EventBundleParser.writeDom(document, file);
            // The frame is marked clean only after writeDom completes without an exception.
            frame.setChangeStatus(false);
        } catch(TransformerException e) {
            JOptionPane.showMessageDialog(desktop,
                "Write error occured: " + e.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } catch(IllegalArgumentException e) {
            JOptionPane.showMessageDialog(desktop,
                "Illegal Agrument: " + e.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
            return;
        } catch(IOException e) {
            JOptionPane.showMessageDialog(desktop,
                "IO error occured: " + e.getMessage(),
                "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Only a successful write reaches this decrement. A cancelled dialog or a write error
        // leaves the counter up, which saveAllFrames relies on to report a failure.
        changedFrames--;
        if(changedFrames == 0) {
            menubar.receiveMsg(2, 6, "DISABLE");
            menubar.receiveMsg(2, 7, "DISABLE");

            toolbar.receiveMsg(2, 6, "DISABLE");
            toolbar.receiveMsg(2, 7, "DISABLE");
        }
    }

    
    /**
     * Simple main method to test Editor stand-alone
     *
     * @param  args
     */
    public static void main(String[] args) {
        EventBundleEditor ebe = new EventBundleEditor();
        ebe.setVisible(true);
    }
}

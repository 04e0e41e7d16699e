package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an applet host (a browser's Java plug-in or the appletviewer, neither ships with the
 * JDK): one frame that holds the applet, hands it its parameters through an AppletStub and calls
 * init and start; closing the frame calls stop and destroy.
 *
 *   java applethost.AppletFrame <applet class> [name=value ...]
 */
public class AppletFrame extends Frame implements AppletStub {

    private final Map<String, String> parameters = new HashMap<>();
    private final Applet applet;

    public AppletFrame(Applet applet, String[] parameters) {
        super(applet.getClass().getSimpleName());
        this.applet = applet;
        for (String p : parameters) {
            int eq = p.indexOf('=');
            this.parameters.put(p.substring(0, eq), p.substring(eq + 1));
        }
        setLayout(new BorderLayout());
        add("Center", applet);
        applet.setStub(this);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                dispose();
            }
        });
        applet.init();
        applet.start();
        pack();
        setVisible(true);
    }

    public boolean isActive() {
        return isShowing();
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public URL getCodeBase() {
        return getClass().getProtectionDomain().getCodeSource().getLocation();
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
        applet.setPreferredSize(new Dimension(width, height));
        pack();
    }

    public static void main(String[] args) throws Exception {
        String[] parameters = new String[args.length - 1];
        System.arraycopy(args, 1, parameters, 0, parameters.length);
        new AppletFrame((Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance(), parameters);
    }
}

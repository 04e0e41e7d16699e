/*
 * Starts a JMX agent that exposes the UAMS system through an HTML adaptor. It registers the
 * adaptor first, then a UamsServer MBean whose registration starts the system, then one
 * ModuleContextAdmin MBean for each module context returned by the admin object manager. If any
 * registration fails, it prints a stack trace and returns. MBeans already registered then stay
 * registered and the adaptor is never started, because the adaptor is started only after every
 * module has been registered.
 */
package mellano.uamsimpl.tools.admin.mm.jmx;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.module.UamsModuleContext;

import com.sun.jdmk.comm.HtmlAdaptorServer;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

public class AdminServer 
{
    public static void main(String[] args) throws Exception
    {
        System.out.println("\n\tCREATE the MBeanServer.");
        MBeanServer srv = MBeanServerFactory.createMBeanServer("UAMS Module");
 
        // ------------------------
        // Create the HTML adaptor.
        // ------------------------
        System.out.println("\n\tCREATE, REGISTER and START a new HTML adaptor:");
        HtmlAdaptorServer htmlAdaptor = new HtmlAdaptorServer();
        ObjectName htmlAdapterName = null;
        try 
        {
            htmlAdapterName = new ObjectName("Adaptor:name=html,port=8082");
            System.out.println("\tOBJECT NAME           = " + htmlAdapterName);
            srv.registerMBean(htmlAdaptor, htmlAdapterName);
        } catch (Exception e) {
            System.out.println("\t!!! Could not create the HTML adaptor !!!");
            e.printStackTrace();
            return;
        }

        // ------------------------
        // Create the server.
        // ------------------------
        System.out.println("\n\tCREATE, REGISTER and START a new UAMS server:");

        UamsServer uamsServer = new UamsServer();
        ObjectName serverName = null;
        try
        {
            serverName = new ObjectName("Uams Server:name=server");
            System.out.println("\tOBJECT NAME           = " + serverName + "\n");
            srv.registerMBean(uamsServer, serverName);
        } 
        catch (Exception e) 
        {
            System.out.println("\t!!! Could not create the UAMS server !!!");
            e.printStackTrace();
            return;
        }

        // ----------------------------------
        // Create the UamsModuleContext MBeans
        // ----------------------------------
        System.out.println("\n\tCREATE, REGISTER and START UAMS Modules:");
        // Runs after the server MBean is registered, so the system has already been started by
        // that MBean's preRegister before the admin manager is looked up.
        UamsObjectManager om = (UamsObjectManager) UamsSystem.getService(null, "UamsAdminManager");
        UamsEnumeration oenum = om.getObjects(null, null, Long.MAX_VALUE);

        int count = 1;
        while (oenum.hasMore())
        {
            // Each MBean is built around the stored context, so its preRegister only checks that
            // the name key of the ObjectName matches the context name and does not load the
            // context again.
            UamsModuleContext context = (UamsModuleContext)oenum.next();
            ModuleContextAdmin mbean = new ModuleContextAdmin(context);

            ObjectName mcName = null;
            try 
            {
                // The "name" key must match ModuleContextAdmin's MCID_KEY. A context name
                // containing characters not allowed in an ObjectName value, such as a comma, makes
                // this throw and stops the whole loop.
                mcName = new ObjectName("UAMS Module:name=" + context.getName());
                System.out.println("\tOBJECT " + count++ + " NAME           = " + mcName);
                srv.registerMBean(mbean, mcName);
            } 
            catch (Exception e) 
            {
                System.out.println("\t!!! Could not create the ModuleContextAdmin !!!");
                e.printStackTrace();
                return;
            }
        }

        System.out.println("\n\tUAMS Modules Loaded.");

        // Start the HtmlAdaptor.
        htmlAdaptor.start();
    }
}

package mellano.uamsimpl.shared.startup;

import mellano.uamsimpl.shared.utils.UamsServerStartup;

import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * When the web application starts, logs a banner and calls UamsServerStartup.main with null
 * arguments. Shutdown does nothing.
 */
public class UamsTransportStartup implements ServletContextListener {
   public UamsTransportStartup() { super(); }

   public void contextDestroyed(ServletContextEvent sce){}

   public void contextInitialized(ServletContextEvent sce){
      Logger.getLogger("com.bea.weblogic.domain").info("\n***********************\n* start UAMS server *\n***********************\n");
      // Runs synchronously, so context initialization returns only after main returns.
      UamsServerStartup.main(null);
   }
}

/*
 * Primary boot logger that writes timestamped lines to a numbered log file. init gets the
 * environment loader from the init properties, chooses a log directory, picks the first
 * uams_mm<n>.log that is absent or writable, opens it and writes start-up details. The inner
 * logger, which getService hands out, writes through the shared writer, and terminate closes that
 * writer. A static flag lets the class be constructed only once.
 */
package mellano.uamsimpl.shared.module;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVersion;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/*
    Primary (booting) logger, writes to a numbered log file.
*/
public final class UamsPrimaryLoggerModule extends UamsAbstractModule
{
    /**
     * Set by the first successful constructor and never cleared in this class, so any later
     * construction throws UamsSecurityException.
     */
    private static boolean isInstance = false;
    public  static final String HEADER = "<<< UAMS SYSTEM >>>";
    public  static final String FILENAME = "uams_mm";
    public  static final String FILEEXT = "log";
    public  static final String MODULE_NAME = "uams.primary.logger";

    private Writer writer = null;
    private UamsEnvironmentLoader env = null;
    private MyUamsPrimaryLogger logger;

    public UamsPrimaryLoggerModule() throws UamsSecurityException
    {
        if (isInstance)
        {
            throw new UamsSecurityException();
        }

        m_name = MODULE_NAME;
        logger = new MyUamsPrimaryLogger();
        isInstance = true;
    }

    public UamsModuleDescriptor introduce()
    {
        return null;
    }

    public void init(UamsModuleManagmentContext mmc, UamsConfigProperties initProps)  throws UamsOperationException
    {
        // The environment loader is the service of the module stored under "system.environment"
        // and is used for all property lookups below.
        env = ((UamsEnvironmentLoader)((UamsModule)initProps.getObject("system.environment", null)).getService());
        if (env == null)
        {
            throw new UamsOperationException("Failed to obtain environment loader module.");
        }

        // The log directory falls back to mellano.system.home; if both are empty the file is
        // relative to the working directory.
        String base = env.getProperty("mellano.uams.config.log.dir","").trim();
        if (base.equals(""))
        {
            base = env.getProperty("mellano.system.home","").trim();
        }

        // A slash is added only when a directory was found, so an empty base leaves a bare file
        // name.
        if (!base.equals("") && !base.endsWith("/"))
        {
            base += "/";
        }

        // open pimary (booting) log file
        int i = 0;
        File fIn = null;
        // The loop starts at index 0 and moves on only while a file exists but cannot be written;
        // if uams_mm0.log is read-only and uams_mm1.log is missing, index 1 is chosen.
        while(true)
        {
            fIn = new File(base + FILENAME + i + '.' + FILEEXT);
            if (fIn.exists() && !fIn.canWrite())
            {
                ++i;
            }
            else
            {
                break;
            }
        }
        try
        {
            // The file is opened without append, so an existing writable file is truncated.
            writer = new FileWriter(base + FILENAME + i + '.' + FILEEXT, false);
        }
        catch(IOException ex)
        {
            throw new UamsOperationException(UamsException.getNestedMessage("Failed to initilize file writer", ex)); 
        }

        // write initial information
        logger.log(MODULE_NAME, "Uams version " + UamsVersion.getVersionString());
        logger.log(MODULE_NAME, "mellano.uams.UamsSystem location " + getClass().getClassLoader().getResource("mellano/uams/UamsSystem.class"));
        logger.log(MODULE_NAME, "mellano.system.home " + env.getProperty("mellano.system.home", "").trim());
        logger.log(MODULE_NAME, "Initiated - output file " + base + FILENAME + i + '.' + FILEEXT);
    }

    public void terminate() throws UamsOperationException
    {
        logger.log(MODULE_NAME, "Terminated.");
        // Errors on close are ignored; log calls made after this hit a closed writer, and their
        // IOException is swallowed in log.
        try
        {
            writer.close();
        }
        catch (IOException ex)
        { }
        env = null;
    }

    public UamsService getService()
    {
        return logger;
    }

    private class MyUamsPrimaryLogger implements UamsPrimaryLogger, UamsService
    {

        /**
         * Needs init to have opened the writer first; each line holds the header, the date, the
         * module name and the message, and is flushed at once so the file stays current if boot
         * stops.
         */
        public void log(String moduleName, String message)
        {
            try
            {
                StringBuffer msg = new StringBuffer(HEADER);
                msg.append(" :: ");
                msg.append(new Date(System.currentTimeMillis()).toString());
                msg.append(" :: ");
                msg.append(" < MODULE " + moduleName + " > ");
                msg.append(message);
                msg.append("\n");
                writer.write(msg.toString());
                writer.flush();
            }
            catch(java.io.IOException ex)
            {
                // we can't do anyhting
            }
        }
    }
}

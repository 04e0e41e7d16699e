/*
 * Primary verification module that checks each class path entry and records chosen JVM system
 * properties through the primary logger. init fetches the logger service from the module stored
 * under the logger's name. activate walks java.class.path and logs a warning for each entry that
 * is missing, empty, unreadable or of unknown type, then logs the listed -D properties with the
 * sensitive one masked. terminate clears the logger, so activate belongs between init and
 * terminate. A static flag lets the class be constructed only once.
 */
package mellano.uamsimpl.shared.module;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

import java.io.File;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

/*
    Verify classpath and mandatory arguments to the uams system invoking java command.
*/
public class UamsPrimaryVerificationModule extends UamsAbstractModule
{
    /**
     * Set on the first construction and never cleared here, so any second construction throws
     * UamsSecurityException.
     */
    private static boolean isInstance = false;
    public  static final String MODULE_NAME = "uams.primary.verifier";

    protected MyUamsPrimaryVerification verifier;
    protected UamsPrimaryLogger logger;

    /**
     * System properties that readJvmParameters logs together with their values whenever they are
     * set.
     */
    private final static String jvmUamsParameters[] = {
        "mellano.system.home",
        "mellano.security.root",
        "mellano.security.home",
        "mellano.uams.config.log.dir",
        "mellano.uams.mms",
        "mellano.uams.staticstart",
        "mellano.uams.config.resource",
        "mellano.uams.config.overload",
        "uams.start.quiet",
        "mellano.uams.startup.force.password",
        "log.file.location",
        "ejb.location",
        "default.algorithm",
        "default.key.length",
        "default.key.expiration",
        "default.header.attrs",
        "default.trailer.attrs"
    };
    /**
     * Properties whose presence is logged while their value is replaced by asterisks.
     */
    private final static String jvmSensitiveParameters[] = {
        "mellano.uams.startup.password"
    };
    /**
     * Java and container related properties, logged with their values.
     */
    private final static String jvmJavaParameters[] = {
        "java.ext.dirs",
        "weblogic.alternateTypesDirectory",
        "ws.ext.dirs",
        "java.net.preferIPv4Stack"
    };

    public UamsPrimaryVerificationModule() throws UamsSecurityException
    {
        if (isInstance)
        {
            throw new UamsSecurityException();
        }

        m_name = MODULE_NAME;
        verifier = new MyUamsPrimaryVerification();
        isInstance = true;
    }

    public UamsModuleDescriptor introduce()
    {
        return null; // N/A for UamsPrimaryModules.
    }

    public void init(UamsModuleManagmentContext systemContext, UamsConfigProperties initProps) throws UamsOperationException
    {
        // Depends on the primary logger module being present in the init properties under its
        // module name, so the logger has to be initialised first.
        logger = (UamsPrimaryLogger)((UamsModule)initProps.getObject(UamsPrimaryLoggerModule.MODULE_NAME, null)).getService();
        if (logger == null)
        {
            throw new UamsOperationException("Failed to obtain primary logger module.");
        }

        logger.log(getName(), "Initiated.");
    }

    public void terminate() throws UamsOperationException
    {
        verifier = null;

        // After this the logger field is null, and activate must not run again because it logs
        // through that field.
        logger.log(getName(), "Terminated.");
        logger = null;
    }

    public UamsService getService()
    {
        return verifier;
    }

    public void activate() throws UamsOperationException
    {
        // The module is marked active before the checks run; warnings are only logged and never
        // stop activation.
        m_active = true;

        // verify classpath
        try
        {
            String cp = System.getProperty("java.class.path");
            logger.log(getName(), "Classpath: " + cp);
            // Entries are split on the platform path separator; blank entries, such as those from
            // doubled separators, are skipped.
            String [] p = cp.split(File.pathSeparator);
            for (int i = 0; i < p.length; i++)
            {
                p[i] = p[i].trim();
                if (p[i].equals(""))
                {
                    continue;
                }
                File f = new File(p[i]);
                if (!f.exists())
                {
                    logger.log(getName(), "Classpath warning: " + p[i] + " doesn't exist.");
                    continue;
                }
                if (f.isDirectory())
                {
                    // File.list returns null on an I/O error, so both null and an empty array are
                    // reported as an empty directory.
                    String s[] = f.list();
                    if (s == null || s.length == 0)
                    {
                        logger.log(getName(), "Classpath warning: " + p[i] + "directory is empty.");
                    }
                    continue;
                }
                // A name shorter than four characters cannot end in .jar or .zip, and this check
                // keeps the substring below within range.
                if (p[i].length() < 4)
                {
                    logger.log(getName(), "Classpath warning: unknown type file " +  p[i]);
                    continue;
                }
                // The last four characters are upper-cased, so "lib/Core.Jar" gives ".JAR" and the
                // suffix test ignores case.
                String postfix = p[i].substring(p[i].length() - 4, p[i].length()).toUpperCase();
                if (postfix.equals(".JAR"))
                {
                    JarFile jar = null;
                    try
                    {
                        jar = new JarFile(p[i]);
                        if (jar.size() == 0)
                        {
                            logger.log(getName(), "Classpath warning: " + p[i] + " Jar file is empty.");
                        }
                        // Reading the manifest and its entries forces them to be parsed, so a
                        // damaged manifest raises an exception that is logged as a warning.
                        if (jar.getManifest() != null)
                        {
                            jar.getManifest().getEntries();
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.log(getName(), "Classpath warning: " + p[i] + " problem : " + ex.toString());
                    }
                    finally
                    {
                        if (jar != null)
                        {
                            // Errors on close are ignored so that one bad archive does not stop
                            // the loop.
                            try { jar.close(); } catch (Exception ignore) { }
                        }
                    }
                    continue;
                }
                else if (postfix.equals(".ZIP"))
                {
                    ZipFile zip = null;
                    try
                    {
                        zip = new ZipFile(p[i]);
                        if (zip.size() == 0)
                        {
                            logger.log(getName(), "Classpath warning: " + p[i] + " Jar file is empty.");
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.log(getName(), "Classpath warning: " + p[i] + " problem : " + ex.toString());
                    }
                    finally
                    {
                        if (zip != null)
                        {
                            try { zip.close(); } catch (Exception ignore) { }
                        }
                    }
                    continue;
                }
                else
                {
                    logger.log(getName(), "Classpath warning: unknown type file " +  p[i]);
                }
            }
        }
        catch(Exception ex)
        {
            // might happen that system property java.class.path is not set.
            logger.log(getName(), ex.toString());
            // A failure of the whole check, for example when java.class.path is unset and split
            // cannot run, is logged and printed without stopping activation.
            ex.printStackTrace();
        }

        // Runs even after a class path failure, because that failure is caught above.
        readJvmParameters();
    }

    /**
     * Walks the three lists in order and skips unset properties; each set one becomes a line such
     * as -Dmellano.uams.mms=value.
     */
    private void readJvmParameters()
    {
        logger.log(getName(), "Loading JVM properties...");
        for (int i=0; i<jvmUamsParameters.length; i++)
        {
            String  v = System.getProperty(jvmUamsParameters[i]);
            if (v != null)
            {
                StringBuffer s = new StringBuffer("-D");
                s.append(jvmUamsParameters[i]).append('=').append(v);
                logger.log(getName(), s.toString());
            }
        }
        for (int i=0; i<jvmSensitiveParameters.length; i++)
        {
            String v = System.getProperty(jvmSensitiveParameters[i]);
            if (v != null)
            {
                StringBuffer s = new StringBuffer("-D");
                // Only the key is written, so the value never reaches the log.
                s.append(jvmSensitiveParameters[i]).append("=***********");
                logger.log(getName(), s.toString());
            }
        }
        for (int i=0; i<jvmJavaParameters.length; i++)
        {
            String v = System.getProperty(jvmJavaParameters[i]);
            if (v != null)
            {
                StringBuffer s = new StringBuffer("-D");
                s.append(jvmJavaParameters[i]).append('=').append(v);
                logger.log(getName(), s.toString());
            }
        }
    }

    private class MyUamsPrimaryVerification implements UamsPrimaryVerification, UamsService
    {
        public void verify(String identifier) throws UamsVerificationException
        {

        }
    }
}

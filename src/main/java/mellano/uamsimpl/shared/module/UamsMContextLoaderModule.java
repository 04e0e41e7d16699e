/*
 * Loads UAMS module configurations and exposes the chosen loader as this module's service. An
 * environment property picks the source: directories and class-path templates, or a relational
 * table. init must come first: it takes the environment loader and primary logger from the config
 * properties and records the security root and home directories. activate then builds the loader
 * through createService. The file loader first merges uams.properties variables into
 * configProperties, then reads uams.modules files through a substituting stream backed by
 * PropertiesEnvReader, following numbered uams.config includes recursively. Both loaders share the
 * outer mms_config cache, and each activate clears it.
 */
package mellano.uamsimpl.shared.module;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.io.SubstInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

public class UamsMContextLoaderModule extends UamsAbstractModule {

    /**
     * Set by the first successful constructor call and not cleared anywhere in this class, so any
     * later construction within the same loaded class throws UamsSecurityException.
     */
    private static boolean isInstance = false;

    // Configuration parameters
    public static final String MODULE_NAME = "module.config.loader";

    /**
     * Read by createService as an integer defaulting to FILE_STORAGE_TYPE. The value 0 selects the
     * file loader, 1 selects the RDBMS loader, and any other value makes activate fail.
     */
    public static final String PN_STORAGE_TYPE = "mellano.uams.config.type";

    /**
     * createConfigStorage reads this with a default of true, so the print file is written unless
     * the property is explicitly false.
     */
    public static final String PN_PRINT_CONFIG = "mellano.uams.config.print";
    
    /**
     * Written into the local configuration directory; for example, a home of "/opt/sec" gives
     * "/opt/sec/uams_config_print.log".
     */
    public static final String CONFIG_PRINT_FILE = "uams_config_print.log";
    
    /**
     * Prefix of the five connection keys the RDBMS loader copies without it; for example,
     * "modules.rdbms.connection.url" is passed on as "url".
     */
    public static final String MODULES_CONNECTION_PREFIX = "modules.rdbms.connection.";
    
    // Modules storage types
    public static final int FILE_STORAGE_TYPE = 0;

    public static final int RDBMS_STORAGE_TYPE = 1;

    // Environment loader properties loader
    private UamsEnvironmentLoader env = null;

    // Loaded config properties
    private Properties configProperties = null;

    /**
     * Maps a template key to the variable name its raw value references. For example,
     * auth.property.host=%HOST% records auth.property.host -> HOST. resolveVariablesOwners fills
     * it and getVariable(UamsModuleContext, String) reads it.
     */
    private UamsProperties variableOwners = new UamsProperties();
    
    // Logger
    private UamsPrimaryLogger logger = null;

    // Loader
    private UamsService loader = null;

    // Modules configuration objects
    private Vector mms_config = null;

    // Security root and home directories properties
    private String sec_root_dir = "";

    /**
     * Both stay "" until init overwrites them with trimmed environment values. The home directory
     * becomes the file loader's local path; the root directory supplies the last property
     * overrides.
     */
    private String sec_home_dir = "";

    /**
     * @throws UamsSecurityException
     *             thrown if an instance of this module already exists
     */
    public UamsMContextLoaderModule() throws UamsSecurityException {
        super();
        // The check runs before the flag is set, so a rejected construction leaves the existing
        // instance's flag unchanged.
        if (isInstance) throw new UamsSecurityException();
        m_name = MODULE_NAME;
        isInstance = true;
    }

    @Override
    public UamsModuleDescriptor introduce() {
        // No descriptor is provided; callers receive null.
        return null;
    }

    @Override
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props)
            throws UamsOperationException {
        // The environment loader must be registered under "uams.properties.loader" as a module
        // whose service is a UamsEnvironmentLoader. A missing entry leaves env null and init
        // fails.
        UamsModule envModule = (UamsModule) props.getObject(
                "uams.properties.loader", null);
        env = (envModule == null) ? null : (UamsEnvironmentLoader) envModule.getService();
        if (env == null)
            throw new UamsOperationException(
                    "Failed to obtain environment loader module.");
        // This object is cast and its service taken straight away, so an entry under
        // "uams.primary.logger" is a precondition here.
        logger = (UamsPrimaryLogger) ((UamsModule) props.getObject(
                "uams.primary.logger", null)).getService();
        if (logger == null)
            throw new UamsOperationException(
                    "Failed to obtain primary logger module.");
        // Obtain security root and home directories
        sec_root_dir = env.getProperty("mellano.security.root", "")
                .trim();
        sec_home_dir = env.getProperty("mellano.security.home", "")
                .trim();
    }

    @Override
    public void terminate() throws UamsOperationException {
        // Logs before the references are dropped. After this, env and logger are null, so activate
        // needs a fresh init before it can work again.
        logger.log(MODULE_NAME, "Terminated");
        env = null;
        logger = null;
    }

    @Override
    public void activate() throws UamsOperationException {
        super.activate();
        // Clearing the shared cache before building a new loader makes the next
        // getModuleCofigurations read from the new storage instead of returning stale contexts.
        mms_config = null;
        // If createService throws, loader keeps its previous value, because the assignment only
        // happens on a normal return.
        loader = createService();
        logger.log(MODULE_NAME, "Configuration loaded. Using storage loader "
                + loader.getClass().getName());
    }

    @Override
    public UamsService getService() {
        // Null until activate has completed successfully at least once.
        return loader;
    }

    @Override
    protected UamsService createService() throws UamsOperationException {
        // An absent property falls back to file storage.
        int stype = env.getPropertyInt(PN_STORAGE_TYPE, FILE_STORAGE_TYPE);
        switch (stype) {
        case FILE_STORAGE_TYPE:
            return new FileUamsModuleConfigLoader();
        case RDBMS_STORAGE_TYPE:
            return new RdbmsUamsModuleConfigLoader();
        default:
            throw new UamsOperationException(
                    "Unknown UAMS modules storage type.");
        }
    }

    /**
     * Obtains configuration entries from directory and manage this
     * configuration
     */
    private class FileUamsModuleConfigLoader implements UamsMContextLoader {

        // Modules storage
        private UamsMContextFileStorage storage = null;

        /**
         * Security home directory. It is the fallback source when no template is named, the
         * overload source when overloading is on, the location of the local uams.properties, and
         * the directory for the print file.
         */
        private String localPath = null;

        /**
         * Creates file storage with UamsModuleContext objects loaded from the
         * configuration template or from the local configuration
         * 
         * @throws UamsOperationException
         *             thrown in case of any error
         */
        public FileUamsModuleConfigLoader() throws UamsOperationException {
            super();
            // Must be set before anything else, because createConfigVariables and
            // createConfigStorage both read localPath for overloading and the print file.
            localPath = filePath();
            String dname = env.getProperty(
                    "mellano.uams.config.resource", null);
            // Without a template there is nothing to overload, so the overload flag is treated as
            // a configuration error instead of being ignored.
            if ((dname == null) || (dname.trim().equals(""))) {
                // No modules configuration template defined.
                // Check that it is not configuration overloading scenario
                if (env.getPropertyBoolean("mellano.uams.config.overload",
                        false))
                    throw new UamsOperationException(
                            "No UAMS template defined but "
                                    + "mellano.uams.config.overload"
                                    + " parameter defined as 'true'.");
                // Is there an local modules configuration? If no result with
                // error.
                if (!checkLocalConfig(localPath)) {
                    // checkLocalConfig looks only in the file system, so a home directory that
                    // exists only on the class path does not count.
                    String emsg = "No UAMS template defined and no UAMS local configuration found.";
                    logger.log(MODULE_NAME, emsg);
                    throw new UamsOperationException(emsg);
                }
                // Loading from local configuration
                logger.log(MODULE_NAME,
                        "No template defined. Loading from directory : "
                                + localPath);
                // Creating configuration variables
                configProperties = createConfigVariables(localPath);
                // Creating storage
                storage = createConfigStorage(localPath);
            } else {
                // Loading from configuration templates
                logger.log(MODULE_NAME,
                        "Loading from configuration template : " + dname);
                // checkTemplate accepts a directory holding uams.config or uams.modules, either on
                // disk or on the class path. configProperties is then built before the storage,
                // because the substitution reader and the unused-variable report in
                // createConfigStorage both read it.
                if (!checkTemplate(dname)) throw new UamsOperationException(
                        "Invalid UAMS template defined: " + dname);
                // Creating configuration variables
                configProperties = createConfigVariables(dname);
                // Creating storage
                storage = createConfigStorage(dname);
            }
            // Reached only when both configProperties and storage were built without an exception.
            logger.log(MODULE_NAME, "Loaded");
        }

        /**
         * Reads the uams.modules chain for the given directory into a Properties map and wraps it
         * in file storage. It optionally layers the local directory on top, reports unused
         * variables, and may write a print file. The returned storage is what
         * getModuleCofigurations later reads.
         */
        private UamsMContextFileStorage createConfigStorage(String dname)
                throws UamsOperationException {
            // Create original configuration storage
            Properties mconf = new Properties();
            // Shared by the template and local reads as the owners argument of each
            // SubstInputStream. Its keys are treated below as the variables actually used.
            UamsProperties tmp = new UamsProperties();
            // mconf is filled before the storage is created, so the storage starts from the
            // template contents.
            createConfigModules(dname, mconf, tmp);
            UamsMContextFileStorage fs = new UamsMContextFileStorage(mconf);
            // Check whether configuration overload it required
            if (env.getPropertyBoolean("mellano.uams.config.overload",
                    false)) {
                Properties lconf = new Properties();
                // The local directory is read with the same variable collector, so its
                // substitutions also count as used.
                createConfigModules(localPath, lconf, tmp);
                // Local entries are added after the template ones, layering the local directory
                // over the template.
                fs.putAll(lconf);
                // Overload
                logger.log(MODULE_NAME,
                        "Template values overloaded from directory : "
                                + localPath);
            }
            // Logging not used variables
            Properties up = new Properties();
            // Copies configProperties so removals do not touch the real variables. Example:
            // variables {a=1, b=2} with tmp keys {a} leave {b=2}, and b is logged as unused.
            up.putAll(configProperties);
            for (Object el : tmp.keySet()){
                up.remove(el);
            }
            for (Object el : up.entrySet()){
                Map.Entry entry = (Map.Entry)el;
                logger.log(MODULE_NAME, "Variable " + entry.getKey() + " with value " 
                        + entry.getValue() + " was not used in the UAMS configuration. "
                                + "Please check variable name.");
            }
            // Creating configuration print file if required
            if (env.getPropertyBoolean(PN_PRINT_CONFIG, true)){
                // Same query as getModuleCofigurations, so the print shows the contexts as the
                // storage builds them.
                Iterator itor = fs.getObjects(null, 0L).iterator();
                try{
                    String lpath = localPath;
                    // Example: "/opt/sec" becomes "/opt/sec/uams_config_print.log", while an empty
                    // path leaves just the file name, resolved against the working directory.
                    if (!lpath.equals("") && !lpath.endsWith("/")) lpath = lpath + "/";
                    lpath = lpath + CONFIG_PRINT_FILE;
                    File flog = new File(lpath);
                    FileWriter fwr = new FileWriter(flog);
                    try {
                        while (itor.hasNext()){
                            UamsModuleContext mc = (UamsModuleContext)itor.next();
                            fwr.write(mc.toString() + "\n\n");
                        }
                    } catch (IOException wex) {
                        // The writer is closed before the error is rethrown to the outer catch. A
                        // print failure only prints a stack trace and never stops loading; the
                        // storage is returned either way.
                        fwr.close();
                        throw wex;
                    }
                    fwr.close();                           
                }catch (IOException ex){
                    ex.printStackTrace();
                 }
             }
            return fs;
        }

        /**
         * Later putAll calls replace earlier keys. Precedence from lowest to highest is: the
         * template chain, the local chain when overloading, the local uams.properties, then the
         * root uams.properties. Example: x=1 in the template and x=2 in the root file gives x=2.
         */
        private Properties createConfigVariables(String dname)
                throws UamsOperationException {
            Properties prop = new Properties();
            // At beginning create from original configuration
            createConfigProperties(dname, prop);
            // Local configuration overloading
            if (env.getPropertyBoolean("mellano.uams.config.overload",
                    false)) {
                createConfigProperties(localPath, prop);
                logger.log(MODULE_NAME,
                        "Template configuration overloaded from directory : "
                                + localPath);
            }
            // Load local configuration properties if exists
            overloadWithLocalProperties(prop);
            // Overload with instance configuration properties
            overloadWithRootProperties(prop);
            return prop;
        }

        private void overloadWithLocalProperties(Properties env) {
            File ef = new File(localPath + "uams.properties");
            // A missing file is skipped silently.
            if (ef.exists()) {
                Properties tmp = new Properties();
                try {
                    InputStream is = new FileInputStream(ef);
                    try {
                        tmp.load(is);
                    } finally {
                        is.close();
                    }
                    // Merged only after a complete load, so a read error leaves the map unchanged
                    // and is only logged.
                    env.putAll(tmp);
                } catch (IOException ex) {
                    logger.log(
                            MODULE_NAME,
                            "Failed to load local UAMS properties from directory : "
                                    + localPath);
                }
            }
        }

        private void overloadWithRootProperties(Properties env) {
            // An unset or blank root directory turns off this last override.
            if ((sec_root_dir == null) || (sec_root_dir.trim().equals(""))) 
                return;
            File ef = new File(sec_root_dir + "uams.properties");
            if (ef.exists()) {
                Properties tmp = new Properties();
                try {
                    InputStream is = new FileInputStream(ef);
                    try {
                        tmp.load(is);
                    } finally {
                        is.close();
                    }
                    // Applied last by createConfigVariables, so root values win over every other
                    // source.
                    env.putAll(tmp);
                } catch (IOException ex) {
                    logger.log(
                            MODULE_NAME,
                            "Failed to load root UAMS properties from directory : "
                                    + sec_root_dir);
                }
            }
        }
        
        /**
         * Tries the file system first, then the class path, and accepts either uams.config or
         * uams.modules. The trailing slash is added so both lookups build the same resource names.
         */
        protected boolean checkTemplate(String dname) {
            String fname = dname;
            // Checking in file system
            if (!fname.endsWith("/")) fname = fname + "/";
            File fXml = new File (fname + "uams.config");
            if (fXml.exists()) return true;
            fXml = new File (fname + "uams.modules");
            if (fXml.exists()) return true;
            // Checking in class loader
            URL fileUrl = getClass().getClassLoader().getResource(fname + "uams.config");
            if (fileUrl != null) return true;
            fileUrl = getClass().getClassLoader().getResource(fname + "uams.modules");
            if (fileUrl != null) return true;
            return false;
        }
        
        /**
         * Same file checks as checkTemplate but without the class-path fallback.
         */
        protected boolean checkLocalConfig(String dname) {
            String fname = dname;
            // Checking in file system
            if (!fname.endsWith("/")) fname = fname + "/";
            File fXml = new File (fname + "uams.config");
            if (fXml.exists()) return true;
            fXml = new File (fname + "uams.modules");
            if (fXml.exists()) return true;
            return false;
        }

        /**
         * Returns the security home directory used as local configuration path
         * 
         * @return local configuration path
         */
        protected String filePath() {
            // Returns sec_home_dir, so it is "" when init found no home directory.
            return sec_home_dir;
        }

        /**
         * Loads configuration templates from the UamsConfig file in specified
         * directory
         * 
         * @param dname
         *            directory name from which configuration has to be loaded
         */
        protected void createConfigModules(String dname, Properties lprp,
                UamsProperties owners) throws UamsOperationException {
            // Trims and slash-terminates dname, so "conf" and "conf/ " both lead to
            // "conf/uams.config". An empty name stays empty and resolves against the working
            // directory or class-path root.
            if (dname != null) dname = dname.trim();
            // Ensure directory name
            if ((dname != null) && (!dname.equals("")) && (!dname.endsWith("/")))
                dname = dname + "/";
            // Reading configuration files from filesystem and/or jar 
            File fconfig = new File(dname + "uams.config");
            // Reading configuration settings from UAMS configuration in filesystem
            InputStream is = null;
            String plocation = null;
            // A file on disk takes priority over a class-path resource with the same relative
            // name.
            if (fconfig.exists()){
                try{
                    is = new FileInputStream(fconfig);
                }catch (FileNotFoundException ex){} // Cannot be thrown
            }else{
                is = getClass().getClassLoader().getResourceAsStream(dname + "uams.config");
            }
            if (is != null){
                Properties confa = new Properties();
                try{
                    try {
                        confa.load(is);
                    } catch (IOException lex) {
                        is.close();
                        throw lex;
                    }
                    Iterator iter = confa.entrySet().iterator(); 
                    String ckey;
                    String cval;
                    // Creating sorted configuration entries
                    UamsConfigEntry cfe;
                    // Sorting by numeric position makes includes load in ascending order, so
                    // template.2 comes before template.10. Entries with equal positions compare as
                    // equal, so the set keeps only one of them.
                    TreeSet ccand = new TreeSet();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        ckey = (String)entry.getKey();
                        cval = (String)entry.getValue();
                        try{
                            cfe = new UamsConfigEntry(ckey, cval);
                            ccand.add(cfe);
                        }catch (UamsIllegalArgumentException emx){
                            logger.log(MODULE_NAME, "Invalid entry " + ckey + " for UAMS configuration " + dname + "uams.config");
                        }
                    }
                    // The stream is closed before recursing, so nested includes do not keep parent
                    // streams open.
                    is.close();
                    // Loading additional configurations
                    for (Iterator iterator = ccand.iterator(); iterator.hasNext();){
                        cfe = (UamsConfigEntry)iterator.next();
                        // Each include's modules go into lprp before this directory's own
                        // uams.modules. Because putAll replaces keys, this directory's entries
                        // override included ones with the same key, and the highest-numbered
                        // include wins among includes.
                        createConfigModules(cfe.getConfigValue(), lprp, owners);
                    }
                }catch (IOException ex){
                    logger.log(MODULE_NAME, 
                            "Filed to load UAMS configuration " + dname + 
                            "uams.config" + " Exception: " + 
                            ex.getMessage());
                }
            }
            // Resolving modules configuration template
            File fXml = new File (dname + "uams.modules");
            if (fXml.exists()){
                try{
                    is = new FileInputStream(fXml);
                    // plocation records where the modules file came from: an absolute disk path, a
                    // class-path URL path, or "N/A" when no URL is found.
                    plocation = fXml.getAbsolutePath().trim();
                }catch (FileNotFoundException ex){} // Cannot be thrown
            }else{
                is = getClass().getClassLoader().getResourceAsStream(dname + "uams.modules");
                URL fileUrl = getClass().getClassLoader().getResource(dname + "uams.modules");
                if (fileUrl == null) plocation = "N/A"; else plocation = fileUrl.getPath(); 
            }
            // A missing uams.modules ends processing for this directory only; anything its
            // includes already added to lprp stays.
            if (is == null){
                logger.log(MODULE_NAME, 
                        "UAMS modules " + dname + 
                        "uams.modules" + " was not found.");
                return;                 
            }
            // Enclosing read input stream to enable environment variables substitution
            InputStream isWr = new SubstInputStream(is, new PropertiesEnvReader(), owners);
            Properties foundProps = new Properties();
            ArrayList keys = new ArrayList();
            try {
                try {
                    foundProps.load(isWr);
                } catch (IOException lex) {
                    isWr.close();
                    throw lex;
                }
                // Removing empty values
                String ckey;
                String cval;
                ArrayList uempks = new ArrayList();
                for (Iterator iterator = foundProps.entrySet().iterator(); iterator
                        .hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    ckey = (String) entry.getKey();
                    cval = (String) entry.getValue();
                    // Empty values are only recorded here and removed after the scan. Removing
                    // entries while iterating the entrySet would break the iteration. Keys ending
                    // in ".mcid" name a module, so "auth.mcid" yields the prefix "auth".
                    if ((cval == null) || (cval.trim().equals(""))) uempks.add(ckey);
                    if (ckey.endsWith(".mcid"))
                        keys.add(ckey.substring(0, ckey.length()
                                - ".mcid".length()));
                }
                // location, abslolocation properties not checked
                for (int i = 0; i < keys.size(); i++) {
                    ckey = (String) keys.get(i);
                    if (dname != null) {
                        // Every module prefix found gets two more entries. For example, "auth"
                        // gets auth.location set to the slash-terminated directory and
                        // auth.abslocation set to plocation.
                        foundProps.put(ckey + ".location", dname);
                        foundProps.put(ckey + ".abslocation", plocation);
                    }else{
                        foundProps.put(ckey + ".location", "N/A");
                        foundProps.put(ckey + ".abslocation", "N/A");                        
                    }
                }
                // Runs after the location entries are added, so only values that were empty in the
                // file itself are discarded.
                for (Iterator iterator = uempks.iterator(); iterator.hasNext();){
                    ckey = (String)iterator.next();
                    logger.log(MODULE_NAME, "Variable " + ckey + " has no defined value. Discarding from configuration.");
                    foundProps.remove(ckey);
                }
                isWr.close();
                // Merged into the caller's map only once the whole file has been processed, so a
                // load failure adds nothing from this file.
                lprp.putAll(foundProps);
                // Rereads the same file without the substituting wrapper, so the values are seen
                // exactly as written.
                resolveVariablesOwners(dname);
                logger.log(MODULE_NAME, "Loaded UAMS template " + dname + 
                        "uams.modules");
            } catch (IOException ex) {                
                logger.log(MODULE_NAME, 
                        "Filed to load UAMS template " + dname + 
                        "uams.modules" + " Exception: " + 
                        ex.getMessage());
            }
        }

        /**
         * Reads the modules template in specified directory and records the
         * variables referenced by its entries
         * 
         * @param dname
         *            directory name from which the template has to be read
         */
        protected void resolveVariablesOwners(String dname) {
            // Reading configuration templates if any
            InputStream is = null;
            // Callers pass a slash-terminated directory, so the file name appends directly.
            File fXml = new File (dname + "uams.modules");
            if (fXml.exists()){
                try{
                    is = new FileInputStream(fXml);
                }catch (FileNotFoundException ex){} // Cannot be thrown
            }else{
                is = getClass().getClassLoader().getResourceAsStream(dname + "uams.modules");
            }
            if (is == null){
                logger.log(MODULE_NAME, 
                        "UAMS modules " + dname + 
                        "uams.modules" + " was not found.");
                return;                 
            }
            // Reading configuration properties
            Properties foundProps = new Properties();
            try {
                foundProps.load(is);
                String key;
                String cval;
                for (Iterator iterator = foundProps.entrySet().iterator(); iterator
                        .hasNext();) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    key = (String) entry.getKey();
                    // Only values that begin with "%" and, once trimmed, end with "%" are
                    // recorded. For example, "%DB_USER%" stores DB_USER under the entry's key. A
                    // later file with the same key replaces the earlier owner.
                    cval = (String) entry.getValue();
                    // Values of the form %name% reference a variable
                    if ((cval != null) && (cval.startsWith(
                    		"%")) && (cval.trim()
                    		.endsWith("%")))
                        variableOwners.put(key, cval.trim().substring(
                        		1,
                                cval.trim().length()
                                - 1));
                }
                is.close();
            } catch (IOException ex) {                
                logger.log(MODULE_NAME, 
                        "Filed to load UAMS template " + dname + 
                        "uams.modules" + " Exception: " + 
                        ex.getMessage());
            }
        }
        
        /**
         * Loads properties from the UamsConfig file in specified
         * directory
         * 
         * @param dname
         *            directory name from which configuration has to be loaded
         */
        protected void createConfigProperties(String dname, Properties prp)
                throws UamsOperationException {
            // Ensure directory name
            if (dname != null) dname = dname.trim();
            // Backslashes become forward slashes, so "C:\conf" resolves as
            // "C:/conf/uams.properties" both on disk and on the class path.
            if (dname != null) dname = dname.replace('\\', '/');
            if ((dname != null) && (!dname.equals("")) && (!dname.endsWith("/")))
                dname = dname + "/";   
            // Reading configuration files from filesystem and/or jar 
            File fconfig = new File(dname + "uams.config");
            // Reading configuration settings from UAMS configuration in filesystem
            InputStream is = null;
            if (fconfig.exists()){
                try{
                    is = new FileInputStream(fconfig);
                }catch (FileNotFoundException ex){} // Cannot be thrown
            }else{
                is = getClass().getClassLoader().getResourceAsStream(dname + "uams.config");
            }
            if (is != null){
                Properties confa = new Properties();
                try{
                    try {
                        confa.load(is);
                    } catch (IOException lex) {
                        is.close();
                        throw lex;
                    }
                    Iterator iter = confa.entrySet().iterator(); 
                    String ckey;
                    String cval;
                    // Creating sorted configuration entries
                    UamsConfigEntry cfe;
                    // As in createConfigModules, includes are processed in ascending numeric
                    // position, and duplicate positions keep only one entry.
                    TreeSet ccand = new TreeSet();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        ckey = (String)entry.getKey();
                        cval = (String)entry.getValue();
                        try{
                            cfe = new UamsConfigEntry(ckey, cval);
                            ccand.add(cfe);
                        }catch (UamsIllegalArgumentException emx){
                            logger.log(MODULE_NAME, "Invalid entry " + ckey + " for UAMS configuration " + dname + "uams.config");
                        }
                    }
                    is.close();
                    // Loading additional configurations
                    for (Iterator iterator = ccand.iterator(); iterator.hasNext();){
                        cfe = (UamsConfigEntry)iterator.next();
                        // Included property files are merged before this directory's own
                        // uams.properties, so the including directory's values win.
                        createConfigProperties(cfe.getConfigValue(), prp);
                    }
                }catch (IOException ex){
                    logger.log(MODULE_NAME, 
                            "Filed to load UAMS configuration " + dname + 
                            "uams.config" + " Exception: " + 
                            ex.getMessage());
                }
            }
            // Processing UamsProperties template
            File fProp = new File (dname + "uams.properties");
            // Disk is preferred over the class path here too; the stream variable is reused after
            // the uams.config stream was closed.
            if (fProp.exists()){
                try{
                    is = new FileInputStream(fProp);
                }catch (FileNotFoundException ex){} // Cannot be thrown
            }else{
                is = getClass().getClassLoader().getResourceAsStream(dname + "uams.properties");
            }
            if (is == null){
                logger.log(MODULE_NAME, 
                        "UAMS properties " + dname + 
                        "uams.properties" + " was not found.");
                return;                 
            }
            Properties foundProps = new Properties();
            try {
                try {
                    foundProps.load(is);
                } catch (IOException lex) {
                    is.close();
                    throw lex;
                }
                // putAll replaces keys already in prp, so this directory's values override
                // everything merged before it.
                prp.putAll(foundProps);
                is.close();
                logger.log(MODULE_NAME, "Loaded UAMS properties " + dname + "uams.properties");
            } catch (IOException ex) {                
                logger.log(MODULE_NAME, 
                        "Filed to load UAMS properties " + dname + 
                        "uams.properties" + " Exception: " + 
                        ex.getMessage());
            }
        }

        /**
         * Returns the modules configurations, loading them from the storage on
         * first call
         * 
         * @return UamsModuleContext objects loaded
         */
        @Override
        public Vector getModuleCofigurations() throws UamsOperationException {
            // Loaded lazily and stored in the outer field, so every loader sees one cache;
            // activate resets it to force a reload.
            if (mms_config == null){
                mms_config = storage.getObjects(null, 0L);
            }
            return mms_config;
        }

        /**
         * Sets specified modules configurations as objects
         * 
         * @param v
         *            vector of non null unique objects
         * @throws UamsOperationException
         *             thrown in case of any storage problem according to
         *             implementation
         */
        @Override
        public void setModuleConfigurations(Vector v)
                throws UamsOperationException {
            // Only replaces the cached vector; the storage is not called here.
            mms_config = v;
        }
        
        @Override
        public String getVariable(UamsModuleContext mcp, String vname) {
            // Example: a context named "auth" and vname "host" look up "auth.property.host",
            // returning the recorded variable name or null.
            String lookup = mcp.getName() + ".property." + vname;
            return (String)variableOwners.get(lookup);
        }
        
        @Override
        public String getVariable(String vname){
            // Reads a raw entry from the file storage by its full key.
            return (String)storage.get(vname);
        }

    }
    
    /**
     * Represents a single enrty of UAMS configuration
     * Values for this object has to have format: uams.config.template.{Number},
     * where {Number} specifies the position of this configuration.
     */
    private class UamsConfigEntry implements Comparable{

        /**
         * Example: "uams.config.template.3" has position 3; the value names the directory to
         * include.
         */
        private static final String KEY_PREFIX = "uams.config.template.";
        
        String configName;
        String configValue;
        int configPosition;
        
        public UamsConfigEntry(String name, String value) throws UamsIllegalArgumentException{
            configName = name;
            configValue = value;
            if (!name.startsWith(KEY_PREFIX))
                throw new UamsIllegalArgumentException("Invalid configuration name " + name);
            // Everything after the prefix must parse as an int, so "uams.config.template." with
            // nothing after it is rejected, while a signed suffix such as "-1" is accepted.
            String spos = name.substring(KEY_PREFIX.length(), name.length());
            try{
                configPosition = Integer.parseInt(spos);
            }catch (NumberFormatException ex){
                throw new UamsIllegalArgumentException("Invalid configuration name " + name);                
            }
        }
        
        /**
         * @return the configName
         */
        public String getConfigName() {
            return configName;
        }

        /**
         * @return the configValue
         */
        public String getConfigValue() {
            return configValue;
        }
        
        /**
         * @return the configPosition
         */
        public int getConfigPosition() {
            return configPosition;
        }

        @Override
        public int compareTo(Object o) {
            UamsConfigEntry ecfg = (UamsConfigEntry)o;
            // Orders entries by ascending position; equal positions return 0.
            return configPosition - ecfg.getConfigPosition();
        }
        
    }

    /**
     * Obtains configuration entries from RDBMS table that is created by
     * specified data source
     */
    private class RdbmsUamsModuleConfigLoader implements UamsMContextLoader {

        // Modules storage
        private UamsMContextRdbmsStorage storage = null;

        /**
         * Copies only the connection keys present in the environment, so absent settings are left
         * out of props rather than stored as null.
         */
        public RdbmsUamsModuleConfigLoader() throws UamsOperationException {
            super();
            String val = null;
            Properties props = new Properties();
            if ((val = env.getProperty(MODULES_CONNECTION_PREFIX + "url", null)) != null)
                props.put("url", val);
            if ((val = env.getProperty(MODULES_CONNECTION_PREFIX + "user", null)) != null)
                props.put("user", val);
            if ((val = env.getProperty(MODULES_CONNECTION_PREFIX
                    + "password", null)) != null)
                props.put("password", val);
            if ((val = env.getProperty(MODULES_CONNECTION_PREFIX
                    + "driverClassName", null)) != null)
                props.put("driverClassName", val);
            if ((val = env.getProperty(MODULES_CONNECTION_PREFIX
                    + "table", null)) != null)
                props.put("table", val);
            storage = new UamsMContextRdbmsStorage(props);
        }

        /**
         * Returns the modules configurations, loading them from the storage on
         * first call
         * 
         * @return UamsModuleContext objects loaded
         */
        @Override
        public Vector getModuleCofigurations() throws UamsOperationException {
            if (mms_config == null){
                // Lazily filled from the table and shared through the same outer cache as the file
                // loader.
                mms_config = storage.getObjects();
            }
            return mms_config;
        }

        /**
         * Sets specified modules configurations as objects
         * 
         * @param v
         *            vector of non null unique objects
         * @throws UamsOperationException
         *             thrown in case of any storage problem according to
         *             implementation
         */
        @Override
        public void setModuleConfigurations(Vector v)
                throws UamsOperationException {
            // Only replaces the cached vector; the table is not written here.
            mms_config = v;
        }

        @Override
        public String getVariable(UamsModuleContext mcp, String vname) {
            // This loader records no variable owners, so every lookup returns null.
            return null;
        }
        
        @Override
        public String getVariable(String vname){
            // No raw entries are exposed by this loader; the result is always null.
            return null;
        }

    }

    /**
     * Provides access to loaded environment properties for file based context
     * modules configuration reader
     */
    protected class PropertiesEnvReader implements UamsPropertiesReader {

        @Override
        public Object getProperty(String key) {
            String val = null;
            try {
                // The environment is consulted first, and a lookup failure is treated the same as
                // an absent value.
                val = env.getProperty(key);
            } catch (UamsOperationException ex) {
                val = null;
            }
            if (val != null)
                return val;
            // Falls back to the merged variables. configProperties is assigned only in the file
            // loader's constructor, before any substituting stream is created.
            return configProperties.get(key);
        }

        @Override
        public Object getProperty(String key, Object def) {
            String val = null;
            try {
                val = env.getProperty(key);
            } catch (UamsOperationException ex) {
                val = null;
            }
            if (val != null)
                return val;
            val = configProperties.getProperty(key);
            if (val != null) return val;
            // The default is returned as its string form, so callers always receive a String from
            // this method.
            return def.toString();
        }

    }

}

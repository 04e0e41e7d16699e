/*
 * Keeps user accounts in a flat key table that is read from one file when the storage is built and
 * written back in full after each change. Each user owns keys of the form "<name>.<field>", and
 * "<name>.uid" marks that the user exists. Login dates, bad-login count, status flags and
 * expiration are stored as decimal text, while credentials and property values are Java-serialized
 * and Base16-encoded. init builds the file path from mellano.system.home, picks plain or tracing
 * storage and service classes from toTrace, and requires a ticket helper named by
 * file.manager.ticket.helper. The service's getObject accepts a user name or a ticket, which
 * m_ticketHelper turns into the principal name before the storage lookup.
 */
package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsProperties;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.filter.FileFilterParser;
import mellano.uamsimpl.shared.filter.UamsUserAccessAdapter;
import mellano.uamsimpl.shared.utils.Base16;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * User manager whose users live in a properties file named uams.users, placed under the directory
 * given by mellano.system.home.
 */
public class FileUserManagerImpl extends FileObjectManager {

    //
    // CONSTANTS
    //
    protected static final String USERS_STORAGE_FILE = "uams.users";

    //
    // CONFIGURATION NAMES
    //
    // mandatory
    public static final String PN_TICKET_HELPER = "file.manager.ticket.helper";

    // ---------------------------------------------------------------------
    // OBJECT DATA
    // ---------------------------------------------------------------------

    /**
     * UamsTicketHelper module
     */
    protected UamsTicketHelper m_ticketHelper = null;

    /**
     * Secret key required by m_ticketHelper
     */
    protected Object m_secret = null;

    /**
     * Holds the bare file name until init puts the home directory in front of it.
     */
    protected String fullFileName = USERS_STORAGE_FILE;
    
    /**
     * The storage is created, and its file read, before the ticket-helper setting is checked, so a
     * missing or unknown helper makes init fail after the file has been loaded.
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties cfg)
            throws UamsOperationException {

        // call super class
        super.init(ctx, cfg);

        // Initialize filter parser
        m_parser = new FileFilterParser(m_symTable,
                new UamsUserAccessAdapter());
        
        // Example: home "/opt/app" gives "/opt/app/uams.users", and "/opt/app/" is used as is. An
        // empty or absent home leaves "uams.users", which is resolved against the working
        // directory.
        String path = env.getProperty("mellano.system.home","");
        if (!path.equals("") && !path.endsWith("/")){
        	path = path + "/";
        }
        
        fullFileName = path + fullFileName;

        // With toTrace set, the tracing subclass wraps storage calls in debug entry and exit
        // records. Both constructors load the file.
        if( toTrace ) {
            m_objects = new TraceFileUserStorage(fullFileName);
        }
        else {
            m_objects = new FileUserStorage(fullFileName);
        }
        if (m_objects == null) {
            throw new UamsOperationException("Failed to initialize file storage.");
        }

        // Get ticket helper
        String val = cfg.getString(PN_TICKET_HELPER, null);
        // The setting has no default; a null from cfg means it is not configured.
        if (val == null) {
            throw new UamsConfigurationException("Not configured: "
                    + PN_TICKET_HELPER);
        }

        // The module found must be a UamsTicketHelper; any other type fails here with
        // ClassCastException.
        m_ticketHelper = (UamsTicketHelper) ctx.lookup(val);
        if (m_ticketHelper == null) {
            throw new UamsOperationException("Service not found: " + val);
        }

    } // init

    /**
     * Follows the same toTrace choice as the storage in init, so tracing covers both the service
     * calls and the storage calls.
     */
    protected UamsService createService() throws UamsOperationException {
        return ( toTrace ?  new TraceMyObjectManager() : new MyObjectManager()  );
    }

    /**
     * Adds debug entry and exit records around the five service calls and otherwise defers to
     * MyObjectManager, so getObject still resolves tickets. Records are built only when debug
     * logging is enabled for user storage. If the inherited call throws, the exception passes
     * through and no exit record is written.
     */
    private class TraceMyObjectManager extends MyObjectManager {

	TraceMyObjectManager () {
	    super();
	}
        // UamsService methods

	public UamsObject getObject(Object session, String name)
            throws UamsNotFoundException, UamsNotActiveException, UamsException {
            
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                // Hashtable refuses null values, so a null argument is logged as the string
                // "null".
                values.put("session", (session == null)? "null": session);
                values.put("name", (name == null)? "null": name);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", values);
            }
            
            // make a call super class
            UamsObject returnObject = super.getObject(session, name);

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("returnObject", (returnObject == null)? "null": returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", values);
            }   

            return returnObject;
        }

        public UamsEnumeration getNames(Object session, String queryFilter,
                long sizeLimit) throws UamsNotActiveException, UamsException {
            
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("session", (session == null)? "null": session);
                values.put("filter", (queryFilter == null)? "null": queryFilter);
                values.put("max", new Long(sizeLimit));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", values);
            }

            // make a call super class
            UamsEnumeration returnObject = super.getNames(session, queryFilter, sizeLimit);

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("returnObject", (returnObject == null)? "null": returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", values);
            }   

            return returnObject;
        }

        public void setObject(Object session, UamsObject obj)
            throws UamsNotFoundException, UamsVerificationException,
                   UamsNotActiveException, UamsException {
            
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("session", (session == null)? "null": session);
                values.put("obj", (obj == null)? "null": obj);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", values);
            }
            
            // make a call super class
            super.setObject(session, obj);
            
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", values);
            }   
        }

        public void removeObject(Object session, String name)
            throws UamsNotFoundException, UamsNotActiveException, UamsException {

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("session", (session == null)? "null": session);
                values.put("name", (name == null)? "null": name);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", values);
            }
            
            // make a call super class
            super.removeObject(session, name);
            
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", values);
            } 
        }

        public UamsEnumeration getObjects(Object session, String queryFilter, long sizeLimit)
            throws UamsNotActiveException, UamsException {
         
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("session", (session == null)? "null": session);
                values.put("filter", (queryFilter == null)? "null": queryFilter);
                values.put("max", new Long(sizeLimit));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", values);
            }
            
            // make a call super class
            UamsEnumeration returnObject = super.getObjects(session, queryFilter, sizeLimit);

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("returnObject", (returnObject == null)? "null": returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", values);
            }   

            return returnObject;
        }

        public void addObject(Object session, UamsObject obj)
            throws UamsDuplicationException, UamsVerificationException,
                    UamsNotActiveException, UamsException {

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("session", (session == null)? "null": session);
                values.put("obj", (obj == null)? "null": obj);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", values);
            }
            
            // make a call super class
            super.addObject(session, obj);
            
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", values);
            } 
        }

    }


    /**
     * Overrides only getObject; the other UamsService calls come from
     * FileObjectManager.MyObjectManager.
     */
    private class MyObjectManager extends FileObjectManager.MyObjectManager
            implements UamsService {

        // UamsService methods

        public UamsObject getObject(Object session, String name)
                throws UamsNotFoundException, UamsNotActiveException,
                UamsException {
            activeCheck();

            UamsObject obj;

            // Name resolution and lookup run while holding the lock on m_objects, so they do not
            // interleave with other code that synchronizes on the storage.
            synchronized (m_objects) {
                String userName = name;

                // A ticket is replaced by the principal name m_ticketHelper extracts from it with
                // m_secret. Any other string is used as the user name as it stands, so "alice" is
                // looked up as "alice".
                if (m_ticketHelper.isTicket(m_secret, name)) {
                    userName = m_ticketHelper.getPrincipalName(m_secret, name);
                }

                obj = m_objects.getObject(userName);

                // The log records the name as passed in, which may be the ticket rather than the
                // resolved user name.
                if (obj == null) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE,
                            "Object " + name + " was not found");
                    throw new UamsNotFoundException();
                }
            }

            return obj;
        }
    }


    /**
     * User key table bound to one file. The constructor reads it, and putObject and removeObject
     * write the whole table back after each change. All of a user's entries share the prefix
     * "<name>." and count only while "<name>.uid" is present.
     */
    class FileUserStorage extends FileObjectStorage {

        protected String m_fileName;

        /**
         * The file is read here, so the storage is filled as soon as it is built.
         */
        FileUserStorage(String fileName) {
            this.m_fileName = fileName;
            load();
        }

        /**
         * Checks and encodes everything first, then replaces the user's entries and saves. It
         * writes uid, last_login, last_bad_login, bad_login_count, status, expiration, roles.<i>,
         * credential.class and credential.data. When there are properties it also writes
         * properties.class and properties.data.<key>.
         */
        public void putObject(UamsObject obj) throws UamsVerificationException,
                UamsException {

            String name = obj.getName();
            UamsUser userObj = null;

            try {
                // A non-user object is refused with code 800003 and its name as the message
                // argument.
                userObj = (UamsUser) obj;
            }
            catch (ClassCastException e) {
                throw new UamsIllegalArgumentException(800003,
                        new String[] { name }, e);
            }

            // If verify throws, no entry has been touched yet, so the table and the file stay as
            // they were.
            userObj.verify();

            UamsCredential creds = null;

            // Credential and property values are serialized before the old entries are removed, so
            // a value that cannot be serialized leaves the stored copy as it was.
            creds = userObj.getCredentials();
            String credClassName = creds.getClass().getName();
            String credData = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                ObjectOutputStream out = new ObjectOutputStream(baos);

                out.writeObject(creds);
                out.close();

                // The serialized bytes are stored as Base16 text so they fit in a string value.
                // getObject reverses this with Base16.decode and ObjectInputStream.
                credData = Base16.encode(baos.toByteArray());
            }
            catch (Exception e) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e);
                throw new UamsOperationException(800004, e);
            }

            UamsProperties props = userObj.getProperties();
            // Holds the encoded property values by property name until the old entries are gone.
            Hashtable propData = new Hashtable();

            if (props != null) {
                Enumeration propKeys = props.keys();
                while (propKeys.hasMoreElements()) {
                    try {
                        String propName = (String) propKeys.nextElement();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ObjectOutputStream out = new ObjectOutputStream(baos);
                        out.writeObject(props.get(propName));
                        out.close();
                        propData.put(propName, Base16.encode(baos.toByteArray()));
                    }
                    catch (Exception e) {
                        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e);
                        throw new UamsOperationException(800004, e);
                    }
                }
            }

            // copy data to store
            if (containsObject(userObj.getName())) {
                removeObject(userObj.getName());
            }

            // Dates, counts and expiration are written as decimal text so getObject can parse them
            // back with Long.parseLong and Integer.parseInt.
            put(name + ".uid", name);
            put(name + ".last_login", Long.toString(
                    userObj.getLoginDate(true)));
            put(name + ".last_bad_login", Long.toString(userObj
                    .getLoginDate(false)));
            put(name + ".bad_login_count", Integer.toString(userObj
                    .getBadLoginCount()));
            // The flags are kept as the single long from flagsToLong; getObject passes that number
            // back to setFlags.
            put(name + ".status", Long.toString(userObj.flagsToLong()));
            put(name + ".expiration", Long.toString(
                    userObj.getExpiration()));

            Enumeration roleNames = userObj.getRoles();

            // Roles are numbered from 0 in the order getRoles returns them.
            for (int i = 0; roleNames.hasMoreElements(); i++) {
                super.put(((name + ".roles.") + i), roleNames
                        .nextElement());
            }

            // Storing credential
            super.put(name + ".credential.class", credClassName);
            super.put(name + ".credential.data", credData);

            //
            // Properties
            //
            if (props != null) {
                String propsClassName = props.getClass().getName();
                // Without properties, no class key is written, and getObject then does not call
                // setProperties.
                super.put(name + ".properties.class", propsClassName);
                Enumeration keys = propData.keys();
                while (keys.hasMoreElements()) {
                    String propName = (String) keys.nextElement();
                    super.put(name + ".properties.data." + propName, propData.get(propName));
                }
            }

            // Writes the whole table back to the file; a failed write is reported.
            save();
        }

        /**
         * Throws UamsNotFoundException only when there is no ".uid" entry. Any other entry that is
         * missing, malformed or cannot be decoded gives UamsOperationException.
         */
        public UamsObject getObject(String name) throws UamsNotFoundException,
                UamsException {
            if (!containsObject(name)) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE,
                        "User " + name + " was not found");
                throw new UamsNotFoundException();
            }

            try {
                UamsCredential creds = null;

                String propDataPrefix = null;
                byte[] credBytes = null;
                UamsProperties props = null;
                UamsUser result = new UamsUserImpl(name);
                // A missing entry reaches parseLong as null and raises NumberFormatException. The
                // outer catch reports it as UamsOperationException.
                result.setLoginDate(true, Long.parseLong((String) get(name
                        + ".last_login")));
                result.setLoginDate(false, Long.parseLong((String) get(name
                        + ".last_bad_login")));
                result.setBadLoginCount(Integer.parseInt(
                        (String) get(name + ".bad_login_count")));
                result.setExpiration(Long.parseLong((String) get(
                        name + ".expiration")));
                result.setFlags(Long.parseLong((String) get(name + ".status")));

                try {
                    // The credential is read through getProperty, while the other fields use get.
                    // Any failure to decode, deserialize or cast to UamsCredential becomes code
                    // 800005 here.
                    credBytes = Base16.decode(super.getProperty(name
                            + ".credential.data"));
                    ByteArrayInputStream bais = new ByteArrayInputStream(
                            credBytes);
                    ObjectInputStream in = new ObjectInputStream(bais);
                    creds = (UamsCredential) in.readObject();
                    in.close();
                    // If the stream holds null, the new UamsUserImpl keeps whatever credentials it
                    // started with.
                    if (creds != null) {
                        result.setCredentials(creds);
                    }
                }
                catch (Exception e) {
                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e);
                    throw new UamsOperationException(800005, e);
                }

                String propsClassName = (String) super.get(name
                        + ".properties.class");
                // With no stored properties class, props stays null and no properties.data entries
                // are read, even if some exist. A class that cannot be loaded or created reaches
                // the outer catch and gives code 800005.
                if (propsClassName != null) {
                    props = (UamsProperties) Class.forName(propsClassName)
                            .newInstance();
                    result.setProperties(props);

                    propDataPrefix = name + ".properties.data.";
                }

                // A single pass over all keys collects both roles and property values. Roles are
                // added in the table's enumeration order, not by the number in their key, and each
                // one is wrapped in a UamsPrincipalImpl.
                Enumeration keys = keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();

                    if (key.startsWith(name + ".roles.")) {
                        result.addRole(new UamsPrincipalImpl((String) super.get(key)));
                    }

                    try {
                        if ((props != null) && key.startsWith(propDataPrefix)) {
                            byte[] bytes = Base16.decode(((String)
                                    super.get(key)));
                            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                            ObjectInputStream oin = new ObjectInputStream(bais);
                            Object value = oin.readObject();
                            oin.close();
                            // The property key is the text after the prefix: for user "bob",
                            // "bob.properties.data.email" is stored as "email".
                            props.put(key.substring(propDataPrefix.length()), value);
                        }
                    }
                    catch (Exception e) {
                        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e);
                        throw new UamsOperationException(800005, e);
                    }
                }

                return result;

            } catch (UamsException uamsException) {
                throw uamsException;
            } catch (Exception e) {
                // Every other exception, such as a NumberFormatException from a bad number, is
                // logged and wrapped with code 800005.
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e);
                throw new UamsOperationException(800005, e);
            }
        }

        /**
         * Removes the entries of the user and then saves. The entries of a user named "<name>.x"
         * are kept.
         */
        void removeObject(String name) throws UamsNotFoundException,
                UamsException {
            if (!containsObject(name)) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE,
                        "User " + name + " was not found");
                throw new UamsNotFoundException();
            }

            // key prefixes "<other>." of the users named "<name>.x"
            Vector others = new Vector();
            // Example: removing "bob" from keys bob.uid, bob.roles.0, bob.x.uid and bob.x.status
            // gives others = ["bob.x."]. Cutting the last three characters "uid" keeps the dot. As
            // a result bob.uid and bob.roles.0 are removed, and both bob.x keys stay.
            Enumeration uids = keys();
            while (uids.hasMoreElements()) {
                String key = (String) uids.nextElement();
                if (key.startsWith(name + ".") && key.endsWith(".uid") && !key.equals(name + ".uid")) {
                    others.add(key.substring(0, key.length() - 3));
                }
            }

            Enumeration keys = keys();

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                boolean ownedByOther = false;
                for (int i = 0; i < others.size(); i++) {
                    ownedByOther |= key.startsWith((String) others.get(i));
                }
                // ownedByOther is true when the key lies under any such prefix; only in that case
                // is a "<name>." key kept.
                if (key.startsWith(name + ".") && !ownedByOther) {
                    remove(key);
                }
            }

            // Also runs when putObject replaces a user, before putObject writes the new entries
            // and saves again.
            save();
        }

        /**
         * Builds the list from the ".uid" keys, in the table's enumeration order; for example
         * "alice.uid" gives "alice".
         */
        Vector getObjectsNames(String queryFilter, long sizeLimit) {
            Enumeration keys = propertyNames();
            Vector v = new Vector();
            String postfix = ".uid";

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();

                if (key.endsWith(postfix)) {
                    v.add(key.substring(0, key.length() - postfix.length()));
                }
            }

            return v;
        }

        /**
         * Only the ".uid" key decides whether a user exists; other leftover keys under the name do
         * not count.
         */
        boolean containsObject(String name) {
            return (super.get(name + ".uid") != null);
        }

        /**
         * Overwrites the whole file. A failure is reported to the caller; the table in memory is
         * kept.
         */
        void save() throws UamsOperationException {
            // try-with-resources closes the stream even when store fails.
            try (FileOutputStream out = new FileOutputStream(m_fileName)) {
                store(out, "User Data File");
            }
            catch (Exception e) {
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e);
                throw new UamsOperationException(-1, UamsException.getNestedMessage(e));
            }
        }

        void load() {
            // Every failure is caught and logged as a warning, so construction finishes even when
            // the file cannot be read.
            try (FileInputStream in = new FileInputStream(m_fileName)) {
                load(in);
            }
            catch (Exception eIO) {
                // Can't load or doesn't exist - may exist for first time.
                DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_USER_STORAGE, new Error(
                        "Failed to load the file: " + m_fileName, eIO));
            }
        }
    }


    /**
     * Logs entry and exit around each storage call it overrides. FileUserStorage's putObject,
     * getObject and removeObject call containsObject and removeObject on this same object. A
     * traced putObject therefore also records the nested containsObject and removeObject calls.
     */
    class TraceFileUserStorage extends FileUserStorage {

        public TraceFileUserStorage(String fileName) {
            super(fileName);
        }
        
        boolean containsObject(String name) {
            
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("name", (name == null)? "null": name);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", values);
            }
            
            // make a call super class
            boolean returnObject = super.containsObject(name);

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("returnObject", new Boolean(returnObject));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", values);
            }   

            return returnObject;
        }
        
        
        public UamsObject getObject(String name) throws UamsNotFoundException, UamsException {
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("name", (name == null)? "null": name);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", values);
            }
            
            // make a call super class
            UamsObject returnObject = super.getObject(name);

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("returnObject", (returnObject == null)? "null": returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", values);
            }   

            return returnObject;
        }
        
        Vector getObjectsNames(String queryFilter, long sizeLimit) {
            
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("filter", (queryFilter == null)? "null": queryFilter);
                values.put("max", new Long(sizeLimit));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", values);
            }
            
            // make a call super class
            Vector returnObject = super.getObjectsNames(queryFilter, sizeLimit);

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("returnObject", (returnObject == null)? "null": returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", values);
            }   

            return returnObject;
        }
        
        public void putObject(UamsObject uamsUser) throws UamsVerificationException, UamsException {
            
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("uamsUser", (uamsUser == null)? "null": uamsUser);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", values);
            }
            
            // make a call super class
            super.putObject(uamsUser);

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", values);
            }   
        }
        
        void removeObject(String name) throws UamsNotFoundException, UamsException {
            
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("name", (name == null)? "null": name);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", values);
            }
            
            // make a call super class
            super.removeObject(name);

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", values);
            }   
        }
        
        /**
         * FileUserStorage has no getObjects of its own, so this wraps the one it inherits.
         */
        Vector getObjects(String queryFilter, long sizeLimit) {
            
            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("filter", (queryFilter == null)? "null": queryFilter);
                values.put("max", new Long(sizeLimit));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method entry", values);
            }
            
            // make a call super class
            Vector returnObject = super.getObjects(queryFilter, sizeLimit);

            if( DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE) ) {
                Hashtable values = new Hashtable();
                values.put("returnObject", (returnObject == null)? "null": returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_USER_STORAGE, "method exit", values);
            }   

            return returnObject;
        }
        
        
    }

}

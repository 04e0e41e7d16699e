package mellano.uamsimpl.shared.module;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Properties based storage of module configurations (<i>UamsModuleContext</i> objects).
 */
public class UamsMContextFileStorage extends Properties {
	/**
	 * Module configuration holder file location default name. 
	 */
	public static final String UAMS_MODULES_FILE_NAME = "uams.modules";
	/**
	 * Properties file default name. 
	 */
	public static final String UAMS_PROPERTIES_FILE_NAME = "uams.properties";
	/**
	 * Configuration holder file location default name. 
	 */
	public static final String UAMS_CONFIG_FILE_NAME = "uams.config";

	private String m_fileName = null;
	private InputStream m_inStream = null;
	private OutputStream m_outStream = null;
	
	/**
	 * Constructs new storage instance.
	 */
	public UamsMContextFileStorage() {
		// The file is a relative name, resolved against the working directory.
		m_fileName = UAMS_MODULES_FILE_NAME; 
	}
	
	/**
	 * Constructs new storage instance.
	 * 
	 * @param defaults Default properties. 
	 */
	public UamsMContextFileStorage(Properties defaults) {
		// super(defaults) only makes defaults visible through getProperty. putAll copies them into
		// the table itself, so keys, containsKey and store see them as well.
		super(defaults);
		putAll(defaults);
		m_fileName = UAMS_MODULES_FILE_NAME; 
	}
	
	/**
	 * Constructs new storage instance with use of default file name <i>uams.modules</i>. 
	 * 
	 * @param homedir home directory.
	 */
	public UamsMContextFileStorage(String homedir) {
		this(homedir, null);
	}
	
	/**
	 * Constructs new storage instance with use if specified input and 
	 * output streams for loading and storing the configurations.
	 * 
	 * @param in input stream for loading.
	 * @param out output stream for storing.
	 */
	public UamsMContextFileStorage(InputStream in, OutputStream out) {
		// m_fileName stays null, so load and store use only these streams. A null stream makes
		// them throw "not configured".
		m_inStream = in;
		m_outStream = out;
	}
	
	/**
	 * Constructs new storage instance with use if specified file name.
	 * 
	 * @param homedir home directory.
	 * @param fileName file name.
	 */
	public UamsMContextFileStorage(String homedir, String fileName) {
		// For example, /opt/sys plus a null file name gives /opt/sys/uams.modules, and an empty
		// homedir gives the relative uams.modules.
		if (homedir == null) homedir = "";
		if (!homedir.equals("") && !homedir.endsWith("/")) homedir += "/";
		
		if (fileName == null || fileName.trim().equals("")) fileName = UAMS_MODULES_FILE_NAME;
		
		m_fileName =  homedir + fileName;
	}
	
	/**
	 * Returns storage file name.
	 * 
	 * @return storage file name.
	 */
	public String getFileName() { 
		return m_fileName;
	}

	/**
	 * Adds new object to configuration.
	 * 
	 * @param obj module configuration.
	 * @throws UamsException.
	 */
	public void putObject(UamsObject obj) throws UamsException { 
		// Each context is stored as flat keys under its name. For example, mcid auth gives
		// auth.mcid=auth, auth.class, auth.dependency.0 and auth.property.timeout.
		String mcid = obj.getName();
		
		UamsModuleContext mc = (UamsModuleContext) obj;
		
		// Old keys are removed first, so dependency or bindname indexes from a longer earlier list
		// do not remain. removeObject also writes the file.
		if (containsObject(mcid)) removeObject(mcid); 
		
		// Properties rejects null values with NullPointerException. Type, location, access,
		// startup and class name must therefore be non-null; inheritprops and the MBean class name
		// (absent from most stored contexts) are written only when set.
		put(mcid + ".mcid", mcid);
		put(mcid + ".type", mc.getType());
		put(mcid + ".location", mc.getLocation());
		put(mcid + ".access", mc.getAccess());
		put(mcid + ".startup", mc.getStartup());
		
		String par = mc.getInheritPropertiesParent();
		if (par != null) { 
			put(mcid + ".inheritprops", par);
		}
		
		put(mcid + ".class", mc.getClassName());
		if (mc.getMBeanClassName() != null) {
			put(mcid + ".mbeanclass", mc.getMBeanClassName());
		}
		
		// Dependencies.
		Vector items = mc.getDependencies();
		// Indexes start at 0 in Vector order. A null list writes nothing.
		for (int i = 0; items != null && i < items.size(); i++) { 
			put(mcid + ".dependency." + i, items.elementAt(i));
		}
		
		// BindNames
		items = mc.getBindNames();
		for (int i = 0; items != null && i < items.size(); i++) { 
			put(mcid + ".bindname." + i, items.elementAt(i));
		}
		
		// Properties.
		String prefix = mcid + ".property."; 
		UamsProperties props = mc.getProperties();
		String pname = null;
		if (props != null) {
			for (Enumeration e = props.keys(); e.hasMoreElements();) { 
				try {
					// Property keys must be Strings. A failure becomes UamsOperationException(-1),
					// and entries already put stay in memory while the file is not written.
					pname = (String) e.nextElement();
					super.put((prefix + pname), props.get(pname));
				}
				catch (Exception ex) { 
					throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, ex.getMessage());
				}
			}
		}
		
		// Store
		store();
	}
	/**
	 * Returns requested object.
	 * 
	 * @param mcid object Id.
	 * @return the object.
	 * @throws UamsNotFoundException
	 * @throws UamsException
	 */
	public UamsObject getObject(String mcid) throws UamsNotFoundException, UamsException { 
		// A context counts as present only when both its .mcid and .class keys exist.
		if (!containsObject(mcid)) throw new UamsNotFoundException((("Module configuration " + mcid) + " was not found."));
		
		Enumeration keys = keys();
		
		// Collecting properties.
		UamsProperties props = new UamsProperties();
		// Collecting Dependencies.
		Vector deps = new Vector();
		// Collecting BindNames.
		Vector bnames = new Vector();
		
		
		// These values apply when the matching key is absent from the stored context.
		String classname = null;
		String mbeanclassname = null;
		String location = "N/A";
		String abslocation = "N/A";
		String type = "mandatory";
		String access = "private";
		String startup = "enabled";
		String inheritProps = null;
		
		// Walking all the properties.
		while (keys.hasMoreElements()) { 
			String key = (String) keys.nextElement();
						
			try {				
				if (key.startsWith(mcid)) {
					if (key.startsWith(mcid + ".class")) classname = (String) get(key);
					if (key.startsWith(mcid + ".location")) location = (String) get(key);
					if (key.startsWith(mcid + ".abslocation")) abslocation = (String) get(key);
					if (key.startsWith(mcid + ".mbeanclass")) mbeanclassname = (String) get(key);
					
					if (key.startsWith(mcid + ".type")) type = (String) get(key);
					if (key.startsWith(mcid + ".access")) access = (String) get(key);
					if (key.startsWith(mcid + ".startup")) startup = (String) get(key);
					
					if (key.startsWith(mcid + ".dependency")) deps.add(get(key));
					if (key.startsWith(mcid + ".inheritprops")) inheritProps = (String) get(key); 
					if (key.startsWith(mcid + ".bindname")) bnames.add(get(key));
					
					if (key.startsWith(mcid + ".property")) { 
						// Strips the "<mcid>.property." prefix. For example, with mcid auth,
						// "auth.property".length() + 1 = 14, so auth.property.timeout gives
						// timeout.
						props.put(key.substring(((mcid + ".property").length() + 1), key.length()), get(key));
					}
				}
			}
			catch (Exception e) { 
				throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, e.getMessage());
			}
		}
		
		// Construct new context.
		UamsModuleContext mc = new UamsModuleContext(mcid, classname, mbeanclassname, type, access, startup, location, abslocation, deps, bnames, props, inheritProps);

		return mc;
	}
	/**
	 * Removes specified object from the configuration.
	 * 
	 * @param mcid object Id.
	 * @throws UamsNotFoundException
	 * @throws UamsException
	 */
	public void removeObject(String mcid) throws UamsNotFoundException, UamsException { 
		if (!containsObject(mcid)) throw new UamsNotFoundException((("Module configuration " + mcid) + " was not found."));
		
		Enumeration keys = keys();
		
		while (keys.hasMoreElements()) { 
			String key = (String) keys.nextElement();
			// The trailing dot keeps keys of a context such as authx from being removed together
			// with auth.
			if (key.startsWith(mcid + ".")) remove(key);
		}
		
		store();
	}
	/**
	 * If boolean <i>true</i> is returned then this configuration contains 
	 * UamsModuleContext object whith specified object Id.
	 * 
	 * @param mcid object Id.
	 * @return boolean <i>true</i> if object was found.
	 */
	public boolean containsObject(String mcid) { 
		// Both keys are required, so a context missing its class key is treated as absent
		// everywhere.
		return (super.containsKey(mcid + ".mcid") && super.containsKey(mcid + ".class"));
	}
	/**
	 * Returns object identifiers of all the <i>UamsModuleContext</i> objects matching specified 
	 * pattern.  
	 * 
	 * @param namePattern name (Id) pattern.
	 * @param maxReturn maximum number of identifiers to be returned.
	 * @return objects names (Ids).
	 */
	public Vector getObjectsNames(String namePattern, long maxReturn) {
		Vector v = new Vector();
		Enumeration keys = keys();
		
		// Zero or a negative value means no limit.
		if (maxReturn <= 0) maxReturn =  Integer.MAX_VALUE;
		
		String key = null;
		for (int i = 0; keys.hasMoreElements() && v.size() < maxReturn; i++) {
			key = (String) keys.nextElement();
			if (key.endsWith(".mcid")) {
				// A .mcid key counts only if its value matches its own prefix and a .class key
				// exists. For example, auth.mcid=auth with auth.class yields auth.
				if (key.equals((String) get(key) + ".mcid") && (get((String) get(key) + ".class") != null)) { 
					v.add(get(key));
				}
			}
		}
		
		return v;
	}
	/**
	 * Returns all the <i>UamsModuleContext</i> objects matching specified 
	 * pattern.
	 * 
	 * @param namePattern name (Id) pattern.
	 * @param maxReturn maximum number of context to be returned.
	 * @return objects.
	 */
	public Vector getObjects(String namePattern, long maxReturn) {
		Vector names = getObjectsNames(namePattern, maxReturn);
		
		Vector objs = new Vector();
		
		for (int i = 0; i < names.size(); i++) {
			try {
				// Contexts that fail to load are skipped, so the result can be shorter than the
				// list of names.
				objs.add(getObject((String) names.elementAt(i)));
			}
			catch (UamsException e) { }
		}
		
		return objs;
	}
	/**
	 * Stores modules configuration to peristant storage.
	 * 
	 * @throws UamsOperationException.
	 */	   	
	void store() throws UamsOperationException {
		try {
			if (m_outStream != null) {	
				// A configured stream takes precedence over the file name.
				store(m_outStream, "Modules Configuration Data File");
			}
			else  {	
				if (m_fileName == null) throw new UamsOperationException("Storage Output not configured.");
				
				// The file is rewritten in full on every call, so each putObject and removeObject
				// saves the whole configuration.
				FileOutputStream fos = new FileOutputStream(m_fileName);
				try {
					store(fos, "Modules Configuration Data File");
				}
				finally {
					fos.close();
				}
			}
		}
		catch (Exception e) {
			// Any failure, including an unopenable file, becomes UamsOperationException.
			throw new UamsOperationException(UamsException.getNestedMessage("Failed to store configurations: ", e));
		}
	}
	/**
	 * Loads modules configuration from peristant storage.
	 * 
	 * @throws UamsOperationException.
	 */	   
	void load() throws UamsOperationException {
		try {
			if (m_inStream != null) {				
				// Properties.load adds to the existing entries without clearing them, so values
				// loaded earlier remain unless overwritten.
				load(m_inStream);
			}
			else {
				if (m_fileName == null) throw new UamsOperationException("Storage Input not configured.");
				
				// A missing file fails here and is reported as UamsOperationException.
				FileInputStream fis = new FileInputStream(m_fileName);
				try {
					load(fis);
				}
				finally {
					fis.close();
				}
			}
		}
		catch (Exception e) { 
			throw new UamsOperationException(UamsException.getNestedMessage("Failed to load configurations :", e));
		}
	}
}

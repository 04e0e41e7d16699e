package mellano.uamsimpl.shared.module;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.service.config.LocalPropertiesManagerImpl;
import mellano.uamsimpl.shared.service.config.UamsLocalPropertiesManager;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Configuration Properties management module that enables modules to share the configuration properties.
 * In case of root properties question this module is using the root file location taken from <i>mellano.security.root</i> system environment property.
 * The module consults the information by using environment loader system module.
 * 
 * The service that module publishes implements <i>UamsLocalPropertiesManager</i> interface.
 *
 */
public class UamsConfigPropertiesManagerModule extends UamsAbstractModule {
	
	// Security home directory as takels from system environment property.
	protected String sec_home_dir;
	// Security root directory as takels from system environment property.
	protected String sec_root_dir;
	
	// Security home file locale properties manager.
	protected UamsLocalPropertiesManager homePropsManager = null;
	// Security root file locale properties manager.
	protected UamsLocalPropertiesManager rootPropsManager = null;
	
	
	/**
	 * Yeilds module well known name.
	 */
	public String getName() { 
		// The name is the entry at index 10 of BASE_MODULES_NAME, so reordering that array changes
		// this module's name.
		return UamsModuleManagmentServiceImpl.BASE_MODULES_NAME[UamsModuleManagmentServiceImpl.PROPS_MANAGER_MODULE];
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see mellano.uams.module.UamsModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException { 
		// Base initialisation runs before the environment lookup.
		super.init(context, properties);
		
		UamsEnvironmentLoader env = (UamsEnvironmentLoader) context.lookup("system.properties");
		if (env == null) throw new UamsOperationException("Failed to obtain environment loader module.");
		
		// No separator is added between the directory and the file name, so the value must end
		// with one. For example, /sec/ gives /sec/uams.properties. A missing home gives the
		// relative uams.properties.
		sec_home_dir = env.getProperty("mellano.security.home", "");
		sec_root_dir = env.getProperty("mellano.security.root", null);
		
		try {
			File f = new File((sec_home_dir +  UamsMContextFileStorage.UAMS_PROPERTIES_FILE_NAME));
			// The home file is created empty when absent, so homePropsManager always exists after
			// init. The root file is never created; the root layer is used only if its file
			// already exists.
			if (!f.exists()) { 
				f.createNewFile();
			}
						
			homePropsManager = new LocalPropertiesManagerImpl(f, "UAMS Local Properties");
			
			// A null, empty or all-blank root setting turns the root layer off.
			if (sec_root_dir != null && sec_root_dir.trim().length() != 0) {
				File fRoot = new File((sec_root_dir +  UamsMContextFileStorage.UAMS_PROPERTIES_FILE_NAME));
				
				if (fRoot.exists()) { 
					rootPropsManager = new LocalPropertiesManagerImpl(fRoot, "UAMS Root Properties");
				}
			} 
		}
		catch (IOException e) { 
			// An IOException from file creation or manager construction becomes
			// UamsOperationException.
			throw new UamsOperationException("Failed to create UAMS properties manager: " + e.getMessage());
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see mellano.uams.module.UamsAbstractModule#createService()
	 */
	protected UamsService createService() throws UamsOperationException { 
		return new UamsConfigPropertiesManagerImpl();
	}
	
	/**
	 * Inner class that implements <i>UamsLocalPropertiesManager</i> interface.
	 *
	 */
	protected class UamsConfigPropertiesManagerImpl implements UamsLocalPropertiesManager { 
		/**
		 * 
		 * @param session
		 * @param key
		 * @param default_value
		 * @return
		 * @throws UamsSecurityException
		 * @throws UamsOperationException
		 */
		public String get(Object session, String key, String default_value)
			throws UamsSecurityException, UamsOperationException { 
			// Root values take precedence over home values. The root is queried with a null
			// default so a miss can be told apart, and the caller's default is applied only by the
			// home layer.
			String val = null;  
			
			if (rootPropsManager != null) {
				val = rootPropsManager.get(session, key, null);
			}
			
			if (val == null) { 
				val = homePropsManager.get(session, key, default_value);
			}
			
			return val;
		}
		/**
		 * 
		 * @param session
		 * @param key
		 * @throws UamsSecurityException
		 * @throws UamsIllegalArgumentException
		 * @throws UamsOperationException
		 */
		public void remove(Object session, String key) 
			throws UamsSecurityException, UamsIllegalArgumentException, UamsOperationException {
			// Deletes the key from every layer that holds it. A key found in neither layer is
			// ignored.
			String val = null;
			
			if (rootPropsManager != null) {
				val = rootPropsManager.get(session, key, null);
                                if (val !=null)
				   rootPropsManager.remove(session, key);
			}
			
			val = homePropsManager.get(session, key, null);
			if (val != null) {
				homePropsManager.remove(session, key); 
			}
		}
				
		/**
		 * 
		 * @param session
		 * @param key
		 * @param value
		 * @throws UamsSecurityException
		 * @throws UamsIllegalArgumentException
		 * @throws UamsOperationException
		 */
		public void set(Object session, String key, String value) 
			throws UamsSecurityException, UamsIllegalArgumentException, UamsOperationException {
			// Only overwrites keys that already exist in a layer. A key found in neither layer is
			// not added; putAll adds to the home layer.
			String val = null;
			
			if (rootPropsManager != null) {
				val = rootPropsManager.get(session, key, null);
				if (val != null) rootPropsManager.set(session, key, value); 
			}
			
			val = homePropsManager.get(session, key, null);
			if (val != null) {
				homePropsManager.set(session, key, value); 
			}
		}
		
		/**
		 * 
		 * @param session
		 * @return
		 * @throws UamsSecurityException
		 * @throws UamsOperationException
		 */
		public Hashtable getEntries(Object session) 
			throws UamsSecurityException, UamsOperationException {
			// Root entries are merged last, so they overwrite home entries with the same key,
			// matching the precedence in get.
			Hashtable tab = homePropsManager.getEntries(session);
			
			if (rootPropsManager != null) {
				tab.putAll(rootPropsManager.getEntries(session));
			}
			
			return tab;
		}
		/**
		 * 
		 * @param session
		 * @param to_set
		 * @throws UamsSecurityException
		 * @throws UamsOperationException
		 */
		public void putAll(Object session, Hashtable to_set) 
			throws UamsSecurityException, UamsOperationException {
			// Writes to the home layer only. Root values for the same keys still win in get.
			homePropsManager.putAll(session, to_set);
		}
		/**
		 * 
		 * @param session
		 * @throws UamsSecurityException
		 * @throws UamsOperationException
		 */
		public void removeAll(Object session) 
			throws UamsSecurityException, UamsOperationException {
			// Clears the home layer only. Root entries stay visible through get and getEntries.
			homePropsManager.removeAll(session);
		}
	}
}

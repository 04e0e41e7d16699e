package mellano.uamsimpl.shared.module;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * Default environment loader module of UAMS modules management system.
 * This module is a kind of 'owner' of module management conetxt properties.
 * 
 * This module is named <i>uams.system.properties</i>.
 * This module publishes <i>UamsEnvirinmentLoader</i> service that enables other modules
 * to obtain the information from this module configuration properties.
 *
 */
public class UamsConfEnvironmentLoaderModule extends UamsAbstractModule {
	
	/**
	 * Static, so it covers every instance in this class loader. terminate never resets it, so only
	 * one instance can ever be constructed.
	 */
	private static boolean isInstance = false;
	
	/**
	 * Module name.
	 */
	public final static String MODULE_NAME = "uams.system.properties";
	
	protected UamsConfigProperties m_properties = null;
	
	
	private UamsEnvironmentLoader env = null;
	private MyUamsEnvironmentLoader loader = null;
	
	

	/**
	 * Constructs new module instance.
	 * 
	 * @throws UamsSecurityException
	 */
	public UamsConfEnvironmentLoaderModule() throws UamsSecurityException {
		super();
		
		// The check runs before any field is set, so a second construction fails without side
		// effects.
		if (isInstance) throw new UamsSecurityException();
		
		m_name = MODULE_NAME;
					
		// The service object exists from construction, so getService never returns null. Its
		// methods still need m_properties, which is set only in init.
		loader = new MyUamsEnvironmentLoader();
		
		isInstance = true;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see mellano.uams.module.UamsModule#introduce()
	 */
	public UamsModuleDescriptor introduce() { 
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see mellano.uams.module.UamsModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException {
		// init fails if the system.properties service cannot be found, and then m_properties stays
		// null.
		env = (UamsEnvironmentLoader) context.lookup("system.properties");
		if (env == null) throw new UamsOperationException("Failed to obtain system environment loader module.");
	    	
		// The loader reads from these properties, so its calls work only between init and
		// terminate.
		m_properties = properties;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see mellano.uams.module.UamsModule#terminate()
	 */
	public void terminate() throws UamsOperationException {
	    	
		m_properties = null;
		env = null;
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see mellano.uams.module.UamsModule#getService()
	 */
	public UamsService getService() { 
		return loader;
	}
	
	/**
	 * Inner class that implements <i>UamsEnvirinmentLoader</i> interface.
	 *
	 */
	private class MyUamsEnvironmentLoader implements UamsEnvironmentLoader, UamsService {
		/**
		 * 
		 * @param name
		 * @return
		 * @throws UamsOperationException
		 */
		public String getProperty(String name) throws UamsOperationException { 
			// A missing property returns null.
			return m_properties.getString(name, null);
		}
		/**
		 * 
		 * @param name
		 * @param defaultValue
		 * @return
		 * @throws UamsOperationException
		 */
		public String getProperty(String name, String defaultValue) throws UamsOperationException { 
			return m_properties.getString(name, defaultValue);
		}
		/**
		 * 
		 * @param name
		 * @param defaultValue
		 * @return
		 * @throws UamsOperationException
		 */
		public int getPropertyInt(String name, int defaultValue) throws UamsOperationException { 
			return m_properties.getInt(name, defaultValue);
		}
		/**
		 * 
		 * @param name
		 * @param defaultValue
		 * @return
		 * @throws UamsOperationException
		 */
		public boolean getPropertyBoolean(String name, boolean defaultValue) throws UamsOperationException { 
			return m_properties.getBoolean(name, defaultValue);
		}
	}
}

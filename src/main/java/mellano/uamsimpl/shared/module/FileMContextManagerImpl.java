package mellano.uamsimpl.shared.module;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

/**
 * 
 * Default modules configuration file manager module.
 * This module keeps the modules configurations in the file <i>uams.modules</i>.
 * It's located in system home directory, that related <i>mellano.system.home</i> system environment property. 
 * The module name is <i>moduleconfig.file.manager</i>.
 * This module is using <i>UamsMContextFileStorage</i> to do it's job.
 * 
 *
 */
public class FileMContextManagerImpl extends UamsAbstractModule {

	/**
	 * Module name.
	 */
	protected final String MODULE_NAME = "moduleconfig.file.manager";
	
	private MyModuleConfigFileManager manager = null;
	private UamsEnvironmentLoader env = null;
	private UamsMContextFileStorage storage = null;
		
	/**
	 * Constructs new module instance.
	 */
	public FileMContextManagerImpl() { 
		m_name = MODULE_NAME;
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
		// The environment loader must be found first because the storage location comes from it.
		// If the lookup fails, init stops before any storage or service exists.
		env = (UamsEnvironmentLoader) context.lookup("system.environment");
		if (env == null) throw new UamsOperationException("Failed to obtain environment loader module.");
		
		// If the property is missing, the home is empty and the storage uses the relative name
		// uams.modules. For example, a home of /opt/sys gives /opt/sys/uams.modules.
		String home = env.getProperty("mellano.system.home", "");
		
		storage = new UamsMContextFileStorage(home);
		
		// The file must load before the service is created. A failed load throws
		// UamsOperationException and leaves the service null.
		storage.load();
		
		manager = new MyModuleConfigFileManager();
	}
	
	/*
	 * (non-Javadoc)
	 * @see mellano.uams.module.UamsModule#terminate()
	 */
	public void terminate() throws UamsOperationException {
		// The configuration is written before the references are cleared. This may only follow a
		// successful init, because storage is null otherwise.
		storage.store();
			
		env = null;
		manager = null;
		storage = null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see mellano.uams.module.UamsModule#getService()
	 */
	public UamsService getService() { 
		// Returns null before init has finished and after terminate.
		return manager;
	}
	
	/**
	 * Inner class that implements <i>UamsObjectManager</i> interface.
	 */
	private class MyModuleConfigFileManager implements UamsObjectManager, UamsService {
		/**
		 * 
		 * @param session
		 * @return
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public Object openUamsSession(Object session) throws UamsNotActiveException, UamsException {
			return null;
		}
		/**
		 * 
		 * @param session
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public void closeUamsSession(Object session) throws UamsNotActiveException, UamsException {
			
		}
		/**
		 * 
		 * @param session
		 * @param mc_cfg
		 * @throws UamsDuplicationException
		 * @throws UamsVerificationException
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public void addObject(Object session, UamsObject mc_cfg)
			throws UamsDuplicationException, UamsVerificationException, UamsNotActiveException, UamsException {
			
			// Anything that is not a UamsModuleContext fails with ClassCastException. verify runs
			// before putObject, so a context that fails verification never reaches the file.
			UamsModuleContext mc = (UamsModuleContext) mc_cfg;
				
			mc.verify();
				
			// putObject replaces an existing entry of the same name and writes the file.
			storage.putObject(mc);
		}
		
		/**
		 * 
		 * @param session
		 * @param mc_cfg_name
		 * @throws UamsNotFoundException
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public void removeObject(Object session, String mc_cfg_name)
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
			// Throws UamsNotFoundException if the name is absent; otherwise the file is rewritten.
			storage.removeObject(mc_cfg_name);	
		}
		/**
		 * 
		 * @param session
		 * @param mc_cfg_name
		 * @return
		 * @throws UamsNotFoundException
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public UamsObject getObject(Object session, String mc_cfg_name)
			throws UamsNotFoundException, UamsNotActiveException, UamsException {
			return storage.getObject(mc_cfg_name);
		}
		/**
		 * 
		 * @param session
		 * @param mc_cfg
		 * @throws UamsNotFoundException
		 * @throws UamsVerificationException
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public void setObject(Object session, UamsObject mc_cfg)
			throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException {
			
			// Same path as addObject. putObject both adds and replaces, so a missing name is
			// stored as new.
			UamsModuleContext mc = (UamsModuleContext) mc_cfg;
				
			mc.verify();
				
			storage.putObject(mc);
		}
		/**
		 * 
		 * @param session
		 * @param name_pattern
		 * @param max_to_return
		 * @return
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public UamsEnumeration getObjects(Object session, String name_pattern, long max_to_return)
			throws UamsNotActiveException, UamsException {
			// A max_to_return of zero or less means no limit in the storage.
			return  new UamsVectorEnumeration(storage.getObjects(name_pattern, max_to_return));
		}
		/**
		 * 
		 * @param session
		 * @param name_pattern
		 * @param max_to_return
		 * @return
		 * @throws UamsNotActiveException
		 * @throws UamsException
		 */
		public UamsEnumeration getNames(Object session, String name_pattern, long max_to_return)
			throws UamsNotActiveException, UamsException {
			return new UamsVectorEnumeration(storage.getObjectsNames(name_pattern, max_to_return));
		}
	}
	
}

/*
 * Holds a JdbcLogStorageConfig as this module's service. init builds it from the module's
 * configuration properties, getService hands it out, and terminate drops it. This makes the
 * storage field layout available to log modules that look it up by name.
 */
package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * JdbcLogStorageConfigModule
 * 
 */

public class JdbcLogStorageConfigModule extends UamsAbstractModule {
	/**
	  * variable for service
	  */
	protected UamsService service = null;

    /* 
     * @see mellano.uams.module.UamsModule#introduce()
     */
    @Override
    public UamsModuleDescriptor introduce() {
        return null;
    }

	/**
	 * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext,mellano.uams.module.UamsConfigProperties)
	 */
	@Override
	public void init(
		UamsModuleManagmentContext moduleContext,
		UamsConfigProperties configProps)
		throws UamsOperationException {
		/*cache service with its props */
		service = new JdbcLogStorageConfig(configProps);
	}

	/**
	 * @see mellano.uams.module.UamsAbstractModule#terminate()
	 */
	@Override
	public void terminate() throws UamsOperationException {
		// After terminate, getService returns null until init runs again.
		service = null;
	}

	/**
	 * return LogStorageConfig.
	 * @return UamsService
	 */
	@Override
	public UamsService getService() {
		// Returns the config object built by init directly, or null before init and after
		// terminate, instead of a service made by createService.
		return service;
	}

}

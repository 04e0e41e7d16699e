/*
 * Fans each cache-invalidation request out to a list of invalidator services named in
 * configuration. init resolves every configured name through the module context into an array and
 * then builds the service, whose three methods loop over that array in configuration order. The
 * array is shared between the module and its inner service, so the service works only between init
 * and terminate.
 */
package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;

/**
 * Module recieves information about changes in the system. Defaul Impolementation
 * supports invalidation of server Cache.
 */
public class MultiCacheObjectInvalidatorModule extends UamsAbstractModule {
    public static final String PN_CACHE_INVALIDATORS = "cache.invalidators";
    protected CacheObjectInvalidator[] invalidators = null;
    protected UamsService service = null;

    public UamsModuleDescriptor introduce() {
	return null;
    }

    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
	String[] objInvalidatorsNames = config.getStringArray(PN_CACHE_INVALIDATORS, null);
	if (objInvalidatorsNames != null) {
	    invalidators = new CacheObjectInvalidator[objInvalidatorsNames.length];
	    for (int i = 0; i < objInvalidatorsNames.length; i++) {
		invalidators[i] = (CacheObjectInvalidator) context.lookup(objInvalidatorsNames[i]);
		// A name that resolves to nothing aborts init before any service is created.
		if (invalidators[i] == null)
		    throw new UamsConfigurationException("Object invalidator " + objInvalidatorsNames[i] + " was not found.");
	    }
	} else {
	    // Without the key the array is empty, so every invalidation call returns having done
	    // nothing.
	    invalidators = new CacheObjectInvalidator[0];
	}
	service = createService();
    }

    public void terminate() throws UamsOperationException {
	invalidators = null;
	service = null;
    }

    public UamsService getService() {
	return service;
    }

    protected UamsService createService() {
	return new MultiCacheInvalidator();
    }

    protected class MultiCacheInvalidator implements CacheObjectInvalidator, UamsService {
	public void invalidateStartingWith(Object session, String prefix, int toffset) throws UamsException {
	    // Calls run in configuration order; an exception from one invalidator propagates at once
	    // and the later ones are skipped.
	    for (int i = 0; i < invalidators.length; i++)
		invalidators[i].invalidateStartingWith(session, prefix, toffset);
	}

	public void invalidate(Object session, String name) throws UamsException {
	    for (int i = 0; i < invalidators.length; i++)
		invalidators[i].invalidate(session, name);
	}

	public void clear(Object session) throws UamsException {
	    for (int i = 0; i < invalidators.length; i++)
		invalidators[i].clear(session);
	}
    }
}

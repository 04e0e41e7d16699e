/*
 * Publishes a CacheObjectInvalidator service that forwards clear, invalidate and
 * invalidateStartingWith to a cache component found by name through the module context. init
 * resolves that component and builds the service. terminate drops both references, so getService
 * returns null before init and after terminate.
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

public class CacheObjectInvalidatorModule extends UamsAbstractModule
{

	protected static final String PN_CACHE_MANAGER_CLASS = "cache.storage.class";
	protected UamsService m_service = null;
	protected CacheObjectInvalidator m_cache = null;


	public UamsModuleDescriptor introduce()
	{
		return null;
	}


	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException
	{
		// The name comes from "cache.storage.class". A missing name or a lookup that yields null
		// ends in the configuration exception below.
		m_cache = (CacheObjectInvalidator) context.lookup(props.getString(PN_CACHE_MANAGER_CLASS, null));
		if (m_cache == null) { throw new UamsConfigurationException("Failed to obtain cache manager class."); }
		m_service = createService();
	}


	public void terminate() throws UamsOperationException
	{
		m_cache = null;
		m_service = null;
	}


	public UamsService getService()
	{
		return m_service;
	}


	protected UamsService createService()
	{
		return new CachingExtenderImpl();
	}


	protected class CachingExtenderImpl implements CacheObjectInvalidator
	{

		public void clear(Object session) throws UamsException
		{
			// activeCheck comes before forwarding, so calls made while the module is not active
			// are rejected before they reach the cache.
			activeCheck();
			m_cache.clear(session);
		}


		public void invalidate(Object session, String name) throws UamsException
		{
			activeCheck();
			m_cache.invalidate(session, name);
		}


		public void invalidateStartingWith(Object session, String prefix, int offset) throws UamsException
		{
			activeCheck();
			m_cache.invalidateStartingWith(session, prefix, offset);
		}

	}
}

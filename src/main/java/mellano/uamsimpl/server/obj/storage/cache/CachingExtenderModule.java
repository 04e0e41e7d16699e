/*
 * Publishes a CachingManagerExtender service whose clear and invalidate calls go straight to
 * another CachingManagerExtender. That component is looked up in init under the name given by
 * "cache.manager.class". The service is built in init and released in terminate, so getService
 * returns null outside that span.
 */
package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

public class CachingExtenderModule extends UamsAbstractModule {
	protected static final String PN_CACHE_MANAGER_CLASS = "cache.manager.class";

    private UamsService m_service = null;
	private CachingManagerExtender m_cache = null;
   
    public UamsModuleDescriptor introduce() { return null; }

    public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
        throws UamsOperationException
    {
		m_cache = (CachingManagerExtender)context.lookup(
			props.getString(PN_CACHE_MANAGER_CLASS,null));
        m_service = new CachingExtenderImpl();
    }

    public void terminate() throws UamsOperationException {
		m_cache = null;
        m_service = null;
    }
    
    public UamsService getService() { return m_service; }
    
	private class CachingExtenderImpl implements CachingManagerExtender {
		public void clear(Object session) {
			// The component resolved in init receives the call directly, with the same session.
			m_cache.clear(session);
		}

		public void invalidate(Object session, String name) {
			m_cache.invalidate(session,name);
		}
	}
}

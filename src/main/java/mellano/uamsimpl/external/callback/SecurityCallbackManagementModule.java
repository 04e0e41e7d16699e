/*
 * Gathers callback handlers already registered in the module context under the names in the
 * "callback.names" list, and serves them as one management service. init looks up each name, keeps
 * the found handlers in order and indexes them by each handler's own name. The inner service
 * answers from these two structures.
 */
package mellano.uamsimpl.external.callback;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.external.callback.SecurityCallbackManagementService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SecurityCallbackManagementModule extends UamsAbstractModule {
	
	public static final String PN_BACKEND_NAMES = "callback.names"; 
	
    protected SecurityCallbackHandler[] m_handlers = null;
	protected Hashtable m_byName = null;

	public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
		super.init(context, config);
		String [] names = config.getStringArray(PN_BACKEND_NAMES, new String[0]);
		List handlers = new ArrayList(names.length);
		m_byName = new Hashtable(names.length);
		SecurityCallbackHandler handler = null;
		for (int i = 0; i < names.length; i++) {
			handler = (SecurityCallbackHandler) context.lookup(names[i]);
			// Names that resolve to nothing are skipped silently. With names a and b where only a
			// is found, the array has one entry.
			if (handler == null) {
				continue;
			}
			handlers.add(handler);
			// Keyed by the name the handler reports, not the lookup name, and a second handler
			// with the same name fails init. A null name would make Hashtable throw
			// NullPointerException.
			if (m_byName.put(handler.getName(), handler) != null) {
				throw new UamsConfigurationException("Duplicate backend name: " + handler.getName());
			}
		}
		m_handlers = (SecurityCallbackHandler[]) handlers.toArray(new SecurityCallbackHandler[handlers.size()]);
	}

	public void terminate() throws UamsOperationException {
		super.terminate();
		m_handlers = null;
		m_byName = null;
	}
	
	protected UamsService createService() throws UamsOperationException {
		return new SecurityCallbackManagementImpl();
    }
	
	public class SecurityCallbackManagementImpl implements SecurityCallbackManagementService {

		public SecurityCallbackHandler[] getHandlers() {
			// Returns the array the module holds, not a copy.
			return m_handlers;
		}
		
		public SecurityCallbackHandler getHandler(String name) {
			if (name == null) {
				return null;
			}
			return (SecurityCallbackHandler) m_byName.get(name);
		}

		public SecurityCallbackHandler[] getHandlers(String[] names) {
			// The result has one slot per requested name, in order, with null where a name is null
			// or unknown.
			SecurityCallbackHandler[] handlers = new SecurityCallbackHandler[names.length];
			for (int i = 0; i < handlers.length; i++) {
				handlers[i] = getHandler(names[i]);
			}
			return handlers;
		}
	}
	
}

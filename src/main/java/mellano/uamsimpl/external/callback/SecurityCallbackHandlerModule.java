/*
 * Sets up one named security callback from configuration and publishes it through a handler
 * service. init checks the class and name and builds a descriptor from the flags, filter setting
 * and allowed list. It also prepares the callback's properties and instantiates the class without
 * initializing it. activate then calls the callback's init, and terminate calls its terminate and
 * drops it. The inner handler reads the module's fields on every call, so it reflects the current
 * callback and descriptor rather than a copy.
 */
package mellano.uamsimpl.external.callback;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.callback.SecurityCallbackDescriptor;

import java.util.Properties;

public class SecurityCallbackHandlerModule extends UamsAbstractModule {

	public static final String PN_BACKEND_NAME = "callback.name";
	public static final String PN_BACKEND_CLASS = "callback.class";
	public static final String PN_BACKEND_PROPS = "callback.props";
	public static final String PN_BACKEND_FLAGS = "callback.flags";
	public static final String PN_FILTER_INPUT = "callback.filter.input";
	public static final String PN_FILTER_ALLOWED_LIST = "callback.filter.allowed.list";	
	
	public static final long DEFAULT_BACKEND_FLAGS = 1L;
	public static final boolean DEFAULT_FILTER_INPUT = true;
	
	protected SecurityCallback m_callback = null;
	protected SecurityCallbackDescriptor m_descriptor = null;
	protected Properties m_props = null;
	
	public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
		super.init(context, config);
		String callbackClass = config.getString(PN_BACKEND_CLASS, null);
		// Blank or whitespace-only values count as missing, for the class here and for the name
		// below.
		if (callbackClass == null || callbackClass.trim().length() == 0) {
			throw new UamsConfigurationException("Not configured: " + PN_BACKEND_CLASS);
		}
		String name = config.getString(PN_BACKEND_NAME, null);
		if (name == null || name.trim().length() == 0) {
			throw new UamsConfigurationException("Not configured: " + PN_BACKEND_NAME);
		}
		long flags = config.getLong(PN_BACKEND_FLAGS, DEFAULT_BACKEND_FLAGS, 2);
		boolean filterInput = config.getBoolean(PN_FILTER_INPUT, DEFAULT_FILTER_INPUT);
		String[] allowedList = config.getStringArray(PN_FILTER_ALLOWED_LIST, null);
		m_descriptor = new SecurityCallbackDescriptor(name, flags, filterInput, allowedList); 
		// A missing property list is replaced by an empty Properties so the two settings below can
		// be added.
		m_props = config.getPropertyList(PN_BACKEND_PROPS, (Properties) null);
		if (m_props == null) {
			m_props = new Properties();
		}
		// Passes the module's trace flag and the flags value to the callback through its
		// properties, overwriting any configured values for those keys.
		m_props.setProperty("trace", new Boolean(toTrace).toString());
		m_props.setProperty("callback.activities", Long.toString(flags));
		try {
			// Only instantiation happens here; the callback gets its name and properties in
			// activate.
			m_callback = (SecurityCallback) Class.forName(callbackClass).newInstance();
		} catch (Exception e) {
			throw new UamsOperationException("Unable to instantiate: " + callbackClass, e);
		}
	}
	
	public void activate()  throws UamsOperationException {
		super.activate();
		try {
			// Any exception from the callback's init, checked or not, is wrapped with its cause
			// kept.
			m_callback.init(m_descriptor.getName(), m_props);
		} catch (Exception e) {
            throw new UamsOperationException("Failed to initialize callback for " + 
                m_descriptor.getName(), e);
		}
	}
	
	protected UamsService createService() throws UamsOperationException {
		return new SecurityCallbackHandlerImpl();
	}

	public void terminate() throws UamsOperationException {
		try {
			m_callback.terminate();
		} catch (OperationException ie) {
			// Only the message is kept; if terminate throws, the callback is not cleared and
			// super.terminate is not reached.
			throw new UamsOperationException(ie.getMessage());
		}
		m_callback = null;
		super.terminate();
	}

	public class SecurityCallbackHandlerImpl implements UamsService, SecurityCallbackHandler {

		public SecurityCallback getCallback() {
			// Null after terminate; before activate it returns an instance whose init has not yet
			// been called.
			return m_callback;
		}

		public long getFlags() {
			return m_descriptor.getFlags();
		}

		public boolean getFlags(long flags) {
			return m_descriptor.getFlags(flags);
		}

		public String getName() {
			return m_descriptor.getName();
		}
		
		public String toString() {
			return m_descriptor + ":" + m_callback;
		}
		
		public boolean getFilterLoginInputData() {
			return m_descriptor.getFilterLoginInputData();
		}
		
		public String[] getAllowedList() {
			return m_descriptor.getAllowedList();
		}
	}
}

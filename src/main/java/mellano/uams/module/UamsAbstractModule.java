package mellano.uams.module;

import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;

/**
 * Lifecycle base: init reads trace flags then creates the service, activate and deactivate toggle
 * the flag that activeCheck tests.
 */
public abstract class UamsAbstractModule implements UamsModule {

	public static final String PN_TRACE = "trace";
	public static final boolean DEFAULT_TRACE = false;

	protected boolean toTrace = DEFAULT_TRACE;

	public static final String PN_TRACE_STACK = "trace.stack";
	public static final boolean DEFAULT_TRACE_STACK = false;

	protected boolean toTraceStack = DEFAULT_TRACE_STACK;

	protected String m_name = null;

	/**
	 * UAMS Module name
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * UAMS Module name
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Here should implements introduction method.
	 */
	public UamsModuleDescriptor introduce() {

		return null;
	}

	/**
	 * Here should implements initialization method.<br> <B>Note:</B> At the
	 * end of the method the implementation Must call base class implementation
	 * of the method
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
			throws UamsOperationException {

		// Missing keys leave both trace flags false.
		toTrace = props.getBoolean(PN_TRACE, DEFAULT_TRACE);
		toTraceStack = props.getBoolean( PN_TRACE_STACK, DEFAULT_TRACE_STACK );
   

        // Runs after the trace flags are read so createService can use them; the base
        // createService returns null, so getService stays null unless a subclass overrides it.
        m_service = createService();
	}


	/**
	 * Here should implements termination method.<br> <B>Note:</B> At the begin
	 * of the method the implementation Must call base class implementation of
	 * the method
	 */
	public void terminate() throws UamsOperationException {

		// Cleared before the service is dropped, so activeCheck already fails when the reference
		// goes.
		m_active = false;

		m_service = null;
	}

	protected boolean m_active = false;
	protected UamsService m_service = null;

    /**
     * Creates service  of the module.
     */
	protected UamsService createService() throws UamsOperationException {

		return null;
	}

    /**
     * Return service of the module.
     */
	public UamsService getService() {

		return m_service;
	}

	/**
	 * The method activates the UAMS Module.
	 * Once activated, the module can be used
	 * till deactivated or started in another UAMS Module Manager (ACE). <br>
	 * <B>Note:</B> At the
	 * end of the method the implementation Must call base class implementation
	 * of the method
	 */
	public void activate() throws UamsOperationException {
		m_active = true;
	}

	/**
	 * The method deactivates the UAMS Module. After deactivation,
	 * the module can not be used.<br> <B>Note:</B> At the begin
	 * of the method the implementation Must call base class implementation of
	 * the method
	 */
	public void deactivate() throws UamsOperationException {
		m_active = false;
	}

	/**
	 * Returns true if module is active. Otherwise returns false.
	 */
	public boolean isActive() {
		return m_active;
	}

	/**
	 * Throws UamsNotActiveException if the module is not active.
	 */
	protected void activeCheck() throws UamsNotActiveException {
		// Fails before activate, and after deactivate or terminate.
		if (!isActive()) throw new UamsNotActiveException();
	}
}

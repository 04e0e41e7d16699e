/*
 * Wires a DispatcherLogService into the module lifecycle. init looks up the required writer
 * service and the optional alert service by name, then applies the configuration. activate starts
 * a daemon thread that runs the service's consumer loop, and deactivate or terminate stop that
 * thread by interrupting it. The module and the service share the toRun flag, so init must come
 * before activate for events to have a writer and a queue limit.
 */
package mellano.uamsimpl.server.log.dispatcher;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * @common:control
 */
public class DispatcherLogModule extends UamsAbstractModule implements UamsModule {

	/**
	 * Consumer thread started in activate; deactivate and terminate interrupt it.
	 */
	protected Thread m_thread = null;

	public static final String PN_WRITER_LOGSERVICE_CLASS = "logger";
	public static final String PN_EMAIL_SERVICE = "email.service";

	/**
	 * @see mellano.uams.module.UamsModule#introduce()
	 */
	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config)
		throws UamsOperationException {
		super.init(ctx, config);

		final String logName = config.getString(PN_WRITER_LOGSERVICE_CLASS, null);
		if (logName == null) {
			throw new UamsConfigurationException("From DispatcherLogModule: Logger not defined");
		}

		((DispatcherLogService) m_service).m_logService =
			(UamsLogService) ctx.lookup(logName);


		// Unlike the logger, the alert service is optional; without it the dispatcher sends no
		// alert events.
		final String emailName = config.getString(PN_EMAIL_SERVICE, null);
		if (emailName != null) {
			UamsLogService service = (UamsLogService) ctx.lookup(emailName);
			((DispatcherLogService) m_service).setEmailService(service);
		}

		((DispatcherLogService) m_service).setProps(config);
	}

	public void activate() throws UamsOperationException {
		super.activate();
		((DispatcherLogService) m_service).toRun = true;
		// The flag is set before the thread starts so the consumer loop does not exit on its first
		// check.
		m_thread = new Thread((DispatcherLogService) m_service);
		m_thread.setDaemon(true);
		m_thread.start();
	}
	
	public void terminate() throws UamsOperationException {
		super.terminate();
		if (m_thread != null) {
			m_thread.interrupt();
		}
		// Unlike deactivate, the reference is dropped, so a later stop call has no thread to
		// interrupt.
		m_thread = null;
	}
	
	/**
	 * Clears the loop flag and interrupts the consumer, so it stops even while waiting for events.
	 */
	public void deactivate() throws UamsOperationException {
		super.deactivate();
		((DispatcherLogService) m_service).toRun = false;		
		if (m_thread != null) {
			m_thread.interrupt();
		}
	}

	protected UamsService createService() throws UamsOperationException {
		if (toTrace) {
			return new TraceMyDispatcherLogService();
		}
		return new MyDispatcherLogService();
	}
	
	protected class MyDispatcherLogService extends DispatcherLogService {
		// only creates the list; the writer service and the consumer thread are set up by the module
		protected void init() {
			// The queue limit stays zero until setProps runs at the end of the module's init, so
			// any insert before that is rejected as full.
			m_list = new LogList();
		}
	}
	protected class TraceMyDispatcherLogService extends MyDispatcherLogService {}
}

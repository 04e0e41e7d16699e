/*
 * Reports log events by email. init reads the sender, recipients, subject, SMTP host, port,
 * protocol and an enable switch from the configuration, and the inner service sends each event's
 * text through UamsEmailHelper with those settings. Sending is off by default, in which case
 * events are accepted and discarded. The service reads the module's fields on every call, so it
 * uses whatever the latest init stored.
 */
package mellano.uamsimpl.server.log.email;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.email.UamsEmailHelper;

/**
 * Module Descriptor:
 *
 * This Uams Log Service is implemented as an EMAIL reporter.
 *
 */
public class UamsEmailLogModule extends UamsAbstractModule {

	protected UamsService emailLogService = null;

    protected static final String PN_MAIL_FROM = "mail.from";
    protected static final String PN_MAIL_TO = "mail.to";
    protected static final String PN_MAIL_SUBJECT = "mail.subject";
	protected static final String DEFAULT_MAIL_SUBJECT = "UAMS Alert";
    protected static final String PN_MAIL_HOST = "mail.smtp.host";
    protected static final String PN_MAIL_PORT = "mail.smtp.port";
	protected static final int DEFAULT_MAIL_PORT = 25;
    protected static final String PN_MAIL_PROTOCOL = "mail.transport.protocol";
	protected static final String DEFAULT_MAIL_PROTOCOL = "smtp";
	protected static final String PN_ENABLE_SEND = "enable.send";
	protected static final boolean DEFAULT_ENABLE_SEND = false;

	protected String m_from;
	protected String [] m_to;
	protected String m_subject;
	protected String m_host;
	protected int m_port;
	protected String m_protocol;
	protected boolean m_enableSend;

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config) throws UamsOperationException {
		super.init(ctx, config);

		m_from = config.getString(PN_MAIL_FROM, null);
		if( m_from == null ) {
			throw new UamsConfigurationException( "The mail sender is not configured: " + PN_MAIL_FROM );
		}

		m_enableSend = config.getBoolean(PN_ENABLE_SEND, DEFAULT_ENABLE_SEND);
		// Recipients are required only when sending is enabled; with enable.send false a missing
		// mail.to is accepted and m_to stays null.
		m_to = config.getStringArray(PN_MAIL_TO, null);
		if( m_enableSend && m_to == null ) {
			throw new UamsConfigurationException( "The mail recipients are not configured: " + PN_MAIL_TO );
		}

		m_subject = config.getString(PN_MAIL_SUBJECT, DEFAULT_MAIL_SUBJECT);

		// The host is required even when sending is disabled, as is the sender above.
		m_host = config.getString(PN_MAIL_HOST, null);
		if( m_host == null ) {
			throw new UamsConfigurationException( "The mail host is not configured: " + PN_MAIL_HOST);
		}

		m_port = config.getInt(PN_MAIL_PORT, DEFAULT_MAIL_PORT);

		m_protocol = config.getString(PN_MAIL_PROTOCOL, DEFAULT_MAIL_PROTOCOL);

	}

	protected UamsService createService() {
		return new UamsEmailLogService();
	}

	protected class UamsEmailLogService implements UamsLogService {

		/**
		 * @see mellano.uams.log.UamsLogService#reportEvent(UamsLogEvent)
		 */
		public void reportEvent(UamsLogEvent event) throws UamsIllegalArgumentException, UamsOperationException {
			if( m_enableSend ) {
				// The body is the event's toString text, and the subject is the same for every
				// event.
				UamsEmailHelper.sendEmail(m_from, m_to, m_subject, event.toString(), m_host, m_port, m_protocol);
			}
		}
	}
}

/*
 * Listens on a JMS topic for bounce requests and passes each one to a UamsHATrigger service that
 * init looks up in the management context. init reads and checks the configuration, then starts a
 * ListenerStarter thread and returns without waiting for it. That thread waits for the configured
 * timeout, then tries the JNDI and JMS connection every 10 seconds until one attempt succeeds or
 * the retry time runs out. The connection, session and subscriber fields are written on that
 * thread and closed by terminate, which may run before any of them is set. The properties on each
 * message decide which bounce overload is called.
 */
package mellano.uamsimpl.server.obj.storage.jms;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.ha.UamsHATrigger;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * UmasHATopicListenerModule
 * Module to listen to bounce changes from JMS factory for HA server.
 */

public class UmasHATopicListenerModule  extends UamsAbstractModule {

    /**
     * Session, connection and subscriber are set by the ListenerStarter thread during a connect
     * attempt, and each stays null until that attempt reaches it.
     */
    private TopicSession m_session;
    private TopicConnection m_connection;
    private TopicSubscriber m_subscriber;
    private JMSListener m_listener;
    /**
     * Receives every bounce request; init sets it before the starter thread begins, so the
     * listener always has a target.
     */
    private UamsHATrigger m_bounceService = null;
    private String m_initialFactory = null;
    private String m_providerUrl = null;
    private String m_connFactoryJNDI = null;
    private String m_topicJNDI = null;
    /**
     * Value in seconds, used twice: once as the delay before the first connect attempt and once as
     * the limit on the total time spent waiting between retries.
     */
    private int m_connTimeOut;
    private ListenerStarter m_listenerStarter = null;

    /*
     * Property names
     */
    public static final String PN_INITIAL_CONTEXT_FACTORY  = "initial.context.factory";
    public static final String PN_PROVIDER_URL  = "provider.url";
    public static final String PN_USER = "user";
    public static final String PN_PASSWORD = "password";
    public static final String PN_FACTORY_JNDI_NAME = "factory.jndi.name";
    public static final String PN_TOPIC_JNDI_NAME = "topic.jndi.name";
    public static final String PN_BOUNCE_SERVICE = "bounce.service";
    public static final String PN_CONN_TIME_OUT = "jms.conn.time.out";

    /**
     * With this default of 300, the first attempt comes 300 seconds after init, and retries stop
     * after 30 waits of 10 seconds each.
     */
    public static final int    PN_DEFAULT_CONN_TIME_OUT = 300;
    /**
     * Names of the string properties read from each message; the cluster and pool values choose
     * the bounce overload.
     */
    public static final String CLUSTER_NAME = "CLUSTER_NAME";
    public static final String POOL_NAME = "POOL_NAME";
    public static final String SENDING_HOST = "SENDING_HOST";
    public static final String SENDING_USER = "SENDING_USER";

    public UmasHATopicListenerModule() {
        super();
    }

    public void init(  UamsModuleManagmentContext context,
                                 UamsConfigProperties cfg )
                                    throws UamsOperationException {

        super.init (context, cfg);
        String serviceName = cfg.getString( PN_BOUNCE_SERVICE, null);
        // The name must resolve to a UamsHATrigger; a null lookup result stops init with
        // configuration error 1400004, naming the service.
        m_bounceService = (UamsHATrigger) context.lookup(serviceName);
        if(m_bounceService == null)
            throw new UamsConfigurationException (1400004, new String[]
                    { serviceName });

        // The user and password are checked here but kept only by the starter thread, which passes
        // them both to JNDI and to createTopicConnection.
        String username = cfg.getString( PN_USER, null);
        if (username == null)
            throw new UamsConfigurationException ("JMS username connection property " + PN_USER + " is not configured." );
        String password = cfg.getSensitiveString( PN_PASSWORD, null);
        if (password == null)
            throw new UamsConfigurationException ("JMS password connection property " + PN_PASSWORD + " is not configured." );

        m_initialFactory = cfg.getString( PN_INITIAL_CONTEXT_FACTORY, null);
        if ( m_initialFactory == null)
            throw new UamsConfigurationException ("JMS initial factory property " + PN_INITIAL_CONTEXT_FACTORY + " is not configured." );

        m_providerUrl = cfg.getString( PN_PROVIDER_URL, null);
        if ( m_providerUrl == null)
            throw new UamsConfigurationException ("JMS initial factory property " + PN_PROVIDER_URL + " is not configured." );

        m_connFactoryJNDI = cfg.getString( PN_FACTORY_JNDI_NAME, null);
        if ( m_connFactoryJNDI == null)
            throw new UamsConfigurationException ("JMS connection factory JND Name " + PN_FACTORY_JNDI_NAME + " is not configured." );

        m_topicJNDI = cfg.getString( PN_TOPIC_JNDI_NAME, null);
        if ( m_topicJNDI == null)
            throw new UamsConfigurationException ("JMS topic JND Name " +  PN_TOPIC_JNDI_NAME + " is not configured." );

        // If no timeout is configured, the module uses PN_DEFAULT_CONN_TIME_OUT, which is 300
        // seconds.
        m_connTimeOut = cfg.getInt (PN_CONN_TIME_OUT, PN_DEFAULT_CONN_TIME_OUT);

        // Connecting happens asynchronously, so init succeeds even when the JMS provider cannot be
        // reached.
        m_listenerStarter = this.new ListenerStarter(username, password);
        m_listenerStarter.start();
    }
    public void terminate()
                    throws UamsOperationException {
        // If a JMSException comes from any close or stop, the remaining steps are skipped,
        // including interrupting the starter, and the exception is not reported.
        try {
            super.terminate();
            // the listener may not have connected yet
            if (m_subscriber != null)
                m_subscriber.close();
            if (m_session != null)
                m_session.close();
            // The connection is stopped before it is closed, so message delivery halts first.
            if (m_connection != null) {
                m_connection.stop();
                m_connection.close();
            }
            m_listener = null;
            // Interrupting wakes the starter from its initial delay or from a retry sleep, and it
            // then returns without connecting.
            if ( m_listenerStarter != null && m_listenerStarter.isAlive()) {
                m_listenerStarter.interrupt();
                m_listenerStarter = null;
            }

        } catch (JMSException e) {
        }
    }
    
    /* --------------------------------------------------------------------------
     * --- msg listener
     */
    private class JMSListener implements MessageListener {
        public void onMessage(Message msg) {
            try {
                try {
                    String clusterName = msg.getStringProperty(CLUSTER_NAME);
                    String poolName = msg.getStringProperty(POOL_NAME);
                    String sendingHost = msg.getStringProperty(SENDING_HOST);
                    String sendingUser = msg.getStringProperty(SENDING_USER);
                    // Cases: neither cluster nor pool calls bounce(user, host); cluster alone adds
                    // the cluster; both add cluster and pool; a pool without a cluster matches no
                    // branch and the message is ignored.
                    if ( clusterName == null && poolName == null ) {
      				    m_bounceService.bounce(sendingUser, sendingHost); 
                    } else if ( clusterName != null && poolName == null ) { 
                	    m_bounceService.bounce(sendingUser, sendingHost, clusterName); 
                    }
                    // This is a separate if, but its case cannot overlap the two above, so each
                    // message causes at most one bounce.
                    if ( clusterName != null && poolName != null ) {
                	    m_bounceService.bounce(sendingUser, sendingHost, clusterName, poolName); 
                    }
                } catch (UamsOperationException ue) {
                    // Operation errors are logged unchanged, JMS errors are wrapped as 1000013 and
                    // anything else as 1000014; no exception reaches the JMS provider.
                    DebugLog.log (UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ADMINISTRATION,
                        ue);
                } catch (JMSException e) {
                    DebugLog.log (UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ADMINISTRATION,
                        new UamsOperationException (1000013, e));
                } catch (Throwable e) {
                    DebugLog.log (UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ADMINISTRATION,
                        new UamsOperationException (1000014, e));
                }
            } catch (Throwable e) {
                // failures while logging are swallowed
            }
        }
    }

    /*
     * Tries connecting to the JMS provider until the time out is reached
     */
    private class ListenerStarter extends Thread {

        private String username = null;

        private String password = null;

        ListenerStarter(String uname, String pass) {
            username = uname;
            password = pass;
        }
        public void run() {
            boolean hasStarted = false;
            int tryTime = 0;
            int tryInterval = 10; // sec
            try {
                // An interrupt during this initial delay, for example from terminate, is logged at
                // info level and ends the thread without connecting.
                Thread.sleep(m_connTimeOut * 1000);
            } catch (InterruptedException e1) {
                DebugLog.log (UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_ADMINISTRATION, e1);
                return;
            }
            // The JNDI environment is built once and reused for every attempt.
            Properties jndiProperties = new Properties();
            jndiProperties.put(Context.SECURITY_PRINCIPAL, username);
            jndiProperties.put(Context.SECURITY_CREDENTIALS, password);
            jndiProperties.put(Context.INITIAL_CONTEXT_FACTORY, m_initialFactory);
            jndiProperties.put(Context.PROVIDER_URL, m_providerUrl);
            // tryTime grows by 10 only after a failed attempt and its full sleep. A timeout of 300
            // allows 30 attempts, a timeout of 25 allows 3 (at 0, 10 and 20), and a timeout of 0
            // or less allows none, which leads straight to the error below.
            while (!hasStarted && tryTime < m_connTimeOut) {
                Context ctx = null;
                try {
                    ctx = new InitialContext(jndiProperties);

                    TopicConnectionFactory connFactory = (TopicConnectionFactory) ctx
                            .lookup(m_connFactoryJNDI);

                    // The connection uses the same credentials that the JNDI context was given.
                    m_connection = connFactory.createTopicConnection(
                            username, password);
                    m_session = m_connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
                    Topic topic = (Topic) ctx.lookup(m_topicJNDI);
                    m_subscriber = m_session.createSubscriber(topic);
                    // The listener is attached before start, so messages are delivered only once
                    // the handler is in place.
                    m_listener = new JMSListener();
                    m_subscriber.setMessageListener(m_listener);
                    m_connection.start();
                    hasStarted = true;
                } catch (Exception e) {
                    DebugLog.log (UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_ADMINISTRATION, e);
                    // A connection created during a failed attempt is closed and cleared, so the
                    // next attempt or terminate does not reuse it.
                    if (m_connection != null) {
                        try {
                            m_connection.close();
                        } catch (JMSException e2) {
                        }
                        m_connection = null;
                    }
                    try {
                        // An interrupt during the retry sleep ends the thread silently.
                        Thread.sleep(tryInterval * 1000);
                        tryTime += tryInterval;
                    } catch (InterruptedException e1) {
                        return;
                    }
                } finally {
                    // The JNDI context is closed after every attempt, whether it succeeded or
                    // failed; the JMS connection stays open after the context is closed.
                    if (ctx != null) {
                        try {
                            ctx.close();
                        } catch (Exception e3) {
                        }
                    }
                }
            }
            // When every attempt fails, error 1000012 is logged and also written to standard
            // output.
            if (!hasStarted) {
                UamsOperationException e = new UamsOperationException(
                        1000012);

                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ADMINISTRATION, e);

                System.out.println("Uams Error:"+e.getMessage());
            }
        }
    }

}

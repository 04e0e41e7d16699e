package com.sun.jdmk.comm;

import java.rmi.registry.LocateRegistry;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Stand-in for the JDMK HTML adaptor (com.sun.jdmk.comm.HtmlAdaptorServer, not served by any
 * registry). Registered in an MBean server, start() opens that server to management clients on
 * this machine on the adaptor's port (default 8082, or the JVM property html.adaptor.port), through
 * the JDK's RMI connector: service:jmx:rmi:///jndi/rmi://localhost:PORT/jmxrmi. No HTML pages.
 */
public class HtmlAdaptorServer implements HtmlAdaptorServerMBean, MBeanRegistration {

    private int port = Integer.getInteger("html.adaptor.port", 8082).intValue();
    private MBeanServer server = null;
    private JMXConnectorServer connector = null;

    public HtmlAdaptorServer() {
    }

    public HtmlAdaptorServer(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isActive() {
        return connector != null && connector.isActive();
    }

    public void start() {
        try {
            LocateRegistry.createRegistry(port);
            JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi");
            connector = JMXConnectorServerFactory.newJMXConnectorServer(url, null, server);
            connector.start();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot start the adaptor on port " + port + ": " + e, e);
        }
    }

    public void stop() {
        try {
            if (connector != null) connector.stop();
        } catch (Exception e) {
        }
        connector = null;
    }

    public ObjectName preRegister(MBeanServer server, ObjectName name) {
        this.server = server;
        return name;
    }

    public void postRegister(Boolean done) {
    }

    public void preDeregister() {
        stop();
    }

    public void postDeregister() {
    }
}

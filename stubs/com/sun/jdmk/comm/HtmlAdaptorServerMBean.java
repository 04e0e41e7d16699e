package com.sun.jdmk.comm;

/**
 * Stand-in for the management interface of the JDMK HTML adaptor (not served by any registry):
 * see HtmlAdaptorServer.
 */
public interface HtmlAdaptorServerMBean {

    public int getPort();

    public void setPort(int port);

    public boolean isActive();

    public void start();

    public void stop();
}

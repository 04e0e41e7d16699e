/*
 * Management interface for starting, stopping, activating and deactivating the UAMS server and its
 * single services. Every state-changing call may fail for security reasons or because the
 * operation itself fails.
 */
package mellano.uamsimpl.tools.admin.mm.jmx;

import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;

/**
 * Management interface of the UAMS server MBean: its state, start, stop, activation and the
 * activation of one service.
 */
public interface UamsServerMBean
{
    /**
     * Under the JMX naming pattern, this getter exposes the attribute IsStarted.
     */
    public boolean getIsStarted();

    public boolean getIsActivated();

    public void start() throws UamsSecurityException, UamsOperationException;

    public void stop() throws UamsSecurityException, UamsOperationException;

    public void activate() throws UamsSecurityException, UamsOperationException;

    public void deactivate() throws UamsSecurityException, UamsOperationException;

    /**
     * Also throws UamsNotFoundException, which covers the case where the named service does not
     * exist.
     */
    public void activateService(String serviceName)
            throws UamsSecurityException, UamsNotFoundException, UamsOperationException;

    public void deactivateService(String serviceName)
            throws UamsSecurityException, UamsNotFoundException, UamsOperationException;
}

/*
 * Wraps the UAMS system's start, stop, activate and deactivate calls as a JMX MBean and tracks the
 * last state it set in two flags. Registration creates the credential that every later call
 * passes, starts the system, and marks it both started and active.
 */
package mellano.uamsimpl.tools.admin.mm.jmx;

import mellano.uams.UamsCredential;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUtils;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

public class UamsServer implements UamsServerMBean, MBeanRegistration
{
    /**
     * Null until preRegister runs, so the operations are meant to be called only after
     * registration.
     */
    private UamsCredential m_cred;

    private boolean m_started = false;
    /**
     * Changed only by activate, deactivate and preRegister; start leaves it as it was. The flags
     * record what these calls did, not changes made elsewhere.
     */
    private boolean m_activated = false;
    
    public boolean getIsStarted()
    {
        return m_started;
    }
    
    public boolean getIsActivated()
    {
        return m_activated;
    }

    public void start() throws UamsSecurityException, UamsOperationException
    {
        // The flag is set only after UamsSystem.start returns, so an exception leaves it
        // unchanged.
        UamsSystem.start(m_cred);
        m_started = true;
    }

    public void stop() throws UamsSecurityException, UamsOperationException
    {
        UamsSystem.stop(m_cred);
        m_started = false;
    }

    public void activate() throws UamsSecurityException, UamsOperationException
    {
        UamsSystem.activate(m_cred);
        m_activated = true;
    }

    public void deactivate() throws UamsSecurityException, UamsOperationException
    {
        UamsSystem.deactivate(m_cred);
        m_activated = false;
    }

    
    public void activateService(String serviceName) 
            throws UamsSecurityException, UamsNotFoundException, 
                UamsOperationException, UamsNotFoundException
    {
        // Service calls do not change either flag.
        UamsSystem.activateService(m_cred, serviceName);
    }

    public void deactivateService(String serviceName) 
            throws UamsSecurityException, UamsNotFoundException, 
            UamsOperationException
    {
        UamsSystem.deactivateService(m_cred, serviceName);
    }
    //******************************************************************************
    // MBeanRegistration Methods
    //******************************************************************************
    public javax.management.ObjectName preRegister(MBeanServer mbs, ObjectName name) throws Exception
    {
        // The startup password of the home when one is given (a password that a start records
        // is asked again at each later start), else a password of this run only.
        String pass = System.getProperty(UamsSystem.PN_STARTUP_PWD, UamsUtils.generatePassword(13));
         // This same credential object is reused for every later call on this MBean.
         m_cred =new UamsPasswordCredential(pass);

        // Start the server.
        UamsSystem.start(m_cred);
        m_started = true;
        // Both flags are set after a single start call, unlike start(), which sets only m_started.
        m_activated = true;
        return name;
    }

    public void postRegister(Boolean registrationDone)
    {
    }

	public void preDeregister() throws Exception 
    {
	}

	public void  postDeregister() 
    {
	}
}

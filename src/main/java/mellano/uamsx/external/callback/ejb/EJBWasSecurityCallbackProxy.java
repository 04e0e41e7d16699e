package mellano.uamsx.external.callback.ejb;

import mellano.uamsx.external.OperationException;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.security.auth.Subject;

/**
 * Proxy with the WebSphere initial context factory fixed, so only backend.url is needed from the
 * properties.
 */
public class EJBWasSecurityCallbackProxy
    extends EJBSecurityCallbackProxy{
    
    public static final String INITIAL_CTX_FACTORY = "com.ibm.websphere.naming.WsnInitialContextFactory";
    
    protected Hashtable m_environment = new Hashtable(2);
    protected Subject m_subject = null;
    
    public EJBWasSecurityCallbackProxy() {
        super();
    }
    
    /**
     * Initializes this proxy by delegating to the base proxy initialization.
     *
     * @param name The name of the property set
     * @param props Parameters used to configure the security callback proxy
     * @throws OperationException Initialization failed
     */
    @Override
    public void init(String name, Properties props) throws OperationException{
        
        /*
         * Initialize the lookup context parameters
         */
        
        super.init(name, props);
    }
    
    /**
     * Get the initial environment.
     * @throws OperationException If the inital environment cannot be created
     * @return The initial environment
     */
    @Override
    protected Hashtable initEnvironment(Properties props)
        throws OperationException {
        Hashtable env = new Hashtable(4);
        env.put(Context.PROVIDER_URL, getURL(props));
        // The factory comes from the constant, so initial.ctx.factory is not required or read
        // here, unlike in the base proxy.
        env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CTX_FACTORY);
        return env;
    }
    
}

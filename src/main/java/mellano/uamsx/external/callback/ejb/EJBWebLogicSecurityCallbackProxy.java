package mellano.uamsx.external.callback.ejb;

import mellano.uamsx.external.OperationException;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;

/**
 * Proxy dedicated to WebLogic
 */
public class EJBWebLogicSecurityCallbackProxy extends EJBSecurityCallbackProxy {
    /**
     * The Initial Context Factory for WebLogic
     */
    public static final String INITIAL_CTX_FACTORY = "weblogic.jndi.WLInitialContextFactory";

    /**
     * Builds the environment 
     * @param props Set of properties to add to the environment
     * @throws OperationException If the properties are not valild
     * @return The Hashtable representing the environment
     */
    @Override
    protected Hashtable initEnvironment(Properties props)
            throws OperationException {
        Hashtable env = new Hashtable(4);
        env.put(Context.PROVIDER_URL, getURL(props));
        // The factory is fixed to WebLogic's, so only backend.url is read from the properties.
        env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CTX_FACTORY);
        // Credentials and principal are always set, both to empty strings, and no property can
        // change them.
        env.put(Context.SECURITY_CREDENTIALS, "");
        env.put(Context.SECURITY_PRINCIPAL, "");
        return env;
    }
}

package mellano.uams.external.callback;

import mellano.uams.UamsService;

/**
 * The service that manages the use of the security callback handlers. The security manager will use
 * this service instance to determine which callbacks to use in different security events cases.
 * 
 */

public interface SecurityCallbackManagementService extends UamsService
{
    /**
     * Gets a specific handler given the unique handler name
     * @param name the name of the handler to get
     * @return the handler with the giver name or null if doesn't exist
     */
    public SecurityCallbackHandler getHandler(String name);
    
    /**
     * Gets all the available (registered) security callback handlers
     * @return an array of all the available handlers
     */
    public SecurityCallbackHandler[] getHandlers();
    
    /**
     * Gets a list of callback handlers of the names passed
     * @param names list of the handlers names to get
     * @return array of handlers with the given names
     */
    public SecurityCallbackHandler[] getHandlers(String[] names);
}

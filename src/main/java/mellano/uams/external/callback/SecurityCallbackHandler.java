package mellano.uams.external.callback;

import mellano.uamsx.external.callback.SecurityCallback;

/**
 * The handler of a single security callback. May hold one or more security callbacks.
 * A handler is defined by the unique name, the callback instance and the right analysis flags.
 * 
 */

public interface SecurityCallbackHandler
{
    /**
     * The callback (generic object of the specific security event)
     * @return the security callback
     */
    public SecurityCallback getCallback();
    
    /**
     * Flags to analyze which security callback to preform
     * @return the flags
     */
    public long getFlags();
    
    /**
     * Perform the AND operations on the given flags to see if the correct callback is requested
     * @param forFlags the to analyze
     * @return the result of the AND operation
     */
    public boolean getFlags(long forFlags);

    /**
     * The unique name of this handler (to identify and set it in the security manager)
     * @return the Name
     */
    public String getName();

    /**
     * Removes the password for session login requests from the parameters passed to login requests
     * after they were passed to the login callback handler. Set this if the callback implentation
     * does something that cannot be undone like updating the password.
     * 
     * @return flag that determines whether to read the password from the login data and remove it.
     */
    public boolean getFilterLoginInputData();
    
    /**
     * Returns an String array with allowed system tokens - applicable for inbound callbacks only (null if all token are valid)
     * 
     * @return A list of names of allowed system token (like SSO systems for inbound SSO callbacks)
     */
    public String[] getAllowedList(); 
}

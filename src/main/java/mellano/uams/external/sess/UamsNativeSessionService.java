package mellano.uams.external.sess;

import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

import java.util.Map;

/**
 * Service for the manipulation of native session tokens.
 * The mapping of systems to native session cache handlers is done throw the module assign command.
 */

public interface UamsNativeSessionService extends UamsService
{
	/**
	 * Gets a native session for a given system by id. 
	 * @param systemId the name of the system.
    * @param token the uams session token.
    *
    * @return Object The native system session object for the given session.
    */
    public Object getNativeSession(String systemId, String token) throws UamsSecurityException, UamsNotFoundException, UamsOperationException;
    
	/**
	 * Gets a native session token for a given system by id. 
	 * @param systemId the name of the system.
    * @param sessionToken the uams session token.
    *
    * @return String The native system session token for the given session (not encrypted).
    */
    public String getNativeToken(String systemId, String sessionToken) throws UamsSecurityException, UamsNotFoundException, UamsOperationException;

	 
	/**
	 * Gets all the native tokens for a given system or all systems. 
	 * @param systemId if the name of the system or null to get all tokens.
    *
    * @return All the native tokens for the given system or for all systems if systemid is null (not encrypted).
    */
    public Map getNativeTokens(String systemId) throws UamsSecurityException, UamsOperationException;

	/**
	 * Returns true if the uams token with the given id for the given system has a
	 * valid native system session. Returns true if all system token is valid 
	 * otherwise true for the given system token. If the session does not exists tha will result in
	 * exception not found. 
    * @param systemId uams system id
    * @param sessionToken uams session id
    * 
    * @return true if the session is valid.
    */
    public boolean isNativeSessionValid(String systemId, String sessionToken) throws UamsSecurityException, UamsNotFoundException, UamsOperationException;
    
	/**
	 * Invalidates a native system token.
	 * @param systemId the uams system id.
	 * @param sessionToken the token that correspondes to a native system session.
	 * @return true if the session was found and invalidated.
	 */
	public boolean invalidateNativeSession(String systemId, String sessionToken) throws UamsSecurityException, UamsNotFoundException, UamsOperationException;

}

package mellano.uams.login;

import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSession;

import java.util.Hashtable;

/**
 * This services retrieves user profile attributes and extended attributes
 *
 */
public interface UamsProfileService extends UamsService {

	/**
	 * Returns user profile attributes and extended attributes
	 */
	public Hashtable getProfile(String userName) throws UamsNotFoundException, UamsNotActiveException, UamsException;


	/**
	 * Same lookup as getProfile(String), scoped to the given domain, with the same not-found,
	 * not-active and general failures.
	 */
	public Hashtable getProfile(String userName, String domain) throws UamsNotFoundException, UamsNotActiveException, UamsException;
	
	
	/**
	 * Returns user profile attributes and extended attributes
	 */
	public Hashtable getProfile(UamsSession session, String userName) throws UamsNotFoundException, UamsNotActiveException, UamsException;

	
	
}

package mellano.uams.sessionctrl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;

/**
 * The UamsSessionCtrlService interface is implemented by 
 * a service to provide functionality to manipulate and control 
 * session attributes storage. 
 *
 */
public interface UamsSessionCtrlService extends UamsService {

    /**
     * Search ID - user ID, type: general
     */
    public static final String UserID = "uid";
    
    /**
     * Search ID - session ID, type: specific
     */
    public static final String SessionID = "sid";
    
    /**
     * Search ID - expiration time, type: specific
     */
    public static final String ExpirationID = "expiration";
    
    /**
     * Search ID - idle time, type: specific
     */
    public static final String IdleID = "idle";


    /**
     * Search ID - logical session ID, type: general
     */
    public static final String LogSid = "log_sid";
    
    /**
     * Search ID - logical session ID Uams v8, type: general
     */
    public static final String LogSidV8 = "STATUS";    
    
    /**
     * openSession(Object caller, String sessionId, UamsUser user, UamsPropertiesReader properties) 
     * method creates a new session for the specified user with given attributes
     */
    public UamsSession openSession(Object caller, String sessionId, 
    									UamsUser user, UamsPropertiesReader properties) 
    			throws UamsException;
    

    /**
     * getSession(Object caller, String sessionId) 
     *  
     * Returns caller's session specified by session Id
     */
    public UamsSession getSession(Object caller, String sessionId) 
    							throws UamsException;
    
    /**
     * Stores the given session
     */
    public void setSession(Object caller, UamsSession session) throws UamsException;
    
    /**
     * getSessions(Object caller, String userName, int flags) 
     * 
     * Returns an Enumeration of the caller's sessions specified by userName
     * with specific flags.
     */
    public UamsEnumeration getSessions(Object caller, String userName, 
    									int flags) 
    								throws UamsException;

    /**
     * getNames(Object caller, String userName, int flags) 
     * 
     * Returns an Enumeration of the caller's sessions specified by userName
     * with specific flags. The Enumeration contains only session names.
     */
    public UamsEnumeration getNames(Object caller, 
    											String userName, 
    											int flags) 
    		throws UamsException;

    /**
     * closeSession(Object caller, String sessionId) method closes caller's session specified by session ID
     */
    public void closeSession(Object caller, String sessionId) 
    							throws UamsException;

    /**
     * closeSessions(Object caller, String userName) method closes all of the caller's sessions specified by userName
     */
    public void closeSessions(Object caller, String userName) 
    	throws UamsException;
    	
    /**
     * resetIdleTime(Caller) 
     * 
     * Resets idle time for sessionId
     */
	public void resetIdleTime(Object caller, String sessionId) throws UamsException;
	
	
}

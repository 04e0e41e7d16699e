package mellano.uams.sessionctrl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * The UamsSessionControlService interface is implemented by 
 * a service to provide functionality to control and manipulate 
 * user's sessions
 *
 */
public interface UamsSessionControlService extends UamsService {

    /**
     * Search ID - user ID, type: general
     */
    public static final String UserID = UamsSessionCtrlService.UserID;
    
    /**
     * Search ID - session ID, type: general
     */
    public static final String SessionID = UamsSessionCtrlService.SessionID;
    
    /**
     * Search ID - expiration time, type: general
     */
    public static final String ExpirationID = UamsSessionCtrlService.ExpirationID;
    
    /**
     * Search ID - idle time, type: general
     */
    public static final String IdleID = UamsSessionCtrlService.IdleID;

    /**
     * getSession(Object caller, String sessionId) 
     *  
     * Returns caller's session specified by session Id
     */
    public UamsSession getSession(Object caller, String sessionId) 
    							throws UamsSecurityException, 
    									UamsOperationException, 
    									UamsNotFoundException;
    

    /**
     * getSessions(Object caller, String userName, int flags) 
     * 
     * Returns an Enumeration of the caller's sessions specified by userName
     * with specific flags.
     */
    public UamsEnumeration getSessions(Object caller, String userName, 
    									int flags) 
    								throws UamsSecurityException, UamsOperationException;

    /**
     * getNames(Object caller, String userName, int flags) 
     * 
     * Returns an Enumeration of the caller's sessions specified by userName
     * with specific flags. The Enumeration contains only session names.
     */
    public UamsEnumeration getNames(Object caller, 
    											String userName, int flags) 
    		throws UamsSecurityException, UamsOperationException;

    /**
     * closeSession(Object caller, String sessionId) method closes caller's session specified by session ID
     */
    public void closeSession(Object caller, String sessionId) 
    							throws UamsSecurityException, UamsOperationException, UamsNotFoundException;

    /**
     * closeSessions(Object caller, String userName) method closes all of the caller's sessions specified by userName
     */
    public void closeSessions(Object caller, String userName) 
    	throws UamsSecurityException, UamsOperationException;

}

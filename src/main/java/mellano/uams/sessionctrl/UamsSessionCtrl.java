package mellano.uams.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

/**
 * The class serves uams users of UamsSessionCtrlService re entry point
 * to the service. 
 */
final public class UamsSessionCtrl {
    
    /**
     * Property naming the class loaded when no registered session control service is found.
     */
    public static String PN_SESSION_CONTROL_SERVICE = "session.service.class";
    static String DEFAULT_SESSION_CONTROL_SERVICE = "mellano.uamsimpl.server.sessionctrl.UamsSessionCtrlServiceImpl";
    
    /*
     * Cached UamsSessionCtrlService instance
     */
    private static volatile UamsSessionCtrlService m_sessionCtrlSrv = null;
    
    /**
     * Returns a reference to UamsSessionCtrlService.
     * Creates it if necessary.
     */
    public static final UamsSessionCtrlService getSessionCtrlService() {
    	
    	// Created once on first use; the second check inside the lock keeps two threads from both
    	// creating it.
    	if (m_sessionCtrlSrv == null) {
    		synchronized(UamsSessionCtrl.class) {
    			if (m_sessionCtrlSrv == null) {
    				try {
    					// The registered UamsSessionControl service is tried first; any failure
    					// falls back to loading the configured class by reflection.
    					m_sessionCtrlSrv 
    						= (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
    				} catch (Exception e) {
    					String ssnCtrlSrv = null;

    					try {
    						// get the session control implementation
    						ssnCtrlSrv 
    							= UamsSystem.getProperty(PN_SESSION_CONTROL_SERVICE,
    														 DEFAULT_SESSION_CONTROL_SERVICE);
    			
    						// Create Service according to the name of the class
    						m_sessionCtrlSrv 
    							= (UamsSessionCtrlService) (Class.forName(ssnCtrlSrv)).newInstance();
    					} catch (Exception ex) {
    						String msg = UamsException.getNestedMessage(
    									"Failed get session service :: " 
    									+ ssnCtrlSrv, ex);
    						System.out.println(msg);
    						// Thrown as an Error, so callers catching Exception don't swallow it;
    						// the field stays null and the next call tries again.
    						throw new Error(msg);
    					}
    				}
    			}
    		} // synchronized(UamsSessionCtrl.class) ends
    	} // if (m_sessionCtrlSrv == null) ends
    	
    	return m_sessionCtrlSrv;
    }
    
}

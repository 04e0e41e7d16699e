package mellano.uams.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsService;
import mellano.uams.storage.UamsObjectManager;

/**
 * The UamsSessionStorageService interface is implemented by
 * a service to provide functionality to store and retrieve
 * arbitrary sessions-related data objects.
 * 
 *
 */
public interface UamsSessionStorageService extends UamsObjectManager, UamsService {

    /**
     * resetIdleTime(Caller, sessionId) 
     * 
     * Resets idle time for sessionId
     */
	public void resetIdleTime(Object caller, String sessionId) throws UamsException;
	
    /**
     * removeObjects(Caller, sessionId) 
     * 
     * removes the objects bound to the sessionId/ticket
     */
	public void removeObjects(Object caller, String sessionId) throws UamsException;
    
}

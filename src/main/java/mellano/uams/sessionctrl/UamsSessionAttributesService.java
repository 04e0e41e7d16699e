package mellano.uams.sessionctrl;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * The UamsSessionAttributesService interface is implemented by 
 * a session control service to provide functionality 
 * of storing and retrieving attributes for sessionService.
 *
 */
public interface UamsSessionAttributesService extends UamsService {
	
	 /**
	  * sessionId - the id of the session that the attributes should be added to
	  */
	public void setAttributes(Object caller, String sessionId,
		                      final UamsSessionAttribute[] sessAttrs) 
		                      throws UamsSecurityException,							 							  
		                      UamsIllegalArgumentException, UamsNotFoundException,
		                      UamsOperationException;
		                      
		                      
	/**
	 * sessionId - the id of the session that the attributes should be fetched from 
	 */
	public UamsSessionAttribute[] getAttributes(Object caller, 
												String sessionId, 
												final String names[])
			                                    throws UamsSecurityException,
			                                    UamsIllegalArgumentException,
			                                    UamsNotFoundException,
			                                    UamsOperationException;
	
	/**
	 * sessionId - the id of the session that the attributes should be removed from 
	 */
	public void removeAttributes(Object caller, String sessionId,
								 final String names[])
		                         throws UamsSecurityException,
								 UamsIllegalArgumentException,
								 UamsNotFoundException,
								 UamsOperationException;
	
	/**
	 * Returns all attributes of the session, with no name filter.
	 */
	public UamsSessionAttribute[] getAttributes(Object caller, String sessionId)
	    								 throws UamsSecurityException,
	    								 UamsIllegalArgumentException,
	    								 UamsNotFoundException,
	    								 UamsOperationException;
	
}

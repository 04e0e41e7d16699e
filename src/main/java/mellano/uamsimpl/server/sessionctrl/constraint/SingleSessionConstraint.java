/*
 * Session constraint that closes every session whose uid matches the new session's user name, so
 * the user keeps only the session being created. It needs no initialization. apply asks the global
 * session control service for the matching sessions and closes each one in turn.
 */
package mellano.uamsimpl.server.sessionctrl.constraint;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.server.sessionctrl.UamsSessionConstraint;

/**
    Ensures that given user will have only a single, last active session. That is - terminates all previous sessions
    associated with a user.
*/
public class SingleSessionConstraint implements UamsSessionConstraint {
    /**
     * Upper bound on how many matching sessions one apply call retrieves and closes.
     */
    static int max=1000;
    Object m_secret=null;

    public boolean isApplicableOn(UamsSession s, UamsPropertiesReader policy) throws UamsException{
		return true;
	}

	public void apply(UamsSession s, UamsPropertiesReader policy) throws UamsException{		

        // The filter has the form (uid = name), and the user name is appended as is.
        String filter = new StringBuffer().append("(uid")
                    .append(" = ").append(s.getUserName()).append(")").toString();

        UamsSessionCtrlService service=UamsSessionCtrl.getSessionCtrlService();
        try{
            UamsEnumeration sessions=service.getSessions(m_secret,filter,max);
            while(sessions.hasMore()){
                UamsSession sess=(UamsSession)sessions.next();
                service.closeSession(m_secret,sess.getName());
            }
        }catch(Exception e){
             // On a failure partway through the loop, the sessions closed so far stay closed, and
             // the nested message is rethrown as a UamsOperationException.
             String emsg=UamsException.getNestedMessage("Failed to clean sessions.",e);
             System.out.println(emsg);
             throw new UamsOperationException(emsg);
        }
	}
}

/*
 * Copies user-related session values into the profile on every call, without a scope check. The
 * handler from createService writes the user name under "userId" and the flow id under "appId". It
 * also copies the session's "OperatorID" and "BE" properties when they are present. "BE" is
 * written under a key configurable through be.key.
 */
package mellano.uamsx.acm.server.profile;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule;
import mellano.uamsimpl.server.profile.ProfileCreHandler;

import java.util.Hashtable;

public class UserRelatedDataProfileCreHandler
extends AbstractProfileCreHandlerModule
{
    public static final String PN_BE_KEY    = "be.key";
    
    protected String beKey;

    /* (non-Javadoc)
     * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#createService()
     */
    protected UamsService createService() throws UamsOperationException
    {
        return new UProfHndl();
    }
    
    public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
    throws UamsOperationException
    {
        super.init(context, props);
        
        // Only the output key is configurable; the value is always read from the session property
        // "BE".
        beKey = props.getString(PN_BE_KEY, "BE");
    }
    
    public void terminate() throws UamsOperationException
    {
        super.terminate();
    }

    
    protected class UProfHndl
    implements ProfileCreHandler
    {
        public void handle(Hashtable profile, UamsSession session, String flowId)
        throws UamsException
        {
            // Hashtable rejects null values, which is why the writes below are guarded. This one
            // is not, so a null user name would throw NullPointerException.
            profile.put("userId", session.getUserName());
            
            Object opID = session.getProperty("OperatorID");
            if (opID != null)
            {
                profile.put("OperatorID", opID);
            }
            
            // A null flowId leaves "appId" absent from the profile.
            if (flowId != null)
            {
                profile.put("appId", flowId);
            }
            
            Object be = session.getProperty("BE");
            if (be != null)
            {
                profile.put(beKey, be);
            }
        }
    }

}

/*
 * Session-attributes module whose service checks the ticket parameter with FieldLengthValidator
 * and then forwards attribute writes and removals to another UamsSessionAttributesService named in
 * configuration. init must run before the service is used, since it resolves that delegate into
 * m_delegator, which terminate clears again.
 */
package mellano.uamsimpl.server.sessionctrl.attr;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionAttribute;
import mellano.uams.sessionctrl.UamsSessionAttributesService;
import mellano.uamsimpl.shared.utils.FieldLengthValidator;

public class CombinedSessionAttributesModule extends
        UamsSessionAttributesModule {
    
    public static final String PN_SESSION_ATTR_DELEGATE = 
        "session.attributes.delegate";
    
    protected UamsSessionAttributesService m_delegator = null;

    protected UamsService createService() {
        return new CombinedSessionAttributesImpl();
    }

    public void init(UamsModuleManagmentContext manager, 
            UamsConfigProperties props) throws UamsOperationException {
        
        // Parent setup runs first, so its configuration errors surface before the delegate
        // property is checked.
        super.init(manager, props);

        String tffsDelegate = props.getString(PN_SESSION_ATTR_DELEGATE, null);
        // A missing property gives a UamsConfigurationException, while a configured name with no
        // registered service gives a UamsOperationException.
        if (tffsDelegate==null) {
            throw new UamsConfigurationException("Not configured: "
                    +PN_SESSION_ATTR_DELEGATE);
        }
        m_delegator = 
            (UamsSessionAttributesService)manager.lookup(tffsDelegate);
        if (m_delegator==null) {
            throw new UamsOperationException(
                "Session Attributes service not found: "+tffsDelegate);
        }
        
    }
    
    public void terminate() throws UamsOperationException {
        super.terminate();
        m_delegator = null;
    }
    
    /**
     * Only setAttributes and removeAttributes are overridden here, and other calls keep the
     * SessAttrService behaviour; both overrides reject an invalid ticket before the delegate sees
     * it.
     */
    protected class CombinedSessionAttributesImpl extends
            SessAttrService {

        protected CombinedSessionAttributesImpl() {
            super();
        }
        
        public void setAttributes(Object caller, String ticket,
                UamsSessionAttribute[] attrs) throws UamsSecurityException,
                UamsIllegalArgumentException, UamsNotFoundException,
                UamsOperationException {
            
            FieldLengthValidator.verifyStringParameter("ticket", ticket);
            // The delegate receives the ticket and attributes unchanged, and its exceptions
            // propagate to the caller.
            m_delegator.setAttributes(caller, ticket, attrs);
        }
        
        public void removeAttributes(Object caller, String ticket, String[] ker) 
            throws UamsSecurityException, 
                   UamsIllegalArgumentException,
                   UamsNotFoundException, 
                   UamsOperationException{

            FieldLengthValidator.verifyStringParameter("ticket", ticket);            
            // Same order as setAttributes: validate the ticket, then pass the ker array through
            // unchanged.
            m_delegator.removeAttributes(caller, ticket, ker);
        }
        
    }
    

    
}

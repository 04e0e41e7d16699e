package mellano.uamsimpl.server.crypto.base;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.crypto.UamsCryptoResource;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

/**************************************************************
 * The <code>UamsSimpleEncryptionModule</code> provides symmetrical
 * encription and decription services.
 * The enforcement decision is based on binary resources and
 * on roles. Additionally the system can verify if the ticket
 * which presented is still valid.
 ************************************************************/
public class UamsSimpleEncryptionModule extends UamsBaseEncryptionModule {

    public static final String PN_UAMS_ROLE_HIERARCHY	= "role.hierarchy";
    public static final String PN_UAMS_ROLE_ENCRYPTION	= "protecting.role";
    
    public static final String PN_TICKET_HELPER = "ticket.helper";

    protected UamsRoleHierarchyService roleHS	= null;

    protected UamsTicketHelper		ticketHelper = null;
    protected String roleEncrypt = null;
    
   
    /** ************************************************
     * Initialization of the module. The service is started
     * based upon the configured properties and with the
     * declared configuration.
     * @exception UamsOperationException - error occored during initialization.
     **************************************************/
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException
	{
    	super.init(context, config);   	
    	
        String th = config.getString(PN_TICKET_HELPER, null);
    	if (th == null) {
    		throw new UamsConfigurationException("Ticket helper service " + th + " not configured.");
    	}
    	
    	ticketHelper = (UamsTicketHelper)context.lookup(th);
        if (ticketHelper == null) {
        	throw new UamsConfigurationException("Ticket helper service " + th + " was not found.");
        }
        
    	String its = config.getString(PN_UAMS_ROLE_HIERARCHY, null);
    	if (its == null) {
    		throw new UamsConfigurationException("Not configured: " + PN_UAMS_ROLE_HIERARCHY);
    	}
        roleHS = (UamsRoleHierarchyService)context.lookup(its);
        if (roleHS == null) {
        	throw new UamsOperationException("Service not found: " + its);
        }

    	roleEncrypt = config.getString(PN_UAMS_ROLE_ENCRYPTION, null);
    	if (roleEncrypt == null) {
    		throw new UamsConfigurationException("Not configured: " + PN_UAMS_ROLE_ENCRYPTION);
    	}
        
        defaultCryptoHeaderAttrs = config.getLong(PN_DEFAULT_CRYPTO_HEADER_ATTRS, 6L);
        defaultCryptoTrailerAttrs = config.getLong(PN_DEFAULT_CRYPTO_TRAILER_ATTRS, 4L);
       	
    }

	/** ************************************************
	 * Terminate the module.
	 * @exception UamsOperationException - error occored during termination.
	 **************************************************/
    public void terminate() throws UamsOperationException
	{  
    	super.terminate();
    	this.roleHS = null;
    	this.ticketHelper = null;
	}    
  
    /**
     * Create an instance of the <code>UamsService</code> based on
     * this module.
     *
     * @return An instance of <code>UamsService</code>.
   **/
    public UamsService createService()
    {
    	return new UamsSimpleEncryptionImpl();
    }

    /** ***********************************************************************
     * The class implements the interface of the Encription module,
     * with usage of the "symmetric_key" scheme of encription,
     * using the JCE extensions.
     **************************************************************************/
    protected class UamsSimpleEncryptionImpl extends UamsBaseEncryptionImpl {

        /** ***********************************************************************
         * The method verifies that the ticket provided is valid and that the
         * subject have the necessary permissions or roles to encrypte/decript the
         * resource. All exceptions present error in these conditions.
         * @param subject - (MANDATORY) the identity of the requestor
         * @param attributes - (OPTIONAL) attributes asociated with the message
         * @exception UamsSecurityException if any error occores.
         * @exception UamsOperationException if any error occores.
         ************************************************************************/
        protected void checkPreDecryptPermissions(Object subject, UamsCryptoResource resource, UamsProperties attributes, UamsProperties keyConfig) throws UamsSecurityException, UamsOperationException
    	{
        	
    		long exp = 0;
			String sexp = (String)attributes.get("E");
    		if (sexp != null) {
    			exp = Long.parseLong(sexp);
    		}
    		if (exp != 0 && System.currentTimeMillis() > exp) {
    			throw new UamsSecurityException(1600006, new String[]{subject+"",resource.getName()});
    		}
    		
    		String userName = null;
    		if (subject instanceof String) {
    			userName = (String)subject;
    		} else if (subject instanceof UamsSession) {
    			userName = ((UamsSession)subject).getName();
    		} else {
    			String sn = subject != null ? subject.getClass().getName() : "null";
    			UamsOperationException uae = new UamsOperationException(1600007, new String[]{sn,subject+"",resource.getName()});
    			DebugLog.log("N/A", uae);
    			throw uae;
    		}    		
		
			if (!ticketHelper.isValid(m_secret, userName)) {
    			throw new UamsSecurityException(1600008, new String[]{userName, resource.getName()});
    		}
    		
    		// check that the user holds the protecting role
    		boolean res = false;
    		try {
    			res = roleHS.isInRole(m_secret, userName, roleEncrypt);
    		} catch (UamsException ex) {
    			DebugLog.log("N/A", ex);
    			throw new UamsOperationException(UamsException.getNestedMessage("UamsEncryptionImpl error: Role Hierarchy " +
						" service failed", ex));
    		}
    		if (!res) {
				
    			String principalName = null;
    			try {
    				principalName = ticketHelper.getPrincipalName(null, userName);
    			} catch (UamsException ex) {
    				principalName = userName;
    			}
    			throw new UamsSecurityException("UamsEncryptionImpl: insufficient permission for user " + principalName);	
    		}
    	}

        
    }
    
    
    

}

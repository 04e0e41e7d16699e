/*
 * Adapts the authentication service interface onto a UamsLoginSP. init must run first: it finds
 * the login provider under the configured name, caches the local host name, and reads the
 * status-correction flag. authenticate then packs its arguments into LoginInputData and resumes a
 * previous login context when one is given. It maps the provider's status to an authentication
 * status and returns it in an AuthContext. terminate drops both the provider and the service.
 */
package mellano.uamsimpl.client.login;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.AuthContext;

import java.net.InetAddress;
import java.util.Hashtable;

/**
 * UamsAuthenticationService service implementation.
 *
 * @see mellano.uams.auth.UamsAuthenticationService
 *
 */
public class AuthToLoginSPadaptor extends UamsAbstractModule
{

    /**
     * Configuration key for applyContNeededCorrection; when the key is not set,
     * DEFAULT_APPLY_CORRECTION_FOR_CONT_NEED (true) is used.
     */
    public static final String PN_APPLY_CORRECTION_FOR_CONT_NEED = "cont_needed.to.reject.conversion";

    protected boolean DEFAULT_APPLY_CORRECTION_FOR_CONT_NEED = true;

    protected String localHost;

    protected UamsLoginSP loginSP = null;

    /**
     * Set by a field initializer while the module is being constructed, so a subclass that
     * overrides createService supplies the service object.
     */
    protected UamsService service = createService();

    protected boolean applyContNeededCorrection;

    /**
     * Standard UamsModule required implementation method.
     *
     */
    public UamsModuleDescriptor introduce ()
    {
        return null;
    }

    /**
     * Standard UamsModule required implementation method for startup initialization.
     *
     * @param context UamsModuleManagmentContext  - access station to the UamsServer
     * @param modProps UamsConfigProperties       - module's configuration
     */
    public void init (UamsModuleManagmentContext context,
                      UamsConfigProperties       modProps) throws UamsOperationException
        {

        // A missing key ends startup with a configuration error.
        String spName = modProps.getString("loginsp.service", null);
        if (spName == null)
           throw new UamsConfigurationException("not configured: loginsp.service");

        loginSP = (UamsLoginSP) context.lookup(spName);
        if (loginSP == null)
          throw new UamsOperationException("LoginSP service not found: "+ spName);

        try {
             // Sent twice to LoginInputData for every login; a failure here is printed and
             // rethrown, so init does not complete.
             localHost = InetAddress.getLocalHost().getHostName();
        }
        catch(Exception e) {
                            String msg = UamsException.getNestedMessage("failed: ", e);
                            System.out.println(msg);
                            throw new UamsOperationException(msg);
                           }

        applyContNeededCorrection =
                    modProps.getBoolean(PN_APPLY_CORRECTION_FOR_CONT_NEED,
                                        DEFAULT_APPLY_CORRECTION_FOR_CONT_NEED);
        }

    /**
     * Standard UamsModule required implementation method for shutdown disposal.
     *
     */
    public void terminate() throws UamsOperationException
        {
        // After this, getService returns null.
        loginSP = null;
        service = null;
        }

    public UamsService getService ()
        {
        return service;
        }

    protected UamsService createService ()
        {
        return new AuthToLoginSPservice();
        }

    /**
     * The inner class: implements UamsAuthenticationService interface.
     *
     * @see UamsAuthenticationService
     *
     */
    protected class AuthToLoginSPservice implements UamsAuthenticationService
    {
    	

    	
    public UamsAuthenticationContext authenticate (UamsAuthenticationContext ctx,
                                                   String                    user,
                                                   UamsCredential            cred,
                                                   String                    lPort,
                                                   long	                lifetime,
                                                   long                       flags,
                                                   Object                     inData)
    	{
    	int	status	= -1;
    	long	uStatus	= -1;	
    	String	ticket	= null;
    	Object	outData	= null;
		Hashtable inProf = null;

    	
		// A Hashtable is used directly as the input profile. A UamsCredential is wrapped in a
		// one-entry table under the key "new_credential". Any other non-null type raises an Error,
		// and null leaves the profile null.
		if(inData!= null) {
						   if(inData instanceof Hashtable) {
						   									inProf = (Hashtable) inData;
						   								   }
						   else if(inData instanceof UamsCredential){
						   											inProf = new Hashtable(1);
						   											inProf.put(new String("new_credential"),inData);
						   				 						 }
						   		else
						   		{
									System.out.println("unexpected in_data class: " + inData.getClass().getName());
									throw new Error("unexpected in_data class: " + inData.getClass().getName());
								}
				  }

	LoginInputData  loginIn = new LoginInputData( user,
                                                         cred,
                                                         lPort,
                                                         lifetime,
                                                         localHost,
                                                         localHost,
                                                      	 inProf);
	
        // A null ctx starts a new login. Otherwise ctx's out data must be the UamsLoginSPResponse
        // that an earlier status-2 result stored below, and its login context is passed back to
        // continue the exchange.
        UamsLoginContext loginCtx = (ctx == null) ? null :  					// first call
                              ((UamsLoginSPResponse)ctx.getOutData()).getLoginCtx();

        UamsLoginSPResponse loginRes = loginSP.login(loginCtx, loginIn);
        
        uStatus	= loginRes.getLoginCtx().getUserStatus();
        
        // see what we get from loginSP
        switch(loginRes.getLoginCtx().getStatus()) 
        {
		// Status 1 returns the profile and ticket from the login context.
		case 	1:
								{
  								status  = 1;
								outData	= loginRes.getLoginCtx().getProfile();
								ticket	= loginRes.getLoginCtx().getTicket();
  								break;
  								}
								
		// Status 2 keeps the whole response as outData so the next call can resume it. With the
		// correction on, a set 0x200 bit in the user status turns it into 4. Example: uStatus
		// 0x201 gives 0x201 & 0x200 = 0x200, so status 4; uStatus 0x001 gives 0, so status 2. With
		// the correction off, the status is always 2.
		case 	2:
										{
	  									status  = (applyContNeededCorrection &&
										           (uStatus & 0x200L) != 0) ?
	  												4:
  													2;
                                      outData = loginRes;
	  									break;
										}

		// Statuses 3 and 4 pass through with no ticket or out data.
		case 	3:
										{
	  									status  = 3;
	  										break;
										}

		case 	4:
										{
	  									status  = 4;
	  										break;
										}
    	}
	// A provider status other than 1 to 4 leaves status at -1.
	return new AuthContext(status, uStatus, ticket, outData);
        } /* end of authenticate(..)
             ---------------------- */

    } //  end of class  AuthToLoginSPservice
      //  ===================================================
}

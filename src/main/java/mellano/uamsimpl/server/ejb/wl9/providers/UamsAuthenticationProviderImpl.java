package mellano.uamsimpl.server.ejb.wl9.providers;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import javax.security.auth.login.AppConfigurationEntry;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.AuthenticationProviderV2;
import weblogic.security.spi.IdentityAsserterV2;
import weblogic.security.spi.PrincipalValidator;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

/**
 * General interface for the UAMS implementation of the BEA provider. 
 * The implementation gets the UamsWLAuthenticationProvider service from 
 * the UAMS system and delegates all calls to it.
 */
public final class UamsAuthenticationProviderImpl implements AuthenticationProviderV2,
                                                             VersionableApplicationProvider
{
	/********************************************************************
	 * public consts
	 ********************************************************************/
	// the ln name of the authentication provider service in the uams directory.
    public static final String LN_AUTHENTICATION_PROVIDER = "UamsWLAuthenticationProvider";

	public static final String description = "Weblogic UAMS Authentication Provider. This provider "+ 
										"delegates all calls to the UamsWLAuthenticationProvider defined in UAMS.";

	public static final String version = "1.0";	

	/********************************************************************
	 * private data
	 ********************************************************************/

	// ref to the authentication provider
	private AuthenticationProviderV2 provider = null;

	/********************************************************************
	 * Provider methods.
	 ********************************************************************/
	/**
  	* Initializes the provider
  	*/
	public void initialize(ProviderMBean mbean, SecurityServices services)
	{
		try
		{
			// The service must implement AuthenticationProviderV2 or the cast throws
			// ClassCastException.
			this.provider = (AuthenticationProviderV2)UamsSystem.getService(null, 
																			LN_AUTHENTICATION_PROVIDER);
			
			// Only this provider forwards initialize to its delegate, with the same mbean and
			// services. Exceptions other than UamsException from it are not wrapped.
			this.provider.initialize(mbean, services);
		}
		catch(UamsException e)
		{
			// initialize declares no checked exceptions, so the lookup failure is rethrown as an
			// unchecked InternalError.
			throw new InternalError("<<UAMS>> : Failed to obtain Auhtentication Provider "+
								  LN_AUTHENTICATION_PROVIDER+" : "+e.getMessage());
		}
	}//end of initialize

	/**
  	* Returns a description of this provider.
  	*/
	public String getDescription()
	{
		// return the description message
		return this.description + "\nVersion "+
			   this.version;
	}//end of getDescription

	/**
  	* Shut down the delegate provider
  	*/
	public void shutdown()
  	{
		// The delegate is shut down but the reference is kept. Called before initialize, this
		// throws NullPointerException.
		this.provider.shutdown();
  	}

    public AppConfigurationEntry getLoginModuleConfiguration()
    {
        // This and the getters below require a completed initialize and return the delegate's
        // objects directly.
        return this.provider.getLoginModuleConfiguration();
    }

    public AppConfigurationEntry getAssertionModuleConfiguration()
    {
        return this.provider.getAssertionModuleConfiguration();
    }
 
	public PrincipalValidator getPrincipalValidator()
	{
		return this.provider.getPrincipalValidator();
	}
 
	public IdentityAsserterV2 getIdentityAsserter()
	{
		return this.provider.getIdentityAsserter();
	}

    /**
     * The application-version callbacks are accepted and ignored; none reaches the delegate.
     */
    public void createApplicationVersion(String versionId, String description)
        throws ApplicationVersionCreationException
    {
        // this provider does nothing
    }

    public void deleteApplicationVersion(String versionId)
        throws ApplicationVersionRemovalException
    {
        // this provider does nothing
    }

    public void deleteApplication(String versionId)
        throws ApplicationRemovalException
    {
        // this provider does nothing
    }
	
}/*end of class*/

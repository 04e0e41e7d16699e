/*
 * Forwards the four WebLogic authentication queries (login module configuration, assertion module
 * configuration, principal validator, identity asserter) to a delegate resolved from UAMS under
 * LN_AUTHENTICATION_PROVIDER. initialize looks the delegate up and passes the mbean and services
 * on to it. Every getter and shutdown dereferences that delegate, so initialize must have
 * succeeded first.
 */
package mellano.uamsimpl.server.ejb.wl7.providers;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import javax.security.auth.login.AppConfigurationEntry;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.AuthenticationProvider;
import weblogic.security.spi.IdentityAsserter;
import weblogic.security.spi.PrincipalValidator;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

/**
 * This class implements the WL authentication provider and delegates to the actual
 * implementation as defined in the UAMS system.
 */        
public final class UamsAuthenticationProviderImpl implements AuthenticationProvider, VersionableApplicationProvider {
	
    public static final String LN_AUTHENTICATION_PROVIDER = "UamsWLAuthenticationProvider";
    	
	public static final String description    = "Weblogic UAMS Authentication Provider. This provider delegates all calls to the " +
												 "UamsWLAuthenticationProvider defined in UAMS.";
	public static final String version        = "1.0";

	// delegate setting to the authentication provider defined in the service
	private AuthenticationProvider provider = null;

	/**
	 * A UamsException from the lookup becomes an InternalError because this method declares no
	 * checked exceptions. A service registered under the name that is not an
	 * AuthenticationProvider fails the cast with ClassCastException.
	 */
	public void initialize(ProviderMBean mbean, SecurityServices services) {
		try {
			provider = (AuthenticationProvider)UamsSystem.getService(null,LN_AUTHENTICATION_PROVIDER);
			provider.initialize(mbean,services);
		}
		catch(UamsException ue) {
			throw new InternalError("<<UAMS>> : Failed to obtain Auhtentication Provider "+LN_AUTHENTICATION_PROVIDER+" : "+ue.getMessage());
		}
 	}

	public String getDescription() {
		// Produces the description, a newline, then "Version 1.0".
		return description+"\n"+"Version "+version;
	}

	public void shutdown() {
        // Passes shutdown through to the delegate and keeps the reference, so how later calls
        // behave is up to the delegate.
        provider.shutdown();
	}

	/**
	 * Version and removal callbacks are no-ops and never reach the delegate.
	 */
	public void createApplicationVersion( String appName, String versionId ) throws ApplicationVersionCreationException {}
    
	public void deleteApplicationVersion( String versionId ) throws ApplicationVersionRemovalException {}
    
	public void deleteApplication( String appName ) throws ApplicationRemovalException {}
    
	/**
	 * Returns whatever entry the delegate builds; the JAAS login configuration is decided entirely
	 * there.
	 */
	public AppConfigurationEntry getLoginModuleConfiguration() {
		return provider.getLoginModuleConfiguration();        
	}
    
	public AppConfigurationEntry getAssertionModuleConfiguration( ) {
		return provider.getAssertionModuleConfiguration();
	}

	public PrincipalValidator getPrincipalValidator() {
		return provider.getPrincipalValidator();        
	}
    
	public IdentityAsserter getIdentityAsserter() {
		return provider.getIdentityAsserter();        
	}
}

/*
 * Exposes a UAMS-registered authorization delegate as a WebLogic deployable authorization
 * provider. initialize resolves the delegate by name. The access decision and the policy deploy
 * and undeploy calls then forward to it, exceptions included. The mbean and services given to
 * initialize are not passed on, and shutdown only clears the reference, so every forwarding call
 * requires a successful initialize after the last shutdown.
 */
package mellano.uamsimpl.server.ejb.wl7.providers;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.AccessDecision;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.DeployableAuthorizationProvider;
import weblogic.security.spi.Resource;
import weblogic.security.spi.ResourceCreationException;
import weblogic.security.spi.ResourceRemovalException;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

public class UamsAuthorizationProviderImpl implements DeployableAuthorizationProvider, VersionableApplicationProvider {
    
    public static final String LN_WL_AUTHZ_PROVIDER    	= "UamsWLAuthorizationProvider";
    
    public static final String description    = "Weblogic UAMS Authorization Provider. This provider delegates calls to the " +
												 "UamsWLAuthorizationProvider defined in UAMS.";
    
    public static final String version        = "1.0";
    
    /**
     * Null before initialize and after shutdown; each forwarding method dereferences it without a
     * check.
     */
    protected DeployableAuthorizationProvider authzProvider = null;

    public void initialize(ProviderMBean mbean, SecurityServices services) {
        try {
			// Only the lookup happens here; the delegate's own initialize is never called from
			// this class.
			authzProvider = (DeployableAuthorizationProvider)UamsSystem.getService(null,LN_WL_AUTHZ_PROVIDER);              
        }
        catch(UamsException ue) {
            // Turns the checked lookup failure into an unchecked error, since initialize may not
            // throw UamsException.
            throw new InternalError("<<UAMS>> : Failed to obtain Authorization Provider "+LN_WL_AUTHZ_PROVIDER+" : "+ue.getMessage());
        }
    }

    public String getDescription() {
        return description+"\n"+"Version "+version;
    }

    public void shutdown() {
		// The delegate is not shut down; it is only dereferenced.
		authzProvider = null;                  
    }

    public AccessDecision getAccessDecision() {
		return authzProvider.getAccessDecision();
    }
    
    public void deployPolicy(Resource r,String[] principalClasses) throws ResourceCreationException {
		// Any ResourceCreationException from the delegate propagates unchanged to WebLogic.
		authzProvider.deployPolicy(r,principalClasses);
	}
	
    public void undeployPolicy(Resource r) throws ResourceRemovalException {
		authzProvider.undeployPolicy(r);
    }
    
    /**
     * Version and removal callbacks are ignored and not forwarded.
     */
    public void createApplicationVersion(String appName, String versionId) throws ApplicationVersionCreationException {}
    public void deleteApplication(String appName) throws ApplicationRemovalException {}
    public void deleteApplicationVersion(String versionId) throws ApplicationVersionRemovalException {}
	
}

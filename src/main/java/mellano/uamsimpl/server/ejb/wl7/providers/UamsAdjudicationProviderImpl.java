/*
 * Adapts the WebLogic adjudication provider interface onto a delegate fetched by name from the
 * UAMS service registry. initialize must run before getAdjudicator, because it sets the delegate
 * that getAdjudicator forwards to. shutdown only clears that reference, so a later getAdjudicator
 * needs a fresh initialize.
 */
package mellano.uamsimpl.server.ejb.wl7.providers;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.AdjudicationProvider;
import weblogic.security.spi.Adjudicator;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

public class UamsAdjudicationProviderImpl implements AdjudicationProvider, VersionableApplicationProvider {
    
    /**
     * Name under which UamsSystem.getService finds the delegate; the description text names the
     * same service.
     */
    public static final String LN_WL_ADJUD_PROVIDER    	= "UamsWLAdjudicationProvider";
    
    public static final String description    = "Weblogic UAMS Adjudication Provider. This provider delegates calls to the " +
												 "UamsWLAdjudicationProvider defined in UAMS.";
    
    public static final String version        = "1.0";
    
    /**
     * Stays null until initialize succeeds and again after shutdown; getAdjudicator dereferences
     * it.
     */
    protected AdjudicationProvider adjudicationProvider = null;

    public void initialize(ProviderMBean mbean, SecurityServices services) {
        try {			
			// The delegate is looked up and then initialized with mbean and services. A
			// lookup failure becomes an unchecked InternalError, since initialize declares no
			// checked exceptions.
			adjudicationProvider = (AdjudicationProvider)UamsSystem.getService(null, LN_WL_ADJUD_PROVIDER);        
			adjudicationProvider.initialize(mbean, services);
        }
        catch(UamsException ue) {
            throw new InternalError("<<UAMS>> : Failed to obtain Adjudication Provider "+LN_WL_ADJUD_PROVIDER+" : "+ue.getMessage());
        }
    }

    public String getDescription() {
        // Produces the description, a newline, then "Version 1.0".
        return description+"\n"+"Version "+version;
    }

    public void shutdown() {   
		// Only drops the reference; the delegate's own shutdown is not called here.
		adjudicationProvider = null;         
    }

    public Adjudicator getAdjudicator( ) {
		return adjudicationProvider.getAdjudicator();		
	}

    /**
     * The three application version and removal callbacks are accepted and ignored, and none of
     * them reaches the delegate.
     */
    public void createApplicationVersion(String appName, String versionId) throws ApplicationVersionCreationException {}
    public void deleteApplication(String appName) throws ApplicationRemovalException {}
    public void deleteApplicationVersion(String versionId) throws ApplicationVersionRemovalException {}
    
}

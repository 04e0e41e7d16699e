package mellano.uamsimpl.client.login.sso.servlet.sp;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This class is a base for the other RefreshModules.
 * It has an imbedded service which does not gather any session data nor 
 * encrypts nor secures in anyway the connection between the two web servers.
 * 
 * If you would like to add some data to the HTTPSession of the SP's side you
 * 	should extend from this class and override the <code>createService</code>
 * 	method and create some sort of a module to fetch this data from your user
 * 	feeder.
 * 
 * This module is used as a super class for 
 * {@link TicketRefreshSSOSessionModule TicketRefreshSSOSessionModule} and a
 * {@link ProfileRefreshSSOSessionModule ProfileRefreshSSOSessionModule}.
 */
public class RefreshSSOSessionModule extends UamsAbstractModule {
	

    protected UamsService refreshService;

    public RefreshSSOSessionModule() {
        this.refreshService = createService();
    }
    
    public UamsModuleDescriptor introduce() {
        return null;
    }

    public void init(UamsModuleManagmentContext moduleMMC,
                     UamsConfigProperties moduleConfig) throws UamsOperationException {
    }

    public void terminate() throws UamsOperationException {
    }

    public UamsService getService() {
        return refreshService;
    }

    protected UamsService createService() {
        return new BasicRefreshSSOSessionService();
    }

    protected class BasicRefreshSSOSessionService implements RefreshSessionDetailsService,
                                                             UamsService {

        public BasicRefreshSSOSessionService() {
        }

        public UamsLoginContext refreshSessionDetails(ServletRequest request,
                                                      ServletResponse response) {
            return null;
        }
    }

}

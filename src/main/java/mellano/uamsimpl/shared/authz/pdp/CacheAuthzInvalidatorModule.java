package mellano.uamsimpl.shared.authz.pdp;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.service.cache.UamsCacheInvalidatorService;

/**
 * A thin module  that allowss invalidation of the AuthzerviceModule
 * <p>
 * Configuration properties:<br>
 * <ul>
 * <li><b>delegate.authz.service</b> - mandatory - the name of the UAMS
 * Authorization Service delegate.
 * </ul>
 * 
 */
public class CacheAuthzInvalidatorModule extends UamsAbstractModule {

    /** Property Name: name of the delegated UAMS Authorization Service. */
    public static final String  PN_UAMS_AUTHZ_CLASS                     = "delegate.authz.service";
    /**
     * The delegated authorization service.
     */
    protected UamsCacheInvalidatorService m_delegator                      = null;

    /////////////////////////////////////////////////////////////////////////
    // life cycle section. init(), terminate() and createService() methods //
    /////////////////////////////////////////////////////////////////////////

    /**
     * Get a reference to the UAMS Authorization Service delegate and keep it for future use.
     * 
     * @throws UamsConfigurationException
     *           in case the name of the Authorization Service is missing or doesn't identify a legal service
     *           instance.
     * @see UamsAbstractModule#init(UamsModuleManagmentContext,
     *      UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext moduleCtx, UamsConfigProperties properties) throws UamsOperationException {
        super.init(moduleCtx, properties);
        // A missing name is rejected before lookup, so an unconfigured name and an unknown service
        // give different messages.
        String authorizationServiceName = properties.getString(PN_UAMS_AUTHZ_CLASS, null);
		if (authorizationServiceName == null) {
			throw new UamsConfigurationException("Service " + PN_UAMS_AUTHZ_CLASS + " was not configured.");
		}
        // The named service must implement UamsCacheInvalidatorService, as the caching
        // authorization service does. A non-null service of another type fails the cast with
        // ClassCastException.
        m_delegator = (UamsCacheInvalidatorService) moduleCtx.lookup(authorizationServiceName);
        if (m_delegator == null)
        {
			throw new UamsConfigurationException("Service " + authorizationServiceName + " was not found.");        	
        }
    }

    /**
     * Dispose of the Authorization Service delegate.
     * 
     * @see UamsAbstractModule#terminate()
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        this.m_delegator = null;
    }

    /**
     * Module services factory method.
     * 
     * @return An instance of Authorization Service interface.
     * @see UamsAbstractModule#createService()
     */
    protected UamsService createService() throws UamsOperationException {
        // There is no trace variant; every call goes straight to the delegate.
        return new CacheAuthzInvalidatorImpl();
    }

    // //////////////////////////////////////////////////////////////////
    // UAMS Authorization Service implementation
    // //////////////////////////////////////////////////////////////////

    protected class CacheAuthzInvalidatorImpl implements UamsCacheInvalidatorService {
        /**
         * Both operations forward without their own checks. After terminate, m_delegator is null
         * and calls throw NullPointerException.
         */
        public void invalidate(Object session, String rscName) throws UamsException
        {
        	m_delegator.invalidate(session, rscName);
        }

		public void clear(Object session) throws UamsException {
			m_delegator.clear(session);
			
		}
    }
}

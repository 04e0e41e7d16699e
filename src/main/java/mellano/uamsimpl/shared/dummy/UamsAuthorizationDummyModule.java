/*
 * Provides an authorization service that grants every access check for one day and reports
 * resources as protected or not according to one configured flag. init reads
 * is.dummy.resource.protected, defaulting to false, into a static field, and isProtectedResource
 * returns that field for every resource.
 */
package mellano.uamsimpl.shared.dummy;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.authz.pdp.UamsAccessContextImpl;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;
import mellano.uamsimpl.shared.obj.impl.UamsResourceImpl;

public class UamsAuthorizationDummyModule extends UamsAbstractModule { 
    
    private static String  PN_IS_DUMMY_RESOURCE_PROTECTED = "is.dummy.resource.protected";
    /**
     * Static, so every instance of this module class in the same class loader shares it, and the
     * most recent init sets it for all of them.
     */
    private static boolean dummyResourceProtected = false;
    
    public UamsAuthorizationDummyModule()
    {
        
    }
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties parms) 
    throws UamsOperationException {
        super.init(ctx, parms);
     dummyResourceProtected = parms.getBoolean(PN_IS_DUMMY_RESOURCE_PROTECTED,false);
    }
    
    
    protected UamsService createService() {
        return new UamsAuthorizationDummyImpl();
    }
    
    protected class UamsAuthorizationDummyImpl implements UamsAuthorizationService {
        public UamsAuthorizationDummyImpl() { }
      
        public UamsAuthorizationResult checkAccess( 
                UamsAuthorizationContext  pep_ctx) 
            throws UamsSecurityException, UamsException {
                  // The expiry is now plus 1000*3600*24 = 86,400,000 ms; that product fits in an
                  // int before it is widened by the addition to the long timestamp. The context
                  // argument is not consulted.
                  return new UamsAuthorizationResultImpl(UamsAuthorizationResult.GRANT,
                        
                        System.currentTimeMillis() + 1000*3600*24, // One day
                        true,new UamsAccessContextImpl());
          }
        
        
        public boolean isProtectedResource(Object secret,
                UamsResource resource) throws UamsSecurityException, UamsException {
              return dummyResourceProtected;
          }

       
        public UamsResource newResourceInstance(Object cred, UamsObjectSpec data)
        throws UamsSecurityException, UamsException {
            // A new resource named DummyResource is returned whatever credential and object spec
            // are given.
            return new UamsResourceImpl("DummyResource" );
        }        
        
    }
    


}

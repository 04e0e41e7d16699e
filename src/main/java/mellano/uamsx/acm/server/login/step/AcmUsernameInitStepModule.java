package mellano.uamsx.acm.server.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.login.step.init.UsernameInitStepModule;

/**
 * This class take the namespace manager in ACM mode and calculate the real namespace name
 * that should be used.
 */
public class AcmUsernameInitStepModule extends UsernameInitStepModule {
    
    public static final String PN_NAMESPACE_MANAGER = "namespace.manager";
    
    protected UamsObjectManager ns_manager = null;

    /**
     * This method is always called on system initialization.
     * 
     * @param mc UamsModuleManagementContext.
     * @param sc UamsConfigProperties.
     * @throws UamsOperationException UamsOperationException.
     */
    public void init(UamsModuleManagmentContext mc, UamsConfigProperties sc)
        throws UamsOperationException {
        // Base initialization runs first; if it throws, the namespace manager is never looked up.
        super.init(mc, sc);
        String moduleName = sc.getString(PN_NAMESPACE_MANAGER, null);
        if (moduleName == null) {
            throw new UamsConfigurationException(
                    "Service " +
                    PN_NAMESPACE_MANAGER +
                    " was not configured."
            );
        }
        // An unresolved module is reported as a configuration exception here, not an operation
        // exception.
        ns_manager = (UamsObjectManager) mc.lookup(moduleName);
        if (ns_manager == null) {
            throw new UamsConfigurationException(
                    "Service " +
                    moduleName +
                    " was not found."
            );
        }
    }
    
    
    /**
     * Always called to terminate the service.
     * 
     * @throws UamsOperationException UamsOperationException.
     */
    public void terminate()
        throws UamsOperationException {
        super.terminate();
        // Cleared after the base terminates; a step that runs later would hit a null manager.
        ns_manager = null;
    }

    /**
     * Factory method to create new service object.
     * 
     * @return A new service instance.
     * @throws UamsOperationException UamsOperationException.
     */
    protected mellano.uams.UamsService createService()
        throws UamsOperationException {
        // toTrace selects the tracing step class; the lookup logic is the same in both.
        UamsService tp = null;
        if (toTrace) {
            tp = new TraceAcmUsernameInitStep();
        } else {
            tp = new AcmUsernameInitStep();
        }
        return tp;
    } /* createService */


    protected class AcmUsernameInitStep
    	extends mellano.uamsx.acm.server.login.step.AcmUsernameInitStepModule.UsernameInitStep {

        protected String getNamespaceName(UamsLoginInputData inData)
        	throws UamsException {
            // namespace name resolved by the base step
            String ns_name = super.getNamespaceName(inData);
            // search for the namespace whose description equals that name,
            // and return its name converted from canonical form
            UamsEnumeration ns_list =
                ns_manager.getObjects(
                    null /*owner*/,
                    null,
                    Long.MAX_VALUE
            );
            while (ns_list.hasMore()) {
                UamsNamespace n = (UamsNamespace) ns_list.next();
                // A namespace without a description compares as "", so the comparison below never
                // sees a null.
                String namespaceRealName =
                    (String) n.getProperty("description", "");
                // The first match in enumeration order wins. For example, if the base returns
                // "Sales", the namespace whose description is "Sales" supplies the result.
                if (namespaceRealName.equals(ns_name)) {
                    return helper.fromCanonicalForm(n.getName());
                }
            } // while
            
            // If no namespace description matches, the name from the base step is used unchanged.
            return ns_name;
        } /*getNamespaceName*/
    } // AcmUsernameInitStep

    protected class TraceAcmUsernameInitStep
    	extends mellano.uamsx.acm.server.login.step.AcmUsernameInitStepModule.AcmUsernameInitStep {
            
    } // TraceAcmUsernameInitStep
}

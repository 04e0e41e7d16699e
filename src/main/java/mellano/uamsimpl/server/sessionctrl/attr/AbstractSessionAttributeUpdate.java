/*
 * Resolves, from module configuration, the storage, role-hierarchy, logging and object-factory
 * services that session-attribute update plugins need, and keeps them in protected fields for
 * subclasses. init reads a service name for each property key, looks that name up through the
 * management context and casts the result to the expected type. Subclasses supply
 * updateUamsSession and depend on init having run first, since the fields start out null.
 */
package mellano.uamsimpl.server.sessionctrl.attr;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.log.UamsEvents;

/**
 * Abstract: updateUamsSession from the interface is left to subclasses, which work through the
 * shared fields filled by init.
 */
public abstract class AbstractSessionAttributeUpdate implements
        UamsSessionAttributeUpdate {
    /**
     * Property keys read by init; each value is a service name handed to manager.lookup, not the
     * service itself.
     */
    public static final String PN_USER_MANAGER = "user.manager";
    public static final String PN_ROLE_MANAGER = "role.manager";
    public static final String PN_NAMESPACE_MANAGER = "namespace.manager";
    public static final String PN_ROLE_HIERARCHY = "role.hierarchy";
    public static final String PN_LOG_SERVICE = "log.service";
    public static final String PN_OBJECT_FACTORY = "object.factory";
   
    
    public void init(UamsModuleManagmentContext manager, 
            UamsConfigProperties props) throws UamsOperationException {
        
        // The same two-step check repeats for every required service: a missing property raises
        // one UamsConfigurationException, and a configured name for which lookup returns null
        // raises another naming that service. Fields are assigned as the steps go, so a failure
        // part way leaves earlier fields set and later ones null.
        String serviceName = props.getString(PN_USER_MANAGER, null);
        if (serviceName==null) {
            throw new UamsConfigurationException("Service "+PN_USER_MANAGER+
                    " was not configured.");
        }
        m_userManager = (UamsObjectManager)manager.lookup(serviceName);
        if (m_userManager==null) {
            throw new UamsConfigurationException("Service "+serviceName+
            " was not found.");
        }
                
        serviceName = props.getString(PN_ROLE_MANAGER, null);
        if (serviceName==null) {
            throw new UamsConfigurationException("Service "+PN_ROLE_MANAGER+
                    " was not configured.");
        }
        m_roleManager = (UamsObjectManager)manager.lookup(serviceName);
        if (m_roleManager==null) {
            throw new UamsConfigurationException("Service "+serviceName+
            " was not found.");
        }
            
        serviceName = props.getString(PN_NAMESPACE_MANAGER, null);
        if (serviceName==null) {
            throw new UamsConfigurationException("Service "+
                    PN_NAMESPACE_MANAGER+" was not configured.");
        }
        m_namespaceManager = (UamsObjectManager)manager.lookup(serviceName);
        if (m_namespaceManager==null) {
            throw new UamsConfigurationException("Service "+serviceName+
            " was not found.");
        }
            
        serviceName = props.getString(PN_ROLE_HIERARCHY, null);
        if (serviceName==null) {
            throw new UamsConfigurationException("Service "+PN_ROLE_HIERARCHY+
                    " was not configured.");
        }
        m_roleHier = (UamsRoleHierarchyService)manager.lookup(serviceName);
        if (m_roleHier==null) {
            throw new UamsConfigurationException("Service "+serviceName+
            " was not found.");
        }
            
        // Log Service is optional
        serviceName = props.getString(PN_LOG_SERVICE,null);
        // Neither a missing property nor a null lookup is rejected here, so m_logService can stay
        // null and subclasses must check it before logging.
        if (serviceName!=null) {
            m_logService = (UamsLogService)manager.lookup(serviceName);
            
        }
        // Loaded whether or not a log service was configured; the cast assumes the bundle
        // registered under the UamsEvents class name is a UamsEvents.
        m_logEvents = (UamsEvents)UamsLogEventBundle.getBundle(
                UamsEvents.class.getName());

        // Get the uams object factory
        serviceName = props.getString(PN_OBJECT_FACTORY,null);
        if (serviceName == null) {
            throw new UamsConfigurationException("Service "+PN_OBJECT_FACTORY+
                    " was not configured.");
        }
        m_uamsObjFactory = (UamsObjectFactory)manager.lookup(serviceName);
        if (m_uamsObjFactory==null) {
            throw new UamsConfigurationException("Service "+serviceName+
            " was not found.");
        }

    }
    
    /**
     * Assigned only by init, all starting as null.
     */
    protected UamsObjectManager m_userManager = null;
    protected UamsObjectManager m_roleManager = null;
    protected UamsObjectManager m_namespaceManager = null;
    protected UamsRoleHierarchyService m_roleHier = null;
    protected UamsLogService m_logService = null;
    protected UamsEvents m_logEvents = null;
    protected UamsObjectFactory m_uamsObjFactory = null;
    
}

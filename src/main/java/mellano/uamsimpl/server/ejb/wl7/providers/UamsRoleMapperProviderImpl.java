/*
 * Serves WebLogic both as a deployable role provider and as a role mapper by holding two
 * separately looked-up UAMS delegates: one answers role queries and one deploys and undeploys
 * roles. getRoles forwards to the mapper delegate. getRoleMapper hands out that delegate itself
 * rather than this object, so WebLogic may call it directly. Deploy and undeploy calls are skipped
 * silently when no provider delegate is set. shutdown reaches only the provider delegate.
 */
package mellano.uamsimpl.server.ejb.wl7.providers;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.management.security.ProviderMBean;
import weblogic.security.service.ContextHandler;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.DeployableRoleProvider;
import weblogic.security.spi.Resource;
import weblogic.security.spi.RoleCreationException;
import weblogic.security.spi.RoleMapper;
import weblogic.security.spi.RoleRemovalException;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

public class UamsRoleMapperProviderImpl implements DeployableRoleProvider, VersionableApplicationProvider, RoleMapper {

    public static final String LN_WL_ROLE_MAPPER   		= "UamsWLRoleMapper";
    public static final String LN_WL_ROLE_PROVIDER   	= "UamsWLRoleProvider";
    
    public static final String description    = "Weblogic UAMS Role Mapper Provider. This provider delegates calls to the " +
												 "UamsWLRoleMapper and UamsWLRoleProvider defined in UAMS.";
    
    public static final String version        = "1.0";

    /**
     * Answers getRoles and is returned by getRoleMapper; set only by initialize.
     */
    protected RoleMapper m_mapper = null;
	/**
	 * Receives deployRole, undeployRole and shutdown.
	 */
	protected DeployableRoleProvider m_provider = null;
 
    /**
     * The two lookups run in order. If the mapper lookup fails, the provider is never looked up;
     * if only the provider lookup fails, m_mapper stays set while m_provider stays as it was.
     * Neither delegate's initialize is called.
     */
    public void initialize(ProviderMBean mbean, SecurityServices services)  {
        try {
			m_mapper = (RoleMapper)UamsSystem.getService(null, LN_WL_ROLE_MAPPER);        
        }
        catch(UamsException ue) {
            throw new InternalError("<<UAMS>> : Failed to obtain role mapper "+LN_WL_ROLE_MAPPER+" : "+ue.getMessage());
        }
		
        try {
            m_provider = (DeployableRoleProvider)UamsSystem.getService(null, LN_WL_ROLE_PROVIDER);          
        }
        catch(UamsException ue){
            throw new InternalError("<<UAMS>> : Failed to obtain deplyable role provider "+LN_WL_ROLE_PROVIDER+" : "+ue.getMessage());
        }
    }

    public String getDescription() {
         return description+"\n"+"Version "+version;
    }    

    public void shutdown() {
		// Only the provider delegate is shut down, and both references are kept; with no
		// initialize beforehand m_provider is null and this throws NullPointerException.
		m_provider.shutdown();
    }

    public void deployRole(Resource resrc, String roleName, String[] principalNames) throws  RoleCreationException { 
		// With no provider set, the role is not deployed and no exception is raised.
		if(m_provider != null)
			m_provider.deployRole(resrc,roleName,principalNames);
	}	
	
    public void undeployRole(Resource resrc, String roleName) throws  RoleRemovalException {
		// Same null guard as deployRole: the undeploy is skipped when the provider is unset.
		if(m_provider != null)
			m_provider.undeployRole(resrc,roleName);
	}

	public RoleMapper getRoleMapper() {
		// Null until initialize has run.
		return m_mapper;
	} 
	
    public Map getRoles(Subject subject, Resource resource, ContextHandler handler) {
        // No null guard, unlike the deploy methods, so this needs a prior successful initialize.
        return m_mapper.getRoles(subject,resource,handler);
    }

    /**
     * Version and removal callbacks are ignored and not forwarded.
     */
    public void createApplicationVersion(String appName, String versionId) throws ApplicationVersionCreationException {}
    public void deleteApplication(String appName) throws ApplicationRemovalException {}
    public void deleteApplicationVersion(String versionId) throws ApplicationVersionRemovalException {}
}

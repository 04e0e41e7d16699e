package mellano.uamsimpl.server.ejb.wl9.providers;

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

/**
 * General interface for the UAMS implementation of the BEA provider. 
 * The implementation gets the UamsWLRoleMapper and UamsWLRoleProvider services from 
 * the UAMS system and delegates calls to them.
 * 
 */
public class UamsRoleMapperProviderImpl implements DeployableRoleProvider, VersionableApplicationProvider, RoleMapper
{
	/********************************************************************
	 * public consts
	 ********************************************************************/
	// the ln names of the role mapper and deplyable role provider services in the uams directory.
    public static final String LN_WL_ROLE_MAPPER = "UamsWLRoleMapper";
    /**
     * The role mapper and role provider are looked up as two separate services under these names.
     */
    public static final String LN_WL_ROLE_PROVIDER = "UamsWLRoleProvider";

	public static final String description = "Weblogic UAMS Role Mapper Provider. This provider "+ 
										"delegates calls to the UamsWLRoleMapper and UamsWLRoleProvider defined in UAMS.";

	public static final String version = "1.0";	

	/********************************************************************
	 * protected data
	 ********************************************************************/

	// refs to the role mapper and the role provider
	protected RoleMapper m_mapper = null;
	/**
	 * Either reference stays null if its lookup fails or initialize has not run.
	 */
	protected DeployableRoleProvider m_provider = null;

	/********************************************************************
	 * Provider methods.
	 ********************************************************************/
	/*
	* Initializes the provider
	 */
	public void initialize(ProviderMBean mbean, SecurityServices services)
	{
		// obtain the role mapper
		try
		{
			// A failure here throws before the role provider is looked up, leaving m_provider
			// null.
			m_mapper = (RoleMapper)UamsSystem.getService(null, LN_WL_ROLE_MAPPER);
		}
		catch(UamsException e)
		{
			throw new InternalError("<<UAMS>> : Failed to obtain role mapper "+
								  LN_WL_ROLE_MAPPER+" : "+e.getMessage());
		}		
		// obtain the role provider
		try
		{
			// The service must implement DeployableRoleProvider or the cast throws
			// ClassCastException.
			m_provider = (DeployableRoleProvider)UamsSystem.getService(null, LN_WL_ROLE_PROVIDER);
		}
		catch(UamsException e)
		{
			throw new InternalError("<<UAMS>> : Failed to obtain deplyable role provider "+
								  LN_WL_ROLE_PROVIDER+" : "+e.getMessage());
		}		
	}//end of initialize

	/*
	 * Returns a description of this provider.
	 */
	public String getDescription()
	{
		// return the description message
		return this.description + "\nVersion "+
			   this.version;
	}//end of getDescription

	/*
	 * Shutdown this provider.
	 */
	 public void shutdown()
	 {
		 // shutdown the role provider
		 m_provider.shutdown();
	 }//end of shutdown

	/*
	 * 
	 * Deploys role (build access policy or add identities to existing access 
	 * policy).
	 * @param resource The resource in the policy being built
	 * @param role The role for the resource policy.
	 * @param principals The list of principal names having the role for the resource.
	 */
	public void deployRole(Resource resource, 
						   String role, 
						   String[] principals) throws RoleCreationException
	 {
		 // With no role provider, deployRole does nothing and reports no error.
		 if(this.m_provider != null)
		 {
			 this.m_provider.deployRole(resource, role, principals);
		 }
	 }//end of deployRole

	/*
	 * undeployRole
	 */
	public void undeployRole(Resource resource, String role) throws RoleRemovalException
	{
		// With no role provider, undeployRole does nothing and reports no error.
		if(this.m_provider != null)
	 	{
			this.m_provider.undeployRole(resource, role);
	 	}
	}//end of undeployRole

	/**
	 * This returns the delegate rather than this object, so callers that use it bypass getRoles
	 * below.
	 */
	public RoleMapper getRoleMapper()
	{
		return this.m_mapper;
	}//end of getRoleMapper

	public Map getRoles(Subject subject, 
								  Resource resource, 
								  ContextHandler context)
	{
		// Unlike deployRole, there is no null check: it throws NullPointerException if no mapper
		// was obtained.
		return this.m_mapper.getRoles(subject, resource, context);
	}//end of getRoles

    /**
     * The application-version callbacks are accepted and ignored; none reaches a delegate.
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

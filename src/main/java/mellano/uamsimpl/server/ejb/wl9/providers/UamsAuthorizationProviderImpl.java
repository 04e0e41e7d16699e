package mellano.uamsimpl.server.ejb.wl9.providers;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.AccessDecision;
import weblogic.security.spi.ApplicationInfo;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.DeployHandleCreationException;
import weblogic.security.spi.DeployPolicyHandle;
import weblogic.security.spi.DeployableAuthorizationProviderV2;
import weblogic.security.spi.Resource;
import weblogic.security.spi.ResourceCreationException;
import weblogic.security.spi.ResourceRemovalException;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

/**
 * General interface for the UAMS implementation of the BEA provider. 
 * The implementation gets the UamsWLAuthorizationProvider service from 
 * the UAMS system and delegates calls to it.
 * 
 */
public class UamsAuthorizationProviderImpl implements DeployableAuthorizationProviderV2,
													  VersionableApplicationProvider
{
	/********************************************************************
	 * public consts
	 ********************************************************************/
	// the ln name of the authorization provider service in the uams directory.
    public static final String LN_WL_AUTHZ_PROVIDER = "UamsWLAuthorizationProvider";

	public static final String description = "Weblogic UAMS Authorization Provider. This provider "+ 
										"delegates calls to the UamsWLAuthorizationProvider defined in UAMS.";

	public static final String version = "1.0";	

	/********************************************************************
	 * protected data
	 ********************************************************************/

	// ref to the authorization provider
	protected DeployableAuthorizationProviderV2 authzProvider = null;


	/********************************************************************
	 * Provider methods.
	 ********************************************************************/
 	/**
  	 * Initialize the provider
  	 */
	public void initialize(ProviderMBean mbean, SecurityServices services)
	{
		try
		{
			// The service must implement DeployableAuthorizationProviderV2 or the cast throws
			// ClassCastException. The delegate's initialize is not called here.
			authzProvider = (DeployableAuthorizationProviderV2)UamsSystem.getService(null, LN_WL_AUTHZ_PROVIDER);
		}
		catch(UamsException e)
		{
			// initialize declares no checked exceptions, so the lookup failure is rethrown as an
			// unchecked InternalError that aborts provider setup.
			throw new InternalError("<<UAMS>> : Failed to obtain Authorization Provider "+
								  LN_WL_AUTHZ_PROVIDER+" : "+e.getMessage());
		}
    }
 
  /**
   * Returns a description of this provider.
   * @return description
   */
	public String getDescription()
	{
		// Static fields joined on a new line: the description text followed by "\nVersion 1.0".
		return description +  "\nVersion "+version;
	}

 	/**
  	 * Release the delegate provider
  	 */
    public void shutdown()
    {
		// After this, every delegating method below throws NullPointerException until initialize
		// runs again.
		this.authzProvider = null;
	}

	public AccessDecision getAccessDecision()
	{
		// Valid only between initialize and shutdown.
		return this.authzProvider.getAccessDecision();
	}

	/**
	 * Deploys a policy for the resource through the delegate provider.
	 * @param deploy The deployment handle.
	 * @param resource The resource in the policy being built.
	 * @param resourceIdentities The list of identity (principal) names (users
	 * and groups) allowed to access the resource.
	 * @throws ResourceCreationException If an error occurred during the
	 * deployment of the policy.
	 */
	public void deployPolicy(DeployPolicyHandle deploy, 
							 Resource resource, 
							 String[] resourceIdentities)
	throws ResourceCreationException
	{
		// The identity names are passed through unchanged, including null or empty arrays.
		this.authzProvider.deployPolicy(deploy, resource, resourceIdentities);
	}/*end of method*/
    
	/**
	 * Undeploys a policy by undeploying all the policies of the handle. 
	 * @param undeploy undeploy
	 * @param resource the resource
	 * @throws ResourceRemovalException when error
	 */
    public void undeployPolicy(DeployPolicyHandle undeploy, Resource resource)
        throws ResourceRemovalException
    {
		this.authzProvider.undeployAllPolicies(undeploy);
	}/*end of method*/

	/**
	 * Called before the deployment of a new set of policies of an 
	 * application. 
	 * @param deployInfo the application information 
	 * @return the handle used by the further deployment calls
	 * @throws DeployHandleCreationException
	 */
    public DeployPolicyHandle startDeployPolicies(ApplicationInfo deployInfo)
        throws DeployHandleCreationException
    {
		// The delegate's handle is returned as is, and the deploy and end calls pass it back to
		// the delegate. The delegate must therefore stay the same from start to end of a
		// deployment.
		return this.authzProvider.startDeployPolicies(deployInfo);
	}/*end of method*/
    
 	/**
	 * Deploys a policy that allows all access to a resource. 
	 * @param deploy the deployment handle 
	 * @param resource the resource in the policy being built 
	 * @throws ResourceCreationException 
	 */
    public void deployUncheckedPolicy(DeployPolicyHandle deploy, 
									  Resource resource)
        throws ResourceCreationException
    {
		this.authzProvider.deployUncheckedPolicy(deploy, resource);
	}/*end of method*/
    
    /**
	 * Deploys a policy that denies all access to a resource.
     */
    public void deployExcludedPolicy(DeployPolicyHandle deploy, 
									 Resource resource)
        throws ResourceCreationException
    {
		this.authzProvider.deployExcludedPolicy(deploy, resource);
	}/*end of method*/
    
   /**
	 * Called after all the deployment of policies for an application is 
	 * done. 
	 * @param deploy the handle returned by startDeployPolicies 
     */
    public void endDeployPolicies(DeployPolicyHandle deploy)
        throws ResourceCreationException
    {
		// Closes the deployment opened by startDeployPolicies; the handle must be the one that
		// call returned.
		this.authzProvider.endDeployPolicies(deploy);
	}/*end of method*/
    
    /**
	 * Undeploys all the policies of an application. 
     */
    public void undeployAllPolicies(DeployPolicyHandle undeploy)
		throws ResourceRemovalException
    {
		this.authzProvider.undeployAllPolicies(undeploy);
	}/*end of method*/
    
    /**
	 * Deletes all policies of an application. 
	 */
    public void deleteApplicationPolicies(ApplicationInfo appInfo)
        throws ResourceRemovalException
    {
		this.authzProvider.deleteApplicationPolicies(appInfo);
	}/*end of method*/
    
   /**
    * The application-version callbacks are accepted and ignored; none reaches the delegate.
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

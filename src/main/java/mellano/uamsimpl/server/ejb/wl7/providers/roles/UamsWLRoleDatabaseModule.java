package mellano.uamsimpl.server.ejb.wl7.providers.roles;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Arrays;
import java.util.Hashtable;

import weblogic.security.spi.Resource;

/**
 *
 * UAMS provider module
 */
public class UamsWLRoleDatabaseModule extends UamsAbstractModule
{
	/*
	 *******************************************************************************************
	 * public methods
	 *******************************************************************************************
	 */
	/**
	 * Initialize the module
	 * @param managementContext the module management context.
	 * @param properties the properties required for the module.
	 * @throws UamsOperationException
	 */
	public void init(UamsModuleManagmentContext managementContext, UamsConfigProperties properties) throws UamsOperationException
	{
		super.init(managementContext, properties);
	}//end of init
	
	/**
	 * Terminate the module.
	 * @throws UamsOperationException
	 */
	public void terminate() throws UamsOperationException
	{
		super.terminate();
	}//end of terminate

	/**
	 * Create the service object to be registered in the services tree
	 * @return service object
	 * @throws UamsOperationException 
	 */
	protected UamsService createService() throws UamsOperationException
	{
		// toTrace picks the variant each time a service is created; the tracing subclass only logs
		// around the superclass calls and never changes their arguments or results.
		if(toTrace)
			return new TraceUamsWLRoleDatabase();
		else
			return new UamsWLRoleDatabase();
	}/*end of method*/
	
	/*******************************************************************************
	 * embedded classes
	 *******************************************************************************/

	/**
	 * This class creates a trace wrapper around the role database 
	 */ 
	protected class TraceUamsWLRoleDatabase extends UamsWLRoleDatabase
	{
		/**
		 * Returns the principals in the role. 
		 * @param resource The resource in the context of which the role information
		 * is requested.
		 * @param role The name of the role whose principals are requested.
		 */
		public UamsEnumeration getPrincipalsForRole(Resource resource, String role)
		{
			// The level is checked first so the parameter table is built only when logging at this
			// level is enabled.
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable pars = new Hashtable();
				// Hashtable rejects null values with NullPointerException, so null arguments are
				// logged as the string "null".
				pars.put("resource", (resource == null ? "null" : resource));
				pars.put("role", (role == null ? "null" : role));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, 
							 "method entry", pars);
			}//end of if

			// An exception from the superclass propagates from here, so no exit entry is logged
			// for that call.
			UamsEnumeration returnObject = super.getPrincipalsForRole(resource, role);
				
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable pars = new Hashtable();
				// The same null substitution applies to the result, since a null value cannot go
				// into the Hashtable.
				pars.put("returnObject", (returnObject == null ? "null" : returnObject));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, 
							 "method exit", pars);
			}//end of if
			
			return returnObject;
		}/*end of method*/

		/**
		 * Returns the name of all the roles defined in the Role Database.
		 * @param resource The resource in the context of which the roles are requested.
		 */
		public UamsEnumeration getRoles(Resource resource)
		{
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable pars = new Hashtable();
				pars.put("resource", (resource == null ? "null" : resource));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, 
							 "method entry", pars);
			}//end of if

			UamsEnumeration returnObject = super.getRoles(resource);
				
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable pars = new Hashtable();
				pars.put("returnObject", (returnObject == null ? "null" : returnObject));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, 
							 "method exit", pars);
			}//end of if
			
			return returnObject;
		}/*end of method*/

		/**
		 * Remove the role associated with the resource.
		 * @param resource The resource in the context of which the role is being removed.
		 * @param role The role being removed.
		 */
		public void removeRole(Resource resource, String role)
		{
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable pars = new Hashtable();
				pars.put("resource", (resource == null ? "null" : resource));
				pars.put("role", (role == null ? "null" : role));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, 
							 "method entry", pars);
			}//end of if

			super.removeRole(resource, role);
				
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable pars = new Hashtable();
				// There is no return value, so the exit entry carries an empty table.
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, 
							 "method exit", pars);
			}//end of if
		}/*end of method*/

		/**
		 * Checks if a role with the specified name maps to a resource.
		 * @param resource The resource in the context of which the role is being checked.
		 * @param role The role being checked.
		 */
		public boolean roleExists(Resource resource, String role)
		{
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable pars = new Hashtable();
				pars.put("resource", (resource == null ? "null" : resource));
				pars.put("role", (role == null ? "null" : role));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, 
							 "method entry", pars);
			}//end of if

			boolean returnObject = super.roleExists(resource, role);
				
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable pars = new Hashtable();
				// Hashtable holds objects only, so the primitive result is boxed before logging.
				pars.put("returnObject", new Boolean(returnObject));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY,
							 "method exit", pars);
			}//end of if
			
			return returnObject;
		}/*end of method*/

		/**
		 * Updates a role with a new set of principals (users and/or groups).
		 * @param resource The resource in the context of which the role is being set.
		 * @param role The role being set.
		 * @param principals The principals that are in the role.
		 */
		public void setRole(Resource resource, String role, String[] principals)
		{

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable pars = new Hashtable();
				pars.put("resource", (resource == null ? "null" : resource));
				pars.put("role", (role == null ? "null" : role));
				// The array is wrapped as a list so the log shows the principal names rather than
				// the array's identity string.
				pars.put("principalNames", (principals == null ? "null" : Arrays.asList(principals)));
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, 
							 "method entry", pars);
			}//end of if

			// principals are passed on unchanged, including null.
			super.setRole(resource, role, principals);
				
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable pars = new Hashtable();
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, 
							 "method exit", pars);
			}//end of if
		}/*end of method*/
	}/*end of class*/
		
}//end of class UamsWLRoleDatabaseModule

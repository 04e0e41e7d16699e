package mellano.uamsx.acm.server.obj.manager;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.manager.DelegationDataManagerModule;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * This module receives CRUD operation methods (only two here) and based on
 * wrapping strategy modify the given objects before delegation .
 * For User objects, it prefixes roles that have no environment with the default environment.
 * The configured delegated service should be used to finally perform the CRUD operations.
 *  <p>
 *  Configuration property names:
 <li><b>default.env</b> - Required. This property define the prefix for default env
 *
 */
public class UamsGenericWrapperDataManager extends DelegationDataManagerModule
{

	/** Default env name property */
	public static final String PN_DEFAULT_ENV = "default.env";


	/** Default env name */
	protected String defaultEnv = null;

	/**
	 * default.env is checked before the base init runs, so a missing value fails before the
	 * delegate is set up.
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
			throws UamsOperationException
	{
		// get default env name
		defaultEnv = properties.getString(PN_DEFAULT_ENV,null);
		// check if name is configured
		if (defaultEnv == null)
		{
			throw new UamsConfigurationException("Service "+PN_DEFAULT_ENV+ " was not configured.");
		}
		// call base class
		super.init(context,properties);
	}

	public UamsService createService()
	{
		return new GenericWrapperDataManager();
	}

	/**
	 * This service cover two methods for UAMS Data Manager with conversion of objects and then delegation to the
	 * same method.
	 */
	protected class GenericWrapperDataManager extends DelegationDataManagerService
	{

		public void addObject(Object caller, UamsObject obj, int objTypeID)
				throws UamsDuplicationException, UamsVerificationException,
				UamsNotActiveException,	UamsException
		{
			// Users are changed in place before delegation, so the caller's object also ends up
			// with the prefixed roles.
			super.addObject(caller,wrapObject(caller,obj,objTypeID),objTypeID);
		}

		public void setObject(Object caller, UamsObject obj, int objTypeID)
				throws UamsNotFoundException, UamsVerificationException,
				UamsNotActiveException,	UamsException
		{
			super.setObject(caller,wrapObject(caller,obj,objTypeID),objTypeID);
		}

		/**
		 * This method wraps user objects: roles without an environment get the
		 * default environment prefix. Other objects are returned unchanged.
		 */
		protected UamsObject wrapObject(Object caller, UamsObject obj, int objTypeID)
			throws UamsVerificationException, UamsNotActiveException,
			UamsException
		{
		   if ( obj instanceof UamsUser )
		   {
			   UamsUser newUser = (UamsUser)obj;

			   //handle the case when user role has no environment. Default will be concatenated
			   ArrayList roleList = new ArrayList();
			   // Roles are copied into a list before any change, so the loop visits only the
			   // original roles and never the prefixed ones it adds.
			   Enumeration roles = newUser.getRoles();
			   while(roles.hasMoreElements())
			   {
				   // Each role must be a String, otherwise the cast throws ClassCastException.
				   roleList.add((String)roles.nextElement());
			   }

			   for(int i=0 ; i < roleList.size(); i++)
			  {
				   String roleName = (String)roleList.get(i);
				   // Roles without "&" get the default environment prefix, e.g. default.env "Env1"
				   // and role "Admin" give "Env1&Admin"; roles already holding "&" are left alone.
				   if(roleName.indexOf("&") < 0)
				   {
					   newUser.removeRole(roleName);
					   newUser.addRole(defaultEnv.concat("&").concat(roleName));
				   }
			   }

		   	return newUser;
		   }
		   else
		   {
			   // Non-user objects reach the delegate untouched.
			   return obj;
		   }
		}

	}
}

/*
 * When a user is added, creates a client token credential and sets it as the user's credentials if
 * the user's CreateWithCtc property asks for it, then hands the object on to the base policy. init
 * must run first to look up the token credential service named by the ctc.cred.service property. A
 * missing setting or a missing service stops init with a configuration error.
 */
package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsClientTokenCredentialService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.shared.credentials.ClientTokenCredential;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

// mellano.uamsimpl.server.obj.storage.policy.credential.CtcCreationPolicy

public class CtcCreationPolicy extends AbstractObjectPolicy
	implements InitializableObjectPolicy
{

	public static final String PN_CTC_CRED_SERVICE = "ctc.cred.service";
	public static final String USER_CREATE_CTC_PROPERTY_KEY = "CreateWithCtc";

	protected UamsClientTokenCredentialService ctcService = null;

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	public void init(
		UamsModuleManagmentContext context ,
		UamsConfigProperties properties )
		throws UamsOperationException
	{
		String serviceName = properties.getString( PN_CTC_CRED_SERVICE , null );
		if ( serviceName == null )
		{
			throw new UamsConfigurationException( "Service " + PN_CTC_CRED_SERVICE + " was not configured." );
		}
		ctcService = (UamsClientTokenCredentialService)context.lookup( serviceName );
		if ( ctcService == null )
		{
			throw new UamsConfigurationException( "Service " + serviceName + " was not found." );
		}
	}

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy#getPolicyEvents()
	 */
	public int getPolicyEvents()
	{
		return 2;
	}

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy#onAddObject(java.lang.Object, mellano.uams.UamsObject)
	 */
	protected UamsObject onAddObject(
		Object session ,
		UamsObject objectToAdd )
		throws UamsVerificationException , UamsOperationException
	{

		// Objects that are not users skip the token step and go straight to the base behaviour.
		if ( !(objectToAdd instanceof UamsUser) )
		{
			return super.onAddObject( session , objectToAdd );
		}
		UamsUser usr = (UamsUser)objectToAdd;
		Object propValue = usr.getProperty( USER_CREATE_CTC_PROPERTY_KEY );
		// The flag stays false when the property is missing or of another type. A String counts as
		// true when, trimmed and lower-cased, it equals "true", so " TRUE " enables it and "yes"
		// does not. A Boolean is used as it is.
		boolean createCtc = false;
		if ( propValue instanceof String )
		{
			createCtc = ((String)propValue).trim().toLowerCase().equals( "true" );
		}
		if ( propValue instanceof Boolean )
		{
			createCtc = ((Boolean)propValue).booleanValue();
		}
		if ( createCtc )
		{
			try
			{
				ClientTokenCredential ctc = ctcService.createClientTokenCredential( session , usr.getName() , 0L );
				// The credential is created first and then set as the user's credentials, with
				// null passed for the old credential.
				ctcService.changeCredentials( session , usr.getName() , null , ctc );
			}
			catch ( UamsException e )
			{
				// A failure of either service call is wrapped together with the user's name,
				// logged as an error and thrown, so the add never reaches the base policy.
				UamsOperationException oe = new UamsOperationException( 800012 , new String[] { usr.getName() } , e );
				DebugLog.log( UamsLog.S_UAMS_ERROR , UamsLog.F_UAMS_USER_STORAGE , oe );
				throw oe;
			}
		}
		return super.onAddObject( session , objectToAdd );
	}
}

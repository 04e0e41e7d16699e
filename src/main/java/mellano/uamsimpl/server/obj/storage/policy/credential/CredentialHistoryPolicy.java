/*
 * Keeps a history of credential digests for each user in a separate object manager and rejects a
 * credential change whose digest is already in that history. init must run first: it looks up the
 * history manager, reads the history size and builds a map from credential class name to digest
 * factory, which getDigest uses for every digest. Adding a user stores a new history holding the
 * first digest. Changing the credentials checks and extends the stored history. Removing the user
 * removes the history.
 */
package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.util.HashMap;
import java.util.StringTokenizer;

// mellano.uamsimpl.server.obj.storage.policy.credential.CredentialHistoryPolicy

public class CredentialHistoryPolicy
	extends AbstractObjectPolicy implements InitializableObjectPolicy
{

	public static String PN_CREDHISTORY_MANAGER_SERVICE = "credhistory.manager.service";
	public static String PN_CREDHISTORY_SIZE = "credhistory.size";
	public static String PN_CREDDIGEST_FACTORY = "credhistory.digest.factory";

	protected int DEFAULT_CREDHISTORY_SIZE = 6; // 6 last passwords

	protected UamsObjectManager credHistoriesManager = null;
	protected int credHistorySize = 0;
	/**
	 * Maps a credential class name, exactly as getClass().getName() returns it, to the factory
	 * instance built for it in init.
	 */
	protected HashMap factoriesMap = new HashMap();

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	public void init(
		UamsModuleManagmentContext context ,
		UamsConfigProperties properties )
		throws UamsOperationException
	{
		String serviceName = properties.getString( PN_CREDHISTORY_MANAGER_SERVICE , null );
		if ( serviceName == null )
		{
			throw new UamsConfigurationException( "not configured: " + PN_CREDHISTORY_MANAGER_SERVICE );
		}

		this.credHistoriesManager = (UamsObjectManager)context.lookup( serviceName );
		if ( this.credHistoriesManager == null )
		{
			throw new UamsOperationException( "credhistory manager not found: " + serviceName );
		}

		// A missing size property falls back to 6; the value is given to each new history and, in
		// onSetObject, replaces the size of a stored history that differs from it.
		this.credHistorySize = properties.getInt( PN_CREDHISTORY_SIZE , DEFAULT_CREDHISTORY_SIZE );

		String[] factoriesDeclarations = properties.getStringArray( PN_CREDDIGEST_FACTORY , null );
		if ( factoriesDeclarations == null )
		{
			throw new UamsConfigurationException( "Property: " + PN_CREDDIGEST_FACTORY + " no credential digest factories configured." );
		}

		int i = 0;
		while ( i < factoriesDeclarations.length )
		{
			// Each declaration has the form credentialClass:factoryClass; one without a ':' makes
			// the second nextToken throw NoSuchElementException, which the try below does not
			// catch.
			StringTokenizer tokens = new StringTokenizer( factoriesDeclarations[i] , ":" );
			String credentialClazz = tokens.nextToken();
			String factoryClazz = tokens.nextToken();
			Object factory = null;
			try
			{
				Class cls = Class.forName( factoryClazz );
				// A factory class that cannot be loaded or instantiated, or that does not
				// implement CredentialDigestFactory, ends up in the catch and stops init with a
				// UamsOperationException. An initializable factory receives the same properties as
				// this policy, so its own settings are read from the same set.
				factory = (CredentialDigestFactory)cls.newInstance();
				if ( factory instanceof UamsInitializable )
				{
					((UamsInitializable)factory).init( context , properties );
				}
			}
			catch ( Exception e )
			{
				String msg = UamsException.getNestedMessage( "failed to get fatcory " + factoryClazz + " : " , e );
				System.out.println( msg );
				throw new UamsOperationException( msg );
			}
			this.factoriesMap.put( credentialClazz , factory );
			i++;
		}
	}

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy#onAddObject(java.lang.Object, mellano.uams.UamsObject)
	 */
	protected UamsObject onAddObject(
		Object session ,
		UamsObject objectToAdd )
		throws UamsVerificationException , UamsOperationException
	{
		UamsUser usr = (UamsUser)objectToAdd;
		// The new history is created with the configured size and holds only the digest of the
		// initial credentials.
		UamsCredentialHistory tempCredHistory = new UamsCredentialHistory( usr.getName() , this.credHistorySize );
		UamsCredentialDigest digest = this.getDigest( usr.getCredentials() );
		tempCredHistory.add( digest );

		try
		{
			this.credHistoriesManager.addObject( session , tempCredHistory );
		}
		catch ( UamsException e )
		{
			String msg = UamsException.getNestedMessage( "failed: " , e );
			System.out.println( msg );
			throw new UamsOperationException( msg );
		}

		return usr;
	}

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy#onSetObject(java.lang.Object, mellano.uams.UamsObject, mellano.uams.UamsObject)
	 */
	protected UamsObject onSetObject(
		Object session ,
		UamsObject objectToSet ,
		UamsObject originalObject )
		throws UamsVerificationException , UamsOperationException
	{
		UamsUser usr = (UamsUser)objectToSet;
		UamsUser orgUsr = (UamsUser)originalObject;

		// Equal credentials mean only other attributes changed, so the history is neither checked
		// nor updated.
		if ( orgUsr.getCredentials().equals( usr.getCredentials() ) )
		{
			return objectToSet;
		}

		UamsCredentialDigest digest = this.getDigest( usr.getCredentials() );

		boolean historyExist = true;
		UamsCredentialHistory credHistory;
		try
		{
			credHistory = (UamsCredentialHistory)this.credHistoriesManager.getObject( session , usr.getName() );
			if ( credHistory.getSize() != this.credHistorySize )
				credHistory.setSize( this.credHistorySize );
		}
		catch ( UamsNotFoundException uamsNotFoundException )
		{
			// A user with no stored history gets a new one; the flag makes the write below use
			// addObject instead of setObject.
			historyExist = false;
			credHistory = new UamsCredentialHistory( usr.getName() , this.credHistorySize );
		}
		catch ( UamsException e )
		{
			String msg = UamsException.getNestedMessage( "failed" , e );
			System.out.println( msg );
			throw new UamsOperationException( msg );
		}

		// The check runs before the add, so the new digest is compared only with the digests
		// already stored for the user.
		if ( credHistory.contains( digest ) )
		{
			throw new UamsVerificationException( "credential exists in history" );
		}

		credHistory.add( digest );

		try
		{
			if ( historyExist )
			{
				this.credHistoriesManager.setObject( session , credHistory );
			}
			else
			{
				this.credHistoriesManager.addObject( session , credHistory );
			}
		}
		catch ( UamsException e )
		{
			String msg = UamsException.getNestedMessage( "failed" , e );
			System.out.println( msg );
			throw new UamsOperationException( msg );
		}

		return usr;
	}

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy#onRemoveObject(java.lang.Object, mellano.uams.UamsObject)
	 */
	protected UamsObject onRemoveObject(
		Object session ,
		UamsObject objectToRemove )
		throws UamsVerificationException , UamsOperationException
	{
		try
		{
			// Removes the history stored under the user's name; a history that is not found is
			// ignored, so removing a user that has none still succeeds.
			this.credHistoriesManager.removeObject( session , objectToRemove.getName() );
		}
		catch ( UamsNotFoundException e )
		{
		}
		catch ( UamsException e )
		{
			String msg = UamsException.getNestedMessage( "failed" , e );
			System.out.println( msg );
			throw new UamsOperationException( msg );
		}

		return null;
	}

	protected final UamsCredentialDigest getDigest( UamsCredential credential )
		throws UamsOperationException
	{
		// The lookup uses the runtime class name of the credential, so it must match a
		// credentialClass entry from init exactly; a subclass of a configured class has a name of
		// its own and finds no factory.
		CredentialDigestFactory factory = (CredentialDigestFactory)this.factoriesMap.get( credential.getClass().getName() );
		return factory.createDigest( credential );
	}

}

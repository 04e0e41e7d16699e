/*
 * Wraps a delegated user manager so that users read through it carry a dummy credential instead of
 * their stored one, while writes through it keep the stored credentials. createService supplies
 * the inner service, whose getObject and setObject both reach the delegate through super.
 */
package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;
import mellano.uamsimpl.shared.credentials.UamsDummyCredential;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

// mellano.uamsimpl.server.obj.storage.policy.credential.DummyCredUserManagerModule$DummyCredUserManager

public class DummyCredUserManagerModule
	extends DelegationObjectManagerModule
{

	protected UamsService createService()
	{
		return new DummyCredUserManager();
	}

	protected class DummyCredUserManager
		extends DelegationObjectManagerModule.DelegationManagerService
	{

		protected DummyCredUserManager()
		{
			super();
		}

		/* (non-Javadoc)
		 * @see mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule.DelegationManagerService#getObject(java.lang.Object, java.lang.String)
		 */
		public UamsObject getObject( Object session , String name )
			throws UamsException
		{
			UamsUser usr = (UamsUser)super.getObject( session , name );
			usr.setCredentials( new UamsDummyCredential() );
			return usr;
		}

		/* (non-Javadoc)
		 * @see mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule.DelegationManagerService#setObject(java.lang.Object, mellano.uams.UamsObject)
		 */
		public void setObject( Object session , UamsObject object )
			throws UamsException
		{
			UamsUser cloned = null;
			try
			{

				// The incoming object is cloned so the caller's user keeps its own credentials
				// when they are replaced below.
				cloned = (UamsUser)object.clone();
			}
			catch ( CloneNotSupportedException e )
			{
				String msg = UamsException.getNestedMessage( e );
				DebugLog.log( "N/A" , e );
				throw new UamsOperationException( -1 , msg );
			}
			// super.getObject is used rather than this.getObject, because the latter would return
			// the dummy credential and write it back over the real one; this way the stored
			// credentials survive an update.
			UamsUser originalUser = (UamsUser)super.getObject( session , object.getName() );
			UamsCredential cred_original = originalUser.getCredentials();
			cloned.setCredentials( cred_original );
			super.setObject( session , cloned );
		}
	}
}

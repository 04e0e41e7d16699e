package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsCredential;
import mellano.uams.UamsObject;
import mellano.uams.UamsObjectPolicy;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.shared.credentials.DigestCredential;

// mellano.uamsimpl.server.obj.storage.policy.credential.OldPasswordDigestPolicyImpl

public class OldPasswordDigestPolicyImpl implements UamsObjectPolicy
{
	/* (non-Javadoc)
	 * @see mellano.uams.UamsObjectPolicy#getPolicyEvents()
	 */
	public int getPolicyEvents()
	{
		return 6;
	}

	/* (non-Javadoc)
	 * @see mellano.uams.UamsObjectPolicy#verify(java.lang.Object, mellano.uams.UamsObject, mellano.uams.UamsObject, int)
	 */
	public UamsObject verify(
		Object session ,
		UamsObject object ,
		UamsObject originalObject ,
		int policyEvent )
		throws UamsVerificationException , UamsOperationException
	{
		UamsUser usr = (UamsUser)object;
		UamsCredential uamsCred = usr.getCredentials();

		if ( uamsCred == null )
		{
			throw new UamsVerificationException( "Credential is null" );
		}

		// we handle only password credentials - if we encounter
		// other credential class we do nothing
		if ( !(uamsCred instanceof UamsPasswordCredential) )
		{
			return object;
		}

		UamsPasswordCredential pcred = (UamsPasswordCredential)uamsCred;

		// replace the password with its digest, salted with the user name's hash code
		usr.setCredentials( new DigestCredential( pcred , usr.getName().hashCode() ) );

		return usr;
	}

}

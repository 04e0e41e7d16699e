package mellano.uamsimpl.server.sum.storage.sec21;

import mellano.uams.UamsCredential;

/**
 * Makes the credentials of SUM users from the credential strings that SUM keeps, and back;
 * named by sum.credential.factory.
 */
public abstract class SumCredentialFactory {

	public abstract UamsCredential getInstance(String credString, boolean expired);

	public abstract boolean isInstanceOf(UamsCredential cred);

	public abstract String getCredentialString(UamsCredential cred);
}

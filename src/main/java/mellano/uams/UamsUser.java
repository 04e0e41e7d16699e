package mellano.uams;

/**
 * A UAMS user: roles, credentials, account flags and properties.
 */
public interface UamsUser
	extends UamsObject, UamsRolePlayer, UamsUserInfo, UamsPropertiesOwner, EffectiveDateOwner, UamsExpirable {

	public void setCredentials(UamsCredential credentials);

	public UamsCredential getCredentials();

	/** @return true when the given credentials match the user's ones */
	public boolean checkCredentials(UamsCredential credentials);
}

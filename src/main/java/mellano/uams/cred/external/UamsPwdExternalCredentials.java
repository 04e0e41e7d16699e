package mellano.uams.cred.external;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * Username and password pair, serializable through both Java and UAMS serialization.
 */
public interface UamsPwdExternalCredentials extends UamsSerializable,
    Serializable {
    /**
     * Returns the username.
     * 
     * @return the username
     */
    String getUsername();

    /**
     * Returns the password.
     * 
     * @return the password
     */
    char[] getPassword();
}

/*
 * Holds a user name and password taken from a PwdExternalCredentials so that they can be returned
 * through the UamsPwdExternalCredentials interface.
 */
package mellano.uamsimpl.external.cred;

import mellano.uams.cred.external.UamsPwdExternalCredentials;
import mellano.uamsx.external.cred.PwdExternalCredentials;

/**
 * Wrapper class for the PwdExternalCredentials.
 */

public class PwdExternalCredentialsWrapper implements UamsPwdExternalCredentials {

	String m_username = null;
	char[] m_password = null;
	
	public PwdExternalCredentialsWrapper(PwdExternalCredentials extCred) {
		// A null source leaves both fields null. Otherwise the array returned by the source's
		// getPassword is stored, and getPassword hands back that same reference.
		if (extCred != null) {
			m_username = extCred.getUsername();
			m_password = extCred.getPassword();
		} else {
			m_username = null;
			m_password = null;
		}
	}
	
	public String getUsername() {
		return m_username;
	}

	public char[] getPassword() {
		return m_password;
	}
}

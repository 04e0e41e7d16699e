package mellano.uamsimpl.server.sum.storage.sec21;

import mellano.uams.UamsCredential;
import mellano.uams.UamsPasswordCredential;

/**
 * The <code>PswdSumCredFactory</code> class is the password credential factory 
 * of the SUM system.
 * 
 */
public class PswdSumCredFactory extends SumCredentialFactory {

	public UamsCredential getInstance(String credString, boolean expired) {
            // credString is taken as it is. Expiry comes only from the flag, not from any time.
            return (new PswdUamsCredential(credString, expired));
	}

	/*****************************************************************************************************************************************************
	 Indicates if the credential's type matches the supported credential type.
	 
	 @param cred  The credential to check.
	 *****************************************************************************************************************************************************/
	public boolean isInstanceOf(UamsCredential cred) {
		// Matches only credentials made by getInstance here, not a plain UamsPasswordCredential.
		return (cred instanceof PswdUamsCredential);
	}

	/*****************************************************************************************************************************************************
	 Returns the credential string from the credential.
	 
	 @param cred  The credential whose string should be returned.
	 *****************************************************************************************************************************************************/
	public String getCredentialString(UamsCredential cred) {

		// If the general credential type is not supported, return null
		if (!(cred instanceof UamsPasswordCredential))
			return null;

		// Return the credential string		
		return ((UamsPasswordCredential) cred).getPassword();
	}
        
	/*****************************************************************************************************************************************************
	 * UamsCredential wrapper that allow storage of the expired indicator. 
	 * 
 	 *****************************************************************************************************************************************************/
        private static class PswdUamsCredential extends UamsPasswordCredential {
            /**
             * isExpired reports this flag rather than any time-based expiry.
             */
            private boolean m_expireFlag;

            PswdUamsCredential(String passwordString, boolean expiredFlag) {
                super(passwordString);
                m_expireFlag = expiredFlag;
            }

            public boolean isExpired() {
                return m_expireFlag;
            }

            public boolean equals(Object other) {
                if (!(other instanceof PswdUamsCredential))
                    return false;
                PswdUamsCredential cred = (PswdUamsCredential) other;
                // Equal only when the superclass comparison holds and both expired flags agree.
                return super.equals(other) && (m_expireFlag == cred.m_expireFlag);
            }
        }
}

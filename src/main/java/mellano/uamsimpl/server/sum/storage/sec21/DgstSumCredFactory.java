package mellano.uamsimpl.server.sum.storage.sec21;

import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.server.sum.storage.SumDigestCredential;
import mellano.uamsimpl.shared.utils.Base16;

/**
 * The <code>DgstSumCredFactory</code> class is the digest credential 
 * factory of the SUM system.
 * 
 */
public class DgstSumCredFactory extends SumCredentialFactory {

	/**
	 * credString is base16. The credential keeps the expired flag (isExpired). A
	 * UamsOperationException gives null rather than an exception.
	 */
	public UamsCredential getInstance(String credString, boolean expired) {

		// Get the basic credential and create a digest from it
		byte[] buffer = Base16.decode(credString);
		SumDigestCredential cred = null;
		try {
			cred = new DgstUamsCredential(buffer, expired);
		}
		catch ( UamsOperationException ex ) {
			cred = null;
		}

		return cred;
	}

	/*****************************************************************************************************************************************************
	 Indicates if the credential's type matches the supported credential type.
	 
	 @param cred  The credential to check.
	 *****************************************************************************************************************************************************/
	public boolean isInstanceOf(UamsCredential cred) {
                // Matches only the private DgstUamsCredential type, not a plain
                // SumDigestCredential.
                return (cred instanceof DgstUamsCredential);
	}

	/*****************************************************************************************************************************************************
	 Returns the credential string from the credential.
	 
	 @param cred  The credential whose string should be returned.
	 *****************************************************************************************************************************************************/
	public String getCredentialString(UamsCredential cred) {

		// If the general credential type is not supported, return null
		if ( !(cred instanceof SumDigestCredential) ) return null;

		// Return the credential string		
		return ((SumDigestCredential)cred).getCredentialString();
	}


	/*****************************************************************************************************************************************************
	 * UamsCredential wrapper. This wrapper is required in order to remember 
	 * the expired flag that is provided to the getInstance method. 
	 * 
 	 *****************************************************************************************************************************************************/
        private static class DgstUamsCredential extends SumDigestCredential {
            /**
             * isExpired returns this flag instead of asking the digest for its own expiry.
             */
            private boolean m_expireFlag;

            DgstUamsCredential(byte[] cred, boolean expiredFlag) throws UamsOperationException {
                super(cred);
                m_expireFlag = expiredFlag;
            }

            public boolean isExpired() {
                return m_expireFlag;
            }
            
            public boolean equals(Object o) {
                if (!(o instanceof DgstUamsCredential))
                    return false;

                // Both sides must be DgstUamsCredential. Only the digests are compared, not the
                // flags.
                return super.equals(o);
            }
        }
}

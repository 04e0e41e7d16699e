package mellano.uams.crypto;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * A low level encryption service that enables the UAMS client to encrypt strings into 
 * ASCII-readable strings and to decrypt the results back to strings.
 * 
 */
public interface UamsEncryptionService extends UamsService {
    /**
     * Takes clear text and returns an encrypted ASCII string.
     * 
     * @param caller the caller of this method.
     * @param resourceName the identifier of the key resource to be used.
     * @param clearText the clear text.
     * @return the encrypted ASCII string.
     */
    String encryptMsg(Object caller, String resourceName, byte[] clearText) 
        throws UamsSecurityException, UamsOperationException;

    /**
     * Takes an encrypted string and returns the decrypted data as byte-array. 
     * 
     * @param caller the caller of this method.
     * @param resourceName the identifier of the key resource to be used.
     * @param encryptedText the encrypted text.
     * @return the decrypted data as byte[].
     */
    byte[] decryptMsg(Object caller, String resourceName, String encryptedText)
        throws UamsSecurityException, UamsOperationException;

    /**
     * Takes a clear or encrypted string and returns a boolean indicating if it is 
     * encrypted or not.
     * 
     * @param caller the caller of this method.
     * @param resourceName the identifier of the key resource to be used.
     * @param text the text.
     * @return the encrypted boolean.
     */
    boolean isEncrypted(Object caller, String resourceName, String text)
        throws UamsSecurityException, UamsOperationException;
}

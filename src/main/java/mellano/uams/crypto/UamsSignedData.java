package mellano.uams.crypto;

/**
 * This interface describes a 'signed data' object. It is really simple and rather self explanatory;
 * it encapsulates the signed data and the signature and includes a reference back to the encoding party (its
 * crypto resource name).
 */

public interface UamsSignedData {
    
    /**
     * Returns the actual signed data.
     * 
     * @return the actual signed data.
     */
    byte[] getSignedData();
    
    /**
     * Returns the crypto resource name used for the signature. 
     * 
     * @return the crypto resource name used for the signature.
     */
    String getCryptoResourceName();
    
    /**
     * Returns the actual signature.
     * 
     * @return the actual signature.
     */
    byte[] getSignature();
}

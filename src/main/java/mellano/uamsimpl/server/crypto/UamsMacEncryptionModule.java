/*
 * Computes an HMAC over a message and returns it as the "encrypted" result, using the algorithm
 * named by the crypto resource and a secret key taken from the supplied crypto key. The module's
 * createService hands out the inner implementation, whose overrides replace the base encryption
 * steps. Decryption always fails with error 1600029, because a MAC tag cannot be turned back into
 * the message.
 */
package mellano.uamsimpl.server.crypto;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.crypto.UamsCryptoResource;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Module that perform HMac algorithms.
 * Crypto Resource definition - specifies HMac algorithm and the crypto key name.
 *
 */
public class UamsMacEncryptionModule extends UamsEncryptionModule
{
    /**
     * Returning the MAC-specific inner class makes the service use the overrides below instead of
     * the base encryption logic.
     */
    @Override
    public UamsService createService()
    {
        return new UamsMacEncryptionImpl();
    }

    /**
     * MAC implementation - supports only encryption operation.
     */
    protected class UamsMacEncryptionImpl extends UamsEncryptionImpl
    {
        protected UamsMacEncryptionImpl()
        {
            super();
        }

        @Override
        protected byte[] encryptMessageWithKey(Object accessor, UamsCryptoResource resource,
                                               byte[] message, UamsProperties props,
                                               UamsCryptoKey cryptoKey)
                throws UamsOperationException
        {
            SecretKeySpec keySpec = null;
            // The key is converted before the try block, so a failure inside getSecretKey is not
            // wrapped as error 1600018.
            keySpec = getSecretKey(cryptoKey);
            try
            {
                // A new Mac is created on each call, so no Mac state is shared between threads;
                // the resource's algorithm name must be one that Mac accepts, such as HmacSHA256.
                Mac mac = Mac.getInstance(resource.getAlgorithmName());
                mac.init(keySpec);
                // doFinal returns the raw tag, whose length depends only on the algorithm: 32
                // bytes for HmacSHA256, whatever the message length.
                return mac.doFinal(message);
            }
            catch (Exception e)
            {
                // MAC computation error
                throw new UamsOperationException(1600018,
                                                 new String[] {accessor + "", resource.getName()}, e);
            }
        }

        @Override
        public byte[] decryptMsg(Object accessor, String userRepDomein, String strCipher)
                throws UamsSecurityException, UamsOperationException
        {
            // MAC decryption is not available
            throw new UamsOperationException(1600029,
                                             new String[] {accessor + "", userRepDomein});
        }
    }
}

/*
 * Hashes messages with java.security.MessageDigest and returns the hash as a string encoded by
 * NonRFCBase64. init reads an algorithm (default MD5) and an optional provider from the module
 * configuration and builds one shared digest before running the base initialisation. createService
 * returns the inner service, which reads that shared digest. encryptMsg uses the shared digest
 * when the domain argument is null; otherwise it treats the domain string as an algorithm name,
 * optionally preceded by a provider and a dot, and creates a fresh digest for that call.
 * decryptMsg and isEncrypted always throw.
 */
package mellano.uamsimpl.server.crypto;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

/**
 * Crypto reference implementation {@link UamsEncryptionService} to support DIGEST algorithm.
 */
public class UamsSimpleDigestModule extends UamsAbstractModule
{
    /**
     * Digest algorithm.
     */
    public static final String        PN_DIGEST_ALGO       = "digest.algo";
    /**
     * Default digest algorithm.
     */
    public static final String        DEFAULT_DIGEST_ALGO  = "MD5";
    /**
     * Digest provider
     */
    public static final String        PN_DIGEST_PROVIDER   = "digest.provider";
    /**
     * Configured message digest.
     */
    protected MessageDigest           m_messageDigest       = null;

    /**
     * The annotation stands before the Javadoc, so tools do not attach this comment to the method.
     */
    @Override
    /**
     * Creates and initialize specific message digest
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties moduleConfigProperties)
            throws UamsOperationException
    {
        // MD5 is used only when the key is absent; the check below still rejects a configured
        // value that is null, empty or only whitespace.
        String algo = moduleConfigProperties.getString(PN_DIGEST_ALGO, DEFAULT_DIGEST_ALGO);
        if (algo == null || algo.trim().equals(""))
            throw new UamsConfigurationException("Digest algorythm was not configured.");

        // A null provider lets the JCA choose the first installed provider that supports the
        // algorithm.
        String provider = moduleConfigProperties.getString(PN_DIGEST_PROVIDER, null);
        try
        {
            if (provider == null)
                m_messageDigest = MessageDigest.getInstance(algo);
            else
                m_messageDigest = MessageDigest.getInstance(algo, provider);
        }
        catch (Exception e)
        {
            // The cause is only appended to the message text, not chained, so its stack trace is
            // lost.
            throw new UamsOperationException("Unable to instantiate MessageDigest. Algorythm : " + algo + "/" + provider
                    + " " + e);
        }
        // The base init runs only after the digest is built, so an unknown algorithm or provider
        // stops initialisation before the base module is set up.
        super.init(ctx, moduleConfigProperties);
    }

    @Override
    /** 
     * Cleaning
     */
    public void terminate() throws UamsOperationException
    {
        // The shared digest is left in place, so calls made after terminate still reach the same
        // instance.
        super.terminate();
    }

    /**
     * Encrypting with a null domain depends on init having set m_messageDigest, because that path
     * both locks on the digest and uses it.
     */
    protected UamsService createService() throws UamsOperationException
    {
        return new UamsDigestServiceImpl();
    }

    /**
     * Implement {@link UamsService} and methods for DIGEST algorithm.
     */
    @SuppressWarnings("synthetic-access")
    protected class UamsDigestServiceImpl implements UamsEncryptionService
    {
        /**
         * Encrypt (digest) given message.
         * @see UamsEncryptionService#encryptMsg(Object, String, byte[])
         * @return the BASE64 encoded digested message.
         */
        public String encryptMsg(Object accessor, String userRepDomein, byte[] in) throws UamsSecurityException,
                UamsOperationException
        {

            // A null domain selects the digest configured in init.
            if (userRepDomein == null)
            {
                // MessageDigest keeps internal state and is not thread-safe, so the lock
                // serialises use of the shared instance; digest(in) resets it for the next caller.
                synchronized (m_messageDigest)
                {
                    return NonRFCBase64.encode(m_messageDigest.digest(in));
                }
            }

            try
            {
                // Example: "SHA-256" splits into one part and is used as the algorithm;
                // "SUN.SHA-256" gives provider SUN and algorithm SHA-256; "a.b.c" has three parts
                // and is rejected.
                String[] splitDomain = userRepDomein.split("\\.");
                if (splitDomain.length == 1)
                    return NonRFCBase64.encode(MessageDigest.getInstance(splitDomain[0]).digest(in));

                else if (splitDomain.length == 2)
                    return NonRFCBase64.encode(MessageDigest.getInstance(splitDomain[1], splitDomain[0]).digest(in));

                else
                    throw new UamsOperationException("Invalid digest crypto resouce name: " + userRepDomein);
            }
            catch (NoSuchAlgorithmException e)
            {
                // The checked JCA lookup exceptions are wrapped so that callers see only the
                // module's own exception types.
                throw new UamsOperationException("No such Digest Algorithm", e);
            }
            catch (NoSuchProviderException e)
            {
                throw new UamsOperationException("No such Digest Provider", e);
            }
        }

        /**
         * Decryption was not implemented.
         *
         * @see UamsEncryptionService#decryptMsg(Object, String, String)
         * @throws UamsOperationException
         *
         */
        public byte[] decryptMsg(Object accessor, String userRepDomein, String strCipher) throws UamsSecurityException,
                UamsOperationException
        {
            // This always fails, because a digest cannot be reversed.
            throw new UamsOperationException("Method decryptMsg not implemented in UamsSimpleDigestModule");
        }

        /**
         * Message is encrypted ?
         * Not supported at this level
         *
         * @throws UamsOperationException
         *
         * @see UamsEncryptionService#isEncrypted(Object, String, String)
         */
        public boolean isEncrypted(Object accessor, String userRepDomein, String strCipher)
                throws UamsSecurityException, UamsOperationException
        {
            // This always fails; the service does not check whether a string is already a digest.
            throw new UamsOperationException("Method isEncrypted not implemented in UamsSimpleDigestModule");
        }
    }

}

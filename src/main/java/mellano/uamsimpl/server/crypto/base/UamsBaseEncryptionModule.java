package mellano.uamsimpl.server.crypto.base;

import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.crypto.UamsCryptoResource;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.crypto.UamsCryptoResourceImpl;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**************************************************************
 * The <code>UamsBaseEncryptionModule</code> provides symmetrical
 * encription and decription services based on private keys.
 * An encription key is created upon the first use of a
 * a new encryption resource, then it is used to encrypt
 * and decrypt all data items belonging to this resource.
 * The key is replaced with a new one based on a predefined
 * expiration policy.
 ************************************************************/
public class UamsBaseEncryptionModule extends UamsAbstractKeyEncryptionModule
{
	
    public static final String PN_DEFAULT_ENCRYPT_ALGORITHM		= "default.algorithm";
    public static final String DEFAULT_ENCRYPT_ALGORITHM 		= "DESede";
    
    public static final String PN_DEFAULT_CRYPTO_KEY_LENGTH 	= "default.key.length";
    public static final int DEFAULT_CRYPTO_KEY_LENGTH 			= 112;
    
    public static final String PN_DEFAULT_CRYPTO_KEY_EXPIRATION = "default.key.expiration";
    public static final long DEFAULT_CRYPTO_KEY_EXPIRATION 		= 0;
    
    public static final String PN_DEFAULT_CRYPTO_HEADER_ATTRS	= "default.header.attrs";
    public static final long DEFAULT_CRYPTO_HEADER_ATTRS 		= 0;
    
    public static final String PN_DEFAULT_CRYPTO_TRAILER_ATTRS	= "default.trailer.attrs";
    public static final long DEFAULT_CRYPTO_TRAILER_ATTRS 		= 0;
    
    public static final String PN_RESOURCE_ENCRYPT_ALGORITHM_HEADER	= "crypto.algorithm.";
    public static final String PN_RESOURCE_CRYPTO_KEY_LENGTH_HEADER 	= "crypto.key.length.";
    public static final String PN_RESOURCE_CRYPTO_KEY_EXPIRATION_HEADER = "crypto.key.expiration.";
    public static final String PN_RESOURCE_CRYPTO_HEADER_ATTRS_HEADER	= "crypto.header.attrs.";
    public static final String PN_RESOURCE_CRYPTO_TRAILER_ATTRS_HEADER	= "crypto.trailer.attrs.";
    
    protected String  	defaultAlgorithm 		= null;
    protected int	  	defaultCryptoKeyLength 	= 0;
    protected long	  	defaultCryptoKeyExpiration = 0;
    protected long	  	defaultCryptoHeaderAttrs = 0;
    protected long	  	defaultCryptoTrailerAttrs = 0;
    protected long		encryptExpiration;
    protected UamsConfigProperties	config;

    /** ************************************************
     * Get the name of the module for UAMS core.
     * @return The name of the module.
     **************************************************/
    public String getName()
    {
        return "base.crypto.provider";
    }

    /** ************************************************
     * Initialization of the module. The service is started
     * based upon the configured properties and with the
     * declared configuration.
     * @exception UamsOperationException - error occored during initialization.
     **************************************************/
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException
	{
    	super.init(context, config);
    	this.config = config;
    	this.defaultAlgorithm	= config.getString(PN_DEFAULT_ENCRYPT_ALGORITHM, DEFAULT_ENCRYPT_ALGORITHM);
    	this.defaultCryptoKeyLength = config.getInt(PN_DEFAULT_CRYPTO_KEY_LENGTH, DEFAULT_CRYPTO_KEY_LENGTH);
    	this.defaultCryptoKeyExpiration = config.getLong(PN_DEFAULT_CRYPTO_KEY_EXPIRATION, DEFAULT_CRYPTO_KEY_EXPIRATION);
    	this.defaultCryptoHeaderAttrs = config.getLong(PN_DEFAULT_CRYPTO_HEADER_ATTRS, DEFAULT_CRYPTO_HEADER_ATTRS);
    	this.defaultCryptoTrailerAttrs = config.getLong(PN_DEFAULT_CRYPTO_TRAILER_ATTRS, DEFAULT_CRYPTO_TRAILER_ATTRS);
    }
    
    /** ************************************************
     * Terminate the module.
     * @exception UamsOperationException - error occored during termination.
     **************************************************/
    public void terminate() throws UamsOperationException
	{  
    	super.terminate();
    	config = null;
	}    
  
        /**
         * Create an instance of the <code>UamsService</code> based on
         * this module.
         * @return An instance of <code>UamsService</code>.
         */
        public UamsService createService()
        {
            return new UamsBaseEncryptionImpl();
        }

    /** ***********************************************************************
     * The class implements the interface of the Encription module,
     * with usage of the "symmetric_key" scheme of encription,
     * using the JCE extensions.
     **************************************************************************/
    protected class UamsBaseEncryptionImpl extends UamsKeyAbstractEncryptionImpl
    {
        /** ***********************************************
         * Create a crytp-resource object, based on the configuration
         * for the key.
         * @param subject - the identity of the requestor
         * @param resourceName - name of the resource to encrypted/decrypted
         * @param keyConfig - key configuration obtained for this resource.
         * @return The crypto resource for the named resource.
         * @throws UamsSecurityException
         * @throws UamsOperationException
         *************************************************/
    	protected UamsCryptoResource getUamsCryptoResource(Object subject, String resourceName, UamsProperties keyConfig) throws UamsSecurityException, UamsOperationException
    	{
            UamsCryptoResourceImpl resource = new UamsCryptoResourceImpl(resourceName, "<crypto>");
            resource.setAlgorithmName(getCryptoAlgorithm(resourceName));
        	resource.setKeyLength(getCryptoKeyLength(resourceName));
        	resource.setKeyExpiration(getCryptoKeyExpiration(resourceName));
        	resource.setHeaderAttributes(getCryptoHeaderAttrs(resourceName));
        	resource.setTrailerAttributes(getCryptoTrailerAttrs(resourceName));
        	
            // look up the key with the derived name; if it exists, make it the current key
        	String fkn = createCryptoKeyName(subject, resource);
        	UamsCryptoKey ck = null;
        	try {
        		ck = getCryptoKey(subject, resource, fkn);
        	} catch (UamsNotFoundException ex) {
        		ck = null;
        	}
        	if (ck != null) {
        		resource.setCurrentKeyId(ck.getName());
        	}
            return resource;
    	}

        /** ***********************************************
         * Get currently used encripton key metadata name to be used for storing information about the key.
         * @param subject - (MANDATORY) the identity of the requestor
         * @param resource - (MANDATORY) the cripto resource identifies for which the key is needed.
         * @return Encription key metadata name to be used.
         * @exception UamsOperationException when error occoured duting management opration with the key metadata.
         *************************************************/
        protected String createCryptoKeyName(Object subject, UamsCryptoResource resource) throws UamsOperationException
        {
        	String cn = resource.getName();
        	StringBuffer sb = new StringBuffer("<key>");
        	if (cn.startsWith("<crypto>")) {
        		sb.append(cn.substring("<crypto>".length(),cn.length()));
        	} else {
        		sb.append('.').append(cn);
        	}
        	String ki = resource.getCurrentKeyId();
        	if (ki == null) {
        		sb.append('.').append(0);
        	} else {
        		String nums = ki.substring(ki.lastIndexOf('.')+1,ki.length());
        		long num = 0;
        		try {
        			num = Long.parseLong(nums);
        		} catch (NumberFormatException ex) {
        			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ENCRYPTION_SERVICE, new UamsOperationException(
			1600033, new String[]{ki,resource.getName(),ex.getMessage()},ex));
        		}
        		sb.append('.').append(num+1);
        	}
        		
        	return sb.toString();
        }       	

    	/** ***********************************************
    	 * Create a cipher for the specisfied resource and do the encription,
    	 * using the specified key.
    	 * @param subject - (MANDATORY) the identity of the requestor
    	 * @param resource - (MANDATORY) the cripto resource identifies which resource is to be encrypted.
    	 * @param attributes - (MANDATORY) attributes recuired for encription.
    	 * @param message - (MANDATORY) the message bytes to be encrypted.
    	 * @return The cipher text.
    	 * @exception UamsOperationException if error during encription.
    	 *************************************************/
    	protected byte[] encryptMessageWithKey(Object subject, UamsCryptoResource resource, byte[] message, UamsProperties attributes, UamsCryptoKey key) throws UamsOperationException
    	{
    		return doEncryption(message, resource.getAlgorithmName(), key.getFormattedKey());
    	}
    	
    		
    	/** ***********************************************
    	 * Create a cipher and decrypt the cipher-text for the specified resource,
    	 * using the specified key.
    	 * @param subject - (MANDATORY) the identity of the requestor
    	 * @param resource - (MANDATORY) the cripto resource identifies which resource is to be decrypted.
    	 * @param attributes - (MANDATORY) attributes requested for thsi opeation.
    	 * @param message - (MANDATORY) the message bytes to be decrypted.
    	 * @return The plain text.
    	 * @exception UamsOperationException if error during decryption.
    	 *************************************************/
    	protected byte[] decryptMessageWithKey(Object subject, UamsCryptoResource resource, byte[] message, UamsProperties attributes, UamsCryptoKey key) throws UamsOperationException
    	{
    		return doDecryption(message, resource.getAlgorithmName(), key.getFormattedKey());
    	}

    	/** ***********************************************
    	 * Update the encription resource information in the repository, if present.
    	 * @param subject - (MANDATORY) the identity of the requestor
    	 * @param resource - (MANDATORY) the cripto resource identifies for which the key is needed.
    	 * @exception UamsOperationException if error during update.
    	 *************************************************/
    	protected void updateCryptoResource(Object subject, UamsCryptoResource resource) throws UamsOperationException
    	{
    		// nothing to do
    	}
    	
    	private String getCryptoAlgorithm(String resourceName) throws UamsOperationException
    	{
    		return config.getString(PN_RESOURCE_ENCRYPT_ALGORITHM_HEADER + resourceName, defaultAlgorithm);
    	}

    	private int getCryptoKeyLength(String resourceName) throws UamsOperationException
    	{
    		return config.getInt(PN_RESOURCE_CRYPTO_KEY_LENGTH_HEADER + resourceName, defaultCryptoKeyLength);
    	}    		

    	private long getCryptoKeyExpiration(String resourceName) throws UamsOperationException
    	{
    		return config.getLong(PN_RESOURCE_CRYPTO_KEY_EXPIRATION_HEADER + resourceName, defaultCryptoKeyExpiration);
    	}    		

    	private long getCryptoTrailerAttrs(String resourceName) throws UamsOperationException
    	{
    		return config.getLong(PN_RESOURCE_CRYPTO_TRAILER_ATTRS_HEADER + resourceName, defaultCryptoTrailerAttrs);
    	}    		

    	private long getCryptoHeaderAttrs(String resourceName) throws UamsOperationException
    	{
    		return config.getLong(PN_RESOURCE_CRYPTO_HEADER_ATTRS_HEADER + resourceName, defaultCryptoHeaderAttrs);
    	}    		

    	/** *******************************************************************
    	 * Perform the encription, using the specified key and algorithm.
    	 * @param plaintext - (MANDATORY) the bytes to be encrypted.
    	 * @param algorithm - (MANDATORY) the algorithm to be used.
    	 * @param key - (MANDATORY) the key to be used
    	 * @return Cipher text as an array of bytes
    	 * @exception UamsOperationException if error during encryption.
    	 **********************************************************************/
    	protected byte[] doEncryption(byte[] plaintext, String algorithm, byte[] key) throws UamsOperationException
    	{
    	    SecretKeySpec secretKeySpec = null;
            secretKeySpec = new SecretKeySpec(key, algorithm);

            Cipher encryptCipher = null;
    	    byte[] cipherText = null;
            try {
                encryptCipher = Cipher.getInstance(algorithm);
                encryptCipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                cipherText = encryptCipher.doFinal(plaintext);
    		} catch (Exception e) {
    		    throw new UamsOperationException("UamsEncryptImpl:Encryption algorithm Exception: "+e);
    		}
    		return cipherText;
    	}

    	/** *******************************************************************
    	 * Perform the decryption, using the specified key and algorithm.
    	 * @param cipherText - (MANDATORY) the cipherbytes to be decrypted.
    	 * @param algorithm - (MANDATORY) the algorithm to be used.
    	 * @param key - (MANDATORY) the key to be used
    	 * @return Plain text as an array of bytes
    	 * @exception UamsOperationException if error during decryption.
    	 **********************************************************************/
    	protected byte[] doDecryption(byte[] cipherText, String algorithm, byte[] key) throws UamsOperationException
    	{
    	    byte[] plainText = null;
            SecretKeySpec secretKeySpec = null;
            try {
                secretKeySpec = new SecretKeySpec(key, algorithm);
                if (secretKeySpec == null) {
                    UamsOperationException ex = new UamsOperationException("UamsEncryptImpl: error when getting secure key");
                    DebugLog.log("N/A", ex); 
                    throw ex;
                }
                Cipher decryptCipher = Cipher.getInstance(algorithm);
                decryptCipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
                plainText = decryptCipher.doFinal(cipherText);

    		} catch (Exception e) {
    		    throw new UamsOperationException("UamsEncryptImpl:Decryption algorithm Exception: "+e);
    		}
    		return plainText;
    	}

    }

}

package mellano.uams.crypto;

import mellano.uams.obj.UamsResource;

/**
 * This interface defines the basic constants used on accessing a resource which intends to store encryption keys. 
 * The UAMS module supplies an implementation for the UamsEncryptioinResource object. A unique encryption key is 
 * used for certain AttributeHistoryDesc (on each facet). If encryption for a certain facet exists, a unique 
 * encryption key is used for data stored on the facet. AttributeHistoryDesc encryption keys are used for ALL 
 * geo-redundancy nodes.
 */
public interface UamsCryptoResource extends UamsResource {
    
    /** Never expire constant of the message expiration. */
    public static final long MESSAGE_NEVER_EXPIRE = 0;
    
    /** Constant indicating that there is no limit to the key usage. */
    public static final long UNLIMITED_KEY_USAGE = 0;

    /** If not set, the key history length is set to this value. */
    public static final int DEFAULT_KEY_HISTORY = 12;
    
    /** If not set, the key length is set to this value. */
    public static final int DEFAULT_KEY_LENGTH = 128;
    
    /** If not set, the algorithm resource name is set to this value. */
    public static final String DEFAULT_ALGORITHM = "AES";
    
    /** If set in TrailerAttributes the header contains the user's name. */
    public static final int TRAILER_ATTR_USER = 1;
    
    /** If set in TrailerAttributes the header contains the user's role(s). */
    public static final int TRAILER_ATTR_ROLE = 2;
    
    /**
     * If set in TrailerAttributes the header contains the expiration date of the 
     * encrypted message.
     */
    public static final int TRAILER_ATTR_EXPIRATION = 4;
    
    /** If set in TrailerAttributes the header contains the UAMS creation date. */
    public static final int TRAILER_ATTR_CREATION = 8;
    
    /** If set in its HeaderAttributes property, the header contains the user's name. */
    public static final int HEADER_ATTR_USER = 1;
    
    /** 
     * If set in its HeaderAttributes property, the header contains a (SHA) digest of 
     * the encrypted data. Note, that if this bit is set in the MessageDigest value, the
     * signature will be stored in a separate matching SignatureData attribute value.
     */
    public static final int HEADER_ATTR_DIGEST = 2;
       
    /**
     * If set in its HeaderAttributes property, the header contains the expiration date 
     * of the encrypted message.
     */ 
    public static final int HEADER_ATTR_EXPIRATION = 4;
    
    /** If set in HeaderAttributes the header contains the UAMS creation date. */
    public static final int HEADER_ATTR_CREATION = 8;
    
    /**
     * Retrieves the name of the security algorithm implementation to use for encrypting 
     * the message.
     * 
     * @return the name of the security provider to use for encrypting the message.
     */
    public String getAlgorithmName();
    
    /**
     * Sets the name of the security algorithm implementation to use for encrypting the 
     * message. If a (non null) provider name is used, the key type is restricted to the 
     * specific implementation, and the tool behaves as if the provider was accessed in the 
     * factory method literally (i.e. using the same name in the method call).
     * 
     * @param algorithmName the name of the algorithm to use for encrypting the message to 
     *            be set.
     */
    public void setAlgorithmName(String algorithmName);
    
    /**
     * Retrieves the name of the security algorithm mode to use for encrypting the message.
     * 
     * @return the name of the security algorithm mode to use for encrypting the message.
     */
    public String getAlgorithmMode();
    
    /**
     * Sets the name of the security algorithm mode to use for encrypting the message.
     * 
     * @param algorithmMode the name of the security algorithm mode to use for encrypting 
     *          the message to be set.
     */
    public void setAlgorithmMode(String algorithmMode);
    
    /**
     * Retrieves the name of the security algorithm padding to use for encrypting the 
     * message. 
     * 
     * @return the name of the security algorithm padding to use for encrypting the 
     *              message.
     */
    public String getAlgorithmPadding();
    
    /**
     * Sets the name of the security algorithm padding to use for encrypting the 
     * message. 
     * 
     * @param algorithmPadding the name of the security algorithm padding to use for 
     *          encrypting the message to be set.
     */
    public void setAlgorithmPadding(String algorithmPadding);
    
    /**
     * Retrieves the expiration date of encrypted strings.
     * 
     * @return the expiration date of encrypted strings. 
     */
    public long getMessageExpiration();
    
     /**
      * Sets the expiration date of encrypted strings.
      * 
      * @param messageExpiration the expiration date of encrypted strings to be set.
      */
    public void setMessageExpiration(long messageExpiration);
    
    /**
     * Returns the current length in bits of encryption keys.
     * 
     * @return the current length in bits of encryption keys.    
     */
    public int getKeyLength();
    
    /**
     * The length in bits of encryption keys to be set.
     * 
     * @param keyLength the length in bits of encryption keys to be set.
     */
    public void setKeyLength(int keyLength);
    
    /**
     * Returns the expiration date of the current key in its present state.
     * 
     * @return the expiration date of the current key in its present state.    
     */
    public long getKeyExpiration();
    
    /**
     * Sets the expiration date of the current key in its present state.
     * 
     * @param keyExpiration the expiration date of the current key in its present state to 
     *          be set.
     */
    public void setKeyExpiration(long keyExpiration);
    
    /**
     * Returns the maximum number of times keys can be used before they are automatically 
     * removed from the cache queue.
     * 
     * @return the maximum number of times keys can be used before they are automatically 
     *          removed from the cache queue.
     */
    public long getKeyUsageLimit();
    
    /**
     * Sets the maximum number of times keys can be used before they are automatically 
     * removed from the cache queue.
     * 
     * @param keyUsageLimit the maximum number of times keys can be used before they are 
     *          automatically removed from the cache queue to be set.
     */
    public void setKeyUsageLimit(long keyUsageLimit);
    
    /** 
     * Returns the number of previously used keys which are kept in the key history 
     * attribute. 
     * 
     * @return the number of previously used keys which are kept in the key history 
     *          attribute. 
     */
    public int getKeyHistoryLength();
        
    /**
     * Sets the number of previously used keys which are kept in the key history 
     * attribute. The oldest keys in the history are "aged out" (i.e. forgotten) when new 
     * keys are generated and the length limit is reached.
     *  
     * @param keyHistoryLength the number of previously used keys which are kept in the 
     *          key history attribute.
     */
    public void setKeyHistoryLength(int keyHistoryLength);
      
    /**
     * Returns previously used encryption keys, latest first.
     * 
     * @return previously used encryption keys, latest first.
     */
    public String[] getKeyHistory();
        
    /** 
     * Returns the ID of the currently used key.
     * 
     * @return the ID of the currently used key.
     */
    public String getCurrentKeyId();
        
    /**
     * Sets the ID of the currently used key.
     * 
     * @param currentKeyId the ID of the currently used key.
     */
    public void setCurrentKeyId(String currentKeyId);
    
    /** 
     * Returns the set of optional header attributes used for encoding strings. 
     * 
     * @return the set of optional attributes to be added to the header to be set.
     */
    public long getHeaderAttributes();
    
    /** 
     * Sets the set of optional header attributes used for encoding strings. 
     * 
     * @param headerAttributes the set of optional attributes to be added to the header to 
     *            be set.
     */
    public void setHeaderAttributes(long headerAttributes);

    /** 
     * Clears the set of optional header attributes used for encoding strings. 
     * 
     * @param headerAttributes the set of optional attributes to be added to the header to 
     *            be set.
     */
    public void clearHeaderAttributes(long headerAttributes);
    
    /** 
     * Returns the set of optional trailer attributes used for encoding strings. 
     * 
     * @return the set of optional attributes to be added to the trailer.
     */
    public long getTrailerAttributes();
    
    /** 
     * Sets the set of optional trailer attributes used for encoding strings. 
     * 
     * @param trailerAttributes the set of optional attributes to be added to the trailer to 
     *            be set.
     */
    public void setTrailerAttributes(long trailerAttributes);

    /** 
     * Clears the set of optional trailer attributes used for encoding strings. 
     * 
     * @param trailerAttributes the set of optional attributes to be added to the trailer to 
     *            be set.
     */
    public void clearTrailerAttributes(long trailerAttributes);
}

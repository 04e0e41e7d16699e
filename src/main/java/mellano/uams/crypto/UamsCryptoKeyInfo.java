package mellano.uams.crypto;

import mellano.uams.UamsCreationDateOwner;

/**
 * The UamsCryptoKeyInfo represent key of UamsCryptoResource. The info contains the information displayed in user
 * interface.
 */
public interface UamsCryptoKeyInfo extends UamsCreationDateOwner {

    /** 
     * The resource type (UA) of the UamsEncryptionKeyInfo object. The uamsName of the object of the resoucre is
     * the id of the the object. UAMS uses resourceName for occurenceName.
     */
    public static final String UAMS_CRYPTO_KEY_TYPE = "<key>";
    
    /**
     * A new key is affected by any of the crypto instances only after reload configuration time.
     */
    public static final long KEY_NEW = 1;

    /**
     * A new key, not dependent with the configuration enabled/disabled state.
     */
    public static final long KEY_CURRENT = KEY_NEW << 1;

    /**
     * A normally operating key. Can decrypt and encrypt data.
     */
    public static final long KEY_ENABLED = KEY_NEW << 2;

    /**
     * An inhibited key. Can only decrypt data.
     */
    public static final long KEY_DISABLED = KEY_NEW << 3;

    /**
     * An expired key. An expired key is usually not disabled. If a key is active, works fine.
     */
    public static final long KEY_EXPIRED = KEY_NEW << 4;

    /**
     * A compromised key.
     */
    public static final long KEY_COMPROMISED = KEY_NEW << 5;

    /**
     * A revoked key. A revoked keys cannot read data.
     */
    public static final long KEY_REVOKED = KEY_NEW << 6;

    /** Equal to 0 indicating that the key never expires. */
    public static final long KEY_NEVER_EXPIRED = 0;

    /**
     * Checks if the flag of the key is in specified flags.
     * 
     * @param flags the flags to be checked.
     * @return true if the flag of the key is in specified flags otherwise returns false.
     */
    public boolean getFlags(long flags);

    /**
     * Checks if the flag of the updated flags (flags that set manually by clients) of the key is in specified
     * flags.
     * 
     * @param flags the flags to be checked.
     * @return true if the flag of the key is in specified flags otherwise returns false.
     */
    public boolean getUpdatedFlags(long flags);

    /**
     * Reterive long representation of all the flags.
     * 
     * @return long representation the flags.
     */
    public long flagsToLong();

    /**
     * Sets the flags of the key.
     * 
     * @param flags the flags to be set.
     */
    public void setFlags(long flags);

    /**
     * Clears the flags of the key.
     * 
     * @param flags the flags to be cleared.
     */
    public void clearFlags(long flags);
    
    /**
     * Returns the length of then key in bits.
     * 
     * @return the length of the key in bits.
     */
    public int getLength();

    /**
     * Returns the crypto algorithm of the crypto resource used with this key.
     * 
     * @return the crypto algorithm of the crypto resource used with this key.
     */
    public String getCryptoAlgorithm();

    /**
     * Returns the crypto algorithm mode of the crypto resource used with this key.
     * 
     * @return the crypto algorithm mode of the crypto resource used with this key.
     */
    public String getCryptoAlgorithmMode();

    /**
     * Returns the crypto algorithm padding of the crypto resource used with this key.
     * 
     * @return the crypto algorithm padding of the crypto resource used with this key.
     */
    public String getCryptoAlgorithmPadding();

    /**
     * Returns the key in a readable format.
     * 
     * @return the key in a readable format.
     */
    public byte[] getFormattedKey();

    /**
     * Returns the format of the key.
     * 
     * @return the format of the key.
     */
    public String getCryptoFormat();

    /**
     * Gets the number of times the key is used.
     * 
     * @return the key usage counter.
     */
    public long getUsageCounter();
    
    /**
     * Updates usage key counter by 1.
     */
    public void updateUsageCounter();
 }

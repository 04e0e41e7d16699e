package mellano.uamsimpl.server.crypto.base;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.crypto.UamsCryptoResource;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.crypto.UamsCryptoKeySpec;
import mellano.uamsimpl.server.crypto.UamsPBECryptoKeySpec;
import mellano.uamsimpl.shared.service.crypto.UamsPBECryptoKeyImpl;
import mellano.uamsimpl.shared.service.crypto.UamsPBECryptoSpec;

/**
 * Base class of the encryption modules whose keys are crypto key objects: the keys are
 * created by the key factory ("key.factory") and kept in the key store ("key.manager").
 * When "use.key.pbe" is set and a password was given by {@link #setKeyPBEPassword}, new keys
 * are stored encrypted with that password and decrypted when used.
 */
public abstract class UamsAbstractKeyEncryptionModule extends UamsAbstractEncryptionModule
{
  public static final String PN_KEY_MANAGER = "key.manager";
  public static final String PN_KEY_FACTORY = "key.factory";
  public static final String PN_USE_KEY_PBE = "use.key.pbe";

  /**
   * key of the encrypted content that names the key used
   */
  public static final String KEY_KEY_ID = "K";

  protected static final byte[] PBE_SALT = {(byte)0x75, (byte)0x61, (byte)0x6d, (byte)0x73,
                                            (byte)0x2e, (byte)0x6b, (byte)0x65, (byte)0x79};
  protected static final int PBE_COUNT = 20;

  protected UamsObjectManager keyManager = null;
  protected UamsObjectFactory keyFactory = null;
  protected int keyTypeId = -1;
  protected boolean useKeyPBE = false;
  protected char[] pbePassword = null;

  /**
   * Sets the password that protects the stored keys; it takes effect on the next init.
   */
  public void setKeyPBEPassword(boolean use, char[] password)
  {
    pbePassword = use ? password : null;
  }

  public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException
  {
    super.init(context, config);
    keyManager = (UamsObjectManager) lookupService(context, config, PN_KEY_MANAGER);
    keyFactory = (UamsObjectFactory) lookupService(context, config, PN_KEY_FACTORY);
    useKeyPBE = config.getBoolean(PN_USE_KEY_PBE, false) && pbePassword != null;
    try {
      keyTypeId = keyFactory.getTypeId(UamsCryptoKey.class.getName());
    } catch (UamsException e) {
      throw new UamsOperationException(UamsException.getNestedMessage("Crypto key type is not known: ", e));
    }
  }

  public void terminate() throws UamsOperationException
  {
    super.terminate();
    keyManager = null;
    keyFactory = null;
  }

  private Object lookupService(UamsModuleManagmentContext context, UamsConfigProperties config, String key)
    throws UamsOperationException
  {
    String name = config.getString(key, null);
    if (name == null)
      throw new UamsConfigurationException("Service " + key + " was not configured.");
    Object service = context.lookup(name);
    if (service == null)
      throw new UamsConfigurationException("Service " + name + " was not found.");
    return service;
  }

  /**
   * Encryption with a key of the key store: the resource's current key is used, and a new key
   * is created when there is none or it has expired. The name of the key travels with the
   * encrypted content, so decryption uses the same key.
   */
  protected abstract class UamsKeyAbstractEncryptionImpl extends UamsAbstractEncryptionImpl
  {
    protected abstract byte[] encryptMessageWithKey(Object subject, UamsCryptoResource resource, byte[] message,
                                                    UamsProperties attributes, UamsCryptoKey key)
      throws UamsOperationException;

    protected abstract byte[] decryptMessageWithKey(Object subject, UamsCryptoResource resource, byte[] message,
                                                    UamsProperties attributes, UamsCryptoKey key)
      throws UamsOperationException;

    /**
     * @return the name of the next key of the resource
     */
    protected abstract String createCryptoKeyName(Object subject, UamsCryptoResource resource)
      throws UamsOperationException;

    protected abstract void updateCryptoResource(Object subject, UamsCryptoResource resource)
      throws UamsOperationException;

    protected byte[] encryptMessage(Object owner, UamsCryptoResource res, byte[] msg, UamsProperties temp)
      throws UamsOperationException
    {
      UamsCryptoKey key = getCurrentCryptoKey(owner, res);
      temp.put(KEY_KEY_ID, key.getName());
      return encryptMessageWithKey(owner, res, msg, temp, key);
    }

    protected UamsProperties getContentToSend(Object owner, UamsCryptoResource res, byte[] encrypted, UamsProperties temp)
      throws UamsOperationException
    {
      UamsProperties props = super.getContentToSend(owner, res, encrypted, temp);
      props.put(KEY_KEY_ID, temp.get(KEY_KEY_ID));
      return props;
    }

    protected byte[] decryptMessage(Object owner, UamsCryptoResource res, byte[] msg, UamsProperties props,
                                    UamsProperties temp)
      throws UamsOperationException
    {
      String keyName = (String) props.get(KEY_KEY_ID);
      if (keyName == null)
        throw new UamsOperationException("No key is named by the encrypted content of " + res.getName());
      UamsCryptoKey key;
      try {
        key = getCryptoKey(owner, res, keyName);
      } catch (UamsNotFoundException e) {
        throw new UamsOperationException("Key " + keyName + " of " + res.getName() + " was not found.");
      }
      return decryptMessageWithKey(owner, res, msg, props, key);
    }

    /**
     * @return the named key of the key store, ready for use
     */
    protected UamsCryptoKey getCryptoKey(Object subject, UamsCryptoResource resource, String keyName)
      throws UamsNotFoundException, UamsOperationException
    {
      UamsCryptoKey key;
      try {
        key = (UamsCryptoKey) keyManager.getObject(m_secret, keyName);
      } catch (UamsNotFoundException e) {
        throw e;
      } catch (UamsException e) {
        throw new UamsOperationException(UamsException.getNestedMessage("Failed to get key " + keyName + ": ", e));
      }
      if (useKeyPBE)
        key = new UamsPBECryptoKeyImpl(key, newPBESpec());
      return key;
    }

    /**
     * @return the current key of the resource; a new one when there is none or it has expired
     */
    protected UamsCryptoKey getCurrentCryptoKey(Object subject, UamsCryptoResource resource)
      throws UamsOperationException
    {
      UamsCryptoKey key = null;
      String current = resource.getCurrentKeyId();
      if (current != null) {
        try {
          key = getCryptoKey(subject, resource, current);
        } catch (UamsNotFoundException e) {
          key = null;
        }
      }
      if (key != null && !isExpired(key))
        return key;
      String name = createCryptoKeyName(subject, resource);
      try {
        key = getCryptoKey(subject, resource, name);
      } catch (UamsNotFoundException e) {
        key = createCryptoKey(subject, resource, name);
      }
      resource.setCurrentKeyId(key.getName());
      updateCryptoResource(subject, resource);
      return key;
    }

    protected boolean isExpired(UamsCryptoKey key)
    {
      return key.getExpiration() != 0 && key.getExpiration() < System.currentTimeMillis();
    }

    /**
     * Creates a key for the resource (its algorithm and length; its key expiration in days)
     * and stores it under the given name.
     */
    protected UamsCryptoKey createCryptoKey(Object subject, UamsCryptoResource resource, String name)
      throws UamsOperationException
    {
      try {
        UamsCryptoKeySpec spec = useKeyPBE
          ? new UamsPBECryptoKeySpec(resource.getAlgorithmName(), resource.getKeyLength(), PBE_SALT, PBE_COUNT, pbePassword)
          : new UamsCryptoKeySpec(resource.getAlgorithmName(), resource.getKeyLength());
        UamsCryptoKey key = (UamsCryptoKey) keyFactory.newObject(m_secret, name, spec, keyTypeId);
        if (resource.getKeyExpiration() > 0)
          key.setExpiration(System.currentTimeMillis() + resource.getKeyExpiration() * 24L * 60 * 60 * 1000);
        keyManager.addObject(m_secret, key);
        return useKeyPBE ? new UamsPBECryptoKeyImpl(key, newPBESpec()) : key;
      } catch (UamsOperationException e) {
        throw e;
      } catch (UamsException e) {
        throw new UamsOperationException(UamsException.getNestedMessage("Failed to create key " + name + ": ", e));
      }
    }

    private UamsPBECryptoSpec newPBESpec() throws UamsOperationException
    {
      try {
        return new UamsPBECryptoSpec(pbePassword, PBE_SALT, PBE_COUNT);
      } catch (Exception e) {
        throw new UamsOperationException(UamsException.getNestedMessage(e));
      }
    }
  }
}

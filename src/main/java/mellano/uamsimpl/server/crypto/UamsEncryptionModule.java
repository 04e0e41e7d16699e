/*
 * Encryption module that keeps its crypto resources as objects of a resource manager. The manager
 * is found by name in init before the base class sets up the key store and key factory. Its inner
 * service supplies the hooks the base calls: fetching a resource by name, naming the next key,
 * storing a resource whose current key changed, and running the JCE cipher. When the resource's
 * mode uses an IV, encryption puts the IV in front of the ciphertext and decryption takes it from
 * there.
 */
package mellano.uamsimpl.server.crypto;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.crypto.UamsCryptoResource;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.crypto.base.UamsAbstractKeyEncryptionModule;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption module whose crypto resources are stored objects: each resource is a
 * "&lt;crypto&gt;" resource of the resource manager ("resource.manager"), which names its
 * algorithm, key length, key expiration and message attributes; the resource's keys are kept
 * in the key store ("key.manager").
 */
public class UamsEncryptionModule extends UamsAbstractKeyEncryptionModule
{
  public static final String PN_RESOURCE_MANAGER = "resource.manager";

  protected UamsObjectManager resourceManager = null;

  public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException
  {
    String name = config.getString(PN_RESOURCE_MANAGER, null);
    if (name == null)
      throw new UamsConfigurationException("Service " + PN_RESOURCE_MANAGER + " was not configured.");
    // Either a missing configuration name or an unknown service stops init with a configuration
    // exception before super.init runs.
    resourceManager = (UamsObjectManager) context.lookup(name);
    if (resourceManager == null)
      throw new UamsConfigurationException("Service " + name + " was not found.");
    super.init(context, config);
  }

  public void terminate() throws UamsOperationException
  {
    super.terminate();
    resourceManager = null;
  }

  public UamsService createService()
  {
    return new UamsEncryptionImpl();
  }

  /**
   * Symmetric JCE encryption with the stored resource's algorithm (and its mode and padding,
   * when set) and the resource's current key.
   */
  protected class UamsEncryptionImpl extends UamsKeyAbstractEncryptionImpl
  {
    protected UamsEncryptionImpl()
    {
      super();
    }

    protected UamsCryptoResource getUamsCryptoResource(Object owner, String resName, UamsProperties temp)
      throws UamsSecurityException, UamsOperationException
    {
      // A name without the crypto resource type prefix gets it, joined by '.'; "db" becomes the
      // prefix + ".db", while an already prefixed name is kept as it is.
      String name = resName.startsWith(UamsCryptoResource.CRYPTO_RES_TYPE) ? resName
        : UamsCryptoResource.CRYPTO_RES_TYPE + '.' + resName;
      UamsObject res;
      try {
        res = resourceManager.getObject(m_secret, name);
      } catch (UamsNotFoundException e) {
        // Not found and other storage failures are told apart only in the message; both become
        // operation exceptions.
        throw new UamsOperationException("Crypto resource " + name + " was not found.");
      } catch (UamsException e) {
        throw new UamsOperationException(UamsException.getNestedMessage("Failed to get crypto resource " + name + ": ", e));
      }
      if (!(res instanceof UamsCryptoResource))
        throw new UamsOperationException("Resource " + name + " is not a crypto resource.");
      return (UamsCryptoResource) res;
    }

    /**
     * @return "&lt;key&gt;.&lt;resource&gt;.&lt;n&gt;", n one above the current key's number
     */
    protected String createCryptoKeyName(Object subject, UamsCryptoResource resource) throws UamsOperationException
    {
      // The number after the last '.' of the current key id, plus one; with no current key the
      // count starts at 0.
      String current = resource.getCurrentKeyId();
      long num = 0;
      if (current != null) {
        try {
          // For a current key "<key>.db.4" the new number is 5.
          num = Long.parseLong(current.substring(current.lastIndexOf('.') + 1)) + 1;
        } catch (NumberFormatException e) {
          // A current key id whose tail is not a number stops key creation.
          throw new UamsOperationException("Bad key name " + current + " of " + resource.getName());
        }
      }
      // The type prefix is cut from the resource name, so "<type>.db" with num 5 gives
      // "<key>.db.5".
      return "<key>" + resource.getName().substring(UamsCryptoResource.CRYPTO_RES_TYPE.length()) + '.' + num;
    }

    protected void updateCryptoResource(Object subject, UamsCryptoResource resource) throws UamsOperationException
    {
      try {
        // Stores the resource so its new current key id persists.
        resourceManager.setObject(m_secret, resource);
      } catch (UamsException e) {
        throw new UamsOperationException(UamsException.getNestedMessage("Failed to store crypto resource " + resource.getName() + ": ", e));
      }
    }

    protected byte[] encryptMessageWithKey(Object subject, UamsCryptoResource resource, byte[] message,
                                           UamsProperties attributes, UamsCryptoKey key)
      throws UamsOperationException
    {
      return doCipher(Cipher.ENCRYPT_MODE, resource, message, key);
    }

    protected byte[] decryptMessageWithKey(Object subject, UamsCryptoResource resource, byte[] message,
                                           UamsProperties attributes, UamsCryptoKey key)
      throws UamsOperationException
    {
      return doCipher(Cipher.DECRYPT_MODE, resource, message, key);
    }

    private byte[] doCipher(int mode, UamsCryptoResource resource, byte[] message, UamsCryptoKey key)
      throws UamsOperationException
    {
      // Mode and padding are added only when both are set; otherwise the bare algorithm name
      // leaves them to the provider's defaults.
      String transformation = resource.getAlgorithmName();
      if (resource.getAlgorithmMode() != null && resource.getAlgorithmPadding() != null)
        transformation += "/" + resource.getAlgorithmMode() + "/" + resource.getAlgorithmPadding();
      try {
        Cipher cipher = Cipher.getInstance(transformation);
        // The first block-size bytes of the message are the IV and the rest is ciphertext: with a
        // 16-byte block and 48 bytes, the IV is bytes 0–15 and bytes 16–47 are decrypted.
        if (mode == Cipher.DECRYPT_MODE && usesIv(resource)) {
          int n = cipher.getBlockSize();
          cipher.init(mode, getSecretKey(key), new IvParameterSpec(message, 0, n));
          return cipher.doFinal(message, n, message.length - n);
        }
        // In encrypt mode, an IV mode such as CBC gets a random IV from the JCE, which getIV then
        // returns.
        cipher.init(mode, getSecretKey(key));
        byte[] out = cipher.doFinal(message);
        byte[] iv = cipher.getIV();
        // Uses the same usesIv test as decryption, so a resource's encrypted and decrypted formats
        // match.
        if (mode == Cipher.ENCRYPT_MODE && iv != null && usesIv(resource)) {
          byte[] joined = new byte[iv.length + out.length];
          System.arraycopy(iv, 0, joined, 0, iv.length);
          System.arraycopy(out, 0, joined, iv.length, out.length);
          return joined;
        }
        return out;
      } catch (UamsOperationException e) {
        throw e;
      } catch (Exception e) {
        throw new UamsOperationException("Cipher " + transformation + " of " + resource.getName() + " failed: " + e);
      }
    }

    private boolean usesIv(UamsCryptoResource resource)
    {
      String m = resource.getAlgorithmMode();
      // Any mode other than ECB or NONE is taken to need an IV, but only when a padding is set as
      // well.
      return m != null && resource.getAlgorithmPadding() != null
        && !"ECB".equalsIgnoreCase(m) && !"NONE".equalsIgnoreCase(m);
    }

    /**
     * @return the JCE key of the stored crypto key
     */
    protected SecretKeySpec getSecretKey(UamsCryptoKey cryptoKey) throws UamsOperationException
    {
      // The stored key bytes are used directly as the JCE key of the key's own algorithm.
      byte[] formatted = cryptoKey.getFormattedKey();
      if (formatted == null)
        throw new UamsOperationException("Key " + cryptoKey.getName() + " has no key data.");
      return new SecretKeySpec(formatted, cryptoKey.getCryptoAlgorithm());
    }
  }
}

/*
 * Wraps another key and forwards every call to it, except two. getFormattedKey treats the wrapped
 * key's bytes as password-encrypted and decrypts them with the spec's password, salt and count on
 * every call. clone always refuses. Setters change the wrapped key, so those changes are visible
 * through getUamsCryptoKey.
 */
package mellano.uamsimpl.shared.service.crypto;

import mellano.uams.crypto.UamsCryptoKey;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

public class UamsPBECryptoKeyImpl implements UamsCryptoKey
{
  /**
   * Key whose formatted bytes are stored in encrypted form.
   */
  private UamsCryptoKey cryptoKey = null;

  private UamsPBECryptoSpec cryptoSpec = null;

  public UamsPBECryptoKeyImpl(UamsCryptoKey inCryptoKey,
                              UamsPBECryptoSpec inCryptoSpec)
  {
    cryptoKey = inCryptoKey;
    cryptoSpec = inCryptoSpec;
  }

  /**
   * Returns the wrapped key itself, whose getFormattedKey gives the still-encrypted bytes.
   */
  public mellano.uams.crypto.UamsCryptoKey getUamsCryptoKey()
  {
    return cryptoKey;
  }

  // mellano.uams.crypto.UamsCryptoKey interface methods.
  ////////////////////////////////////////////////////////////////////////////

  public byte[] getFormattedKey()
  {
    // Decrypted afresh on each call; no plain copy is kept in this object.
    byte[] key = cryptoKey.getFormattedKey();

    try
    {
      key = mellano.uamsimpl.shared.service.crypto.UamsPBEncryptionHelper
        .decryptMessage(key, cryptoSpec.getPassword(), cryptoSpec.getSalt(),
                        cryptoSpec.getCount());
    }
    catch (mellano.uams.UamsOperationException e)
    {
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ENCRYPTION_SERVICE, "Failed to decrypt formated key "
                                + cryptoKey.getName());
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ENCRYPTION_SERVICE, e);
      // A failed decryption is logged with the key name and returns null instead of throwing, so
      // callers must check for null.
      key = null;
    }

    return key;
  }

  public java.lang.String getName()
  {
    return cryptoKey.getName();
  }

  public void verify()
    throws mellano.uams.UamsVerificationException
  {
    cryptoKey.verify();
  }

  public long getExpiration()
  {
    return cryptoKey.getExpiration();
  }

  public void setExpiration(long time)
  {
    cryptoKey.setExpiration(time);
  }

  public void setFlags(long flags)
  {
    cryptoKey.setFlags(flags);
  }

  public void clearFlags(long flags)
  {
    cryptoKey.clearFlags(flags);
  }

  public boolean getFlags(long flags)
  {
    return cryptoKey.getFlags(flags);
  }

  public long getUsageCounter()
  {
    return cryptoKey.getUsageCounter();
  }

  public void updateUsageCounter()
  {
    cryptoKey.updateUsageCounter();
  }

  public java.lang.String getCryptoAlgorithm()
  {
    return cryptoKey.getCryptoAlgorithm();
  }

  public java.lang.String getCryptoFormat()
  {
    return cryptoKey.getCryptoFormat();
  }

  public java.lang.String getCryptoAlgorithmMode()
  {
    return cryptoKey.getCryptoAlgorithmMode();
  }

  public java.lang.String getCryptoAlgorithmPadding()
  {
    return cryptoKey.getCryptoAlgorithmPadding();
  }

  public boolean getUpdatedFlags(long flags)
  {
    return cryptoKey.getUpdatedFlags(flags);
  }

  public long getCreationDate()
  {
    return cryptoKey.getCreationDate();
  }

  public long flagsToLong()
  {
    return cryptoKey.flagsToLong();
  }

  public int getLength()
  {
    return cryptoKey.getLength();
  }

  public void setName(String name)
  {
	cryptoKey.setName(name);

  }

  public Object clone()
               throws CloneNotSupportedException
  {
    // Always throws, so this wrapper cannot be duplicated through clone.
    throw new CloneNotSupportedException();
  }
}

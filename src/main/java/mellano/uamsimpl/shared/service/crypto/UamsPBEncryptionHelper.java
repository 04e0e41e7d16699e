/*
 * Two matching static methods encrypt or decrypt a whole message in one doFinal call with
 * PBEWithMD5AndDES. The key comes from the password, and the salt and count are the cipher
 * parameters, so decryption returns the original bytes only when all three match the values used
 * to encrypt. Any exception along the way, such as a missing algorithm provider, a bad salt or a
 * padding error, is wrapped with code 1600035 for encryption or 1600036 for decryption, logged,
 * and thrown.
 */
package mellano.uamsimpl.shared.service.crypto;

import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

public class UamsPBEncryptionHelper
{
  public static byte[] encryptMessage(byte[] message, char[] password,
                                      byte[] salt, int count)
                               throws UamsOperationException
  {
    byte[] encryptedMessage = null;

    try
    {
      // This algorithm expects an 8-byte salt, the length UamsPBECryptoSpec enforces.
      javax.crypto.spec.PBEParameterSpec pbeParams = new javax.crypto.spec.PBEParameterSpec(salt, count);
      javax.crypto.spec.PBEKeySpec pbeKeySpec = new javax.crypto.spec.PBEKeySpec(password);
      javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory.getInstance("PBEWithMD5AndDES");
      javax.crypto.SecretKey pbeSecretKey = keyFactory.generateSecret(pbeKeySpec);
      javax.crypto.Cipher pbeCipher = javax.crypto.Cipher.getInstance("PBEWithMD5AndDES");
      pbeCipher.init(javax.crypto.Cipher.ENCRYPT_MODE, pbeSecretKey, pbeParams);
      encryptedMessage = pbeCipher.doFinal(message);
    }
    catch (Exception e)
    {
      UamsOperationException oe = new UamsOperationException(1600035, e);
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ENCRYPTION_SERVICE, oe);
      throw oe;
    }

    return encryptedMessage;
  }

  public static byte[] decryptMessage(byte[] message, char[] password,
                                      byte[] salt, int count)
                               throws UamsOperationException
  {
    byte[] decryptedMessage = null;

    try
    {
      javax.crypto.spec.PBEParameterSpec pbeParams = new javax.crypto.spec.PBEParameterSpec(salt, count);
      javax.crypto.spec.PBEKeySpec pbeKeySpec = new javax.crypto.spec.PBEKeySpec(password);
      javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory.getInstance("PBEWithMD5AndDES");
      javax.crypto.SecretKey pbeSecretKey = keyFactory.generateSecret(pbeKeySpec);
      javax.crypto.Cipher pbeCipher = javax.crypto.Cipher.getInstance("PBEWithMD5AndDES");
      pbeCipher.init(javax.crypto.Cipher.DECRYPT_MODE, pbeSecretKey, pbeParams);
      // A wrong password or damaged input usually fails the padding check here, which surfaces as
      // code 1600036.
      decryptedMessage = pbeCipher.doFinal(message);
    }
    catch (Exception e)
    {
      UamsOperationException oe = new UamsOperationException(1600036, e);
      DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ENCRYPTION_SERVICE, oe);
      throw oe;
    }

    return decryptedMessage;
  }
}

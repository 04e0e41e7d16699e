/*
 * Contract for turning bytes into an encrypted string and a string back into bytes. The algorithm
 * name and a UamsCryptoSpec holding the parameters are passed with each call, so one service can
 * serve different settings.
 */
package mellano.uamsimpl.shared.service.crypto;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

public interface UamsExtendedEncryptionService extends UamsService
{
  public String encryptMsg(Object caller, String algorithm, byte[] inBytes,
                           UamsCryptoSpec spec)
    throws UamsSecurityException, UamsOperationException;

  public byte[] decryptMsg(Object caller, String algorithm, String inString,
                           UamsCryptoSpec spec)
    throws UamsSecurityException, UamsOperationException;
  
  public boolean isEncrypted(Object caller, String algorithm, String inString,
                                  UamsCryptoSpec spec)
           throws UamsSecurityException, UamsOperationException;
}

/*
 * Module whose service encrypts bytes into NonRFCBase64 text and decrypts such text back into
 * bytes, using UamsPBEncryptionHelper. The spec must be a UamsPBECryptoSpec, which supplies the
 * password, salt and count. The purpose argument (the interface's algorithm name) appears only in
 * error messages; the cipher itself is fixed inside the helper.
 */
package mellano.uamsimpl.shared.service.crypto;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

public class UamsPBECryptoModule extends UamsAbstractModule
{
  protected UamsService createService()
                           throws UamsOperationException
  {
    return new UamsPBECryptoImpl();
  }

  protected class UamsPBECryptoImpl implements UamsExtendedEncryptionService
  {
    public String encryptMsg(Object caller, String purpose, byte[] data,
                             UamsCryptoSpec spec)
           throws UamsSecurityException, UamsOperationException
    {
      // Any other spec type, including null, fails with code 1600024, carrying the caller's string
      // form and the purpose.
      if (!(spec instanceof UamsPBECryptoSpec))
      {
        throw new UamsOperationException(1600024,
                                         new String[]
        {caller + "", purpose});
      }
      UamsPBECryptoSpec pbeSpec = (UamsPBECryptoSpec)spec;

      return NonRFCBase64.encode(UamsPBEncryptionHelper.encryptMessage(data, pbeSpec.getPassword(), pbeSpec.getSalt(), pbeSpec.getCount()));
    }

    public byte[] decryptMsg(Object caller, String purpose, String data,
                             UamsCryptoSpec spec)
           throws UamsSecurityException, UamsOperationException
    {
      if (!(spec instanceof UamsPBECryptoSpec))
      {
        throw new UamsOperationException(1600024,
                                         new String[]
        {caller + "", purpose});
      }
      UamsPBECryptoSpec pbeSpec = (UamsPBECryptoSpec)spec;
      // The empty array is only a starting value; it is replaced by the decoded bytes, or the
      // method throws.
      byte[] dataToDecrypt = new byte[0];

      try
      {
        dataToDecrypt = NonRFCBase64.decode(data);
      }
      catch (UamsIllegalArgumentException ie)
      {
        // Text that NonRFCBase64 cannot decode is reported as code 1600005, with the decoding
        // error attached.
        throw new UamsOperationException(1600005,
                                         new String[]
        {caller + "", purpose}, ie);
      }

      return UamsPBEncryptionHelper.decryptMessage(dataToDecrypt, pbeSpec.getPassword(), pbeSpec.getSalt(), pbeSpec.getCount());
    }

    public boolean isEncrypted(Object caller, String purpose, String data,
                               UamsCryptoSpec spec)
             throws UamsSecurityException, UamsOperationException
    {
      // Answers true for any input without looking at data or spec.
      return true;
    }
  }
}

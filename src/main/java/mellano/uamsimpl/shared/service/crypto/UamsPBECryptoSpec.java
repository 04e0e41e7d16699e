/*
 * Immutable holder for password-based encryption parameters: a password of at least 4 characters,
 * an 8-byte salt and an iteration count of at least 1. Construction fails on any other input. The
 * arrays are stored and returned as given, not copied.
 */
package mellano.uamsimpl.shared.service.crypto;

import mellano.uams.UamsIllegalArgumentException;

public class UamsPBECryptoSpec implements UamsCryptoSpec
{
  private char[] password = null;

  private byte[] salt = null;

  /**
   * The default of 20 is always overwritten, since the constructor is the only way to build this
   * object.
   */
  private int count = 20;

  public UamsPBECryptoSpec(char[] inPassword, byte[] inSalt, int inCount)
                    throws UamsIllegalArgumentException
  {
    if (inPassword == null || inPassword.length < 4 || inSalt == null ||
      inSalt.length != 8 || inCount < 1)
    {
      throw new UamsIllegalArgumentException(
        "Invalid constructor parameters. None should be null and salt should be 8 bytes long.");
    }
    password = inPassword;
    salt = inSalt;
    count = inCount;
  }

  public char[] getPassword()
  {
    return password;
  }

  public byte[] getSalt()
  {
    return salt;
  }

  public int getCount()
  {
    return count;
  }
}

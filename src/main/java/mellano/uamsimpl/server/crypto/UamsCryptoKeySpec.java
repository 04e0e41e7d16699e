/*
 * Describes one crypto key as a value object that implements UamsObjectSpec. It holds the key's
 * algorithm, mode, padding, length and, optionally, its format, creation and expiration times,
 * flags, usage counter and encoded key bytes. Values come in only through the three constructors
 * and go out through getters, since the class has no setters. Any field a constructor does not
 * take stays null or 0.
 */
package mellano.uamsimpl.server.crypto;

import mellano.uams.storage.UamsObjectSpec;

public class UamsCryptoKeySpec
  implements UamsObjectSpec
{
  /**
   * Fields are package-private, so other classes in this package can read or overwrite them
   * directly, not only through the constructors and getters.
   */
  String algorithm       = null;
  String algorithmMode   = null;
  String algorithmPadding = null;
  int    length          = 0;
  String format          = null;
  long   creationDate    = 0;
  long   expirationDate  = 0;
  long   flags           = 0;
  long   usageCounter    = 0;
  byte[] formattedKey    = null;
  
  
  /**
   * Shortest form: mode, padding and all metadata stay null or 0, and getFormattedKey returns
   * null.
   */
  public UamsCryptoKeySpec(String algorithm, int length)
  {
    this.algorithm = algorithm;
    this.length    = length;
  }
  
  public UamsCryptoKeySpec(String algorithm, String algorithmMode, String algorithmPadding, int length)
  {
    this.algorithm       = algorithm;
    this.algorithmMode   = algorithmMode;
    this.algorithmPadding = algorithmPadding;
    this.length          = length;
  }
  
  
  public UamsCryptoKeySpec(String algorithm, String algorithmMode, String algorithmPadding, int length,
                   String format, long creationDate, long expirationDate,
                   long flags, long usageCounter, byte[] formattedKey)
  {
    this.algorithm       = algorithm;
    this.algorithmMode   = algorithmMode;
    this.algorithmPadding = algorithmPadding;
    this.length          = length;
    this.format          = format;
    this.creationDate    = creationDate;
    this.expirationDate  = expirationDate;
    this.flags           = flags;
    this.usageCounter    = usageCounter;
    this.formattedKey    = formattedKey;
  }
  
  
  
  public String getAlgorithm()
  {
    return algorithm;
  }
  
  public String getAlgorithmMode()
  {
    return algorithmMode;
  }
  
  public String getAlgorithmPadding()
  {
    return algorithmPadding;
  }
  
  public int getLength()
  {
    return length;
  }
  
  public String getFormat()
  {
    return format;
  }
  
  public long getCreationDate()
  {
    return creationDate;
  }
  
  public long getExpirationDate()
  {
    return expirationDate;
  }
  
  
  public long getFlags()
  {
    return flags;
  }
  
  public long getUsageCounter()
  {
    return usageCounter;
  }
  
  /**
   * Returns the stored array itself, so a caller that changes its bytes also changes this spec.
   */
  public byte[] getFormattedKey()
  {
    return formattedKey;
  }
  
   
}

package mellano.uamsimpl.server.crypto;

import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * UAMS Crypto Key implementation.
 */
public class UamsCryptoKeyImpl extends UamsPrincipalImpl 
  implements UamsCryptoKey, Serializable, Cloneable, UamsSerializable
{
  /**
   * Changing this value stops previously serialized keys from deserializing.
   */
  static final long serialVersionUID = -5635262663286104545L;
  private byte[] m_formattedKey = null;

  private String m_algorithm = null;
  private String m_algorithmMode = null;
  private String m_algorithmPadding = null;
  private String m_format = null;

  private long   m_creationDate   = 0;
  private long   m_expiration     = 0;  
  private long   m_flags          = 0;
  
  private int     m_length         = 0;
  private long    m_usageCounter   = 0;

  /**
   * Once set there is no way to clear it. Setters guarded by it silently ignore changes instead of
   * throwing.
   */
  private boolean readOnly = false;
  public UamsCryptoKeyImpl(){}

  public UamsCryptoKeyImpl(String name)
  {
    super(name);
  }

  /**
   * Verifies the content of the principal.
   * Must throw UamsVerificationException if the content is not valid.
   */
  public void verify() throws UamsVerificationException
  {
    // A null or empty name fails verification.
    if( m_name == null || m_name.equals("") )
    {
      throw new UamsVerificationException("The key is not defined");
    }
  }

  /**
   * Returns the key expiration time.
   * @return The expiration time of the key.
   */
  public long getExpiration()
  {
    return m_expiration;
  }

  /**
   * Sets the expiration time of the key.
   * @param expiration The expiration time of the key.
   */
  public void setExpiration(long expiration)
  {
    // Not blocked by the read-only state, unlike the setters below.
    m_expiration = expiration;
  }

  /**
   * Checks the key's expiration based on current time.
   * @param time The current time.
   * @return true if expired.
   */
  private boolean isExpired(long time)
  {
    // Zero means the key never expires. A key whose expiration equals the given time is not yet
    // expired.
    if( m_expiration == 0 ) return false;
    else return m_expiration < time;
  }

  /**
   * Sets key status flags.
   * @param flags Attribute bits to set.
   */
  public void setFlags(long flags)
  {
    // Bits are OR-ed in, so existing bits are kept. Use clearFlags to remove them.
    m_flags |= flags;
  }

  /**
   * Clears key status flags.
   * @param flags Attribute bits to clear.
   */
  public void clearFlags(long flags)
  {
    m_flags &= (~flags);      
  }

  /**
   * Gets key status flags.
   * @param flags Attribute bits to check.
   * @return true if all of the flags in the parameter are set
   */
  public boolean getFlags(long flags)
  {
    // True only when every requested bit is set. With m_flags 0b1010, asking for 0b0010 gives true
    // and 0b0011 gives false. Asking for 0 is always true.
    return (flags & ~m_flags) == 0;
  }

  /**
   * Returns key's usage counter.
   *
   * @return The usage counter
   */
  public long getUsageCounter()
  {
    return m_usageCounter;
  }

  /**
   * Updates key's usage counter.
   */
  public void updateUsageCounter()
  {
    // At Long.MAX_VALUE - 1 the counter resets to 0 and then increments to 1, so it never reaches
    // Long.MAX_VALUE and restarts at 1 after wrapping.
    if ( m_usageCounter == Long.MAX_VALUE - 1 )
    {
      m_usageCounter = 0;
    }
    m_usageCounter++;
  }

  /**
   * Gets formatted form of the key.
   * @return The formatted key.
   */
  public byte[] getFormattedKey()
  {
    return m_formattedKey;
  }

  /**
   * Returns key's cryptographic algorithm.
   * @return  The cryptographic algorithm (such as DES, AES...).
   */
  public String getCryptoAlgorithm()
  {
    return m_algorithm;
  }

  /**
   * Returns key's cryptographic algorithm mode.
   * @return  The cryptographic algorithm mode (such as CBC).
   */
  public String getCryptoAlgorithmMode()
  {
    return m_algorithmMode;
  }

  /**
   * Returns key's cryptographic algorithm padding.
   * @return  The cryptographic algorithm padding.
   */
  public String getCryptoAlgorithmPadding()
  {
    return m_algorithmPadding;
  }

  /**
   * Returns the key cryptographic format.
   * @return The key encoding.
   */
  public String getCryptoFormat()
  {
    return m_format;
  }

  /**
   * Returns true if status bits are set.
   * Also refreshes dynamic status bits such as the expired bit, that is
   * dependent on timer.
   * @param  bits Status bits to check
   * @return true if match to all status bits.
   */
  public boolean getUpdatedFlags(long bits)
  {
    updateDynamicFlags();
    return getFlags(bits);
  }

  /**
   * Get the key's creation date.
   * @return Creation date (system time).
   */
  public long getCreationDate()
  {
    return m_creationDate;
  }

  /**
   * The expired bit is refreshed before the raw flags are returned.
   */
  public long flagsToLong()
  {
    updateDynamicFlags();
    return m_flags;
  }

  /**
   * Returns cryptographic key's length.
   * @return The key length.
   */
  public int getLength()
  {
    return m_length;
  }

  // 16 is the expired status bit
  private void updateDynamicFlags()
  {
    // Bit 16 is recomputed from the current time on every call. Plain getFlags does not refresh it
    // and may report a stale expiry state.
    if ( isExpired( System.currentTimeMillis() ) )
    {
      setFlags( 16L );
    }
    else
    {
      clearFlags( 16L );
    }
  }

  /**
   * Sets the key's name.
   * @param name a name
   */
  public void setName(String name)
  {
    if ( readOnly ) return;
    m_name = trimName( name );
 }

  public void setAlgorithm(String alg)
  {
    if ( readOnly ) return;
    m_algorithm = alg;
  }

  public void setAlgorithmMode(String mode)
  {
    if ( readOnly ) return;
    m_algorithmMode = mode;
  }

  public void setAlgorithmPadding(String padding)
  {
    if ( readOnly ) return;
    m_algorithmPadding = padding;
  }

  public void setFormat(String format)
  {
    if ( readOnly ) return;
    m_format = format;
  }

  public void setLength(int length)
  {
    if ( readOnly ) return;
    m_length = length;
  }

  public void setFormattedKey(byte[] key)
  {
    if ( readOnly ) return;
    m_formattedKey = key;
  }

  public void setCreationDate(long date)
  {
    if ( readOnly ) return;
    m_creationDate = date;
  }

  public void setUsageCounter(long counter)
  {
    if ( readOnly ) return;
    m_usageCounter = counter;
  }

  /**
   * Irreversible for this instance.
   */
  public void setReadOnly()
  {
    readOnly = true;
  }


}

/*
 * Holds the settings of a crypto resource: algorithm, mode, padding, key length, message and key
 * expiration, key usage limit, and two bit masks of header and trailer attributes. It also tracks
 * the current key id and a fixed-size history of recent key ids. Every constructor hands its
 * arguments to UamsResourceImpl, then calls init to allocate the history array. setCurrentKeyId
 * uses isInHistory to decide whether the incoming id shifts into the history. toString prints all
 * of this and turns the attribute bits into names.
 */
package mellano.uamsimpl.server.crypto;

import mellano.uams.crypto.UamsCryptoResource;
import mellano.uamsimpl.shared.obj.impl.UamsResourceImpl;

public class UamsCryptoResourceImpl extends UamsResourceImpl
                                    implements UamsCryptoResource 
{

  /**
   * A fixed serialVersionUID keeps already serialized instances readable; changing it makes Java
   * serialization reject them.
   */
  static final long serialVersionUID = -3048601366391506706L;

  /**
   * These defaults (AES, 128-bit keys, 12 history slots) apply until a setter replaces them.
   */
  protected String    algorithmName     = "AES";
  protected String    algorithmMode     = null;
  protected String    algorithmPadding  = null;
  protected long      messageExpiration = 0;
  protected int       keyLength         = 128;
  protected long      keyExpiration     = 0;
  protected long      keyUsageLimit     = 0;
  protected int       keyHistoryLength  = 12;
  /**
   * Newest id sits at index 0; unused slots are null.
   */
  protected String [] keyHistory;
  protected String    currentKeyId      = null;
  /**
   * Bit masks; toString names bits 1, 2, 4 and 8 of each.
   */
  protected long      headerAttributes  = 0;
  protected long      trailerAttributes = 0;

  public UamsCryptoResourceImpl()
  {
    super();
    init();
  }
    
  public UamsCryptoResourceImpl(String rid)
  {
    super(rid);
    init();
  }
  
  public UamsCryptoResourceImpl(String rid, String role)
  {
    super(rid, role);
    init();
  }
  
  public UamsCryptoResourceImpl(String     providerId,
                           String     resourceId,
                           String     type)
  {
    super(providerId, resourceId, type);
    init();
  }
 
  public UamsCryptoResourceImpl(String     providerId,
                           String     resourceId,
                           String     type,
                           char       separator)
  {
    super(providerId, resourceId, type, separator);
    init();
  }
  
  /**
   * Runs after field initializers, so the array gets the default 12 slots unless a subclass
   * changes keyHistoryLength first.
   */
  private void init()
  {
    this.keyHistory         = new String[keyHistoryLength];
    
  }
  
  public String getAlgorithmName()
  {
    return algorithmName;
  }
  
  public void setAlgorithmName(String name)
  {
    algorithmName = name;
  }
  
  
  public String getAlgorithmMode()
  {
    return algorithmMode;
  }
  
  public void setAlgorithmMode(String mode)
  {
    algorithmMode = mode;
  }

  
  public String getAlgorithmPadding()
  {
    return algorithmPadding;
  }
  
  public void setAlgorithmPadding(String padding)
  {
    algorithmPadding = padding;
  }
  
  
  
  public long getMessageExpiration() 
  {
    return messageExpiration;
  }
  
  public void setMessageExpiration(long msgExp)
  {
    messageExpiration = msgExp;
  }
  
  public int getKeyLength ()
  {
    return keyLength;
  }
  
  public void setKeyLength (int keyLen)
  {
    keyLength = keyLen;
  }
  
  public long getKeyExpiration()
  {
    return keyExpiration;
  }
  
  
  public void setKeyExpiration(long keyExp)
  {
    keyExpiration = keyExp;
  }
  
  
  public long getKeyUsageLimit()
  {
    return keyUsageLimit;
  }
  
  
  public void setKeyUsageLimit(long keyUsage)
  {
    keyUsageLimit = keyUsage;
  }
  
  public int getKeyHistoryLength()
  {
    return keyHistoryLength;
  }
  
  /**
   * Only stores the number; the array keeps its size until setCurrentKeyId builds a new one of
   * this length for an id not yet seen.
   */
  public void setKeyHistoryLength(int len)
  {
    keyHistoryLength = len;
  }
  
  
  public String [] getKeyHistory()
  {
    return keyHistory;
  }
  
  /**
   * Stores the reference as given; isInHistory and setCurrentKeyId read its length, so a null
   * array makes them throw NullPointerException.
   */
  public void setKeyHistory(String [] hist)
  {
    keyHistory = hist;
  }
  
  public String getCurrentKeyId()
  {
    return currentKeyId;
  }
  
  // A key not yet in the history is pushed to its front; the oldest entry drops off.
  public void setCurrentKeyId(String currKey)
  {
    // A new id goes into a fresh array of the configured length, not into the old one.
    String [] keyHist = new String[keyHistoryLength];
    int currSize = keyHistoryLength - 1;
    // At most keyHistoryLength - 1 old ids are kept, capped by the current array size. With length
    // 12 and a 12-slot array, realSize is 11: slots 0..10 move to 1..11 and the old slot 11 is
    // dropped. With length 3 and a 12-slot array, realSize is 2. keyHistoryLength must be at least
    // 1, because 0 gives realSize -1 and arraycopy throws.
    int realSize = currSize > keyHistory.length ? keyHistory.length : currSize;
    
    if (isInHistory(currKey))
    {
      System.arraycopy(keyHistory, 0, keyHist, 0, realSize);
    }
    else
    {
      // Copying to offset 1 leaves index 0 free for the new id.
      System.arraycopy(keyHistory, 0, keyHist, 1, realSize);
      keyHist[0] = currKey;
      setKeyHistory(keyHist);
    }
    currentKeyId = currKey;
  }
  
  public long getHeaderAttributes()
  {
    return headerAttributes;
  }
  
  /**
   * ORs bits in and keeps those already set; for example, mask 1 set with 4 becomes 5. Use
   * clearHeaderAttributes to remove bits.
   */
  public void setHeaderAttributes(long attrs)
  {
    headerAttributes |= attrs;
  }
  
  
  /**
   * Clears only the given bits; for example, mask 5 cleared with 1 becomes 4.
   */
  public void clearHeaderAttributes(long attrs)
  {
    headerAttributes &= ~attrs;
  }
  
  
  public long getTrailerAttributes()
  {
    return trailerAttributes;
  }
  
  
  public void setTrailerAttributes(long attrs)
  {
    trailerAttributes |= attrs;
  }
  
  
  public void clearTrailerAttributes(long attrs)
  {
    trailerAttributes &= ~attrs;
  }
  

  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append(super.toString());
    buff.append("\nalgorithmName = "  + algorithmName);
    buff.append("\nalgorithmMode = "  + algorithmMode);
    buff.append("\nalgorithmPadding = "  + algorithmPadding);
    buff.append("\nmessageExpiration = "  + messageExpiration);
    buff.append("\nkeyLength = "  + keyLength);
    buff.append("\nkeyExpiration = "  + keyExpiration);
    buff.append("\nkeyUsageLimit = "  + keyUsageLimit);
    buff.append("\nkeyHistoryLength = "  + keyHistoryLength);
    
    if (keyHistory == null)
    {
      buff.append("\nkeyHistory = " + keyHistory);
    }
    else
    {
      buff.append("\nkeyHistory = ");
      for (int i = 0; i < keyHistory.length; i++)
      {
        buff.append("\n\t" + keyHistory[i]);
      } 
    }
    
    buff.append("\ncurrentKeyId = "  + currentKeyId);
    
    
    buff.append("\nheader attributes");
    
    // Each set header bit adds one named line, and unset bits add nothing; for example, mask 6
    // prints DIGEST and EXPIRATION.
    buff.append((headerAttributes & 1L) == 0 ? "" : "\n\tUSER ATTRIBUTE");
    buff.append((headerAttributes & 2L) == 0 ? "" : "\n\tDIGEST ATTRIBUTE");
    buff.append((headerAttributes & 4L) == 0 ? "" : "\n\tEXPIRATION ATTRIBUTE");
    buff.append((headerAttributes & 8L) == 0 ? "" : "\n\tCREATION ATTRIBUTE");

    
    buff.append("\ntrailer attributes");
    // Trailer bit 2 is printed as ROLE, where the header's bit 2 is DIGEST; the other bits share
    // names.
    buff.append((trailerAttributes & 1L) == 0 ? "" : "\n\tUSER ATTRIBUTE");
    buff.append((trailerAttributes & 2L) == 0 ? "" : "\n\tROLE ATTRIBUTE");
    buff.append((trailerAttributes & 4L) == 0 ? "" : "\n\tEXPIRATION ATTRIBUTE");
    buff.append((trailerAttributes & 8L) == 0 ? "" : "\n\tCREATION ATTRIBUTE");
    
    buff.append("\n");
    
    return buff.toString();
  }
  
  
  /**
   * Linear scan that skips null slots; a null keyId never matches, because equals(null) is false.
   */
  protected boolean isInHistory(String keyId)
  {
    boolean result = false;
    for (int i = 0; i < keyHistory.length; i++)
    {
    	if (keyHistory[i] != null && keyHistory[i].equals(keyId))
    	{
    	  result = true;
    	  break;
    	}
    }
    return result;
  } 
  
}

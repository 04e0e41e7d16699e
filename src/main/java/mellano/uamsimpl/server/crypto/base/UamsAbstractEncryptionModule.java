package mellano.uamsimpl.server.crypto.base;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.crypto.UamsCryptoResource;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.service.text.StringMarkerService;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.text.PropertiesFormatter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * This class functions as a base class for implementing encryption and decryption 
 * implementation modules. 
 * <br>
 * Note that the encrypted message is formatted as readable string content.
 */ 

public class UamsAbstractEncryptionModule extends UamsAbstractModule 
{
  /**
   * Constructor
   */
  public UamsAbstractEncryptionModule() {}
  
  /**
   * Looks up the configured string marker service and prepares the MD5 digest.
   */
  public void init(UamsModuleManagmentContext mCtx, UamsConfigProperties cfg) throws UamsOperationException
  {
    String markerStr = cfg.getString(PN_CRYPTO_MARKER, null);
    if(markerStr == null)
    {
      throw new UamsConfigurationException("Service " + PN_CRYPTO_MARKER + " was not configured.");
    }

    marker = (StringMarkerService)mCtx.lookup(markerStr);
    if(marker == null)
    {
      throw new UamsConfigurationException("Service " + markerStr + " was not found.");
    }

    try
    {
      mDigest = MessageDigest.getInstance("MD5");
    }
    catch(NoSuchAlgorithmException ex)
    {
      throw new UamsOperationException("UamsAbstractEncryptImpl: No digest algorithm MD5 found.");
    }
    super.init(mCtx, cfg);
  }
  
  /**
   * Releases the digest and the marker.
   */
  public void terminate() throws  UamsOperationException
  {
    super.terminate();
    mDigest = null;
    marker = null;
  }

  //key values definitions on internal properties
  /**
   * key for message content
   */
  public static final String KEY_MSG = "M";
  /**
   * key for message create date
   */
  public static final String KEY_CREATE_DATE = "C";
  /**
   * key for message expire date
   */
  public static final String KEY_EXPIRE_DATE = "E";
  /**
   * key for digest of encrypted content
   */
  public static final String KEY_DIGEST = "D";
  /**
   * key for the total length field
   */
  public static final String KEY_LENGTH = "L";
  /**
   * key for the user name
   */
  public static final String KEY_USER = "U";
  /**
   * key for the role name
   */
  public static final String KEY_ROLE = "R";
  
  /**
   * the digest message resource
   */
  protected MessageDigest mDigest = null;
  
  /**
   * the secret key
   */
  protected Object          m_secret = null;
  
  /**
   * The string marker.
   */
  protected StringMarkerService marker = null;
  
  public static final String PN_CRYPTO_MARKER = "crypto.marker";
  
  /**
   * This class is base abstract class implements pre encryption and post decryption
   * functionalities.
   */
  protected abstract class UamsAbstractEncryptionImpl implements UamsEncryptionService
  {
    
    /**
     * Constructor
     */
    public UamsAbstractEncryptionImpl() {}
  
    /**
     * This method is the template method for encrypting a clear text message.
     * A trailer is appended to the message, the result is encrypted, formatted 
     * and marked according to the encryption resource.<br>
     * The formatted content can also carry a digest of the encrypted data 
     * (based on the resource definitions).
     * <br>
     * Note that resource may be defined in expiration limit.
     * @param   owner   the requesting entity credential for the encryption
     * @param   resName the encryption resource name to use
     * @param   buffer  the plain content
     * @return  the encrypted content
     */
    public String encryptMsg(Object owner, String resName, byte[] buffer) 
                                 throws UamsSecurityException, UamsOperationException
    {
      UamsProperties    temp = new UamsProperties();
      UamsCryptoResource res = getUamsCryptoResource(owner, resName, temp);
      
      //checking things
      checkInputMessage(owner, res, buffer);
      checkEncryptPermissions(owner, res, temp);
      
      //do actual encryption
      byte[] trailer = getMessageTrailer(owner, res, buffer, temp);
      byte[] encrypted = encryptMessage(owner, res, getMessageToEncrypt(buffer, trailer, temp), temp);
      UamsProperties send = getContentToSend(owner, res, encrypted, temp);
      updateSendContent(owner, res, send, temp);
      return markEncryptedMessage(owner, res, formatSendContent(send, temp), temp);
    }

    /**
     * The counter operation of the encryptMsg. The begin operation is checking if the input 
     * message is realy encrypted. After successful it decrypt the content to the clear text.
     * It fits the encryption operation:
     * <ul>
     *  <li>Validate if it have the correct crypto resource marker</li>
     *  <li>Unmark and unformat the content</li>
     *  <li>Apply the permission and digest validations and stop
     *      if there's an error.</li>
     *  <li>Decrypt the message and unpack it.
     * </ul>
     * <br>
     * If the input message does not fit the encryption 
     * mark the operation will result with error. 
     * @param   owner   the requesting entity credential for the encryption
     * @param   resName the encryption resource name to use
     * @param   mesgStr  the encrypted content
     * @return  the clear message
     */
    public byte[] decryptMsg(Object owner, String resName, String mesgStr)
                                  throws UamsSecurityException, UamsOperationException
    {
      //initialization
      UamsProperties    temp = new UamsProperties();
      UamsCryptoResource res = getUamsCryptoResource(owner, resName, temp);
      
      //do actual decryption
      checkIfEncrypted(owner, res, mesgStr, temp);
      String unmarked = unmarkEncryptedContent(owner, res, mesgStr, temp);
      UamsProperties  content = unformatEncryptedMessage(owner, res, unmarked, temp);
      checkPreDecryptPermissions(owner, res, content, temp);
      byte[] encrypted = getEncryptedBytes(owner, res, content, temp);
      checkDigest(owner, res, encrypted, content, temp);
      byte[] decrypted = decryptMessage(owner, res, encrypted, content, temp);
      int len = getEncryptedMsgLength(decrypted);
      byte[] rc = extractDecryptedMessage(len, decrypted, res, content, temp);
      checkPostDecryptPermissions(owner, res, rc, extractDecryptedTrailer(len, decrypted, res, content, temp), content, temp);
      return rc;

    }

    /**
     * Checks if the input message is encrypted. The result is true or false.
     */
    public boolean isEncrypted(Object owner, String resId, String msg)
                           throws UamsSecurityException, UamsOperationException
    {
      return marker.isMarked(msg);
    }

    /**
     * returns the crypto resource from the parsed id with no additional checks or 
     * operation. This is entity is used until the validation.
     */
    protected abstract UamsCryptoResource getUamsCryptoResource(Object owner, String resName, UamsProperties temp)
                                          throws UamsSecurityException, UamsOperationException;

    /**
     * generates the message trailer content. Creation time, expiration time and 
     * the protecting role are added according to the crypto resource trailer attributes.
     */                                          
    protected byte[] getMessageTrailer(Object owner, UamsCryptoResource res, byte[] msg, UamsProperties temp) 
                               throws UamsOperationException
    {
      long attr = res.getTrailerAttributes();
      UamsProperties props = new UamsProperties();
      long crDat = System.currentTimeMillis();
      long expDate = (res.getMessageExpiration() == 0L)? 
                     0 : 
                     crDat + (res.getMessageExpiration() * 24 * 60 * 60 * 1000); //miliseconds in day
      if((attr & 8L) != 0)
      {
        props.put(KEY_CREATE_DATE, new Long(crDat));
      }
      if((attr & 4L) != 0)
      {
        props.put(KEY_EXPIRE_DATE, new Long(expDate));
      }
      if((attr & 2L) != 0)
      {
        String role = getProtectingRole(owner, res);
        if(role != null)
        {
          props.put(KEY_ROLE, role);
        }
      }
      return PropertiesFormatter.formatProperties(props).getBytes();
    }

    /**
     * returns the authorization context role that is used with the encryption for 
     * adding the role based security to the encrypted message. Note that this is not 
     * used on basic implementation.<br>
     * On implementations which is part of the supported authorization platform this 
     * is the protected role.
     * @param   owner   the invoker credentials
     * @param   res     the crypto resource context
     * @return  the role name
     */
    protected String getProtectingRole(Object owner, UamsCryptoResource res)
    {
      return null;
    }

    /**
     * This method builds the basic message to encrypt by adding the properties
     * trailer to the message.
     * The message and trailer is mapped in the following format: 
     * <ul><li>msg_length(4bytes)|msg_content|msg_trailer</li></ul>  
     */ 
    protected byte[] getMessageToEncrypt(byte[] msg, byte[] trailer, UamsProperties temp) 
                                 throws UamsOperationException
    {
      int msgSize = 4 + msg.length + trailer.length;
      byte[] rc = new byte[msgSize];
      byte[] msiz = intToBytes(msg.length);
      try
      {
        System.arraycopy(msiz, 0, rc, 0, msiz.length);
        System.arraycopy(msg, 0, rc, msiz.length, msg.length);
        System.arraycopy(trailer, 0, rc, msiz.length + msg.length, trailer.length);   
        return rc;
        
      }
      catch(Exception ex)
      {
        String def = 
                  "UamsEncryptionImpl error: formatting encrypted string error " + ex;
        UamsOperationException uex = new UamsOperationException(def);
        DebugLog.log("N/A", uex);
        throw uex;
      }
                                               
    }

    /**
     * This method actually encrypt the input message according to the algorithm.
     * Note that this is the leaf method for each other algorithms which should be 
     * implemented here.
     */ 
    protected abstract byte[] encryptMessage(Object owner, UamsCryptoResource res, 
                                             byte[] msg, UamsProperties temp)
                                             throws UamsOperationException;

    /**
     * This method is part of the encryptMsg encryption call. The output which
     * is based on this method is the result of the encryption and according to the 
     * resource definition. The operation grants the crypto resource definitions 
     * (such as digest, creation time etc).<br>
     * The default implementation is the following:
     * <ul><li>Attach creationDate if required</li>
     *     <li>Attach expirationDate if required</li>
     *     <li>Attach digest of the encrypted message if required</li>
     *     <li>Attach encrypted message</li>
     * </ul><br>
     * @param   owner     requesting entity
     * @param   res       the crypto reosurce entity
     * @param   encrypted the encrypted data
     * @param   temp      temporary properties
     * @return  the content to send
     */                                           
    protected UamsProperties getContentToSend(Object owner, UamsCryptoResource res, 
                   byte[] encrypted, UamsProperties temp) throws UamsOperationException
    {
      long attr = res.getHeaderAttributes();
      UamsProperties props = new UamsProperties();
      long crDat = System.currentTimeMillis();
      long expDate = (res.getMessageExpiration() == 0L)? 
                     0 : 
                     crDat + (res.getMessageExpiration() * 24 * 60 * 60 * 1000); //miliseconds in day
      if((attr & 8L) != 0)
      {
        props.put(KEY_CREATE_DATE, new Long(crDat));
      }
      if((attr & 4L) != 0)
      {
        props.put(KEY_EXPIRE_DATE, new Long(expDate));
      }
      if((attr & 2L) != 0)
      {
        byte[] digest = getDigest(owner, res, encrypted, temp);
        if(digest != null)
        {
          String strDig = NonRFCBase64.encode(digest);
          props.put(KEY_DIGEST, strDig);
        }
      }   
      props.put(KEY_MSG, NonRFCBase64.encode(encrypted));
      return props;         
    }

    /**
     * Calculates the encrypted data digest.
     * @param   owner     requesting entity
     * @param   res       the crypto reosurce entity
     * @param   encrypted the encrypted data
     * @param   temp      temporary properties
     * @return the calculated digest for the encrypted data
     */ 
    protected byte[] getDigest(Object owner, UamsCryptoResource res, byte[] encrypted, UamsProperties temp)
                    throws UamsOperationException
    {
      MessageDigest md = null;
      synchronized(mDigest)
      {
        mDigest.reset();
        mDigest.update(encrypted);
        byte[] rc = mDigest.digest();
        return rc;
      }
    }

    /**
     * An empty template method called before the encryption and validates
     * role based permission to encrypt the data with the resource.
     */ 
    protected void checkEncryptPermissions(Object owner, UamsCryptoResource res, UamsProperties temp) 
                                 throws UamsSecurityException, UamsOperationException
    {                    

    }

    /**
     * An empty template method called after the encryption and before the formatting
     * of the output message.
     */         
    protected void updateSendContent(Object owner, UamsCryptoResource res, UamsProperties props, 
                                      UamsProperties temp) 
                       throws UamsOperationException
    {
      
    }

    /**
     * formats the encrypted message. By default this method returns the string
     * representation of the properties object with no additional processing.
     */                                                   
    protected String formatSendContent(UamsProperties props, UamsProperties temp) 
                     throws UamsOperationException
    {
      String rc = PropertiesFormatter.formatProperties(props);
      return rc;
    }

    /**
     * Applies the marker on the encrypted output.
     */                       
    protected String markEncryptedMessage(Object owner, UamsCryptoResource res, String msg, UamsProperties temp) 
                        throws UamsOperationException
    {
      return marker.mark(msg);
    }
    
    /**
     * An empty template method called before decryption operation.
     */                      
    protected void checkPreDecryptPermissions(Object owner, UamsCryptoResource res, 
                                UamsProperties props, UamsProperties temp) 
                                throws UamsSecurityException, UamsOperationException
    {

    }
    
    /**
     * An empty template method called after decryption operation.
     */ 
    protected void checkPostDecryptPermissions(Object owner, UamsCryptoResource res, 
                               byte[] msg, byte[] trailer, UamsProperties props, UamsProperties temp) 
                               throws UamsSecurityException, UamsOperationException
    {

    }

    /**
     * Returns the difference between the byte message length and the string length.
     */
    protected int getDecryptedLength(String str, byte[] msg, UamsProperties temp)
    {
      return msg.length - str.length();
    }

    /**
     * Validate that the input message can support parsing to encrypted format.
     */ 
    protected void checkInputMessage(Object owner, UamsCryptoResource res, byte[] msg)
                         throws UamsOperationException, UamsSecurityException
    {
      if(msg == null || msg.length == 0)
      {
        throw new UamsOperationException(1600038,
                                         new String[]{owner + "", res.getName()});
      }
    }

    /**
     * Validate that the input encrypted string is identified as encrypted.
     */
    protected void checkIfEncrypted(Object owner, UamsCryptoResource res, 
                                    String mesg, UamsProperties temp)
                            throws UamsOperationException, UamsSecurityException
    {
      if(!isEncrypted(owner, res.getName(), mesg))
      {
        throw new UamsOperationException(1600001,
                                          new String[]{owner + "", res.getName()});
      }
    }

    /**
     * Extracts the encrypted message from the crypto marker for the resource.
     */ 
    protected String unmarkEncryptedContent(Object owner, UamsCryptoResource res, String mesg, UamsProperties temp)
                                  throws UamsOperationException
    {
      String rc = marker.unmark(mesg);
      if(rc.length() <= 0)
      {
        throw new UamsOperationException(1600004,
                                          new String[]{owner + "", res.getName()});
      }
      return rc;
    }

    /**
     * parses the encrypted content to properties and process it with no additional
     * validation.
     */
    protected UamsProperties unformatEncryptedMessage(Object owner,UamsCryptoResource res,
                                                String mesg, UamsProperties temp)
                                   throws UamsOperationException, UamsSecurityException
    {
      UamsProperties props = PropertiesFormatter.unformatProperties(mesg);
      return props;
    }

    /**
     * This method returns the encrypted bytes. By default this is the 
     * decoded message from the encryption context.
     */
    protected byte[] getEncryptedBytes(Object owner, UamsCryptoResource res,
                                UamsProperties props, UamsProperties temp) 
                                throws UamsOperationException
    {
      String val = (String)props.get(KEY_MSG);
      byte[] rc = new byte[0];
      try
      {
        rc = NonRFCBase64.decode(val);
      }
      
      catch(UamsIllegalArgumentException ex)
      {
        throw new UamsOperationException(1600005,
                                          new String[]{owner + "", res.getName()});  
      }      
      return rc;
    }

    /**
     * This method grant that the message digest value is equal to the digest that
     * is gotten with it message from the encryption source. If there's no equality
     * the operation is falsed.
     */
    protected void checkDigest(Object owner, UamsCryptoResource res, byte[] encrypted, 
                               UamsProperties props, UamsProperties temp)
                               throws UamsOperationException, UamsSecurityException
    {
      long attr = res.getHeaderAttributes();
      if((attr & 2L) == 0)
      {
        return;
      }
      
      String val = (String)props.get(KEY_DIGEST);
      if(val == null)
      {
        throw new UamsOperationException(1600034,
                                          new String[]{res.getName(), owner + ""});
      }
      byte[] dgst = new byte[0];
      try
      {
        dgst = NonRFCBase64.decode(val);
      }
      catch(UamsIllegalArgumentException ex)
      {
        throw new UamsOperationException(1600002,
                                          new String[]{owner + "", res.getName()});  
      }  
      byte[] digest = getDigest(owner, res, encrypted, props);
      boolean diff = !Arrays.equals(digest, dgst);
      if(diff)
      {
        throw new UamsOperationException(1600003,
                                          new String[]{owner + "", res.getName()});  
      }
    }
    
    /**
     * This method actually decrypt the input message according to the encrypted algorithm.
     * Note that this is the leaf method for each other algorithms which should be 
     * implemented here.
     */ 
    protected abstract byte[] decryptMessage(Object owner, UamsCryptoResource res, 
                     byte[] msg, UamsProperties props, UamsProperties temp)
                     throws UamsOperationException;
    
    /**
     * This method obtain the exact message from the decrypted stream. This is done by
     * skipping the length field and leaving out the trailer.
     */
    protected byte[] extractDecryptedMessage(int msgLen, byte[] all, 
                                                   UamsCryptoResource res, UamsProperties props, 
                                                   UamsProperties temp) 
                                              throws UamsOperationException
    {
      if(msgLen < 0 || msgLen > all.length - 4)
      {
        throw new UamsOperationException("UamsAbstractEncryptImpl: invalid decrypted message length.");
      }
      byte[] rc = new byte[msgLen];
      for(int i = 0, j = 4; i < msgLen; i++, j++)
      {
        rc[i] = all[j];
      }
      return rc;
    }

    /**
     * obtain the stream trailer from the whole decrypted message
     */
    protected byte[] extractDecryptedTrailer(int len, byte[] all, 
                     UamsCryptoResource res, UamsProperties props, UamsProperties temp) 
    {
      int trailerIndex = 4 + len;
      int trlLen = all.length - trailerIndex;
      byte[] trl = new byte[trlLen];
      for(int i = 0, k = trailerIndex; i < trl.length; i++, k++)
      {
        trl[i] = all[k];
      }
      return trl;
    }

    /**
     * obtains the encrypted message length record from the 4 first bytes of the
     * decrypted stream.
     */
    protected int getEncryptedMsgLength(byte[] dec)
    {
      byte[] trail = new byte[4];
      for(int i = 0; i < 4; i++)
      {
        trail[i] = dec[i];
      }
      int rc = bytesToInt(trail);
      return rc;
    }
    
    protected int bytesToInt(byte[] trail)
    {
      int rc = 0;
      for(int i = 0; i < 4; i++)
      {
        int locVal = new Integer(trail[i]);
        if(locVal < 0)
        {
          locVal = 256 + locVal;
        }
        rc = rc | (locVal << (i * 8));
      }
      return rc;
    }

    protected byte[] intToBytes(int msgCnt)
    {
      byte[] rc = new byte[4];
      int val = msgCnt;
      int mask = 255;
      for(int i = 0; i < 4; i++)
      {
        byte by = new Integer(mask & val).byteValue();
        rc[i] = by;
        val = val >> 8;

      }
      return rc;
    }
  }

}

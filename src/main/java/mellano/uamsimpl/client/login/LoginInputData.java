package mellano.uamsimpl.client.login;

import mellano.uams.UamsCredential;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.login.UamsLoginInputData;
import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Login request handed to the LoginSP. It can be written both through UamsExternalizable and
 * through standard Java serialization.
 */
public class LoginInputData implements UamsLoginInputData,
        UamsExternalizable, Serializable {
  /**
   * Keep this value unchanged while older serialized instances must still deserialize, because
   * Java serialization rejects a mismatched serialVersionUID.
   */
  static final long serialVersionUID = 1396554066900275736L;
  protected String name;
  protected UamsCredential credential;
  protected String target;
  protected long requestedFlags;
  protected String clientHost;
  protected String accessPointHost;
  protected Hashtable inData;

  public LoginInputData() {
  }

  /**
   * Constructs the UamsLoginInputData object
   *
   * @param name             the user name.
   * @param cred             the user credential.
   * @param target           the target to authenticate to.
   * @param requestedFlags   the requested flags.
   * @param clientHost       the host name from which user contacts module.
   * @param accessPointHost  the host name of current access point.
   * @param inData           the null or additional properties.
   */
  public LoginInputData(String name, UamsCredential cred, String target,
      long requestedFlags, String clientHost, String accessPointHost,
      Hashtable inData) {
    this.name = name;
    this.credential = cred;
    this.target = target;
    this.requestedFlags = requestedFlags;
    this.clientHost = clientHost;
    this.accessPointHost = accessPointHost;
    // The caller's table is stored by reference, so later changes to it are visible here.
    this.inData = inData;
  }

  /**
   * Returns the user name as it is entered by user or determined by configured
   * login strategy.
   *
   * @return the user input (&quot;raw&quot;) user name, <code>null</code> if not
   *         configured prior login
   */
  public String getName() {
    return name;
  }

  /**
   * Sets input user name.
   *
   * @param name the authenticated user name
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Returns the user credential
   *
   * @return an object representing user credential, <code>null</code> if not
   *         configured prior login
   */
  public UamsCredential getCredential() {
    return this.credential;
  }

  /**
   * @param crd the new credential to be set
   */
  public void setCredential(UamsCredential crd) {
    this.credential = crd;
  }
  
  /**
   * Returns the requested authentication target
   *
   * @return the requested authentication target, <code>null</code> if not
   *         configured prior login
   */
  public String getTarget() {
    return this.target;
  }

  /**
   * Returns the requested flags that were passed by the client
   *
   * @return the requested flags.
   */
  public long getRequestedFlags() {
    return this.requestedFlags;
  }

  /**
   * Returns the host name from which the user sent the authentication
   * information
   *
   * @return the host name from which the user sent the authentication
   *         information
   *         
   */
  public String getClientHost() {
    return this.clientHost;
  }

  /**
   * Returns the host name to which the user connected.
   * @return the host name to which the user connected.
   */
  public String getAccessPointHost() {
    return this.accessPointHost;
  }

  /**
   * Returns the InData
   * @return in data
   */
  public Hashtable getIndata() {
    return this.inData;
  }

  /**
   * Returns the textual data representing this class.
   * @return the textual data representing this class.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append("LoginInputData:\n");
    buf.append("\t").append("name=").append(this.name).append("\n");
    // Only the credential's class name is printed, never its contents.
    buf.append("\t").append("credential=");
    if (this.credential == null) {
      buf.append("null").append("\n");
    }
    else {
      buf.append(this.credential.getClass().getName()).append("\n");
    }
    buf.append("\t").append("target=").append(this.target).append("\n");
    buf.append("\t").append("requestedFlags=").append(this.requestedFlags).append("\n");
    buf.append("\t").append("clientHost=").append(this.clientHost).append("\n");
    buf.append("\t").append("accessPointHost=").append(this.accessPointHost).append("\n");
    if (this.inData == null) {
      buf.append("\t").append("inData=").append(this.inData).append("\n");
    }
    else {
      // When inData is present, its entries are printed one per line as key=value, with no inData
      // heading.
      for (Iterator iter = this.inData.entrySet().iterator(); iter.hasNext();) {
        Map.Entry element = (Map.Entry) iter.next();
        buf.append("\t").append(element.getKey()).append("=").append(element.getValue()).append("\n");
      }
    }
    return buf.toString();
  }
  
  /**
   * calculation of hash code
   * @return hashcode
   * @see java.lang.Object#hashCode()
   */
  public int hashCode() {
    // Returns -1 when there is no name. Returns -2 when the credential is neither a password nor a
    // ticket credential, or when it yields null. If a credential is both types, the ticket wins
    // because it is checked second.
    if (this.name != null) {
      int ourHash = this.name.hashCode();
      String ourPwd = null;
      if (this.credential instanceof UamsPasswordCredential) {
        ourPwd = ((UamsPasswordCredential) this.credential).getPassword();
      }
      if (this.credential instanceof UamsTicketCredential) {
        ourPwd = ((UamsTicketCredential) this.credential).getTicket();
      }
      if (ourPwd == null) {
        return -2;
      }
      else {
        ourHash = 29 * ourHash + ourPwd.hashCode();
        ourHash = 29 * ourHash + (this.target != null ? this.target.hashCode() : 0);
        if (this.requestedFlags == 0L || this.requestedFlags == 2L) {
          ourHash = 29 * ourHash + (int) this.requestedFlags;
          ourHash = 29 * ourHash + (this.clientHost != null ? this.clientHost.hashCode() : 0);
          ourHash = 29 * ourHash + (this.accessPointHost != null ? this.accessPointHost.hashCode() : 0);
          ourHash = 29 * ourHash + (this.inData != null ? 7 : 0);
          return ourHash;
        }
      }
      return -3;
    }
    return -1;  // name was not entered!
  }
  
  /* Externalization support */
  //each nullable field is stored as a code followed by its value:
  //'s' followed by a string, 'o' followed by an object, or '{' alone for null
  
  public void writeExternal(UamsObjectOutput out) throws IOException {
    //writing fields
    if (this.name != null) {
      // Field order must match readExternal exactly: name, credential, target, flags, clientHost,
      // accessPointHost, inData. Only clientHost and accessPointHost are written without a code
      // byte.
      out.writeCode('s');
      out.writeUTF(this.name);
    }
    else {
      out.writeCode('{');
    }
    if (this.credential != null) {
      out.writeCode('o');
      out.writeObject(this.credential);
    }
    else {
      out.writeCode('{');
    }
    if (this.target != null) {
      out.writeCode('s');
      out.writeUTF(this.target);
    }
    else {
      out.writeCode('{');
    }
    // The long is written raw with no code byte, because a primitive cannot be null.
    out.writeLong(this.requestedFlags);
    out.writeUTF(this.clientHost);
    out.writeUTF(this.accessPointHost);
    if (this.inData != null) {
      out.writeCode('o');
      out.writeObject(this.inData);
    }
    else {
      out.writeCode('{');
    }
  }
  
  /**
   * Fields are read in writeExternal order and this same instance is filled and returned. An
   * unexpected code stops the read with EOFException, and fields read before that point remain
   * set.
   */
  public Object readExternal(UamsObjectInput in) throws IOException {
    byte code = in.readCode();
    //reading fields
    switch (code) {
      case 's':
        this.name = in.readUTF();
        break;
      case '{':
        this.name = null;
        break;
      default:
        throw new EOFException("Unexpected code : " + code);
    }
    
    code = in.readCode();
    switch (code) {
      case 'o':
        // The stored object must be a UamsCredential, otherwise the cast throws
        // ClassCastException.
        this.credential = (UamsCredential) in.readObject();
        break;
      case '{':
        this.credential = null;
        break;
      default:
        throw new EOFException("Unexpected code : " + code);
    }
    
    code = in.readCode();
    switch (code) {
      case 's':
        this.target = in.readUTF();
        break;
      case '{':
        this.target = null;
        break;
      default:
      throw new EOFException("Unexpected code : " + code);
    }
    
    this.requestedFlags = in.readLong();
    
    this.clientHost = in.readUTF();
    
    this.accessPointHost = in.readUTF();
    
    code = in.readCode();
    switch (code) {
      case 'o':
        this.inData = (Hashtable) in.readObject();
        break;
      case '{':
        this.inData = null;
        break;
      default:
      throw new EOFException("Unexpected code : " + code);
    }
    
    return this;
  }
  
}

package mellano.uamsx.external.login;

import mellano.uamsx.external.io.SecuritySerializable;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Map;

/**
 * Represents input parameters to the login() method mellano.uamsx.external.login.LoginCallback  
 * user name
 * password
 * ticket
 * data
 */
public final class SecurityLoginInputData implements Serializable,SecuritySerializable {

  private String m_user;
  private char[] m_password;
  private String m_ticket;
  private Map m_data;

  public SecurityLoginInputData(String user, char[] password) {
    // The two short constructors supply an empty Hashtable, so the property methods work at once.
    // The four-argument constructor stores the map as given; a null map makes getProperty,
    // setProperty and removeProperty throw NullPointerException.
    this(user, password, null, new Hashtable());
  }

  public SecurityLoginInputData(String user, char[] password, String ticket) {
    this(user, password, ticket, new Hashtable());
  }

  public SecurityLoginInputData(String user,
                                char[] password,
                                String ticket,
                                Map data) {
    m_user = user;
    // The password array is held by reference and returned by getPassword without a copy.
    m_password = password;
    m_ticket = ticket;
    m_data = data;
  }

  /**
   * Returns the user name parameter of SecurityLoginInputData
   * 
   * @return UserName parameter
   */
  public String getUsername() {
    return m_user;
  }

  /**
   * Returns the password parameter of SecurityLoginInputData
   * 
   * @return password parameter
   */
  public char[] getPassword() {
    return m_password;
  }

  /**
   * Returns the ticket parameter of SecurityLoginInputData
   * 
   * @return Ticket parameter 
   */
  public String getTicket() {
    return m_ticket;
  }

  /**
   * Returns property associated with the name
   *   
   * @param name
   * @return property value
   */
  public Object getProperty(String name) {
    return m_data.get(name);
  }

  /**
   * Set a new property and its value
   * 
   * @param name
   * @param value
   * @return previous property or null if its first assignment 
   */
  public Object setProperty(String name, Serializable value) {
    // Values must be Serializable. With the default Hashtable, a null name or value throws
    // NullPointerException.
    return m_data.put(name, value);
  }

  /**
   * Remove a property
   * 
   * @param name
   * @return The removed property value, or null if not set before
   */
  public Object removeProperty(String name) {
    return m_data.remove(name);
  }

  /**
   * Returns properties collection
   *    
   * @return properies
   */
  public Map getProperties() {
    return m_data;
  }
}

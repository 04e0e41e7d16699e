package mellano.uamsimpl.server.storage.cache;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;

import java.security.Principal;

/**
 *   Caching UamsManager implementation.
 */
public class CachingManagerImpl implements UamsManager
{
  protected static final String PN_USER_CACHE_SIZE      = "cache.users.size";
  protected static final String PN_USER_CACHE_TTL       = "cache.users.ttl";
  protected static final String PN_ROLE_CACHE_SIZE      = "cache.roles.size";
  protected static final String PN_ROLE_CACHE_TTL       = "cache.roles.ttl";
  protected static final String PN_UAMS_MANAGER_CLASS   = "cache.storage.class";
  protected static final String PN_NULL_CACHE_TTL       = "cache.null.ttl";

  public static final int DEFAULT_USER_CACHE_SIZE       = 20;
  public static final int DEFAULT_ROLE_CACHE_SIZE       = 10;
  public static final int DEFAULT_USER_CACHE_TTL        = 15 * 60;
  public static final int DEFAULT_ROLE_CACHE_TTL        = 15 * 60;
  public static final int DEFAULT_NULL_CACHE_TTL        = 10;

  public static final String DEFAULT_UAMS_MANAGER_CLASS = "mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl";

  protected UamsManager       m_storage         = null;
  protected LRUTable          m_userCache       = null;
  protected LRUTable          m_roleCache       = null;
  protected UamsTicketHelper  m_ticketHelper    = null;
  protected Object            m_secret          = null;
  protected long              nullCacheTTL;
  
  /**
   *   Create a new UamsManager using the UamsSystem properties
   *   for the configuration.
   */
  public CachingManagerImpl()
  {
    int userTTL   = UamsSystem.getPropertyInt(PN_USER_CACHE_TTL,DEFAULT_USER_CACHE_TTL);
    m_userCache   = new LRUTable(UamsSystem.getPropertyInt(PN_USER_CACHE_SIZE,DEFAULT_USER_CACHE_SIZE),userTTL);
    int roleTTL   = UamsSystem.getPropertyInt(PN_ROLE_CACHE_TTL,DEFAULT_ROLE_CACHE_TTL);
    m_roleCache   = new LRUTable(UamsSystem.getPropertyInt(PN_ROLE_CACHE_SIZE,DEFAULT_ROLE_CACHE_SIZE),roleTTL);
    nullCacheTTL  = 1000L*UamsSystem.getPropertyInt(PN_NULL_CACHE_TTL,DEFAULT_NULL_CACHE_TTL);

    try
    {
      String uamsManagerClassName=UamsSystem.getProperty(PN_UAMS_MANAGER_CLASS,DEFAULT_UAMS_MANAGER_CLASS);
      m_storage = (UamsManager)Class.forName(uamsManagerClassName).newInstance();
    }
    catch(ClassNotFoundException cnfe)
    {
      System.err.println("Failed to intialialize cache manager: class not found.");
      throw new Error(cnfe.toString());
    }
    catch(InstantiationException ie)
    {
      System.err.println("Failed to intialialize cache manager: instantiation.");
      throw new Error(ie.toString());
    }
    catch(IllegalAccessException iae)
    {
      System.err.println("Failed to intialialize cache manager: illegal access.");
      throw new Error(iae.toString());
    }
    m_ticketHelper= UamsAuthentication.getTicketHelper(m_secret);
  }
  
  /**
   * Open a new UAMS management session.
   *
   * @param caller -- session caller principal
   */
  public Object openUamsSession(Principal caller) throws UamsException
  {
    return m_storage.openUamsSession(caller);
  }
  /**
   * Close the UAMS management session.
   *
   * @param info -- session info
   */
  public void closeUamsSession(Object info) throws UamsException
  {
    m_storage.closeUamsSession(info);
  }

  // user management
  
  /**
   * Add a new user to the UAMS management.
   *
   * @param info -- session info
   * @param user -- UAMS user to add
   */
  public void addUser(Object info,UamsUser user) throws UamsException
  {
    String     userName = user.getName();
    CacheResult result;
    if(!((result=m_userCache.get(userName)) == null ||
         result.getObject() == null))
    {
      throw new UamsDuplicationException("user "+userName+" already exists");
    }
    UamsUser clonedUser;
    try
    {
      clonedUser = (UamsUser)user.clone();
    }
    catch(CloneNotSupportedException cnse)
    {
      UamsException uamsException = new UamsOperationException(-1,
                    UamsException.getNestedMessage(cnse.getMessage(),cnse));

      System.out.println("clone failed: " + uamsException);
      cnse.printStackTrace();

      throw uamsException;
    }
    m_storage.addUser(info,clonedUser);
    m_userCache.put(userName,clonedUser);
  }
  /**
   * Remove a user from the UAMS management.
   *
   * @param info -- session info
   * @param user -- user principal
   */
  public void removeUser(Object info, Principal user) throws UamsException
  {
    removeUser(info, user.getName());
  }
  /**
   * Remove a user from the UAMS management by name.
   *
   * @param info -- session info
   * @param user -- user name
   */
  public void removeUser(Object info, String user) throws UamsException
  {
    m_storage.removeUser(info,user);
    m_userCache.remove(user);
  }

  /**
   * Get a user from the UAMS management.
   *
   * @param info -- session info
   * @param user -- user principal
   *
   * @exception UamsNotFoundException if the user does not exist.
   */
  public UamsUser getUser(Object info, Principal user) throws UamsException
  {
    return getUser(info,user.getName());
  }

  /**
   * Get a user from the UAMS management by name.
   *
   * @param info -- session info
   * @param user -- user name
   *
   * @exception UamsNotFoundException if the user does not exist.
   */
  public UamsUser getUser(Object info, String user)
      throws UamsException
  {
    String pName = m_ticketHelper.isTicket(m_secret,user)?
      m_ticketHelper.getPrincipalName(m_secret,user):
      user;

    CacheResult result=m_userCache.get(pName);
    UamsUser uamsUser = (UamsUser)(result!=null?result.getObject():result);
    if(result!=null && uamsUser==null)throw new UamsNotFoundException();
    if(uamsUser == null)
    {
      try
      {
        uamsUser = m_storage.getUser(info,user);
        m_userCache.put(pName,uamsUser);
      }
      catch(UamsNotFoundException nfe)
      {
        m_userCache.put(pName,null,System.currentTimeMillis()+nullCacheTTL);
        throw nfe;
      }
    }
    try
    {
      return (UamsUser)uamsUser.clone();
    }
    catch(CloneNotSupportedException cnse)
    {
      UamsException uamsException =
                new UamsOperationException(-1,
                    UamsException.getNestedMessage(cnse.getMessage(),cnse));

      System.out.println("clone failed: " + uamsException);
      cnse.printStackTrace();

      throw uamsException;
    } 
  }

  /**
   * Update an existing user to the UAMS management.
   *
   * @param info -- session info
   * @param user -- UAMS user to modify
   *
   * @exception UamsException if the user does not exists.
   */
  public void setUser(Object info,UamsUser user)  throws UamsException
  {
    String userName = user.getName();
    UamsUser clonedUser;
    try
    {
      clonedUser = (UamsUser)user.clone();
    }
    catch(CloneNotSupportedException cnse)
    {
      UamsException uamsException = new UamsOperationException(-1,
                                        UamsException.getNestedMessage(cnse.getMessage(),cnse));
      System.out.println("clone failed: " + uamsException);
      cnse.printStackTrace();
      throw uamsException;
    }
    m_storage.setUser(info,clonedUser);
    m_userCache.put(userName,clonedUser);
  }

  /**
   * Get UAMS user enumeration.
   *
   * @param info -- session info.
   * @param prefix - starting user name prefix (case insensitive). Null/Empty will match all names
   * @param max -- maximum number of names to return.
   */
  public UamsEnumeration getUsers(Object info, String prefix, long max)
      throws UamsException
  {
    return m_storage.getUsers(info,prefix,max);
  }

  // role management
  
  /**
   * Add a new role to the UAMS management.
   *
   * @param info -- session info
   * @param role -- UAMS role to add
   */
  public void addRole(Object info,UamsRole role) throws UamsException
  {
    String roleName = role.getName();
    CacheResult result;
    if(!((result=m_roleCache.get(roleName)) == null ||
         result.getObject() == null))throw new UamsDuplicationException("role "+roleName+" already exists");
    UamsRole clonedRole;
    try
    {
      clonedRole = (UamsRole)role.clone();
    }
    catch(CloneNotSupportedException cnse)
    {
      UamsException uamsException =
                    new UamsOperationException(-1,
                                   UamsException.getNestedMessage(cnse.getMessage(),cnse));

      System.out.println("clone failed: " + uamsException);
      cnse.printStackTrace();

      throw uamsException;
    }
    m_storage.addRole(info,clonedRole);
    m_roleCache.put(roleName,clonedRole);
  }

  /**
   * Remove a role from the UAMS management.
   *
   * @param info -- session info
   * @param role -- role principal
   */
  public void removeRole(Object info, Principal role) throws UamsException
  {
    removeRole(info,role.getName());
  }
  /**
   * Remove a role from the UAMS management by name.
   *
   * @param info -- session info
   * @param role -- role name
   */
  public void removeRole(Object info, String role) throws UamsException
  {
    m_storage.removeRole(info,role);
    m_roleCache.remove(role);
  }

  /**
   * Get a role from the UAMS management.
   *
   * @param info -- session info
   * @param role -- role principal
   *
   * @exception UamsNotFoundException if the role does not exist.
   */ 
  public UamsRole getRole(Object info, Principal role) throws UamsException
  {
    return getRole(info,role.getName());
  }

  /**
   * Get a role from the UAMS management by name.
   *
   * @param info -- session info
   * @param roleName -- role name
   *
   * @exception UamsNotFoundException if the role does not exist.
   */
  public UamsRole getRole(Object info,String roleName)
      throws UamsException
  {
    CacheResult result=m_roleCache.get(roleName);
    UamsRole uamsRole=(UamsRole)(result!=null?result.getObject():result);
    if(result!=null && uamsRole==null)throw new UamsNotFoundException();

    if(uamsRole==null)
    {
      try
      {
        uamsRole=m_storage.getRole(info,roleName);
        m_roleCache.put(roleName,uamsRole);
      }
      catch(UamsNotFoundException nfe)
      {
        m_roleCache.put(roleName,null,System.currentTimeMillis()+nullCacheTTL);
        throw nfe;
      }
    }
    try
    {
      return (UamsRole)uamsRole.clone();
    }
    catch(CloneNotSupportedException cnse)
    {
      UamsException uamsException =
                        new UamsOperationException(-1,
                                   UamsException.getNestedMessage(cnse.getMessage(),cnse));

      System.out.println("clone failed: " + uamsException);
      cnse.printStackTrace();

      throw uamsException;
    } 
  }

  /**
   * Update an existing role to the UAMS management.
   *
   * @param info -- session info
   * @param role -- UAMS role to modify
   *
   * @exception UamsNotFoundException if the role does not exists.
   */
  public void setRole(Object info,UamsRole role)
      throws UamsNotFoundException,UamsException
  {
    String roleName = role.getName();
    UamsRole clonedRole;
    try
    {
      clonedRole=(UamsRole)role.clone();
    }
    catch(CloneNotSupportedException cnse)
    {
      UamsException uamsException = new UamsOperationException(-1,
                              UamsException.getNestedMessage(cnse.getMessage(),cnse));

      System.out.println("clone failed: " + uamsException);
      cnse.printStackTrace();

      throw uamsException;
    }
    m_storage.setRole(info,clonedRole);
    m_roleCache.put(roleName,clonedRole);
  }

  /**
   *   Get UAMS role enumeration.
   *
   *   @param info -- session info.
   *   @param prefix - starting role name prefix (case insensitive).
   *                   Null/Empty will match all names
   *   @param max -- maximum number of roles to return.
   */
  public UamsEnumeration getRoles(Object info, String prefix, long max)
      throws UamsException
  {
    return m_storage.getRoles(info,prefix,max);
  }
}

package mellano.uamsimpl.server.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsUser;

import java.security.Principal;

/**
 *   UamsManager implementation using a delegate to manage the data.
 */

public abstract class DelegationManagerImpl implements UamsManager
{
  protected UamsManager m_manager = null;

  /**
   *   Do nothing.
   */
  protected DelegationManagerImpl(){}
  
  /**
   *   Set the manager.
   *
   *   @param manager - the UamsManager to use
   */
  protected void setManager(UamsManager manager)
  {
    m_manager = manager;
  }
  
  /**
   *   Open a new UAMS management session.
   */
  public Object openUamsSession(Principal caller) throws UamsException
  {
    return m_manager.openUamsSession(caller);
  }
  /**
   *   Close the UAMS management session.
   *
   *   @param info - The session info
   */
  public void closeUamsSession(Object info) throws UamsException
  {
    m_manager.closeUamsSession(info);
  }
  
  
  /**
   *   Add a new user to the UAMS management.
   *
   *   @param info - The session info
   *   @param user - The UAMS user
   *
   *   @exception UamsDuplicationException if the user already exists.
   */
  public void addUser(Object info,UamsUser user) throws UamsException
  {
    m_manager.addUser(info,user);
  }

  /**
   *   Remove a user from the UAMS management.
   *
   *   @param info - The session info
   *   @param user - The user principal
   */
  public void removeUser(Object info,java.security.Principal user) throws UamsException
  {
    removeUser(info,user.getName());
  }
  
  /**
   *   Remove a user from the UAMS management by name.
   *
   *   @param info - The session info
   *   @param user - The user name
   */
  public void removeUser(Object info,String user) throws UamsException
  {
    m_manager.removeUser(info,user);
  }
  
  
  /**
   *   Get a user from the UAMS management.
   *
   *   @param info - The session info
   *   @param user - The user principal
   *
   *   @exception UamsNotFoundException if the user does not exists.
   */
  public UamsUser getUser(Object info,java.security.Principal user) throws UamsException
  {
    return getUser(info,user.getName());
  }

  /**
   *   Get a user from the UAMS management by name.
   *
   *   @param info - The session info
   *   @param user - The user name
   *
   *   @exception UamsNotFoundException if the user does not exists.
   */
  public UamsUser getUser(Object info,String user) throws UamsException
  {
    return m_manager.getUser(info,user);
  }
  
  
  /**
   *   Update an existing user to the UAMS management.
   *
   *   @param info - The session info
   *   @param user - The UAMS user
   *
   *   @exception UamsNotFoundException if the user does not exists.
   */
  public void setUser(Object info,UamsUser user) throws UamsException
  {
    m_manager.setUser(info,user);
  }

  /**
   *   Get UAMS user enumeration.
   *
   *   @param info - The session info
   *   @param prefix - The starting search prefix
   *   @param max - The maximum number of names to return
   */
  public UamsEnumeration getUsers(Object info,String prefix,long max) throws UamsException
  {
    return m_manager.getUsers(info,prefix,max);
  }

  
  /**
   *   Add a new role to the UAMS management.
   *
   *   @param info - The session info
   *   @param role - The UAMS role
   *
   *   @exception UamsDuplicationException if the role already exists.
   */
  public void addRole(Object info,UamsRole role) throws UamsException
  {
    m_manager.addRole(info,role);
  }

  /**
   *   Remove a role from the UAMS management.
   *
   *   @param info - The session info
   *   @param role - The role principal
   */
  public void removeRole(Object info,java.security.Principal role) throws UamsException
  {
    removeRole(info,role.getName());
  }
  
  /**
   *   Remove a role from the UAMS management by name.
   *
   *   @param info - The session info
   *   @param role - The role name
   */
  public void removeRole(Object info,String role) throws UamsException
  {
    m_manager.removeRole(info,role);
  }
  
  
  /**
   *   Get a role from the UAMS management.
   *
   *   @param info - The session info
   *   @param role - The role principal
   *
   *   @exception UamsNotFoundException if the role does not exists.
   */
  public UamsRole getRole(Object info,java.security.Principal role) throws UamsException
  {
    return getRole(info,role.getName());
  }
  
  /**
   * Get a role from the UAMS management by name.
   *
   * @param info - The session info
   * @param role - The role name
   *
   * @exception UamsNotFoundException if the role does not exists.
   */
  public UamsRole getRole(Object info,String role) throws UamsException
  {
    return m_manager.getRole(info,role);
  }
  
  
  /**
   *   Update an existing role from the UAMS management.
   *
   *   @param info - The session info
   *   @param role - The UAMS role
   *
   *   @exception UamsNotFoundException if the role does not exists.
   */
  public void setRole(Object info,UamsRole role) throws UamsNotFoundException,UamsException
  {
    m_manager.setRole(info,role);
  }

  /**
   *   Get UAMS role enumeration.
   *
   *   @param info - The session info
   *   @param prefix - The starting search prefix
   *   @param max - The maximum number of names to return
   */
  public UamsEnumeration getRoles(Object info,String prefix,long max) throws UamsException
  {
    return m_manager.getRoles(info,prefix,max);
  }
}

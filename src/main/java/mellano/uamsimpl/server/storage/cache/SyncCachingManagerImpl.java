/*
 * Extends the caching manager so that removals and updates on this node are reported to a
 * synchronizer, and removals reported back evict entries from the local caches. Each overriding
 * write method first runs the parent's storage-and-cache logic, then notifies the synchronizer
 * only if that succeeded. The synchronizer and its messenger class are chosen by system properties
 * and built by reflection in the constructor, and any failure there ends in an Error. Incoming
 * notifications arrive through the SyncStorage callbacks, where only removals act.
 */
package mellano.uamsimpl.server.storage.cache;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uamsimpl.server.storage.sync.StorageSyncManager;
import mellano.uamsimpl.server.storage.sync.SyncStorage;

import java.security.Principal;

public class SyncCachingManagerImpl extends CachingManagerImpl implements SyncStorage
{
  public static String UAMS_CACH_SYNCHRONIZER_CLASS="cache.syncronization.manager.class";
  public static String DEFAULT_CACH_SYNCHRONIZER_CLASS= "mellano.uamsimpl.server.storage.sync.StorageSyncManager";

  public static String UAMS_SYNC_MESSANGER_CLASS="cache.syncronization.messanger.class";
  public static String DEFAULT_UAMS_SYNC_MESSANGER="mellano.uamsimpl.server.storage.sync.udp.CacheSyncUDPMessanger";

  StorageSyncManager synchronizer;

  public SyncCachingManagerImpl() throws UamsException
  {
    String syncManager,syncMessangerClass;
    syncManager       = UamsSystem.getProperty(UAMS_CACH_SYNCHRONIZER_CLASS,DEFAULT_CACH_SYNCHRONIZER_CLASS);
    syncMessangerClass= UamsSystem.getProperty(UAMS_SYNC_MESSANGER_CLASS,DEFAULT_UAMS_SYNC_MESSANGER);
    try
    { // constructor taking (SyncStorage, String messanger class name)
      // The second parameter type is taken from the string's own class, String. A missing
      // constructor, or one that throws, lands in the general Exception catch below.
      synchronizer=(StorageSyncManager)Class.forName(syncManager)
          .getConstructor(new Class[]{Class.forName("mellano.uamsimpl.server.storage.sync.SyncStorage"),syncMessangerClass.getClass()})
          .newInstance(new Object[]{this,syncMessangerClass});
    }
    catch(ClassNotFoundException cnfe)
    {
      System.err.println("Failed to intialialize synchronizer class "+syncManager+" : not found.");
      throw new Error(cnfe.toString());
    }
    catch(InstantiationException ie)
    {
      System.err.println("Failed to intialialize synchronizer class "+syncManager+" : instantiation.");
      throw new Error(ie.toString());
    }
    catch(IllegalAccessException iae)
    {
      System.err.println("Failed to intialialize synchronizer class "+syncManager+" : illegal access.");
      throw new Error(iae.toString());
    }
    catch(Exception e)
    {
      System.err.println("General failure on intialialize synchronizer class "+syncManager+" : "+e.toString());
      throw new Error(e.toString());
    }
  }

  // add and set notifications are ignored
  public void addObject(Object destination){}
  public void setObject(Object destination){}

  /**
   * Drops only the local cache entry and never touches storage. Users are tested before roles, so
   * the principal's name is evicted from at most one cache.
   */
  public void removeObject(Object principal)
  {
    Principal someKilled=(Principal)principal;
    if(principal instanceof UamsUser)
    {
      // Errors from eviction are logged and swallowed, so a bad notification never propagates back
      // to the caller.
      synchronized(m_userCache)
      {
        try
        {
          m_userCache.remove(someKilled.getName());
        }
        catch (Exception exception)
        {
          System.err.println("Failed to remove "+someKilled.getName()+" : "+exception);
        }
      }
    }
    else if(principal instanceof UamsRole)
    {
      synchronized(m_roleCache)
      {
        try
        {
          m_roleCache.remove(someKilled.getName());
        }
        catch (Exception exception)
        {
          System.err.println("Failed to remove "+someKilled.getName()+" : "+exception);
        }
      }
    }
    else
    {
      System.err.println("Unexpected class of object " + someKilled.getName()+" : " + principal.getClass().getName());
    }
  }

  public void removeUser(Object info, Principal user) throws UamsException
  {
    // Calls the parent's name-based removal directly, because this class's own removeUser(String)
    // calls back into this method and would recurse.
    super.removeUser(info,user.getName());
    synchronizer.reportDelete(user);
  }

  public void removeUser(Object info, String user) throws UamsException
  {
    // Loads the user first so the synchronizer receives a UamsUser, whose type removeObject uses
    // to pick the cache. An unknown name throws UamsNotFoundException before anything is removed.
    removeUser(info,getUser(info,user));
  }

  public void setUser(Object info,UamsUser user) throws UamsException
  {
    super.setUser(info,user);
    synchronizer.reportChange(user);
  }

  public void removeRole(Object info, Principal role) throws UamsException
  {
    super.removeRole(info,role.getName());
    synchronizer.reportDelete(role);
  }

  public void removeRole(Object info, String role) throws UamsException
  {
    removeRole(info,getRole(info,role));
  }

  public void setRole(Object info,UamsRole role)
      throws UamsNotFoundException,UamsException
  {
    super.setRole(info,role);
    synchronizer.reportChange(role);
  }
}

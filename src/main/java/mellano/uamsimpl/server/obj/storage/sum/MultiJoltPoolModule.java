package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.ResourcePool;

import bea.jolt.JoltSession;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;

/**
 *
 * JoltPool module that encodes more than one pool and provides
 * implementation that get/return resources from the pool(s).
 * Initialization parmaeters:
 * <ul>
 * <li> PN_ROUND_ROBIN - (true/false) wether to use round robin logic
 * <li> PN_MANDATORY_INIT - (true/false) all pools should be initializeded. if not, initiaization failed.
 * <li> PN_POOL_LIST - array of names of pools.
 * </ul>
 */

public class MultiJoltPoolModule extends  UamsAbstractModule
{
  /**
   * configuration property
   */
  public static final String PN_POOL_LIST = "pool.list";
  /**
   * configuration flag
   */
  public static final String PN_ROUND_ROBIN = "round.robin";
  /**
   * default round robin flag
   */
  public static final boolean DEFAULT_ROUND_ROBIN = false;

  /**
   * configuration flag - every pool must be active
   */
  public static final String PN_MANDATORY_INIT = "mandatory.init";
  public static final boolean DEFAULT_MANDATORY_INIT = false;


  /**
   * round-robin flag
   */
  protected boolean roundRobin;
  /**
   * Resolved pools in configuration order; skipped names leave no gaps.
   */
  protected ResourcePool [] pools;
  protected UamsService service;
  /**
   * Next pool index for round robin, kept within 0 to pools.length - 1.
   */
  protected int current;


  public MultiJoltPoolModule()
  {
    roundRobin =  DEFAULT_ROUND_ROBIN;
    pools = null;
    service = null;
    current = 0;
  }


  @Override
  public UamsModuleDescriptor introduce()
  {
    return null;
  }


  @Override
  public void init(UamsModuleManagmentContext ctx,
                   UamsConfigProperties properties) throws UamsOperationException
  {
    boolean mandatory = properties.getBoolean(PN_MANDATORY_INIT, DEFAULT_MANDATORY_INIT);
    // A missing property fails init; an empty array passes here but then fails the empty-list
    // check below.
    String [] pool_names = properties.getStringArray(PN_POOL_LIST, null);
    if (pool_names == null) {
      throw new UamsConfigurationException("Not configured " + PN_POOL_LIST);
    }
    ArrayList poolList = new ArrayList();
    for (int i=0; i < pool_names.length; i++) {
      ResourcePool pool = null;
      String pool_name = pool_names[i];
      pool = (ResourcePool) ctx.lookup(pool_name);
      // Unfound pools are skipped unless mandatory.init is true, in which case the first missing
      // one aborts init.
      if (pool == null) {
        if (mandatory) {
          throw new UamsConfigurationException("Pool " + pool_name + " was not found");
        }
      }
      if (pool != null) {
        poolList.add(pool);
      }
    }
    if (poolList.isEmpty()) {
      throw new UamsConfigurationException("No pools were initialized");
    }
    pools = (ResourcePool[]) poolList.toArray(new ResourcePool[poolList.size()]);
    roundRobin = properties.getBoolean(PN_ROUND_ROBIN, DEFAULT_ROUND_ROBIN);
    // Reset so round robin starts at the first pool after each init.
    current = 0;
    // Built once here and returned by getService until terminate clears it.
    service = createService();
 }

  @Override
  public void terminate() throws UamsOperationException
  {
    service = null;
    pools = null;
  }



  @Override
  public UamsService getService()
  {
    return service;
  }

  protected UamsService createService()
  {
    return new MultiPool();
  }

  /**
   * MUlti pool logic - provides round robin get resource.
   */
  protected class MultiPool extends JoltConnectionPool implements UamsService
  {
    /**
     * The pool that gave each resource in use: a pool expires a released resource that it does
     * not hold.
     */
    protected final Map owners = Collections.synchronizedMap(new IdentityHashMap());

    protected Object myGetIndividualResource(int i) throws RemoteException
    {
      if (roundRobin) {
        // Round robin ignores i and advances the shared index; with 3 pools and current 2, this
        // call uses pool 2 and sets current to 0.
        int cur;
        synchronized (MultiJoltPoolModule.this) {
          cur = current;
          current = (current+1)%pools.length;
        }
        i = cur;
      }
      // Without round robin, attempt i uses pool i, so pools are tried in configured order.
      Object res = pools[i].getIndividualResource();
      owners.put(res, pools[i]);
      return res;
    }

    /**
     * Gets individual resource from the pools, in round-robin manner if configured.
     * @return resource
     * @throws RemoteException
     */
    public Object getIndividualResource() throws RemoteException
    {
      JoltSession res = null;
      // Up to pools.length attempts; a null or dead session moves on to the next attempt.
      for (int i=0; i < pools.length; i++) {
        try {
          res = (JoltSession)myGetIndividualResource(i);
          if ((res != null) && (res.isAlive()))
          {
            return res;
          }
          if (res != null) {
            releaseResource(res, true);
          }
        } catch (RemoteException ex) {
          if (i < pools.length) {
            continue;
          }
          throw ex;
        }
      }
      // Reached when every attempt returned null or a dead session, or threw RemoteException.
      throw new RemoteException("Failed to obtain resource.");
     }

     /**
      * Release resoruce back to the pool that it belongs to.
      * @param resource
      */
     public void releaseResource(Object resource)
     {
       releaseResource(resource, false);
      }

     public void releaseResource(Object resource, boolean bFailedGet)
     {
       ResourcePool pool = (ResourcePool) owners.remove(resource);
       if (pool != null) {
         pool.releaseResource(resource, bFailedGet);
       }
     }

     /**
      * Closes all the pools.
      */
     public synchronized void closeAll()
     {
       // Synchronized on the MultiPool instance; it closes every pool in order.
       for (int i=0; i < pools.length; i++) {
         pools[i].closeAll();
       }
     }

     /**
      * finalizing resources.
      */
     protected void  finalize() throws Throwable
     {
       if (service != this)
         return;
       closeAll();
       pools = null;
     };


     /**
      * Issues: check if there is a parent implementation
      */
     public boolean validateResource(Object resource) {
         // Every resource is reported as valid without any check.
         return true;
     }

     /**
      * Issues: check if there is a parent implementation
      */
     protected synchronized   void checkResources()
     {
       return ;
     }

     /**
      * Issues: check if there is a parent implementation
      * @param param
      */
     public void init(java.util.Properties param)
     {}

     /**
      * Issues: check if there is a parent implementation
      * @throws RemoteException
      */
     public Object createResource() throws RemoteException
     {return null;}

     /**
      * Issues: check if there is a parent implementation
      * @param param
      */
     protected String getPropVal(java.util.Properties param, String param1)
     {return null;}

     /**
      * Issues: check if there is a parent implementation
      */
     protected void init() {}

     /**
      * Issues: check if there is a parent implementation
      * @param param
      */
     public void expireResource(Object param)
     {}
  }
}

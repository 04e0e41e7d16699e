/*
 * Keeps a pool of worker runnables, each running on its own daemon thread. createResource gets a
 * ManagedRunnable from the subclass through createPoolRunnable and starts it in the pool's
 * ThreadGroup at the configured priority. A worker counts as valid while it reports itself alive,
 * and expiring one shuts it down under its own monitor and wakes a waiter. The resource storage
 * and lock object come from ResourcePool.
 */
package mellano.uamsimpl.server.standalone;

import mellano.uamsimpl.shared.utils.ConnectionRes;
import mellano.uamsimpl.shared.utils.ResourcePool;

public abstract class ThreadResourcePool extends ResourcePool {
  protected String threadNameBase=null;
  protected java.util.Collection inputBus=null, outputBus=null;
  protected int threadPriority=-1;
  protected java.lang.ThreadGroup group=null;


  protected ThreadResourcePool(String name,
                               java.util.Collection inputBus, java.util.Collection outputBus)
  {
    this(name, inputBus, outputBus, Thread.NORM_PRIORITY);
  }
  protected ThreadResourcePool(String name,
                               java.util.Collection inputBus, java.util.Collection outputBus,
                               int threadPriority)
  {
    // Worker threads are named with this prefix plus the pool size at the moment the thread is
    // made, e.g. pool "work" holding 3 resources names the next thread "work-3".
    threadNameBase=name+"-";
    this.inputBus=inputBus;
    this.outputBus=outputBus;
    this.threadPriority=threadPriority;
    // Every worker thread is created in this group, named after the pool.
    group=new java.lang.ThreadGroup(name);
  }


  public int size()
  {
    return (store==null) ? 0 : store.size();
  }

  /**
   * Counts resources whose isLocked() is true. Every element of store must be a ConnectionRes, or
   * the copy into a ConnectionRes array throws ArrayStoreException, and unlike size() this expects
   * store to be set.
   */
  public int inUseCount()
  {
    Object[] all=store.toArray();
    int N=all.length;
    ConnectionRes[] allInUse=new ConnectionRes[N];
    System.arraycopy(all, 0, allInUse, 0, N);

    int count=0;
    for(int ind=0; ind<N; ind++) {
      if(allInUse[ind].isLocked()) {
        count++;
      }
    }
    return count;
  }



  public void init(java.util.Properties props) {
    super.init(props);
  }

  /**
   * Each runner releases itself to its pool as its thread starts, and a runner the pool does not
   * hold yet is expired: the first runners are made under the pool's lock, so that the pool holds
   * them when they do.
   */
  public void createConnections() throws mellano.uams.UamsOperationException {
    synchronized(syncObject) {
      super.createConnections();
    }
  }
  public void init(java.util.Properties props, Object param) {
    super.init(props, param);
  }




  protected boolean validateResource(Object resource) {
    ManagedRunnable runner= (ManagedRunnable)resource;
    return runner.isAlive();
  }

  protected abstract ManagedRunnable createPoolRunnable();
  protected Object createResource() throws java.rmi.RemoteException
  {
    ManagedRunnable runner= createPoolRunnable();

    synchronized(this) {
      Thread thread=new Thread(group, runner, threadNameBase+size());
      // Daemon threads do not keep the JVM running once its other threads have ended.
      thread.setDaemon(true);
      thread.setPriority(threadPriority);
      thread.start();
    }
    return runner;
  }
  protected void expireResource(Object resource)
  {
    ManagedRunnable runner= (ManagedRunnable)resource;
    Object monitor=runner.getMonitor();
    // notify requires holding the monitor, and doing it in the same block as shutdown() means a
    // thread waiting on that monitor is woken only after shutdown() has been called.
    synchronized(monitor) {
      runner.shutdown();
      monitor.notify();
    }
  }



  /**
   * Returns null instead of failing when no properties were given.
   */
  protected String getPropVal(java.util.Properties props, String key) {
    return (props!=null) ? props.getProperty(key) : null;
  }
}

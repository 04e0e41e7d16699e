/*
 * Keeps a storage in step with its peers. The constructor starts a daemon thread in its own thread
 * group; that thread builds the messenger by class name and then applies every received message to
 * the storage, forever. Local deletes and changes are sent out as delete messages, and callers
 * block until the messenger exists or the inner thread has failed. The thread group's failure
 * handler records the error and wakes those callers, so a failed start becomes an exception
 * instead of an endless wait.
 */
package mellano.uamsimpl.server.storage.sync;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;

import java.util.Date;

public class StorageSyncManager implements Runnable
{
    protected SyncStorage stor = null;
    protected volatile SyncMessanger msgAgent = null;
    String messangerName = null;
    Throwable innerThrown = null;
    long failureTime = -1;

    //========================================================
    //  Just to monitor inner thread
    //========================================================

    static final String INNER_GROUP_NAME = "Sync.Inner.Group";

    class InnerRunnersGroup extends ThreadGroup
    {
      public InnerRunnersGroup( String name)
      {
          super( name);
      }
      public InnerRunnersGroup( ThreadGroup parent, String name)
      {
          super( parent, name);
      }
      public void uncaughtException( Thread t, Throwable e)
      {
         // Recording the time and the error before notifyAll lets waitForAgent leave its loop and
         // lets reportDelete say when the failure happened; without the notify, callers blocked on
         // the monitor would wait forever.
         failureTime = System.currentTimeMillis();
         System.out.println( "Failure in thread " + t + " : " + e);
         e.printStackTrace();
         innerThrown = e;
         synchronized( StorageSyncManager.this) { StorageSyncManager.this.notifyAll(); }
         destroy();
      }
    }
    //========================================================

    public StorageSyncManager(SyncStorage s, String messangerName)
    {
        stor = s;
        this.messangerName = messangerName;

        // The custom group receives, through uncaughtException, whatever the inner thread throws,
        // including the Error raised by initRunner.
        InnerRunnersGroup group = new InnerRunnersGroup( INNER_GROUP_NAME);
        Thread thread = new Thread( group, this);
        // Daemon, so the endless receive loop does not keep the JVM alive.
        thread.setDaemon( true);
        thread.start();
    }

    protected void initRunner()
    {
        try
        {
            msgAgent = (SyncMessanger)Class.forName(messangerName).newInstance();
            // Wakes callers blocked in waitForAgent now that msgAgent is set.
            synchronized( this) { notifyAll(); }
        }
        catch(ClassNotFoundException exc)
        {
            String str = "Failed to intialialize messanger class "+
                              messangerName + " : not found.";
         str = UamsException.getNestedMessage( str, exc);
            System.err.println( str);
            throw new Error(str);
        }
        catch(InstantiationException exc)
        {
            String str = "Failed to intialialize messanger class "+
                              messangerName + " : instantiation.";
         str = UamsException.getNestedMessage( str, exc);
            System.err.println( str);
            throw new Error(str);
        }
        catch(IllegalAccessException exc)
        {
            String str = "Failed to intialialize messanger class "+
                              messangerName + " : illegal access.";
         str = UamsException.getNestedMessage( str, exc);
            System.err.println( str);
            throw new Error(str) ;
        }
        catch(Exception exc)
        {
            String str = "Failed to intialialize messanger class "+
                              messangerName;
        str = UamsException.getNestedMessage( str, exc);
            System.err.println( str);
            throw new Error( str);
        }
    }

    public void run()
    {
        initRunner();
            //  Now we're ready for everything
        for ( ;; )
        {
            // Blocks until the messenger yields a message; the message itself decides how it acts
            // on the storage, e.g. a DelSyncMessage removes its object.
            msgAgent.receiveMessage().doOn( stor);
        }
    }

    /**
     *  The messanger is made by the inner thread; a report made before
     *  waits for it, or for the inner thread's failure.
     */
    protected synchronized void waitForAgent()
    {
        while ( msgAgent == null && innerThrown == null )
        {
            try{ wait(); }
            catch( InterruptedException exc){}
        }
    }

    /**
     * New objects are not announced to peers.
     */
    public void reportNew( Object         o)
        throws UamsException
    {
    }

    public void reportChange(Object         o)
        throws UamsException
    {
        // A change is propagated as a delete, so peers drop the object.
        reportDelete( o);
    }

    public void reportDelete(Object         o)
        throws UamsException
    {
      waitForAgent();
      if ( innerThrown != null )
      {
        String msg = UamsException.getNestedMessage(
              getClass().getName() + ": failed in inner thread at " +
              new Date( failureTime).toString(), innerThrown);
        System.out.println( msg);
        throw new UamsOperationException( msg);
      }
        SyncMessage msg = new DelSyncMessage( o);
        msgAgent.sendMessage(msg);
    }
}

/*
 * A variant of the sync manager that logs the key of every message it sends or receives, tagged
 * sender or receiver, both to a file and to standard output. The log file lies in the directory
 * named by the webserwer.document.root property, and construction stops with an Error when that
 * property is missing.
 */
package mellano.uamsimpl.server.storage.sync;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 *
 *  Test extender of StorSyncManager
 *
 */

public class Test_StorageSyncManager extends StorageSyncManager
{
    public static final String LOG_FILE_NAME = "synchronization.log";
    public static final String WWW_ROOT = "webserwer.document.root";
    public static final String SENDER_ROLE = "sender";
    public static final String RECEIVER_ROLE = "receiver";

    PrintStream log;

    public Test_StorageSyncManager(SyncStorage s, String messangerName)
    {
        super(s, messangerName);

        try{
            String deploymentPath = UamsSystem.getProperty(
                              WWW_ROOT, null);
            if( deploymentPath == null)
            {
                throw new Error("Test_StorageSyncManager: "+
                                WWW_ROOT +" should be defined");
            }
            // E.g. a root of /srv/www gives /srv/www/synchronization.log; FileOutputStream
            // replaces any earlier content.
            String fn = deploymentPath+"/"+LOG_FILE_NAME;
            File log_file = new File(fn);
            log = new PrintStream(
                        new BufferedOutputStream(
                        new FileOutputStream(log_file)));
        }
        catch(Exception exc)
        {
            String str = "Failed to init Test_StorageSyncManager: ";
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
            // Same loop as the base run, with a log line after each applied message, e.g. -1/1002
            // receiver.
            SyncMessage msg = msgAgent.receiveMessage();
            msg.doOn(stor);
            // Locking log keeps lines from the receive thread and from reporting callers from
            // interleaving.
            synchronized( log)
            {
                log.println( msg.getKey().toString() + " " + RECEIVER_ROLE);
                log.flush();
            }
            System.out.println( msg.getKey().toString() + " " + RECEIVER_ROLE);
        }
    }

    public void reportDelete(Object         o)
    {
        // Waits for the messenger like the base, then sends a delete message and logs its key.
        waitForAgent();
        SyncMessage msg = new DelSyncMessage( o);
        msgAgent.sendMessage( msg);

        synchronized( log)
        {
            log.println( msg.getKey().toString() + " " + SENDER_ROLE);
            log.flush();
        }
        System.out.println( msg.getKey().toString() + " " + SENDER_ROLE);
    }
}

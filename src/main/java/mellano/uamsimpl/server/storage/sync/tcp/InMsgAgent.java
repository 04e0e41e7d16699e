/*
 * Handles one accepted connection on the incoming channel. The peer must first send a
 * ServerUpSyncMessage, whose sender ID selects or creates that sender's queue in the shared table
 * h. Every later message except keep-alives is wrapped in a MessageEntry and appended to all other
 * queues in h, waking any thread waiting on them. A read failure closes the socket and ends the
 * handler.
 */
package mellano.uamsimpl.server.storage.sync.tcp;

import mellano.uams.UamsException;
import mellano.uamsimpl.server.storage.sync.IMHereSyncMessage;
import mellano.uamsimpl.server.storage.sync.ServerUpSyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessage;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Receive-messages listener
 */
class InMsgAgent extends MsgAgent
{
    InMsgAgent( int port, Hashtable h) throws IOException
    {
        super( port, h);
    }
    protected void handle( Socket socket)
    {
        SyncMessage msg = null;
        ObjectInputStream ois = null;
        Vector v = null;

        //----------------------------------------
        //       we are connected properly
        //----------------------------------------
        try
        {
            ois = new ObjectInputStream( socket.getInputStream());
            // Deserialization accepts only classes under the mellano and java packages; any other
            // class is rejected.
            ois.setObjectInputFilter( ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
            // A first object of another type fails the cast and takes the failure path: the socket
            // is closed and an Error ends this handler's thread.
            msg = (ServerUpSyncMessage)(ois.readObject());
        }
        catch( Exception e)
        {
            String fName = "Failed to get notification on IN-channel: ";
            fName = UamsException.getNestedMessage( fName, e);
            System.out.println( fName);
            try
            {
                socket.close();
            }
            catch( IOException ce)
            {
            }
            throw new Error( fName);
        }

        Long senderKey = new Long( msg.getID());
        // Lookup and insert happen under h's lock, so two connections with one sender ID share a
        // single queue.
        synchronized( h)
        {
           if( h.containsKey( senderKey))
           {
               v = (Vector) h.get( senderKey);
           }
           else
           {
               v = new Vector();
               h.put( senderKey, v);
           }
        }

        Vector self = v;
        Enumeration en = null;
        boolean selfFound = false;

        /* this loop looks before reading ommiting IMHereSyncMessage*/
        for(;;)
        {
            try
            {
                msg = (SyncMessage)(ois.readObject());
            }
            catch( Exception e)
            {
                System.out.println( "Failed to get incoming message : "+e.toString());
                e.printStackTrace();
                try
                {
                    socket.close();
                }
                catch( IOException ce)
                {
                }
                break;
            }
            if( msg instanceof IMHereSyncMessage)
             continue;
            //----------------------------------------
            //  has read it, now give it to waiting agents
            //----------------------------------------
            selfFound = false;
            // Walks every queue in h and skips the sender's own once, so a message is never echoed
            // back to its sender; e.g. with queues for IDs 1, 2 and 3 and a message from 2, queues
            // 1 and 3 each get it.
            en = h.elements();
            while( en.hasMoreElements())
            {
                v = (Vector)(en.nextElement());
                if( (selfFound == true) ||
                    (v != self) )
                {
                    synchronized( v)
                    {
                        v.addElement( new MessageEntry( msg));
                        v.notify();
                    }
                    continue;
                }
                else
                {
                    selfFound = true;
                }
            }
        }
    }
}

/*
 * Handles one accepted connection on the outgoing channel. It learns the peer's sender ID from a
 * leading ServerUpSyncMessage, then forwards that ID's queue in the shared table h to the peer as
 * serialized messages. When the queue stays empty for imHereTimeout milliseconds, it writes an
 * IMHereSyncMessage instead, so an idle connection still sees traffic. Any failure closes the
 * socket and throws an Error, ending the handler's thread.
 */
package mellano.uamsimpl.server.storage.sync.tcp;

import mellano.uams.UamsException;
import mellano.uamsimpl.server.storage.sync.IMHereSyncMessage;
import mellano.uamsimpl.server.storage.sync.ServerUpSyncMessage;
import mellano.uamsimpl.server.storage.sync.SyncMessage;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Broadcasts all messages to all other running UAMS servers
 */
class OutMsgAgent extends MsgAgent
{
    /**
     * Longest wait on an empty queue, in milliseconds, before a keep-alive is written.
     */
    long imHereTimeout;

    OutMsgAgent( int port, Hashtable h, long imHereTimeout) throws IOException
    {
        super( port, h);
        this.imHereTimeout = imHereTimeout;
    }
    protected void handle( Socket socket)
    {
        long senderID = -1;
        SyncMessage msg;
        ObjectInputStream ois;
        Vector v = null;

        //----------------------------------------
        //       we are connected properly
        //----------------------------------------
        try
        {
            ois = new ObjectInputStream( socket.getInputStream());
            // Only classes under the mellano and java packages may be deserialized.
            ois.setObjectInputFilter( ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
            msg = (ServerUpSyncMessage) ois.readObject();
        }
        catch( Exception e)
        {
            String fName = "Failed to get notification on OUT-channel: ";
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

        // The ID sent by the peer, not the connection, names the queue; a later connection with
        // the same ID drains the same queue.
        Long senderKey = new Long( senderID = msg.getID());
        MessageEntry me = null;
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

        ObjectOutputStream oos;
        try
        {
            // Created after the handshake read; its constructor writes the stream header that the
            // peer's ObjectInputStream expects.
            oos = new ObjectOutputStream( socket.getOutputStream());
        }
        catch( Exception e)
        {
         String fName = "OUT Agent "+ senderID + " :: ";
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

        for( ; ; )
        {
            boolean isImHere = false;
            //----------------------------------------
            //  first wait thru specified timetout and get message if any
            //  then send it
            //----------------------------------------
            synchronized( v)
            {
               int vSize;
               // When the queue is non-empty on entry, its head is taken; when it is empty, the
               // thread waits up to imHereTimeout and then writes a keep-alive.
               if( (vSize = v.size()) == 0)
               {
                  try
                  {
                     v.wait(imHereTimeout);
                  }
                  catch( Exception rte)
                  {
                     isImHere = true;
                  }
               }
               else
               {
                  isImHere = true;
               }
               if( isImHere && !v.isEmpty())
               {
                  me = (MessageEntry)(v.elementAt(0));
                  msg = me.msg;
                  // The entry is removed under v's lock and written outside it, so threads adding
                  // to v are not held up by network I/O.
                  v.removeElementAt(0);
               }
               else
               {
                  msg = new IMHereSyncMessage();
               }
            }
            try
            {
               oos.writeObject( msg);
               // flush pushes each message out at once rather than leaving it in the stream
               // buffer.
               oos.flush();
            }
            catch( Exception e)
            {
             String fName = "OUT Agent "+ senderID + "failed on write :: ";
               fName = UamsException.getNestedMessage( fName, e);
               System.out.println( fName);
               try
               {
                  socket.close();
               }
               catch( IOException ioe)
               {
               }
               throw new Error( fName);
            }
        }
    }
}

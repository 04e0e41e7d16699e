package mellano.uamsimpl.server.storage.sync.tcp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 *
 * Basic class for incoming/outgoing connections management
 *
 */

abstract class MsgAgent implements Runnable
{
    //--------------------------------------------------------------------------
    //  server socket
    //--------------------------------------------------------------------------
    protected ServerSocket srvs = null;

    //--------------------------------------------------------------------------
    //  Hash Table will be shared by all incoming threads threads
    //--------------------------------------------------------------------------
    protected Hashtable h = null;

    MsgAgent( int port, Hashtable h) throws IOException
    {
        this.h = h;

        //----------------------------------------
        //        listening everything
        //----------------------------------------
        srvs = new ServerSocket( port);
    }

    public void run()
    {
        Socket socket = null;

        //----------------------------------------
        //     Awake of somebody at IN-channel
        //----------------------------------------
        try
        {
            socket = srvs.accept();
        }
        catch( Exception e)
        {
            // normaly means socket closed
            return;
        }

        //----------------------------------------
        //     Some else should do the same
        //----------------------------------------
        (new Thread( this)).start();

        //----------------------------------------
        //       We do our best
        //----------------------------------------
        handle( socket);
    }

    protected abstract void handle( Socket socket);
    //--------------------------------------------------------------------------
}

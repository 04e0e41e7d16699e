/*
 * A sync message carrying no object, whose doOn leaves the storage unchanged.
 */
package mellano.uamsimpl.server.storage.sync;

public class ServerUpSyncMessage extends SyncMessage
{

    public ServerUpSyncMessage()
    {
        super( null);
    }

    public void doOn(SyncStorage s)
    {
    }

}

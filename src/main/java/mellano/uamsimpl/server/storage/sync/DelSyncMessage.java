/*
 * A sync message that, when applied to a storage, removes its carried object from that storage.
 */
package mellano.uamsimpl.server.storage.sync;

public class DelSyncMessage extends SyncMessage
{
    public DelSyncMessage( Object _msgObj)
    {
        super( _msgObj);
    }
    public DelSyncMessage( long senderID, Object _msgObj)
    {
        super( senderID, _msgObj);
    }

    public void doOn(SyncStorage s)
    {
        s.removeObject(msgObj);
    }
}

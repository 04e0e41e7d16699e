package mellano.uamsimpl.server.storage.sync;

/**
 *
 *  Used when server goes down to inform competitors about it
 *
 */
public class ServerDownSyncMessage extends SyncMessage
{
  public ServerDownSyncMessage()
  {
    super( null);
  }

  public void doOn(SyncStorage s)
  {
  }
}

package mellano.uamsimpl.server.storage.sync;

/**
 *
 * Used in communication layers for 'keep-alive' issues
 *
 */
public class IMHereSyncMessage extends SyncMessage
{

  public IMHereSyncMessage()
  {
    super( null);
  }

  public void doOn(SyncStorage s)
  {
  }
}

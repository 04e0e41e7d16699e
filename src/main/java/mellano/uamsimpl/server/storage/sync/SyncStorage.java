package mellano.uamsimpl.server.storage.sync;

/**
 * A storage that applies the changes other servers report through StorageSyncManager.
 */
public interface SyncStorage {

    void addObject(Object o);

    void setObject(Object o);

    void removeObject(Object o);
}

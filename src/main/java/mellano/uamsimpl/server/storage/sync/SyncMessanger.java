package mellano.uamsimpl.server.storage.sync;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Transport of the synchronization messages between servers. A message may arrive more than
 * once (retransmissions, relays): receivers pass each through registerMessage and keep only the
 * first arrival.
 */
public abstract class SyncMessanger {

    /** Number of message keys remembered. */
    private static final int MAX_KEYS = 1024;

    private static final Map keys = new LinkedHashMap() {
        protected boolean removeEldestEntry(Map.Entry eldest) {
            return size() > MAX_KEYS;
        }
    };

    public abstract void sendMessage(SyncMessage msg);

    /**
     * Blocks until the next message of another server arrives.
     */
    public abstract SyncMessage receiveMessage();

    /**
     * @return true when the message's key was not seen before
     */
    public static boolean registerMessage(SyncMessage msg) {
        synchronized (keys) {
            return keys.put(msg.getKey(), msg.getKey()) == null;
        }
    }
}

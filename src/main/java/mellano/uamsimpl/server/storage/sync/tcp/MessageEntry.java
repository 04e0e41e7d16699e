package mellano.uamsimpl.server.storage.sync.tcp;

import mellano.uamsimpl.server.storage.sync.SyncMessage;

/**
 * A message waiting in the coordinator's queue of one server, with the time it was queued.
 */
class MessageEntry {

    SyncMessage msg;

    long creationTime;

    MessageEntry(SyncMessage msg) {
        this.msg = msg;
        creationTime = System.currentTimeMillis();
    }
}

/*
 * Base of the serializable messages exchanged between servers. Each carries an object and a key
 * made of a sender ID and a message ID unique within this JVM, and subclasses define in doOn how
 * the message acts on a storage.
 */
package mellano.uamsimpl.server.storage.sync;

import java.io.Serializable;

/**
 *
 *  Basic SyncMessage implementation
 *
 */

public abstract class SyncMessage implements Serializable
{
    Object msgObj;

    MessageKey key;

    /** The last messageID given in this JVM: each message gets its own, even in one millisecond. */
    private static long lastMessageID;

    public class MessageKey implements Serializable
    {
        long senderID = -1;
        long messageID = -1;

        protected MessageKey( long senderID)
        {
            this.senderID = senderID;
            synchronized (SyncMessage.class) {
                // The ID is the current time unless that would not exceed the previous ID; e.g.
                // two keys made in millisecond 1000 get 1000 and 1001, and one made next at time
                // 1001 gets 1002. Locking the class keeps concurrent constructors from sharing an
                // ID.
                this.messageID = lastMessageID = Math.max(System.currentTimeMillis(), lastMessageID + 1);
            }
        }

        protected void setSenderID( long senderID)
        {
            this.senderID = senderID;
        }

        protected long getSenderID()
        {
            return senderID;
        }

        protected boolean isSame( MessageKey key)
        {
            if ( senderID == key.senderID  &&
                 messageID == key.messageID  )
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        public int hashCode()
        {
            // Folds the high and low halves of both longs into one int, so keys that are equal
            // under isSame hash alike.
            return (int)messageID ^ (int)(messageID >> 32) ^
                   (int)senderID ^ (int)(senderID >> 32);
        }

        public boolean equals(Object o)
        {
            if ( o instanceof MessageKey &&
                 isSame( (MessageKey) o) )
            {
                return true;
            }
            return false;
        }

        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append( senderID).append( '/').append( messageID);
            return sb.toString();
        }
    }

    public SyncMessage( Object _msgObj)
    {
        // The sender ID stays -1 until setID assigns one.
        key = new MessageKey( -1);
        msgObj = _msgObj;
    }

    public SyncMessage( long senderID, Object _msgObj)
    {
        key = new MessageKey( senderID);
        msgObj = _msgObj;
    }

    public void setID( long senderID)
    {
        key.setSenderID( senderID);
    }

    public long getID()
    {
        return key.getSenderID();
    }

    public MessageKey getKey()
    {
        return key;
    }

    public abstract void doOn(SyncStorage s);
}

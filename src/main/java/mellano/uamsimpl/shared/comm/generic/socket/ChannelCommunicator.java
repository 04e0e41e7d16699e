/*
 * Reads and writes length-prefixed messages over NIO channels: an int size header, then the
 * payload. pullData switches the channel to this object's blocking setting and restores the
 * channel's own mode in finally.
 */
package mellano.uamsimpl.shared.comm.generic.socket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;

public class ChannelCommunicator extends StreamCommunicator {

    protected boolean isBlocking = true;
    
    public ChannelCommunicator() {
        super();
    }

    public boolean getBlocking() {
        return isBlocking;
    }
    
    /**
     * Returns the previous setting so a caller can restore it; the new value applies from the next
     * pullData call.
     */
    public boolean setBlocking(boolean block) {
        boolean prev = isBlocking;
        isBlocking = block;
        return prev;
    }

    public ByteBuffer pullData(SocketChannel channel, ByteBuffer sizeBuffer, ByteBuffer bb) throws ClosedChannelException, IOException {
        sizeBuffer.clear();
        bb.clear();
        boolean originalBlocking = channel.isBlocking();
        channel.configureBlocking(isBlocking);
        try {
        do {
            channel.read(sizeBuffer);
            // A read that leaves the header buffer empty is treated as a closed channel.
            if (sizeBuffer.position()==0 || sizeBuffer.limit()==0)
                throw new ClosedChannelException();
        } while (sizeBuffer.position()<sizeBuffer.capacity());
        sizeBuffer.flip();
        // The length is read in the size buffer's byte order, and negative values are rejected.
        int l = sizeBuffer.getInt(0);
        if (l < 0) {
            throw new IOException("Invalid data length: "+l);
        }
        ByteBuffer readBuffer;
        // When bb cannot hold l bytes, a buffer of at most 8192 bytes is started and doubled each
        // time it fills, capped at l: for l = 20000 it grows 8192, 16384, 20000.
        if (bb.capacity()<(l)) {
            readBuffer = ByteBuffer.allocate(Math.min(l, 8192));
        } else { readBuffer = bb; readBuffer.limit(l); }
        
        do {
            if (!readBuffer.hasRemaining() && readBuffer.capacity()<l) {
                ByteBuffer larger = ByteBuffer.allocate((int)Math.min((long)l, 2L*readBuffer.capacity()));
                readBuffer.flip();
                larger.put(readBuffer);
                readBuffer = larger;
            }
            if (channel.read(readBuffer) < 0)
                throw new ClosedChannelException();
        } while (readBuffer.position()<l);
        // The buffer comes back unflipped, with its position at l.
        return readBuffer;
        } finally {
            channel.configureBlocking(originalBlocking);
        }
    }
    
    public void pushData(ByteChannel channel, ByteBuffer sizeBuffer, ByteBuffer bb) throws IOException {
        // Sends bb's bytes from zero to its current position; sizeBuffer is not cleared here, so
        // it must already have room for the int.
        sizeBuffer.putInt(bb.position());
        sizeBuffer.flip();
        channel.write(sizeBuffer);
        bb.flip();
        channel.write(bb);
    }
}

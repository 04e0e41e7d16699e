/*
 * Frames messages on plain streams as a four-byte big-endian length from DataOutputStream,
 * followed by that many payload bytes. pullData either refills a caller's BaseBuffer or returns a
 * new one sized to the message, and both pushData overloads write the matching frame and flush.
 */
package mellano.uamsimpl.shared.comm.generic.socket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class StreamCommunicator {
    
    private static final int READ_CHUNK_SIZE = 8192;
    
    /**
     * Holds a reusable byte array and the count of bytes in use; only the first used bytes are
     * message data.
     */
    public static class BaseBuffer {
        
        protected byte[] data = null;

        protected int used = 0;

        
        public BaseBuffer(int size) {
            super();
            data = new byte[size];
        }
        
        public byte[] getData() {
            return data;
        }
        
        public int getUsed() {
            return used;
        }
        
        public int getSize() {
            return data==null?0:data.length;
        }

        /**
         * Copies into the existing array rather than replacing it, so capacity never changes here.
         */
        public void setData(byte[] newdata) throws ArrayIndexOutOfBoundsException {
            if (newdata.length>getSize()) {
                throw new ArrayIndexOutOfBoundsException("Insufficient buffer size: "+getSize()+" for "+newdata.length+" bytes data.");
            }
            System.arraycopy(newdata,0,data,0,newdata.length);
            used = newdata.length;
        }
    }
    
    public BaseBuffer pullData(InputStream is,BaseBuffer bb) throws IOException {
        DataInputStream dataInputStream = new DataInputStream(is);
        int l = dataInputStream.readInt();
        if (l < 0) {
            throw new IOException("Invalid data length: "+l);
        }
        BaseBuffer readBuffer;
        // bb is reused only when its array can hold l bytes; otherwise the new buffer's array is
        // exactly l bytes long.
        if (bb==null || bb.data.length<l) {
            readBuffer = new BaseBuffer(0);
            readBuffer.data = readData(dataInputStream, l);
        } else {
            readBuffer = bb;
            dataInputStream.readFully(readBuffer.data, 0, l);
        }
        readBuffer.used = l;
        return readBuffer;
    }

    /**
     * Memory grows only as bytes arrive: the array starts at min(length, 8192) and doubles when
     * full, capped at length, so length 20000 yields 8192, 16384, then 20000, and the result is
     * exactly length bytes.
     */
    private static byte[] readData(InputStream in, int length) throws IOException {
        byte[] buf = new byte[Math.min(length, READ_CHUNK_SIZE)];
        int read = 0;
        while (read < length) {
            if (read == buf.length) {
                buf = Arrays.copyOf(buf, (int)Math.min((long)length, 2L*buf.length));
            }
            int n = in.read(buf, read, buf.length - read);
            // A stream that ends before length bytes raises EOFException, as readFully does in the
            // reuse path.
            if (n < 0) {
                throw new EOFException();
            }
            read += n;
        }
        return buf;
    }

    public void pushData(OutputStream os,BaseBuffer bb) throws IOException {
        //Write the size of the data, so that client(receiver) knows when to stop processing.
        int size = bb.getUsed();
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(size);
        dos.write(bb.getData(), 0, size);
        dos.flush();
    }
    
    public void pushData(OutputStream os, byte[] responsedata) throws IOException {
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(responsedata.length);
        dos.write(responsedata);
        dos.flush();
    }
}

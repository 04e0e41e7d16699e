/*
 * Keeps a bounded, ordered list of credential digests for one user name, with the oldest entry at
 * index 0 and the newest at index used-1. Callers add digests and query membership with contains,
 * and can resize the history so that shrinking keeps the newest entries. getDigests hands out
 * clones of each stored digest, while clone copies only the array. Custom serialization writes the
 * capacity, the count and only the occupied slots.
 */
package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsObject;
import mellano.uams.UamsVerificationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Encapsulates storage of credential history using array of digests
 * Stores array with limited size, issues clone on get to prevent
 * change of content
 */
public class UamsCredentialHistory implements UamsObject{
    protected String uname;
    /**
     * Slots from 0 to used-1 hold digests and the rest stay null, so every loop stops at used
     * rather than at creds.length.
     */
    protected UamsCredentialDigest[] creds = null;
    protected int used = -1;
    protected int MAX_UNLIMIT_SIZE = 50;
    
    public UamsCredentialHistory(String name){
        uname = name;
        used = 0;
        // With no size given, the capacity is the fixed 50 in MAX_UNLIMIT_SIZE.
        creds = new UamsCredentialDigest[MAX_UNLIMIT_SIZE];
    }
    public UamsCredentialHistory(String name, int size) {
        uname = name;
        used = 0;
        setSize( size );
    }

    public void setName(String name) {
    }

    public String getName() {
        return uname;
    }

    public void verify() throws UamsVerificationException {
    }
    
    public Object clone() throws CloneNotSupportedException {
        UamsCredentialHistory tmp = (UamsCredentialHistory) super.clone();
        tmp.creds = (creds == null) ? null : creds.clone(); 
        return tmp;
    }

    public int getSize() {
        return (creds == null) ? 0 : creds.length;
    }

    /**
     * Example: with capacity 6 and used 6, setSize(4) gives off 2 and len 4, so slots 2 to 5 move
     * to 0 to 3 and the two oldest drop out; setSize(10) copies all six from offset 0. If creds is
     * null, as when called from the constructor, it only allocates.
     */
    public void setSize(int size) {
        if (creds != null) {
            if (size == creds.length) return;
        }
        UamsCredentialDigest[] tmp = new UamsCredentialDigest[size];
        if (creds != null) {
            boolean allignLeft = size > creds.length;
            int off = allignLeft ? 0 : used > size ? used - size : 0;
            int len = used - off;
            System.arraycopy(creds, off, tmp, 0, len);
            // When the array shrinks, used is capped at the new size so it never points past the
            // array.
            used = allignLeft ? used : (size > used ? used : size);
        }
        creds = tmp;
    } 

    public boolean contains(UamsCredentialDigest digest) {
        if (creds != null && digest != null) {
            for (int i = 0; i < used; i++) {
                if (creds[i].isEqual(digest)) return true;
            }
            return false;
        }else{
            return false;
        }
    }

    public void add(UamsCredentialDigest digest) {
        // Once the array is full, every entry shifts left by one, discarding the oldest at index
        // 0, and the new digest goes last. A zero-capacity history ignores add.
        if (used < creds.length) { 
            creds[used++] = digest;
        }else if (creds.length > 0) {
            for (int i = 1; i < creds.length; i++) creds[i-1] = creds[i];
            creds[creds.length - 1] = digest;
        }
    }

    public UamsCredentialDigest[] getDigests() {
            int len = (creds == null) ? 0 : used;
            UamsCredentialDigest[] tmp = new UamsCredentialDigest[used];
            for (int i = 0; i < used; i++) {
                try{
                    // Each digest is cloned so callers cannot change stored entries; if any clone
                    // fails, the whole result is null.
                    tmp[i] = (UamsCredentialDigest) creds[i].clone();
                }catch(CloneNotSupportedException e) {
                    return null;
                }
            }
            return tmp;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeUTF( uname );
        // The full capacity is written as well as the count, so readObject can rebuild an array of
        // the same length with an empty tail. Both methods must read and write in the same order.
        out.writeInt( creds.length );
        out.writeInt( used );
       

        for (int i = 0; i < used; i++) {
            out.writeObject( creds[i] );
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        uname = in.readUTF();
        int size = in.readInt();
        used = in.readInt();
        creds = new UamsCredentialDigest[size];
        
        for (int i = 0; i < used; i++) {
            creds[i] = (UamsCredentialDigest) in.readObject();
        }
    }

}

/*
 * Keeps a growable list of pooled objects, each paired with a free flag. Resources are handed out
 * by reusing the first free one, or else by building a new one through the subclass's
 * createResource. getResource and releaseResource share the entries vector, and a resource must be
 * handed back by the same reference it was obtained with, once per checkout.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsException;

import java.util.Vector;

/**
 *
 * Abstract resource pool.
 */
public abstract class SimpleResourcePoolBase {
    class Entry {
        Object obj  = null;
        boolean free = false;
    }
    
    Vector entries = new Vector();
    

    protected abstract Object createResource() throws UamsException;

    public Object getResource() throws UamsException {
        Object rv = null;
        int size = entries.size();
        for (int i = 0; i < size; i ++) {
            Entry e = (Entry )entries.elementAt(i);
            if (e.free) {
                synchronized(e) {
                    // The flag is checked again while holding the entry's lock, because another
                    // thread may claim the entry between the unlocked check and acquiring the
                    // lock.
                    if (e.free) {
                        rv = e.obj;
                        e.free = false;
                        break;
                    }
                }
            }
        }
        // Reached when no entry was free, including on an empty pool; the new resource is recorded
        // as already in use.
        if (null == rv) {
            rv = createResource();
            Entry entry = new Entry();
            entry.obj = rv;
            entry.free = false;
            entries.addElement(entry);
        }
        return rv;
    }

    public void releaseResource(Object res) {
        boolean found = false;
        int size = entries.size();
        for (int i = 0; i < size; i ++) {
            Entry e = (Entry )entries.elementAt(i);
            // Matching is by reference identity, not equals, so an equal but distinct object
            // counts as unknown.
            if (e.obj == res) {
                synchronized(e) {
                    if (e.free) {
                        //throw error!!!
                        throw new Error("Attempt to release free resource");
                    }
                    e.free = true;
                }
                found = true;
                break;
            }
        }
        if (!found) {
            //throw error!!!
            throw new Error("Attepmt to release unknown resource");        
        }
    }
}

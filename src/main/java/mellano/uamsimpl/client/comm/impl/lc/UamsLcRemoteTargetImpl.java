/*
 * Holds, for one service name, the ordered list of target entries (each a connection plus the
 * service id it reported) and a round-robin cursor into that list. The balancer reads the cursor
 * and entries and stores the next index. The invoker module's poll adds, removes and updates
 * entries. The class does no locking of its own; the balancer's selection and the poll's changes
 * to a shared target synchronize on the instance.
 */
package mellano.uamsimpl.client.comm.impl.lc;

import mellano.uamsimpl.client.comm.generic.ObjectConnection;
import mellano.uamsimpl.client.comm.generic.UamsGenericTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.ArrayList;

public class UamsLcRemoteTargetImpl extends UamsRemoteTarget {

    /**
     * Order matters: the cursor is an index into this list, so removing an entry shifts the
     * positions after it.
     */
    protected ArrayList targetEntriesList;
    protected String serviceName = null;
    /**
     * Index of the last entry chosen. It is -1 until the first selection, so that selection starts
     * at index 0.
     */
    protected int lastConnIndx;

    protected UamsLcRemoteTargetImpl(String serviceName) {
        targetEntriesList = new ArrayList();
        this.serviceName = serviceName;
        lastConnIndx =-1;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * @returns targetEntriesList.size()
     */
    @Override
    public int getSize() {
        return targetEntriesList.size();
    }

    /**
     * @param index
     * @returns UamsGenericTargetEntry
     * @throws IndexOutOfBoundsException
     */
    @Override
    public UamsGenericTargetEntry getTargetEntry(int index) throws IndexOutOfBoundsException {
        // Plain positional access; an index outside 0..size-1 throws IndexOutOfBoundsException
        // from the list.
        UamsGenericTargetEntry targetEntry = (UamsGenericTargetEntry) targetEntriesList.get(index);
        return targetEntry;
    }

    /**
     * return UamsGenericTargetEntry with serverRef=Object
     * @param serverRef
     * @returns UamsGenericTargetEntry
     */
    @Override
    public UamsGenericTargetEntry getTargetEntry(Object serverRef)
    {
        // A null or non-ObjectConnection argument is logged and gives null, the same result as no
        // match.
        if(serverRef==null)
        {
            DebugLog.log("N/A", getClass().getName(), "getTargetEntry()", " Target entry was not found; serverRef is null ");
            return null;
        }
        
        if(! (serverRef instanceof ObjectConnection))
        {
            DebugLog.log("N/A", getClass().getName(), "getTargetEntry()", " Target entry was not found; "+serverRef.toString()+" is not instance of ObjectConnection");
            return null;
        }
        
        for(int ind=0; ind<targetEntriesList.size();ind++)
        {
            UamsGenericTargetEntry targetEntry= (UamsGenericTargetEntry)targetEntriesList.get(ind);
            // Compares by reference, not equals, so only the very same connection object matches;
            // the first matching entry is returned.
            if((ObjectConnection)targetEntry.getServerConnRef()==(ObjectConnection)serverRef) return targetEntry;
        }
        return null;
    }

    /**
     * @param targetEntry
     * @returns boolean as Collection.add(Object o)
     */
    public boolean add(UamsGenericTargetEntry targetEntry) {
        return targetEntriesList.add(targetEntry);
    }

    /**
     * @see Collection.clear()
     */
    public void clear() {
        targetEntriesList.clear();
    }

    /**
     * @see List.remove(int index)
     */
    public Object remove(int index) {
        return targetEntriesList.remove(index);
    }

    /**
     * @see Collection.remove(Object o)
     */
    public boolean remove(Object o) {
      // Removes the first element equal to o under its equals method, and returns false when none
      // matches.
      return targetEntriesList.remove(o);
    }

    /**
     * @returns lastConnIndx
     */
    public int getLastConnIndx() {
        return lastConnIndx;
    }

    /**
     * @param lastConnIndx
     */
    public void setLastConnIndx(int lastConnIndx) {
        // The value is stored unchecked; the balancer wraps it with a modulo on its next use.
        this.lastConnIndx = lastConnIndx;
    }

  
}

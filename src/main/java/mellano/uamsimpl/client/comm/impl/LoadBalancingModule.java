/*
 * Module whose service picks entries from a remote target in round-robin order, driven by one
 * counter shared by the whole module instance. createService returns a plain or tracing balancer
 * depending on the inherited toTrace flag. The tracing variant logs arguments and results around
 * the same selection logic. The entry chosen depends only on the counter and on the target passed
 * to each call.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLog;
import mellano.uams.module.UamsAbstractModule;
import mellano.uamsimpl.client.comm.generic.LoadBalancing;
import mellano.uamsimpl.client.comm.generic.UamsGenericTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.ArrayList;
import java.util.Hashtable;

public class LoadBalancingModule extends UamsAbstractModule {
    /**
     * Next index to hand out, shared by every balancer this module creates and guarded by the
     * module's monitor.
     */
    private int count = 0;

    // implementation of AbstractModule template methods


    @Override
    protected UamsService createService() throws UamsOperationException {

        if (toTrace)
            return new TraceListLoadBalancing();
        else
            return new ListLoadBalancing();
    }

    // Implementation classes

    private class ListLoadBalancing implements LoadBalancing, UamsService {

        private ArrayList list;

        public ListLoadBalancing() {
            list = new ArrayList();
        }

        /**
         * References are appended in array order and earlier ones are kept, so repeated calls
         * accumulate.
         */
        public void setServerNames(Object[] serversRefs) {
            int length = serversRefs.length;
            for (int i = 0; i < length; i++) {
                list.add(serversRefs[i]);
            }
        }

        // round-robin over the target's entries
        public UamsGenericTargetEntry getNextServer(UamsRemoteTarget uamsTarget) throws Exception {
            int index;
            // The counter is read and advanced under the module lock, so concurrent callers get
            // distinct indexes.
            synchronized (LoadBalancingModule.this) {
                index = count;
                // Masking clears the sign bit: when count + 1 overflows to Integer.MIN_VALUE it
                // becomes 0, so the index is never negative.
                count = (count + 1) & Integer.MAX_VALUE;
            }
            // The index is mapped onto the target's current size; with 3 entries, indexes 0, 1, 2,
            // 3, 4 pick entries 0, 1, 2, 0, 1, and a size of 0 throws ArithmeticException.
            return uamsTarget.getTargetEntry(index % uamsTarget.getSize());
        }
    }

    protected class TraceListLoadBalancing extends ListLoadBalancing {

        protected TraceListLoadBalancing() {
            super();
        }

        public void setServerNames(Object[] serversRefs) {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                Hashtable ht = new Hashtable();
                ht.put("serversRefs", (serversRefs == null ? "null" : serversRefs));
                // Unlike getNextServer, logging here also requires DebugLog.isEnabled.
                if (DebugLog.isEnabled())
                    DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT, "method entry", ht);
            }

            super.setServerNames(serversRefs);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                // The exit log gets an empty map because the method returns nothing.
                Hashtable ht = new Hashtable();
                if (DebugLog.isEnabled())
                    DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT, "method exit", ht);
            }
        }

        public UamsGenericTargetEntry getNextServer(UamsRemoteTarget uamsTarget) throws Exception {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                Hashtable ht = new Hashtable();
                // Null is stored as the string "null" because Hashtable rejects null values.
                ht.put("uamsTarget", (uamsTarget == null ? "null" : uamsTarget));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT, "method entry", ht);
            }

            UamsGenericTargetEntry retObj = super.getNextServer(uamsTarget);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                Hashtable ht = new Hashtable();
                ht.put("returnObject", (retObj == null ? "null" : retObj));
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT, "method exit", ht);
            }

            return retObj;
        }
    }
}

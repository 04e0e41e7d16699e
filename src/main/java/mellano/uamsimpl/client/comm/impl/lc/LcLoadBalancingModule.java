/*
 * Supplies the load-balancing service that picks which target entry a request goes to. init builds
 * the service once through createService, using the tracing subclass when toTrace is set.
 * getService hands that instance out until terminate drops it. Selection is round robin over the
 * entries of a UamsLcRemoteTargetImpl. It starts just after the index stored on the target,
 * prefers the first entry whose connection reports status 4, and writes the chosen index back so
 * the next call continues from there.
 */
package mellano.uamsimpl.client.comm.impl.lc;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLog;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.LoadBalancing;
import mellano.uamsimpl.client.comm.generic.ObjectConnection;
import mellano.uamsimpl.client.comm.generic.UamsGenericTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsLcTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;

public class LcLoadBalancingModule extends UamsAbstractModule {

    /**
     * Set by init and cleared by terminate, so getService returns null before init and after
     * terminate.
     */
    private LCListLoadBalancing balancer = null;

    /**
     * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext,
     *      mellano.uams.module.UamsConfigProperties)
     */
    @Override
    public void init(UamsModuleManagmentContext mgmtContext, UamsConfigProperties config)
        throws UamsOperationException {
        balancer = (LCListLoadBalancing) createService();
    }

    /**
     * @see mellano.uams.module.UamsAbstractModule#activate()
     */
    @Override
    public void activate() throws UamsOperationException {
        super.activate();
    }

    /**
     * @see mellano.uams.module.UamsAbstractModule#terminate()
     */
    @Override
    public void terminate() {
        balancer = null;
    }

    /**
     * @see mellano.uams.module.UamsAbstractModule#introduce()
     */
    @Override
    public UamsModuleDescriptor introduce() {
        return null;
    }

    @Override
    public UamsService getService() {
        return balancer;
    }

    @Override
    protected UamsService createService() throws UamsOperationException {
        // toTrace comes from UamsAbstractModule. When it is set, each call is wrapped with entry
        // and exit debug logging, and the selection result is the same.
        if (toTrace) {
            return new TraceLCListLoadBalancing();
        }
        return new LCListLoadBalancing();
    }

    private class LCListLoadBalancing implements LoadBalancing, UamsService {

        public LCListLoadBalancing() {
        }

        @Override
        public void setServerNames(Object[] serverRerefs) {

        }

        @Override
        public UamsGenericTargetEntry getNextServer(UamsRemoteTarget uamsRemoteTarget)
            throws Exception {

            // Holding the target's monitor makes reading the cursor, scanning the entries and
            // storing the new cursor one step. The invoker's poll monitor takes the same lock when
            // it adds or removes entries, so the list cannot change size mid-scan.
            synchronized (uamsRemoteTarget) {
                int TargetSize = uamsRemoteTarget.getSize();
                // The stored cursor starts at -1, so the first call starts at 0. The modulo also
                // wraps a cursor left past the end after entries were removed: cursor 4 with 3
                // entries gives (4+1)%3 = 2. With no entries, the modulo by zero throws
                // ArithmeticException.
                int startIndx = (((UamsLcRemoteTargetImpl) uamsRemoteTarget).getLastConnIndx() + 1)
                    % TargetSize;
                UamsGenericTargetEntry uamsTargetEntry = (UamsLcTargetEntry) uamsRemoteTarget.getTargetEntry(startIndx);
                ObjectConnection conRef = (ObjectConnection) uamsTargetEntry.getServerConnRef();

                // Status 4 is the value the invoker sets after a successful exchange. An entry in
                // any other status is passed over while some other entry has status 4.
                if (conRef.getConnectionStatus() == 4L) {
                    ((UamsLcRemoteTargetImpl) uamsRemoteTarget).setLastConnIndx(startIndx);
                    return uamsTargetEntry;
                } else {
                    int indx = startIndx;
                    // Checks each of the remaining size-1 entries once, in wrap-around order. With
                    // 3 entries and start 1 it visits 2, then 0.
                    for (int ind = 0; ind < TargetSize - 1; ind++) {
                        indx++;
                        indx = indx % TargetSize;
                        uamsTargetEntry = (UamsLcTargetEntry) uamsRemoteTarget.getTargetEntry(indx);
                        conRef = (ObjectConnection) uamsTargetEntry.getServerConnRef();

                        if (conRef.getConnectionStatus() == 4L) {
                            ((UamsLcRemoteTargetImpl) uamsRemoteTarget).setLastConnIndx(indx);
                            return uamsTargetEntry;
                        }
                    }
                    ((UamsLcRemoteTargetImpl) uamsRemoteTarget).setLastConnIndx(startIndx);
                    return (UamsLcTargetEntry) uamsRemoteTarget.getTargetEntry(startIndx);
                }

            }

        }
    }

    /**
     * Delegates both methods to LCListLoadBalancing and adds entry and exit records to the
     * transport debug log only when that level is enabled; the selection itself is unchanged.
     */
    protected class TraceLCListLoadBalancing extends LCListLoadBalancing {
        protected TraceLCListLoadBalancing() {
            super();
        }

        @Override
        public void setServerNames(Object[] serversRefs) {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                Hashtable data = new Hashtable();
                // A null argument is logged as the text null because Hashtable rejects null
                // values.
                data.put("serversRefs", (serversRefs == null) ? "null" : serversRefs);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT,
                    "method entry", data);
            }

            super.setServerNames(serversRefs);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT,
                    "method exit", new Hashtable());
            }
        }

        @Override
        public UamsGenericTargetEntry getNextServer(UamsRemoteTarget uamsTarget) throws Exception {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                Hashtable data = new Hashtable();
                data.put("uamsTarget", (uamsTarget == null) ? "null" : uamsTarget);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT,
                    "method entry", data);
            }

            UamsGenericTargetEntry returnObject = super.getNextServer(uamsTarget);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                Hashtable data = new Hashtable();
                // A null result is logged as the text null for the same Hashtable reason.
                data.put("returnObject", (returnObject == null) ? "null" : returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT,
                    "method exit", data);
            }
            return returnObject;
        }
    }

}

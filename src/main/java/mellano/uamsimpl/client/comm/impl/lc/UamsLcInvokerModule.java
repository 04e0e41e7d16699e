/*
 * Sends requests from the client to remote services over a fixed set of configured connections,
 * and keeps a per-service list of which connections offer each service. init resolves the
 * connections and the LoadBalancing service from the management context and reads the poll
 * interval and retry factor. activate runs one poll at once, then starts a daemon thread that
 * repeats it. Each poll asks every connection for its service list and merges the answers into
 * m_targets, which getRemoteTarget returns from and invoke's balancer chooses among. Connection
 * status values are shared state that invoke, the poll and the balancer all read or set.
 */
package mellano.uamsimpl.client.comm.impl.lc;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsServiceAccessInfo;
import mellano.uams.log.UamsLog;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.LoadBalancing;
import mellano.uamsimpl.client.comm.generic.ObjectConnection;
import mellano.uamsimpl.client.comm.generic.UamsGenericTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsLcTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsConfigurationRequest;
import mellano.uamsimpl.shared.comm.impl.UamsConfigurationResponse;
import mellano.uamsimpl.shared.utils.Tracer;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UamsLcInvokerModule extends UamsAbstractModule {

    protected final String MODULE_NAME = "invoker";

    /**
     * Used as the balancer lookup name when balancer.class is not configured, so the
     * LcLoadBalancingModule service must be resolvable under this name in the management context.
     */
    public static final String DEFAULT_PN_BALANCER = "mellano.uamsimpl.client.comm.impl.lc.LcLoadBalancingModule";

    public static final String PN_BALANCER = "balancer.class";
    public static final String PN_CONN_NAMES = "invoker.connnames";
    public static final String PN_POLL_AWAKE_TIME = "poll.monitor.awake.time";
    /**
     * In seconds. init multiplies it by 1000, so the default gives a 300000 ms sleep between
     * polls.
     */
    public static final int PN_POLL_AWAKE_DEFAULT_TIME = 300;

    public static final String PN_MAX_RETRIEVE_COUNT = "max.retrieve.count";
    /**
     * A retry factor, not an absolute count: invoke allows target size times this value attempts,
     * so 3 entries × 2 allows up to 6 attempts.
     */
    public static final int PN_MAX_RETRIEVE_DEFAULT_COUNT = 2;

    private UamsLcRemoteServiceInvokerImpl m_invoker = null;
    protected LoadBalancing m_balancer;
    /**
     * Maps a service name to its UamsLcRemoteTargetImpl. getRemoteTarget and the poll's
     * updateTargets both write it. Targets already handed out are updated in place rather than
     * replaced, so callers keep a live view.
     */
    protected Hashtable m_targets;

    /**
     * Milliseconds between polls, derived from poll.monitor.awake.time in init.
     */
    protected int pollAwakeTime = 0;        //milliseconds 
    protected int invPollWaitTime = 0;
    protected int invMaxTry = 0;
    
    /**
     * Volatile because the poll thread reads it in its loop condition without the module lock;
     * terminate clears it to end that loop.
     */
    protected volatile boolean cpm_active = false;

    private ConnectionsPollMonitor cpm = null;
    /**
     * Connections in configuration order, minus any names the context did not resolve. Both poll
     * and getRemoteTarget iterate this array.
     */
    protected ObjectConnection[] objConnections = null;

    /**
     * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext,
     *      mellano.uams.module.UamsConfigProperties)
     */
    @Override
    public void init(UamsModuleManagmentContext mgmtContext, UamsConfigProperties config)
        throws UamsOperationException {
    	Tracer.TRACE("In the Invoker init");
        m_invoker = (UamsLcRemoteServiceInvokerImpl) createService();

        // The key must be present: with the null default, connNames.length throws
        // NullPointerException.
        String[] connNames = config.getStringArray(PN_CONN_NAMES, null);

        ArrayList conn = new ArrayList(connNames.length);
        ObjectConnection conRef;
        int i = 0;

        for (int indx = 0; indx < connNames.length; indx++) {
            // A name the context resolves to null is skipped rather than failing init; only an
            // empty result is fatal. A resolved object that is not an ObjectConnection fails the
            // cast.
            conRef = (ObjectConnection) (mgmtContext.lookup(connNames[indx]));

			if (conRef != null) {
				conn.add(conRef);
				// i counts only resolved connections, so the trace numbers them without gaps.
				Tracer.TRACE("Conn" + i++ + " :" + connNames[indx]);
			}
		}
        //at least one connection has to be found
        if (conn.isEmpty()) {
            UamsConfigurationException ex = new UamsConfigurationException(1500008);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TRANSPORT, ex);
            throw ex;
        }
        objConnections = (ObjectConnection[]) conn.toArray((new ObjectConnection[conn.size()]));

        if (objConnections.length == 0) {
            UamsOperationException ex = new UamsOperationException(1500003);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TRANSPORT, ex);
            throw ex;
        }

        // The configured value, or the default, is a lookup name passed to mgmtContext.lookup
        // below, not a class to instantiate.
        String balancerClass = config.getString(PN_BALANCER, DEFAULT_PN_BALANCER);
        if (balancerClass == null) {
            UamsConfigurationException ex = new UamsConfigurationException(1500009);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TRANSPORT, ex);
            throw ex;
        }

        // The looked-up object must implement LoadBalancing, or the cast throws
        // ClassCastException.
        m_balancer = (LoadBalancing) mgmtContext.lookup(balancerClass);
        if (m_balancer == null) {
            UamsConfigurationException ex = new UamsConfigurationException(
                1500010, new String[] { balancerClass });
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TRANSPORT, ex);
            throw ex;
        }

        // Seconds become milliseconds here. Values above 2147483 seconds overflow int.
        pollAwakeTime = config.getInt(PN_POLL_AWAKE_TIME, PN_POLL_AWAKE_DEFAULT_TIME)*1000;
        invMaxTry = config.getInt( PN_MAX_RETRIEVE_COUNT, PN_MAX_RETRIEVE_DEFAULT_COUNT);
       
        // Starts empty and is first filled by the poll that activate runs, so init must run before
        // activate.
        m_targets = new Hashtable();

    }

    /**
     * @see mellano.uams.module.UamsAbstractModule#activate()
     */
    @Override
    public void activate() throws UamsOperationException {
        super.activate();
        Tracer.TRACE("In the invoker activate");
        // The guard starts at most one poll thread per module. terminate does not reset cpm, so a
        // later activate starts no new thread.
        if (cpm == null) {
            if (toTrace) {
                cpm = new TraceConnectionsPollMonitor();
            } else {
                cpm = new ConnectionsPollMonitor();
            }
            //poll in first time on activate
            cpm.poll();
            // The poll just above runs on the calling thread, so m_targets and the connection
            // statuses are filled before activate returns. setDaemon must come before start,
            // because Thread rejects it on a live thread.
            cpm.setDaemon(true);
            // Set before start so that run's loop condition is already true when the thread
            // begins.
            cpm_active = true;

            cpm.start();
        }
        Tracer.TRACE("Finished invoker activate");
    }

    /**
     * @see mellano.uams.module.UamsAbstractModule#terminate()
     */
    @Override
    public synchronized void terminate() {
        // Synchronized on the module, the same lock the poll loop holds while polling. A running
        // poll therefore finishes before these fields are cleared, and the loop's recheck of
        // cpm_active then stops it. A sleeping thread exits after its current sleep.
        m_invoker = null;
        m_balancer = null;
        m_targets = null;
        objConnections = null;
        cpm_active = false;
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
        return m_invoker;
    }

    @Override
    protected UamsService createService() throws UamsOperationException {
        if (toTrace) {
            return new TraceUamsLcRemoteServiceInvokerImpl();
        }
        return new UamsLcRemoteServiceInvokerImpl();
    }

    private class UamsLcRemoteServiceInvokerImpl implements UamsRemoteServiceInvoker, UamsService {

        @Override
        public UamsRemoteTarget getRemoteTarget(String forServiceName)
            throws UamsConfigurationException {

            // Returns the cached target when one exists, whether it came from an earlier call or
            // from the poll thread.
            UamsLcRemoteTargetImpl returnObject = (UamsLcRemoteTargetImpl) m_targets
                .get(forServiceName);
            if (returnObject != null) {
                return returnObject;
            }

            UamsLcRemoteTargetImpl target = new UamsLcRemoteTargetImpl(forServiceName);
            // A new target gets an entry with service id -1 for each connection whose status is
            // not 4; statuses 4, 2, 2 give two entries. The poll adds entries for connections with
            // status 4 when they report this service.
            for (int ind = 0; ind < objConnections.length; ind++) {
                if (objConnections[ind].getConnectionStatus() != 4L) {
                    target.add(new UamsLcTargetEntry(objConnections[ind],
                        -1));
                }
            }
            // Only a non-empty target is cached. When every connection has status 4, the call logs
            // and throws a configuration error naming the service.
            if (target.getSize() > 0) {
                m_targets.put(forServiceName, target);
                return target;
            }
            UamsConfigurationException ex = new UamsConfigurationException(
                1500002, new String[] { forServiceName });
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_TRANSPORT, ex);
            throw ex;

        }

        @Override
        public UamsGenericResponse invoke(UamsGenericRequest genericRequest,
            UamsRemoteTarget uamsRemoteTarget) {

            UamsGenericResponse genericResponse = null;
            UamsGenericTargetEntry chosenTarget = null;
            // The cast requires a target made by this module; any other UamsRemoteTarget type
            // throws ClassCastException.
            String servName = ((UamsLcRemoteTargetImpl) uamsRemoteTarget).getServiceName();

            int i = 0;
            // A do-while, so a request always gets at least one attempt, and a non-idempotent
            // request gets exactly one.
            do {
                Object conRef = null;
                try {
                    // The balancer prefers entries with status 4, and a failed send below sets
                    // status 2, so the next attempt moves to another connection when one is
                    // available.
                    chosenTarget = m_balancer.getNextServer(uamsRemoteTarget);
                    // Each attempt stamps the chosen entry's service id and the service name on
                    // the same request object before sending.
                    genericRequest.setServiceIndex(((UamsLcTargetEntry) chosenTarget)
                        .getServiceID());

                    ObjectConnection conn = (ObjectConnection) chosenTarget.getServerConnRef();
                    genericRequest.setServiceName(servName);

                    // Any failure in getConnection, in the balancer or in freeConnection reaches
                    // the outer catch, which ends the loop with no retry.
                    conRef = conn.getConnection();
                    try {
                                                
                        conn.sendObject(conRef, genericRequest);
                        genericResponse = (UamsGenericResponse) conn.receiveObject(conRef);
                    } catch (Exception e) {
                        // Only statuses 4 and 1 are moved to 2, and the entry's service id is
                        // reset to -1. Other statuses are left as they are.
                        if (conn.getConnectionStatus() == 4L
                            || conn.getConnectionStatus() == 1L) {
                            conn.setConnectionStatus(2L);
                            ((UamsLcTargetEntry) chosenTarget).setServiceID(-1);
                        }
                        // An error response keeps the loop going if attempts remain and the
                        // request is idempotent.
                        genericResponse = new UamsErrorResponse(UamsException.getNestedMessage(e));
                    } finally {
                        // Runs on every path after getConnection succeeded, including a failed
                        // send or receive.
                        conn.freeConnection(conRef);
                    }
                } catch (Exception e) {
                    genericResponse = new UamsErrorResponse(UamsException.getNestedMessage(e));
                    break;
                }
                // The bound reads getSize on each pass, so entries the poll thread adds or removes
                // change the attempt limit. With 2 entries and factor 2, i runs 0..3 at most. A
                // null response or a UamsErrorResponse, whether built here or received, counts as
                // a failure.
                i++;
            } while (i < uamsRemoteTarget.getSize()*invMaxTry
                    && genericRequest.isIdempotent(genericRequest.getMethodId())
                    && (genericResponse == null || (genericResponse instanceof UamsErrorResponse)));
            // Only a real response marks the last chosen connection status 4. chosenTarget is null
            // only when the first balancer call threw, and then the response is an error, so this
            // branch is skipped.
            if (genericResponse != null && !(genericResponse instanceof UamsErrorResponse)) {
                ((ObjectConnection) chosenTarget.getServerConnRef())
                    .setConnectionStatus(4L);
            }
            return genericResponse;
        }
    }

    /**
     * Background thread that polls again every pollAwakeTime ms while cpm_active is true. activate
     * also calls poll directly, once, before starting it.
     */
    private class ConnectionsPollMonitor extends Thread {

        @Override
        public void run() {
            while (cpm_active) {
                // Holds the module lock for the whole poll so terminate cannot clear the shared
                // fields mid-poll. The flag is checked again because terminate may have run while
                // this thread waited for the lock.
                synchronized (UamsLcInvokerModule.this) {
                    if (cpm_active) {
                        poll();
                    }
                }
                try {
                    // Sleeps outside the lock so terminate is not blocked for the interval. An
                    // interrupt only cuts the current sleep short; the loop keeps running while
                    // cpm_active is true.
                    sleep(pollAwakeTime);
                } catch (InterruptedException ex) {
                }
            }
        }

        public void poll() {

            // The same request object is sent to every connection in turn.
            UamsConfigurationRequest cMethod = new UamsConfigurationRequest();
            UamsConfigurationResponse cResponce = null;
            // A fresh map built only from this poll's answers. It is merged into m_targets
            // afterwards rather than replacing it.
            Hashtable targets = new Hashtable();
            List newDead = new ArrayList(objConnections.length);
            List newAlive = new ArrayList(objConnections.length);

            for (int indx = 0; indx < objConnections.length; indx++) {
                cResponce = (UamsConfigurationResponse) invokeGenericRequest(cMethod,
                    objConnections[indx]);
                // A non-null response marks the connection alive, and invokeGenericRequest returns
                // null for any failure, which marks it dead. Example: A reports s1 id 3 and s2 id
                // 5, B reports s1 id 7, and C fails. targets then holds s1 [A/3, B/7] and s2
                // [A/5], with newAlive [A, B] and newDead [C].
                if (cResponce != null) {
                    // aquiring services dispatchers for polled connection
                    // services are updated here
                    UamsServiceAccessInfo[] sAccessInfo = cResponce.getAccessInfo();

                    for (int ind = 0; ind < sAccessInfo.length; ind++) {
                        String sName = sAccessInfo[ind].getName();
                        int sId = sAccessInfo[ind].getId();

                        UamsLcRemoteTargetImpl uamsTarget = (UamsLcRemoteTargetImpl) targets
                            .get(sName);
                        if (uamsTarget == null) {
                            uamsTarget = new UamsLcRemoteTargetImpl(sName);
                            targets.put(sName, uamsTarget);
                        }
                        uamsTarget.add(new UamsLcTargetEntry(objConnections[indx], sId));
                    }
                    newAlive.add(objConnections[indx]);
                } else {
                    newDead.add(objConnections[indx]);
                }

            }
            updateTargets(targets, newDead, newAlive);
        }

        /**
         * Merges one poll's result into m_targets. Only services reported in this poll are
         * touched; services missing from it keep their existing targets unchanged.
         */
        protected void updateTargets(Hashtable targets, List newDead, List newAlive) {

            // update registered in invoker disfunct dispatchers
            Set uamsTargetSet = targets.entrySet();
            Iterator setIter = uamsTargetSet.iterator();
            while (setIter.hasNext()) {
                Map.Entry entry = (Map.Entry) setIter.next();
                String serviceName = (String) entry.getKey();
                UamsLcRemoteTargetImpl newUamsTarget = (UamsLcRemoteTargetImpl) entry.getValue();
                UamsLcRemoteTargetImpl oldTarget = (UamsLcRemoteTargetImpl) m_targets
                    .get(serviceName);
                // A service seen for the first time gets its reporting connections plus an id -1
                // entry for each dead connection, and is then published. Continuing the example,
                // s2 becomes [A/5, C/-1].
                if (oldTarget == null) {                   
                    for (int ind = 0; ind < newDead.size(); ind++) {
                        newUamsTarget.add(new UamsLcTargetEntry(newDead.get(ind),
                            -1));
                    }
                    m_targets.put(serviceName, newUamsTarget);

                } else {
                    // For a known service, only connections alive in this poll are reconciled.
                    // Entries for dead connections stay in place with their old ids.
                    for (int ind = 0; ind < newAlive.size(); ind++) {
                        ObjectConnection connection = (ObjectConnection) newAlive.get(ind);
                        UamsLcTargetEntry newTargetEntry = (UamsLcTargetEntry) newUamsTarget
                            .getTargetEntry(connection);
                        UamsLcTargetEntry oldTargetEntry = (UamsLcTargetEntry) oldTarget
                            .getTargetEntry(connection);

                        // An alive connection that no longer reports the service loses its entry.
                        if (newTargetEntry == null) {
                            if (oldTargetEntry != null) {
                                // Adds and removals lock the target, as getNextServer does, so a
                                // selection never scans a list while it changes size.
                                synchronized (oldTarget) {
                                    oldTarget.remove(oldTargetEntry);
                                }
                            }
                        } else if (oldTargetEntry == null) {
                            synchronized (oldTarget) {
                                oldTarget.add(newTargetEntry);
                            }
                        } else { 
                            // When both entries exist, the old entry object is kept, so its
                            // position in the list and the balancer cursor stay valid; only its
                            // service id is refreshed.
                            oldTargetEntry.setServiceID(newTargetEntry.getServiceID());
                        }
                    }
                }
            }
        }

        /**
         * Returns the response only when a real, non-error response arrives; any failure gives
         * null. It also records the connection's status: 4 on success, 2 on a null or error
         * response.
         */
        private UamsGenericResponse invokeGenericRequest(UamsGenericRequest genericRequest,
            ObjectConnection conn) {

            UamsGenericResponse genericResponse = null;
            Object conRef = null;
            try {

                conRef = conn.getConnection();

                try {
                    conn.sendObject(conRef, genericRequest);
                    genericResponse = (UamsGenericResponse) conn.receiveObject(conRef);
                    if (genericResponse == null || genericResponse instanceof UamsErrorResponse) {
                        genericResponse = null;
                        conn.setConnectionStatus(2L);
                    } else {
                        conn.setConnectionStatus(4L);
                    }

                } catch (Exception e) {
                    // On a send or receive exception, a connection is changed to 2 and logged only
                    // if its status is 4 or 1. A connection already at 2 produces no further
                    // warning on later polls.
                    if (conn.getConnectionStatus() == 4L
                        || conn.getConnectionStatus() == 1L) {
                        
                        String errDescription = UamsException.getNestedMessage(
                            "UAMS warning: connection lost " + conRef + " ", e);

                        DebugLog.log("N/A", getClass().getName(), "invoke()", errDescription);
                        
                        conn.setConnectionStatus(2L);

                    }
                } finally {
                    // Runs on every path once getConnection has succeeded.
                    conn.freeConnection(conRef);
                }

            } catch (Exception e) {// may be a failure to get/free connection

                // A failure in getConnection or freeConnection is logged only, and the status is
                // left untouched. If freeConnection fails after a good receive, the response
                // already read is still returned.
                String errDescription = UamsException.getNestedMessage("get/free connection failure", e);
                DebugLog.log("N/A", getClass().getName(), "invoke()", " FAILURE : " + errDescription);

            }

            return genericResponse;
        }

        /**
         * Empty here; TraceConnectionsPollMonitor overrides it to log a target's entries.
         */
        protected void printTarget(UamsLcRemoteTargetImpl uamsTarget, String method, String str) {

        }

    }

    /**
     * Variant used when toTrace is set. After each merge it dumps every target and every
     * connection's status to the debug log, but only when that level is enabled.
     */
    private class TraceConnectionsPollMonitor extends ConnectionsPollMonitor {

        private TraceConnectionsPollMonitor() {
            super();
        }

        @Override
        protected void updateTargets(Hashtable targets, List newDead, List newAlive) {

            super.updateTargets(targets, newDead, newAlive);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                printTargets();
            }

        }

        private void printTargets() {
            String serName;
            UamsLcRemoteTargetImpl sRef;
            // Iterates under the Hashtable's own monitor, which its methods also lock, so
            // getRemoteTarget cannot change the map during the dump.
            synchronized (m_targets) {
            Iterator iter = m_targets.keySet().iterator();
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT, " targets :");

            while (iter.hasNext()) {
                serName = (String) iter.next();
                sRef = (UamsLcRemoteTargetImpl) m_targets.get(serName);
                printTarget(sRef, "updateTargets()", "\nservice " + serName + "  service ref "
                    + sRef);
            }
            }
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT,
                "updateTargets(): objConnections");

            StringBuffer buff = new StringBuffer();

            // Writes one line per configured connection, giving its name and current status.
            for (int ic = 0; ic < objConnections.length; ic++) {
                buff.append("\n" + objConnections[ic].getConnectionName() + " status "
                    + objConnections[ic].getConnectionStatus());
            }
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT, buff.toString());
        }

        @Override
        protected void printTarget(UamsLcRemoteTargetImpl uamsTarget, String method, String str) {

            // Writes one line per entry: connection name, connection status and the entry's
            // service id. The id is -1 for entries added without a reported id.
            StringBuffer buff = new StringBuffer(str);
            UamsGenericTargetEntry entry = null;
            for (int ic = 0; ic < uamsTarget.getSize(); ic++) {

                entry = uamsTarget.getTargetEntry(ic);
                buff.append("\n       entry "
                    + ((ObjectConnection) entry.getServerConnRef()).getConnectionName() + " "
                    + ((ObjectConnection) entry.getServerConnRef()).getConnectionStatus() + " "
                    + entry.getServiceID());
            }

            String strg = buff.toString();
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT, method + "  " + strg);
        }
    }

    /**
     * Variant of the invoker used when toTrace is set. It returns the parent methods' results and
     * logs entry and exit around them.
     */
    protected class TraceUamsLcRemoteServiceInvokerImpl extends UamsLcRemoteServiceInvokerImpl {

        protected TraceUamsLcRemoteServiceInvokerImpl() {
            super();
        }

        @Override
        public UamsGenericResponse invoke(UamsGenericRequest genericRequest,
            UamsRemoteTarget uamsRemoteTarget) {
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                Hashtable data = new Hashtable();
                // Null values are logged as the text null because Hashtable rejects null values.
                data.put("request", (genericRequest == null) ? "null" : genericRequest);
                data.put("target", (uamsRemoteTarget == null) ? "null" : uamsRemoteTarget);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT,
                    "method entry", data);
            }

            UamsGenericResponse returnObject = super.invoke(genericRequest, uamsRemoteTarget);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                Hashtable data = new Hashtable();
                data.put("returnObject", (returnObject == null) ? "null" : returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT,
                    "method exit", data);
            }
            return returnObject;
        }

        @Override
        public UamsRemoteTarget getRemoteTarget(String serviceName)
            throws UamsConfigurationException {

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                Hashtable data = new Hashtable();
                data.put("serviceName", (serviceName == null) ? "null" : serviceName);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT,
                    "method entry", data);
            }
            UamsRemoteTarget returnObject = null;
            returnObject = super.getRemoteTarget(serviceName);

            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT)) {
                Hashtable data = new Hashtable();
                data.put("returnObject", (returnObject == null) ? "null" : returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_TRANSPORT,
                    "method exit", data);

                String msg = "\nlist is not null; the service " + serviceName + " targ ref "
                    + (UamsLcRemoteTargetImpl) returnObject;
                // Uses the poll monitor created in activate to print the returned target's
                // entries.
                cpm.printTarget((UamsLcRemoteTargetImpl) returnObject, "getRemoteTarget", msg);
            }

            return returnObject;
        }
    }
}

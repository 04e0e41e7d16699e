/*
 * Lets an administrator switch registered clusters between their connection pools. Clusters
 * register a ClusterInformation and a BounceCommand under the cluster id through the service. Each
 * of the three bounce methods looks these up, records the active pool and the target pool, runs
 * the command, and keeps one EventDetails per cluster. Success or failure events are reported only
 * after the bouncing is done, in a finally block, and a static counter marks that a bounce is in
 * progress. init must run before the service is used, since it creates the shared maps that
 * terminate clears.
 */
package mellano.uams.storage.ha;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the registries and the event bundle; every service returned by getService reads and writes
 * the same two maps of this module instance.
 */
public class UamsPoolDispatherModule extends UamsAbstractModule {


    /**
     * Snapshot of one bounce attempt, kept until the bounce finishes so that event reporting
     * happens after the bounce work.
     */
    private class EventDetails {
        String clusterName;
        String previousConnPool;
        String switchedToConnPool;
        boolean result;
        String userName;
        String clientHost;

        public EventDetails(String clusterName, String previousConnPool, String switchedToConnPool, boolean result, String userName, String clientHost) {
            this.clusterName = clusterName;
            this.previousConnPool = previousConnPool;
            this.switchedToConnPool = switchedToConnPool;
            this.result = result;
            this.userName = userName;
            this.clientHost = clientHost;
        }

        public String getClusterName() {
            return clusterName;
        }

        public String getPreviousConnPool() {
            return previousConnPool;
        }

        public String getSwitchedToConnPool() {
            return switchedToConnPool;
        }

        public boolean getResult() {
            return result;
        }

        public String getUserName() {
            return userName;
        }

        public String getClientHost() {
            return clientHost;
        }
    }


    /**
     * Static, so one count spans every module instance; it counts the bounce calls running, and
     * isBounsing is true while any runs.
     */
    private static final AtomicInteger m_bounces = new AtomicInteger();

    public static boolean isBounsing() {
        return m_bounces.get() > 0;
    }

    /**
     * Bounce commands keyed by cluster id; the map is a Hashtable, so single put, get and remove
     * calls are synchronized.
     */
    private Map<String, BounceCommand<String>> bounceMap = null;
    /**
     * Cluster information keyed by the same ids as bounceMap; register and unregister update both
     * maps together.
     */
    private Map<String, ClusterInformation<String>> clusterInformationMap = null;
    protected UamsEvents logEvents = null;
    protected UamsTicketHelper ticketHelper = null;

    /**
     * Both maps and the event bundle are created here, so any service call made before init fails
     * on a null map.
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config) throws UamsOperationException {
        super.init(ctx, config);
        bounceMap = new Hashtable<String, BounceCommand<String>>();
        clusterInformationMap = new Hashtable<String, ClusterInformation<String>>();
        logEvents = (UamsEvents) UamsLogEventBundle.getBundle(UamsEvents.class.getName());

    }

    /**
     * Each call builds a new inner service, but all of them share this module's maps.
     */
    public UamsService getService() {
        return new UamsPoolDispatherService();
    }

    /**
     * Releases both registries after the base module terminates; the event bundle and ticket
     * helper are left as they are.
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        bounceMap = null;
        clusterInformationMap = null;
    }

    /**
     * Implements both the operator-facing bounce trigger and the registration side used by
     * clusters.
     */
    protected class UamsPoolDispatherService implements UamsHATrigger, UamsService, UamsPoolDispatcher {

        /**
         * Bounces every registered cluster once, continuing past failures, then throws one error
         * that names all the failed clusters.
         */
        public void bounce(String userName, String clientHost) throws UamsOperationException {
            boolean allWasOk = true;
            String clustersFailed = "";

            Map events = new Hashtable();
            Map<String, BounceCommand<String>> bounces;
            // Copies the map while holding its monitor, which Hashtable's own methods also lock,
            // so register and unregister cannot change it mid-copy; the bounce calls later run on
            // the copy without the lock.
            synchronized (bounceMap) {
                bounces = new Hashtable<String, BounceCommand<String>>(bounceMap);
            }
            // Incremented only after the copy, so isBounsing turns true just before the first
            // command runs; the finally block always undoes it.
            m_bounces.incrementAndGet();
            try {
                for (Map.Entry<String, BounceCommand<String>> bounce :
                        bounces.entrySet()) {

                    // Both maps are filled together in register; a cluster unregistered since the
                    // copy was taken has no information left and is skipped.
                    ClusterInformation<String> clusterInfo = clusterInformationMap.get(bounce.getKey());
                    if (clusterInfo == null) {
                        continue;
                    }
                    // The target is derived before bouncing: for example, active P1 with redundant
                    // P2 gives previous P1 and current P2 for the event and the log.
                    String previousPool = clusterInfo.getActivePool();
                    String currentPool = clusterInfo.getRedundantPoolOf(previousPool);
                    try {
                        // A failure here is recorded, and the loop moves on to the next cluster
                        // instead of stopping.
                        bounce.getValue().bounce();
                        events.put(bounce.getKey(), storeEvent(bounce.getKey(), previousPool, currentPool, true, userName, clientHost));
                        DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_ADMINISTRATION, "Success bounce of cluster " + bounce.getKey() +
                                " to " + currentPool + " pool.");
                    } catch (UamsOperationException e) {
                        events.put(bounce.getKey(), storeEvent(bounce.getKey(), previousPool, currentPool, false, userName, clientHost));
                        DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_ADMINISTRATION, "Failed bounce of cluster " + bounce.getKey() +
                                " to " + currentPool + " pool.\n Reason: " + e.getMessage());
                        allWasOk = false;
                        // Builds the list with a leading comma, so failures in clusters A and B
                        // give ",A,B".
                        clustersFailed += ("," + bounce.getKey());
                    }
                }
                // Thrown inside try, so the finally block still decrements the counter and reports
                // every event, the failed ones included.
                if (!allWasOk) {
                    throw new UamsOperationException(1200003,
                            new String[]{clustersFailed});
                }
            } finally {
                m_bounces.decrementAndGet();
                // Runs after the decrement, on both the success and the exception paths, so
                // isBounsing may already be false while events are being reported.
                postReportEvents(events);
            }
        }

        /**
         * Emits one success or failure event per recorded cluster, in the Hashtable's iteration
         * order, which need not match the bounce order.
         */
        private void postReportEvents(Map<String, EventDetails> events) {
            for (Map.Entry<String, EventDetails> bounce :
                    events.entrySet()) {

                EventDetails eD = bounce.getValue();

                reportEvent(eD.getClusterName(), eD.getPreviousConnPool(), eD.getSwitchedToConnPool(),
                        eD.getResult(), eD.getUserName(), eD.getClientHost());

            }
        }

        private EventDetails storeEvent(String clusterName, String previousConnPool, String switchedToConnPool,
                                        boolean result, String userName, String clientHost) {
            return new EventDetails(clusterName, previousConnPool, switchedToConnPool,
                    result, userName, clientHost);
        }

        /**
         * Bounces one named cluster to the redundant pool of its active pool; an unknown cluster
         * fails with code 1200004 before the counter changes or any event is recorded.
         */
        public void bounce(String userName, String clientHost, String cluster) throws UamsOperationException {
            ClusterInformation<String> clusterInfo = clusterInformationMap.get(cluster);
            if (clusterInfo == null) {
                throw new UamsOperationException(1200004, new String[]{cluster});
            }
            String previousPool = clusterInfo.getActivePool();
            String currentPool = clusterInfo.getRedundantPoolOf(previousPool);
            Hashtable events = new Hashtable();
            m_bounces.incrementAndGet();
            try {
                // Uses the command registered under the same id as the information found above.
                bounceMap.get(cluster).bounce();
                events.put(cluster, storeEvent(cluster, previousPool, currentPool, true, userName, clientHost));
                DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_ADMINISTRATION, "Success bounce of cluster " + cluster +
                        " to " + currentPool + " pool.");

            } catch (UamsOperationException e) {
                events.put(cluster, storeEvent(cluster, previousPool, currentPool, false, userName, clientHost));
                DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_ADMINISTRATION, "Failed bounce of cluster " + cluster +
                        " to " + currentPool + " pool.\n Reason: " + e.getMessage());
                // Rethrows the original exception after recording the failure, so callers see the
                // command's own error.
                throw e;
            } finally {
                m_bounces.decrementAndGet();
                postReportEvents(events);
            }
        }

        /**
         * Bounces one cluster to an explicit pool; the active pool is read first so that the event
         * shows where the switch came from.
         */
        public void bounce(String userName, String clientHost, String cluster, String poolName) throws UamsOperationException {
            ClusterInformation<String> clusterInfo = clusterInformationMap.get(cluster);
            if (clusterInfo == null) {
                throw new UamsOperationException(1200004, new String[]{cluster});
            }
            String previousPool = clusterInfo.getActivePool();
            // The requested pool is used as the target as given, with no redundant-pool lookup.
            String currentPool = poolName;
            Hashtable events = new Hashtable();
            m_bounces.incrementAndGet();
            try {
                // Checked inside try, so an unknown pool (code 1200002) is still logged and
                // reported as a failed switch.
                if (!clusterInfo.getClusterPools().contains(poolName)) {
                    throw new UamsOperationException(1200002, new String[]{poolName});
                }
                bounceMap.get(cluster).bounceTo(poolName);
                events.put(cluster, storeEvent(cluster, previousPool, currentPool, true, userName, clientHost));
                DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_ADMINISTRATION, "Success bounce of cluster " + cluster +
                        " to " + currentPool + " pool.");

            } catch (UamsOperationException e) {
                events.put(cluster, storeEvent(cluster, previousPool, currentPool, false, userName, clientHost));
                DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_ADMINISTRATION, "Failed bounce of cluster " + cluster +
                        " to " + currentPool + " pool.\n Reason: " + e.getMessage());
                throw e;
            } finally {
                m_bounces.decrementAndGet();
                postReportEvents(events);
            }
        }

        /**
         * Keys both maps by the cluster id from info; registering the same id again replaces the
         * earlier info and command.
         */
        public void register(ClusterInformation<String> info, BounceCommand<String> dispatcher) {
            clusterInformationMap.put(info.getClusterId(), info);
            bounceMap.put(info.getClusterId(), dispatcher);
        }

        /**
         * Only the id from info is used, so any info with the same cluster id removes the entry.
         */
        public void unregister(ClusterInformation<String> info) {
            clusterInformationMap.remove(info.getClusterId());
            bounceMap.remove(info.getClusterId());
        }

        private void reportEvent(String clusterName, String previousConnPool, String switchedToConnPool,
                                 boolean result, String userName, String clientHost) {

            String accessHost = getAccessHost();
            // For example, cluster C1 switching from P1 to P2 yields "clusterName=C1; previous=P1;
            // switchedTo=P2".
            String data = "clusterName=" + clusterName + "; previous=" +
                    previousConnPool + "; switchedTo=" + switchedToConnPool;
            if (result) {
                logEvents.reportMANUAL_CONN_POOL_SWITCH_SUCCESSEvent("UAMS", "N/A",
                        "UAMS", userName, data, accessHost, clientHost);
            } else {
                logEvents.reportMANUAL_CONN_POOL_SWITCH_FAILEDEvent("UAMS", "N/A",
                        "UAMS", userName, data, accessHost, clientHost);
            }
        }

        /**
         * Returns this server's local host address, or "N/A" when the local host name cannot be
         * resolved.
         */
        private String getAccessHost() {
            String result = "N/A";
            InetAddress ip = null;
            try {
                ip = InetAddress.getLocalHost();
            } catch (UnknownHostException e) {
                // host address stays "N/A"
            }
            if (ip != null) {
                result = ip.getHostAddress();
            }
            return result;
        }

    }
}

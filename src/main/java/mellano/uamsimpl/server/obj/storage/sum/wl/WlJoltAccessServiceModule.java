/*
 * Reads a required Jolt pool name from the module configuration and builds the Jolt access service
 * bound to that pool. When tracing is on, the service is a subclass that logs each callService
 * request before the call and its result after it. init must run before createService, because
 * createService passes the stored poolName to the service constructor.
 */
package mellano.uamsimpl.server.obj.storage.sum.wl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.jolt.WlJoltAccessServiceImpl;

/**
 * Jolt Access Service Module. <br>
 * The module provides a Jolt Access to WebLogic Jolt pool.
 */
public class WlJoltAccessServiceModule extends UamsAbstractModule {
    /** Weblogic Jolt Pool Name. */
    public static final String WL_JOLT_POOL_NAME = "pool.name";

    /** Pool name for JOLT. */
    protected String poolName = null;

    /**
     * @see mellano.uams.module.UamsAbstractModule#init(UamsModuleManagmentContext,
     *      UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
            throws UamsOperationException {
        // A null default makes a missing property detectable, and the check runs before
        // super.init, so an unconfigured pool name throws before the base class is initialized.
        poolName = properties.getString(WL_JOLT_POOL_NAME, null);
        if (poolName == null) {
            throw new UamsConfigurationException("Jolt Pool Name is not configured: "
                    + WL_JOLT_POOL_NAME);
        }

        super.init(context, properties);
    }

    /**
     * @see mellano.uams.module.UamsAbstractModule#createService()
     */
    protected UamsService createService() {
        // toTrace is inherited from UamsAbstractModule and picks the logging subclass over the
        // plain implementation.
        if (toTrace) {
            return new TraceWlJoltAccessServiceImpl(poolName);
        }
        else {
            return new WlJoltAccessServiceImpl(poolName);
        }
    }

    /**
     * Trace class for the Jolt Access Service.
     */
    protected class TraceWlJoltAccessServiceImpl extends WlJoltAccessServiceImpl {

        /**
         * Constructor.
         * 
         * @param poolName
         *            pool name
         */
        public TraceWlJoltAccessServiceImpl(String poolName) {
            super(poolName);
        }

        /**
         * @see mellano.uamsimpl.shared.utils.jolt.WlJoltAccessServiceImpl#callService(java.lang.String,
         *      JoltDataSet)
         */
        public JoltResult callService(String serviceName, JoltDataSet inp)
                throws UamsOperationException {
            // Logs the input dataset on entry; if super.callService throws, the exit log is
            // skipped and the exception propagates unchanged.
            DebugLog.log("N/A", "TraceWLJoltAccessServiceImpl", "callService(" + serviceName
                    + ").entry", inp);
            JoltResult res = super.callService(serviceName, inp);
            DebugLog.log("N/A", "TraceWLJoltAccessServiceImpl", "callService(" + serviceName
                    + ").exit", res);
            // The result is returned exactly as the parent produced it, so tracing changes only
            // the log output.
            return res;
        }
    }

}

package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.utils.jolt.MultiJoltAccessServiceImpl;

import java.util.ArrayList;

/**
 * Multiple implemntation that encodes several JoltAccessService services and
 * defines logic of choosing one of below.
 * Initialization parameters:
 * <ul>
 *   <li> PN_JOLT_ACCSESS_LIST - property that encodes talgets for access
 *   <li> PN_ROUND_ROBIN - use round-robin in choosing targets
 *   <li> PN_MANDATORY_INIT - property that fail if any of the targets failed to init.
 * </ul>
 */
public class MultiJoltAccessServiceModule extends UamsAbstractModule {


    /**
     * configuration property
     */
    public static final String PN_JOLT_ACCSESS_LIST = "jolt.access.list";
    /**
     * configuration flag
     */
    public static final String PN_ROUND_ROBIN = "round.robin";
    /**
     * default round robin flag
     */
    public static final boolean DEFAULT_ROUND_ROBIN = false;

    /**
     * configuration flag - every service monst be active
     */
    public static final String PN_MANDATORY_INIT = "mandatory.init";
    /**
     * default flag value
     */
    public static final boolean DEFAULT_MANDATORY_INIT = false;

    protected boolean roundRobin;
    protected JoltAccessService [] joltAccessServices;

    public MultiJoltAccessServiceModule() {
        roundRobin =  DEFAULT_ROUND_ROBIN;
        joltAccessServices = null;
    }

    @Override
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties properties) throws UamsOperationException {

        boolean mandatory = properties.getBoolean(PN_MANDATORY_INIT, DEFAULT_MANDATORY_INIT);
        // A missing property fails init; an empty array passes this check but then fails the
        // empty-list check below.
        String [] services = properties.getStringArray(PN_JOLT_ACCSESS_LIST, null);
        if (services == null) {
            throw new UamsConfigurationException("Not configured " + PN_JOLT_ACCSESS_LIST);
        }
        ArrayList servicesList = new ArrayList();
        for (int i=0; i<services.length; i++) {
            String service_name = services[i];
            JoltAccessService service = (JoltAccessService) ctx.lookup(service_name);
            // Unfound services are skipped unless mandatory.init is true, in which case the first
            // missing one aborts init.
            if (service == null) {
                if (mandatory) {
                    throw new UamsConfigurationException("joltAccessService " +
                            service_name + " was not found");
                }
            }
            if (service != null) {
                servicesList.add(service);
            }
        }
        // At least one service must resolve, even when mandatory.init is false.
        if (servicesList.isEmpty()) {
            throw new UamsConfigurationException("No jolt Pool AccessServices were initialized");
        }

        joltAccessServices = (JoltAccessService[]) servicesList.toArray(new JoltAccessService[servicesList.size()]);
        // createService reads both fields, so they are assigned before super.init.
        roundRobin = properties.getBoolean(PN_ROUND_ROBIN, DEFAULT_ROUND_ROBIN);

        super.init(ctx, properties);
    }


    @Override
    public void terminate() throws UamsOperationException
    {
        super.terminate();
        // After terminate the array is null, and createService would pass null to the
        // implementation.
        joltAccessServices = null;
    }

    @Override
    protected UamsService createService() throws UamsOperationException
    {
        return new MultiJoltAccessServiceImpl(joltAccessServices, roundRobin);
    }

}

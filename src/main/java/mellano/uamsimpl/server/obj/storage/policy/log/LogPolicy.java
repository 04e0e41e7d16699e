/*
 * Accepts every storage operation unchanged. verify returns the requested object, or the current
 * object when no requested object is given, and rejects nothing. getPolicyEvents returns 0, and
 * init reads no configuration.
 */
package mellano.uamsimpl.server.obj.storage.policy.log;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.shared.log.UamsEvents;

public class LogPolicy extends AbstractObjectPolicy implements InitializableObjectPolicy {

    protected static final String PN_UAMS_LOG_BNDLE = "bundle";
    protected static final String PN_UAMS_LOG_SERVICE_NAME =  "service.name";
    protected static final String PN_UAMS_TICKET_HELPER_NAME =  "ticket.helper";

    protected UamsEvents m_events = null;
    protected UamsLogService m_logSrvice = null;
    protected UamsTicketHelper m_ticketHelper = null;

    public UamsObject verify(Object optPC, UamsObject requestedObject, UamsObject currentObject, int operation) throws UamsVerificationException, UamsOperationException {
        // A null request, as a removal may pass, yields the current object, so the caller still
        // gets an object back.
        if (requestedObject == null) {
            return currentObject;
        }
        return requestedObject;
    }

    public int getPolicyEvents() {
        return 0;
    }

    public void init(UamsModuleManagmentContext muams, UamsConfigProperties uamsConfig) throws UamsOperationException {

    }

}

/*
 * Looks up, by configured name, the object manager that holds sessions and keeps it in a static
 * field, so that the static getClientHost can read a session's "clientHost" property without a
 * module reference. init must run first. Until then, and whenever the lookup throws or the session
 * or property is missing, getClientHost returns an empty string.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

public class UamsSessionHelper extends UamsAbstractModule {

    private static final String PN_OBJECT_MANAGER = "session.manager";
    /**
     * Static, so it is shared by all instances and the last successful init sets it.
     */
    private static UamsObjectManager m_sessManager = null;


    @Override
    public void init(UamsModuleManagmentContext msc, UamsConfigProperties conf) throws UamsOperationException {
        String managername = conf.getString(PN_OBJECT_MANAGER, null);
        if (managername == null) {
            throw new UamsConfigurationException("Session manager not configured : " + PN_OBJECT_MANAGER);
        }
        m_sessManager = (UamsObjectManager) msc.lookup(managername);
        if (m_sessManager == null) {
            throw new UamsOperationException("Session manager not found: " + managername);
        }
    }

    public static String getClientHost(String sessionID) throws UamsException {
        String clientHost = "";
        UamsSession session = null;

        if (m_sessManager == null) {
            DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_SESSION_CONTROL, "Session Manager was not initialized");
            return clientHost;
        }

        try {
            // Null is passed as the owner data; a lookup exception is logged and treated like a
            // missing session.
            session = (UamsSession) m_sessManager.getObject(null, sessionID);
        }
        catch (UamsException ue) {
            DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_SESSION_CONTROL, ue);
        }
        // The property is cast to String, so a value of another type throws a ClassCastException.
        if (session != null && session.getProperty("clientHost") != null)
            clientHost = (String) session.getProperty("clientHost");
        return clientHost;

    }
}

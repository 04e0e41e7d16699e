package mellano.uamsimpl.server.profile;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Session Properties to Profile Attributes handler.
 */
public class SessPropProfileCreHandler extends AbstractProfileCreHandlerModule {
    /** List of excluded properties which are not added to the profile. */
    public static final String PN_EXLUDE_LIST = "exlude.list";

    /** list of excluded attributes. */
    protected String[] m_exlude_list = null;

    /** Secret used for internal actions. */
    protected Object m_secret = null;

    /**
     * @see mellano.uams.module.UamsAbstractModule#createService()
     * @throws UamsOperationException
     *             when some error occures
     *
     * @return session profile creation handler service
     */
    protected UamsService createService() throws UamsOperationException {
        return new SPropProfileCreHandler();
    }

    /**
     * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext,
     *      mellano.uams.module.UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
            throws UamsOperationException {
        super.init(context, properties);
        // A missing "exlude.list" gives an empty array, so every session property is copied.
        m_exlude_list = properties.getStringArray(PN_EXLUDE_LIST, new String[0]);
    }

    /**
     * @see mellano.uams.module.UamsAbstractModule#terminate()
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
    }

    /**
     * Profile creation handler that copies session properties into the profile.
     */
    protected class SPropProfileCreHandler implements ProfileCreHandler {
        public void handle(Hashtable profile, UamsSession session, String app)
                throws UamsException {
            // Property keys are cast to String, so a non-String key throws ClassCastException.
            Map props = session.getProperties();
            Iterator it = props.entrySet().iterator();

            // Copy every session property that is not in the exclude list
            while (it.hasNext()) {
                Map.Entry entr = (Map.Entry) it.next();
                String key = (String) entr.getKey();
                if (!containsKey(key, m_exlude_list)) {
                    // Copied keys replace existing profile entries, such as "UamsUsername" or keys
                    // from earlier handlers. Hashtable throws NullPointerException for a null key
                    // or value.
                    profile.put(key, entr.getValue());
                }
            }
        }

        /**
         * The match is exact and case-sensitive, and runs as a linear scan over the exclude list.
         */
        private boolean containsKey(String key, String[] values) {
            for (int i = 0; i < values.length; i++) {
                if (key.equals(values[i]))
                    return true;
            }
            return false;
        }
    }
}

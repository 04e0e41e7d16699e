package mellano.uamsimpl.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

import java.util.Set;
import java.util.TreeSet;

/**
 * 
 * Profile creation handler module is used to enrich profile attributes while
 * end session profile creation.
 */
public abstract class AbstractProfileCreHandlerModule extends UamsAbstractModule {

    /** Configuration parameter for handled scopes. */
    public static final String PN_SCOPES = "handled.scopes";

    /**
     * Special scopes which enables profile handler to handle all scopes of
     * system.
     */
    public static final String ALL_SCOPES_KEY = "<ALL_SCOPES>";

    /**
     * Configuration parameter for profile prefix. if not specified key will not
     * be used.
     */
    public static final String PN_PROFILE_KEY = "profile.key";

    /** Handled scopes. */
    protected String[] handledScopesArr = null;

    /** Handled scopes. */
    protected Set handledScopesSet = null;

    /** profile Prefix. */
    protected String profileKey = null;

    /**
     * Flag for handling of all scopes. This flag is set true if handled.scopes
     * starts with <ALL_SCOPES> (case-insensitive) or "*".
     */
    protected boolean isForAllScopes = false;

    /**
     * @see mellano.uams.module.UamsAbstractModule#init(UamsModuleManagmentContext,
     *      UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
            throws UamsOperationException {
        // The base init runs first, so its errors surface before any scope parsing.
        super.init(context, properties);
        // A missing "handled.scopes" gives an empty array, which fails below with "No scopes
        // defined".
        handledScopesArr = properties.getStringArray(PN_SCOPES, new String[0]);
        handledScopesSet = new TreeSet();
        // Only the first entry can switch on all scopes, matching "<ALL_SCOPES>" in any case or
        // "*". For example "*,billing" handles every scope, while "billing,*" stores "*" as a
        // literal scope name.
        if (handledScopesArr.length > 0
                && (ALL_SCOPES_KEY.equalsIgnoreCase(handledScopesArr[0]) || "*"
                        .equals(handledScopesArr[0]))) {
            isForAllScopes = true;
        }
        else {
            isForAllScopes = false;
        }
        for (int n = 0; !isForAllScopes && n < handledScopesArr.length; n++) {
            // Later entries equal to "<ALL_SCOPES>" in exact case are dropped. Other casings are
            // kept as scope names. Duplicates collapse in the TreeSet.
            if (!ALL_SCOPES_KEY.equals(handledScopesArr[n])) {
                handledScopesSet.add(handledScopesArr[n]);
            }
        }
        if (!isForAllScopes && handledScopesSet.isEmpty()) {
            throw new UamsConfigurationException("No scopes defined");
        }
        // This is optional and stays null when not configured.
        profileKey = properties.getString(PN_PROFILE_KEY, null);
    }

    /**
     * @see mellano.uams.module.UamsAbstractModule#terminate()
     */
    public void terminate() throws UamsOperationException {
        // After terminate, isInScope throws NullPointerException unless isForAllScopes is set, so
        // it must only be called between init and terminate.
        super.terminate();
        handledScopesArr = null;
        handledScopesSet = null;
    }

    /**
     * Checks if handler handles the scope.
     * 
     * @param scope
     *                scope
     * @return true if scope is handled by the handler
     */
    protected boolean isInScope(String scope) {
        return isForAllScopes || handledScopesSet.contains(scope);
    }
}

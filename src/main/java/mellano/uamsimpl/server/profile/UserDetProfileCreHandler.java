/*
 * Looks up a user object manager at init and supplies a handler that loads the user object named
 * by the session's user name. The handler writes that user's login dates, expiration and effective
 * dates, status flags and, for an expirable credential, the password expiration into the profile.
 * It also adds the session's roles as an array. Scope and profile-key settings are parsed by the
 * base class init before the manager is resolved.
 */
package mellano.uamsimpl.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsExpirableCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * User details profile handler. 
 * Enriches user profile with user object attributes.
 */
public class UserDetProfileCreHandler extends AbstractProfileCreHandlerModule {
    /** Reference to the UserManager to be used. */
    public static final String PN_USER_MANAGER = "user.manager";

    /** UserManager object manager. */
    protected UamsObjectManager manager = null;

    /** Secret used for internal actions. */
    protected Object m_secret = null;

    /**
     * @see mellano.uams.module.UamsAbstractModule#init(UamsModuleManagmentContext, UamsConfigProperties)
     * @throws UamsOperationException
     *             some error occured during initialization
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
            throws UamsOperationException {
        // Base initialization runs first, so scope configuration errors surface before the user
        // manager setting is checked.
        super.init(context, properties);
        String manager_name = properties.getString(PN_USER_MANAGER, null);
        if (manager_name == null)
            throw new UamsConfigurationException("Service " + PN_USER_MANAGER
                    + " was not configured.");

        // A missing manager name and a name that does not resolve are both reported as
        // configuration errors.
        manager = (UamsObjectManager) context.lookup(manager_name);
        if (manager == null)
            throw new UamsConfigurationException("Service " + manager_name + " was not found.");
    }

    /**
     * @throws UamsOperationException
     *             When some error occures
     *
     * @see mellano.uams.module.UamsAbstractModule#terminate()
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        manager = null;
    }

    /**
     * @see mellano.uams.module.UamsAbstractModule#createService()
     */
    protected UamsService createService() throws UamsOperationException {
        // Each created service uses the manager field, so it depends on init having completed and
        // on terminate not yet having cleared that field.
        return new UserDetailsProfile();
    }

    /** LoginDetails. */
    static private final String PK_LOGIN = "LastLoginDate";

    /** BadLoginDetails. */
    static private final String PK_BAD_LOGIN = "LastBadLoginDate";

    /** ExpirationDate. */
    static private final String PK_EXP_DATE = "ExpirationDate";

    /** EffectiveDate. */
    static private final String PK_EFF_DATE = "EffectiveDate";

    /** User roles. */
    static private final String PK_ROLES = "userRoles";

    /** User Status. */
    static private final String PK_UMD_STATUS = "UserStatus";

    /** Password Expiration details. */
    static private final String PK_PASS_EXP_DATE = "passwordExpirationDate";

    /**
     * Profile creation handler that adds user object details and session roles.
     */
    protected class UserDetailsProfile implements ProfileCreHandler {
        public void handle(Hashtable profile, UamsSession session, String app)
                throws UamsException {
            String userId = session.getUserName();
            // The session's user name is the object key, and m_secret is passed as the access
            // secret for the lookup.
            UamsUser user = (UamsUser) manager.getObject(m_secret, userId);
            // getLoginDate(true) is stored under "LastLoginDate" and getLoginDate(false) under
            // "LastBadLoginDate", with each primitive long boxed as a Long.
            profile.put(PK_LOGIN, new Long(user.getLoginDate(true)));
            profile.put(PK_BAD_LOGIN, new Long(user.getLoginDate(false)));
            profile.put(PK_EXP_DATE, new Long(user.getExpiration()));
            profile.put(PK_EFF_DATE, new Long(user.getEffectiveDate()));
            // The user's flags are packed into one long and stored under "UserStatus".
            profile.put(PK_UMD_STATUS, new Long(user.flagsToLong()));
            UamsCredential cred = user.getCredentials();
            // isInstance returns false for a null credential, so in that case and for
            // non-expirable credentials the "passwordExpirationDate" key is left out entirely.
            if (UamsExpirableCredential.class.isInstance(cred)) {
                profile.put(PK_PASS_EXP_DATE, ((UamsExpirableCredential) cred)
                        .getExpiration());
            }
            // The role enumeration is copied into a Vector and stored as an Object array, so the
            // profile holds a snapshot; a session with no roles yields a zero-length array.
            Enumeration roles = session.getRoles();
            Vector<Object> realRoles = new Vector<Object>();
            while (roles.hasMoreElements()) {
                realRoles.add(roles.nextElement());
            }
            profile.put(PK_ROLES, realRoles.toArray());
        }
    }
}

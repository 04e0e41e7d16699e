/*
 * Builds a manager chain at construction: the wrapped manager's class name is read from a
 * property, instantiated reflectively and installed through setManager. A second property lists
 * credentialClass:policyClass pairs, which are parsed into m_credPolicies. addUser and setUser
 * look up a policy by the exact runtime class of the user's credential and run its verify before
 * forwarding to the wrapped manager; every other operation is forwarded unchanged. If the pair
 * list is empty the table stays null and no policy checks run; any setup failure is rethrown as an
 * Error, so no instance is returned.
 */
package mellano.uamsimpl.server.storage.policy;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsObjectPolicy;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class introduces policy support for managers with object policies.
 */

public class PolicyManagerImpl extends DelegationManagerImpl implements UamsManager {

    /**
     * Property naming the wrapped manager class; it needs a public no-argument constructor because
     * it is created with newInstance.
     */
    protected final static String PN_UAMS_MANAGER_CLASS =
            "policy.storage.class";

    /**
     * Pairs are separated by ',' and each pair's two class names by ':', as in the default value
     * below.
     */
    protected final static String PN_CREDPOLICY_CLASSES =
            "policy.credential.classes";

    public final static String DEFAULT_UAMS_MANAGER_CLASS =
            "mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl";

    public final static String DEFAULT_CREDPOLICY_CLASSES =
            "mellano.uams.UamsPasswordCredential" +
                    ":mellano.uamsimpl.server.storage.policy.DigestUserPolicyImpl";

    /**
     * list of object policies indexed by credential class
     */
    protected Hashtable m_credPolicies = null;

    public PolicyManagerImpl() {
        try {
            setManager((UamsManager) Class.forName(
                    UamsSystem.getProperty(PN_UAMS_MANAGER_CLASS, DEFAULT_UAMS_MANAGER_CLASS)
            ).newInstance());

            String classes =
                    UamsSystem.getProperty(PN_CREDPOLICY_CLASSES, DEFAULT_CREDPOLICY_CLASSES).trim();
            // Returning here leaves m_credPolicies null, which addUser and setUser take to mean
            // that no policy checks apply.
            if ((classes == null) || classes.equals("")) {
                return;
            }

            m_credPolicies = new Hashtable();
            StringTokenizer connDefs = new StringTokenizer(classes, ",");
            // The token count is taken once up front, so a value such as "A:B,C:D" runs exactly
            // two iterations and adds two entries.
            for (int defsCount = connDefs.countTokens(); defsCount > 0; --defsCount) {
                StringTokenizer nameAndDb =
                        new StringTokenizer(connDefs.nextToken(), ":", false);

                // Only the first two ':'-separated tokens are read; an entry without ':' makes
                // nextToken throw, which ends construction with an Error.
                Class credentialClass = Class.forName(nameAndDb.nextToken().trim());
                UamsObjectPolicy policy = (UamsObjectPolicy)
                        Class.forName(nameAndDb.nextToken().trim()).newInstance();
                m_credPolicies.put(credentialClass, policy);
            }
        } catch (Exception e) {
            System.err.println("Failed to intialialize policy manager");
            // The Error carries only the cause's toString text, not the cause itself.
            throw new Error(e.toString());
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void addUser(Object uamsSession, UamsUser user)
            throws UamsException {

        if (m_credPolicies != null) {

            UamsCredential credential = user.getCredentials();
            if (credential == null) {
                throw new UamsVerificationException("There are no credentials.");
            }

            Class credClass = credential.getClass();
            // The key is the exact Class object, so a credential whose class is a subclass of a
            // registered class finds no entry and is rejected.
            UamsObjectPolicy policy = (UamsObjectPolicy) m_credPolicies.get(credClass);
            if (policy == null) {
                throw new UamsVerificationException(
                        "Credential policy is not defined for " + credClass.getName());
            }
            // A new user has no previous state, so oldObject is passed as null.
            policy.verify(uamsSession, user, null, 2);
        }

        super.addUser(uamsSession, user);

    }

    public void setUser(Object uamsSession, UamsUser user)
            throws UamsException {

        // The stored version is fetched before the update, through the system-wide manager and
        // with a null session.
        UamsUser oldUser =
                UamsSystem.getUamsManager().getUser(null, user.getName());

        if (m_credPolicies != null) {

            UamsCredential credential = user.getCredentials();
            if (credential == null) {
                throw new UamsVerificationException("There are no credentials.");
            }

            // Verification runs only when the new credential differs from the stored one by
            // equals; an update that keeps the same credential skips the policy.
            if (!(oldUser.getCredentials().equals(credential))) {

                Class credClass = credential.getClass();
                UamsObjectPolicy policy = (UamsObjectPolicy) m_credPolicies.get(credClass);
                if (policy == null) {
                    throw new UamsVerificationException(
                            "Credential policy is not defined for " + credClass.getName());
                }
                policy.verify(uamsSession, user, oldUser, 4);

            }
        }

        // Reached only if verification did not throw, so rejected updates never reach the wrapped
        // manager.
        super.setUser(uamsSession, user);

    }

}

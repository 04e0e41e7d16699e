/*
 * Accepts a user only if its credentials are a non-null UamsPasswordCredential whose password has
 * at least 4 characters, and then returns the same user object. The oldObject and event arguments
 * are not consulted, so the same checks apply to every event this policy is invoked for.
 */
package mellano.uamsimpl.server.storage.policy;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsObjectPolicy;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

public class DigestUserPolicyImpl implements UamsObjectPolicy {

    public int getPolicyEvents() {
        return 6;
    }

    public UamsObject verify(Object uamsSession,
                             UamsObject object,
                             UamsObject oldObject,
                             int event)
            throws UamsVerificationException, UamsOperationException {

        UamsUser user = (UamsUser) object;

        try {
            // A credential of another type fails this cast; that exception and the null-credential
            // exception thrown just below are both caught by the handler and rethrown with the
            // incompatible-type message.
            UamsPasswordCredential credential = (UamsPasswordCredential) user.getCredentials();
            if (credential == null) {
                throw new UamsVerificationException("Credential is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new UamsVerificationException(
                    UamsException.getNestedMessage("Incompatible credential type (possible configuration problem): " + e.getMessage(), e));
        }

        checkPasswordPolicy(user);

        return user;
    }

    /**
     * Runs only after verify has confirmed a password credential; protected so subclasses can
     * replace the rule, e.g. a 3-character password is rejected and a 4-character one passes.
     */
    protected void checkPasswordPolicy(UamsUser user) throws UamsVerificationException {
        String password = ((UamsPasswordCredential) user.getCredentials()).getPassword();
        if (password.length() < 4) {
            throw new UamsVerificationException("Password should contain at least 4 characters.");
        }
    }

}

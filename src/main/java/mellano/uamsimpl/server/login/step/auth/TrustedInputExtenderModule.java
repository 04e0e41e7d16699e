/*
 * Variant of the trusted input step whose getUser persists unknown users instead of building a
 * transient object. An existing repository user is returned as read. A missing one is created
 * through the parent's factory, given a generated password credential, added through the parent's
 * manager and then read back. init and terminate only delegate to the parent, which still performs
 * all input validation and shared-state handling in login.
 */
package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.credentials.pwd.PwdGenerator;
import mellano.uamsimpl.shared.credentials.pwd.PwdVerifier;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Extends the TrustedInputStep of parent. Checks if the user exists in repository. If user doesn't
 * exist stores user in repository with a generated random password.
 */
public class TrustedInputExtenderModule extends TrustedInputStepModule {

    public void init(UamsModuleManagmentContext context, UamsConfigProperties configProperties) throws UamsOperationException {
        super.init(context, configProperties);
    }

    protected UamsService createService() {
        return new TrustedInputExtender();
    }

    public void terminate() throws UamsOperationException {
        super.terminate();
    }


    protected class TrustedInputExtender extends TrustedInputStepModule.TrustedInputStep {


        /**
         * Replaces the parent's getUser, so the login flow of TrustedInputStep is unchanged apart
         * from where the user comes from.
         */
        protected UamsUser getUser(String userName, Hashtable data) throws UamsException {

            UamsUser returnObject = null;
            try {
                // Check if it is already in repository
                returnObject = (UamsUser) manager.getObject(m_secret, userName);
            } catch (UamsNotFoundException e) {
                int typeId = factory.getTypeId(UamsUser.class.getName());

                // Create it
                returnObject = (UamsUser) factory.newObject(m_secret, userName, new UamsObjectHashtableSpec(new Hashtable()), typeId);
                // The password is produced by a PwdGenerator driven by a PwdVerifier built with
                // fixed settings, rather than by any configured generator service.
                PwdVerifier verifier = new PwdVerifier(4, 240, 0, 0, 0, 0, false, 0, new BitSet(4), new HashMap(), null);
                PwdGenerator pwdGenerator = new PwdGenerator(verifier);
                String createdPwd = pwdGenerator.GeneratePassword(returnObject);
                returnObject.setCredentials(new UamsPasswordCredential(createdPwd, 0L));
                returnObject.setExpiration(0L);
                manager.addObject(m_secret, returnObject);
                // Re-reading after the add returns the stored copy. A failure in the add or the
                // re-read propagates and becomes a status 3 response in login.
                returnObject = (UamsUser) manager.getObject(m_secret, userName);

            } // end catch
            return returnObject;
        } // end method
    } // end TrustedInputExtender
} // end class

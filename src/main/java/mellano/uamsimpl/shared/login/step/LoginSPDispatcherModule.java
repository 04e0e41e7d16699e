/*
 * Routes logins between two login SPs that init looks up by name from configuration. A login whose
 * credential is a ClientTokenCredential goes to the ctc SP, and any other login goes to the
 * delegate SP. Ticket checks and logout go only to the delegate SP. The LoginSPDelegator from
 * createService reads the two fields that init fills and terminate clears, so it works only
 * between those calls.
 */
package mellano.uamsimpl.shared.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.credentials.ClientTokenCredential;

/**
 * Dispatches logins with a client token credential to the ctc login SP
 * and all other calls to the delegate login SP.
 */
public class LoginSPDispatcherModule extends UamsAbstractModule {
    UamsLoginSP delegateLoginSp = null;
    UamsLoginSP ctcLoginSP = null;

    static final String PN_DELEGATE_LOGINSP = "delegate.loginsp";
    static final String PN_CTC_LOGINSP = "ctc.loginsp";

    /**
     * The delegate SP is resolved before the ctc SP. A missing property or a failed lookup for
     * either one throws UamsConfigurationException before super.init runs.
     */
    public void init(UamsModuleManagmentContext moduleManagmentContext,
                     UamsConfigProperties configProperties)
            throws UamsOperationException {

        String ds = configProperties.getString(PN_DELEGATE_LOGINSP, null);
        if (ds == null)
            throw new UamsConfigurationException("UamsService " + PN_DELEGATE_LOGINSP + " was not configured.");
        delegateLoginSp = (UamsLoginSP) moduleManagmentContext.lookup(ds);
        if (delegateLoginSp == null)
            throw new UamsConfigurationException("UamsService with name " + ds + " was not found");

        // The ds variable is reused for the second service name.
        ds = configProperties.getString(PN_CTC_LOGINSP, null);
        if (ds == null)
            throw new UamsConfigurationException("UamsService " + PN_CTC_LOGINSP + " was not configured.");
        ctcLoginSP = (UamsLoginSP) moduleManagmentContext.lookup(ds);
        if (ctcLoginSP == null)
            throw new UamsConfigurationException("UamsService with name " + ds + " was not found");

        super.init(moduleManagmentContext, configProperties);
    }


    public void terminate() throws UamsOperationException {
        delegateLoginSp = null;
        ctcLoginSP = null;

        super.terminate();
    }

    protected UamsService createService() throws UamsOperationException {
        return new LoginSPDelegator();
    }

    protected class LoginSPDelegator implements UamsLoginSP {

        /**
         * The loginData argument must be non-null. A null credential fails the instanceof test, so
         * such a login falls through to the delegate SP.
         */
        public UamsLoginSPResponse login(UamsLoginContext loginContext, UamsLoginInputData loginData) {
            if(loginData.getCredential() instanceof ClientTokenCredential)
                return ctcLoginSP.login(loginContext, loginData);
            return delegateLoginSp.login(loginContext, loginData);
        }

        /**
         * Validation ignores which SP issued the ticket and always asks the delegate SP.
         */
        public boolean isValidTicket(String ticket) {
            return delegateLoginSp.isValidTicket(ticket);
        }

        public boolean logout(String ticket) {
            return delegateLoginSp.logout(ticket);
        }
    }

}

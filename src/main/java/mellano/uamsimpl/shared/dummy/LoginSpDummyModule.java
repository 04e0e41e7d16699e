/*
 * Supplies a login service provider that accepts every ticket and every logout, and issues a new
 * ticket for any login without checking credentials; the module creates the inner class as its
 * service.
 */
package mellano.uamsimpl.shared.dummy;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsAbstractModule;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.login.SPResponse;

import java.util.Date;
import java.util.Hashtable;

public class LoginSpDummyModule extends UamsAbstractModule {

    public LoginSpDummyModule() {
        super();
    }

    protected UamsService createService() throws UamsOperationException {
        return new LoginSpDummyImpl();
    }

    protected class LoginSpDummyImpl implements UamsLoginSP {

        /**
         * Accepts any ticket, even null or one never issued; logout below likewise always reports
         * success.
         */
        public boolean isValidTicket(String ticket) {

            return true;
        }

        public boolean logout(String ticket) {

            return true;
        }

        public UamsLoginSPResponse login(UamsLoginContext ctx,
                                         UamsLoginInputData inp_data) {

            String uid = null;

            // The ticket has the form Tk_<name>_<current Date text>, which is the shape the dummy
            // ticket helper's getPrincipalName splits to recover the name; a null name yields the
            // text null in that position.
            uid = new String("Tk_" + inp_data.getName() + "_" + new Date());
            final int AM_PASS_RENAGOTIATE_AUTH_DATA = 1;
            final int AM_PASS_GET_RELOGIN_DATA = 1;

            LoginContext ltx =
                new LoginContext(AM_PASS_RENAGOTIATE_AUTH_DATA,
                                 AM_PASS_GET_RELOGIN_DATA, 32L, uid,
                                 new Hashtable());

            return new SPResponse(ltx);
        }
    }
}

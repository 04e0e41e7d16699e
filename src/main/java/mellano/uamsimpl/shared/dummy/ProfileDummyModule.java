/*
 * Serves one user profile, loaded from a properties file, for every profile request. init must run
 * first: it reads the file path from the module configuration and loads the file into userProps.
 * All three getProfile overloads then return that same object and ignore the name, domain and
 * session they are given.
 */
package mellano.uamsimpl.shared.dummy;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsProfileService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;

import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

public class ProfileDummyModule extends UamsAbstractModule {

    public static final String PN_DUMMY_USER_PROFILE_PATH =
        "dummy.user.profile.path";
    private String userProfilePath = null;
    private Properties userProps = null;

    public void init(UamsModuleManagmentContext context,
                     UamsConfigProperties props) throws UamsOperationException {

        super.init(context, props);
        // There is no default path, so a missing property leaves the path null, the
        // FileInputStream constructor throws, and the catch below reports a configuration error.
        userProfilePath =
                props.getString(PN_DUMMY_USER_PROFILE_PATH, null);
        userProps = new Properties();
        try {
            try (FileInputStream in = new FileInputStream(userProfilePath)) {
                userProps.load(in);
            }
        } catch (Exception ex) {
            throw new UamsConfigurationException("user properties file not configured or path is wrong: " +
                                                 PN_DUMMY_USER_PROFILE_PATH);
        }
    }

    protected UamsService createService() throws UamsOperationException {
        return new ProfileDummyImpl();
    }

    protected class ProfileDummyImpl implements UamsProfileService {

        /**
         * Properties extends Hashtable, so the loaded table is returned directly; it is the same
         * instance every time, so a change one caller makes is seen by all later callers.
         */
        public Hashtable getProfile(String name) throws UamsNotFoundException,
                        UamsNotActiveException, UamsException {

            return userProps;
        }

        public Hashtable getProfile(String name,
                                    String domain) throws UamsNotFoundException,
                        UamsNotActiveException, UamsException {
            
            return userProps;
        }

        public Hashtable getProfile(UamsSession session,
                                    String name) throws UamsNotFoundException,
                        UamsNotActiveException, UamsException {
                        	return userProps;

        }
    }
}

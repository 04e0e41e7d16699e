package mellano.uamsx.acm.server.login.constraint;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.UamsInitializableSessionConstraint;
import mellano.uamsimpl.server.sessionctrl.UamsSessionCtrlModule;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This constraint checks whether user is allowed to multi session in environment
 * specified by the session property "Env".
 */
public class MultiSessionEnvConstraint implements UamsInitializableSessionConstraint {

    /**
     * This constant specifies the max retrieved sessions.
     */
    protected int MAX_RETRIEVED_SESSIONS = 10000;

    /**
     * MultiSessionEnvConstraint constructor.
     */
    public MultiSessionEnvConstraint() {
    }

    public static final String PN_LE_MGR = "logic.env.manager";

    public static final String PN_ENV_MGR = "env.manager";

    /**
     * This method must be called at service initialization phase.
     *
     * @param mc The input parameter of type UamsModuleManagmentContext.
     * @param sc The input parameter of type UamsConfigProperties.
     *
     * @exception UamsOperationException UamsOperationException.
     */
    public void init(UamsModuleManagmentContext mc, UamsConfigProperties sc)
        throws UamsOperationException {
        // When "storage.service.name" is not configured, the session control module's default
        // permanent storage service is used.
        String moduleName = sc.getString("storage.service.name", UamsSessionCtrlModule.DEFAULT_SESSION_PERMANENT_STORAGE_SERVICE);
        if (moduleName == null) {
            throw new UamsConfigurationException(
                "not configured: storage.service.name"
            );
        }
        sessStor = (UamsSessionStorageService) mc.lookup(moduleName);
        if (sessStor == null) {
            throw new UamsOperationException("Not found: cSess. Store service " + moduleName);
        }
        moduleName = sc.getString(PN_LE_MGR, null);
        if (moduleName == null) {
            throw new UamsConfigurationException("not configured: " + PN_LE_MGR);
        }
        leManager = (UamsObjectManager) mc.lookup(moduleName);
        if (leManager == null) {
            throw new UamsOperationException("LEManager not found: " + moduleName);
        }
        moduleName = sc.getString(PN_ENV_MGR, null);
        if (moduleName == null) {
            throw new UamsConfigurationException("not configured: " + PN_ENV_MGR);
        }
        envManager = (UamsObjectManager) mc.lookup(moduleName);
        if (envManager == null) {
            throw new UamsOperationException("EnvManager is not found: " + moduleName);
        }
    }

    /**
     * This method checks if it is applied to session.
     *
     * @param sess The input parameter of type UamsSession.
     * @param ctx The input parameter UamsPropertiesReader.
     *
     * @return This methd returns the boolean value.
     *
     * @throws UamsException UamsException.
     */
    public boolean isApplicableOn(UamsSession sess, UamsPropertiesReader ctx)
        throws UamsException {
        return true;
    }

    /**
     * This method is used for apply test.
     *
     * @param sess The input parameter of type UamsSession.
     * @param ctx The input parameter UamsPropertiesReader.
     *
     * @throws SessionConstraintViolationException SessionConstraintViolationException.
     * @throws UamsException UamsException.
     */
    public void apply(UamsSession sess, UamsPropertiesReader ctx)
        throws SessionConstraintViolationException, UamsException {
        String le = (String) sess.getProperty("Env");
        if (le == null) {
            return;
        }
        // The session contains references to the logical enviroment names.
        // use this object manager to retrieve logical environment from
        // storage.
        ACMLogicEnvironment lenv = (ACMLogicEnvironment) leManager.getObject(null, le);
        String envName = lenv.getEnvironment();
        ACMEnvironment env = (ACMEnvironment) envManager.getObject(null, envName);
        // Any value other than "true" in any case, such as "false", limits the user to one session
        // per logical environment. A missing property allows multiple sessions.
        String info = (String) env.getProperty("MultiSession");
        // May have multi session: simply allow the login.
        if (!"true".equalsIgnoreCase(info) && info != null) {
            String userName = sess.getUserName();
            // The user name is inserted as-is, so user "u1" gives the filter "(uid = u1)".
            String filter = "(uid = " + userName + ')';
            UamsEnumeration en =
                sessStor.getObjects(null /*no owner passed*/, filter, MAX_RETRIEVED_SESSIONS);
            List sessions = new ArrayList();
            while (en.hasMore()) {
                UamsSession s = (UamsSession) en.next();
                // Sessions whose verify throws are dropped from both the count and the comparison.
                try {
                    s.verify();
                    sessions.add(s);
                } catch (Exception e) {
                // ignore sessions that fail verification
                }
            } //while
            if (sessions.size() == 1) {
                // in fact there should be at least one - the session being tested
                return;
            }
            String name = null;
            String teLe = null;
            Collection envNames = null;
            String user = null;
            for (int i = 0; i < sessions.size(); ++i) {
                UamsSession s = (UamsSession) sessions.get(i);
                // The session being tested is identified by name and skipped.
                if (s.getName().equals(sess.getName())) {
                    continue;
                }
                teLe = (String) s.getProperty("Env");
                // Only another session with the same logical environment name is a conflict. The
                // user's sessions in other logical environments do not count.
                if (le.equals(teLe)) {
                    throw new SessionConstraintViolationException(
                        this.getClass().getName(), null
                    );
                }
            }
        }
    }

    /**
     * Storage service.
     */
    protected UamsSessionStorageService sessStor = null;

    /**
     * Logical environment manager.
     */
    protected UamsObjectManager leManager = null;

    /**
     * Env Manager.
     */
    protected UamsObjectManager envManager = null;
} /* MultiSessionEnvConstraint */

package mellano.uamsx.acm.server.login.constraint;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.UamsInitializableSessionConstraint;
import mellano.uamsimpl.shared.utils.timechk.TimePeriodsChecker;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.Calendar;

/**
 * A constraint that checks if the user has logged in at time okay for the
 * environment.
 */
public class LoginTimeConstraint implements UamsInitializableSessionConstraint {

    /**
     * Creates the constraint together with its time periods checker.
     */
    public LoginTimeConstraint() {
        // getChecker is overridable and runs from this constructor, so an override executes before
        // any subclass fields or constructor body are initialized.
        checker = getChecker();
    }

    /**
     * Override to supply a different checker; it is called only once, from the constructor.
     */
    protected TimePeriodsChecker getChecker() {
        return new TimePeriodsChecker();
    }

    public static final String PN_LE_MGR = "logic.env.manager";

    public static final String PN_ENV_MGR = "env.manager";

    /**
     * This method must be called at service initialization phase. This method
     * prepares the module for work.
     * 
     * @param ctx params of the method
     * @param conf params of the method
     * @exception UamsOperationException exception
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties conf) throws
        UamsOperationException {
        // Both managers must be configured and resolvable. A missing property raises a
        // configuration exception, and an unresolved module raises an operation exception.
        String moduleName = conf.getString(PN_LE_MGR, null);
        if (moduleName == null) {
            throw new UamsConfigurationException("not configured: " + PN_LE_MGR);
        }
        leManager = (UamsObjectManager) ctx.lookup(moduleName);
        if (leManager == null) {
            throw new UamsOperationException("LEManager not found: " + moduleName);
        }
        moduleName = conf.getString(PN_ENV_MGR, null);
        if (moduleName == null) {
            throw new UamsConfigurationException("not configured: " + PN_ENV_MGR);
        }
        envManager = (UamsObjectManager) ctx.lookup(moduleName);
        if (envManager == null) {
            throw new UamsOperationException("EnvManager is not found: " + moduleName);
        }
    }

    /**
     * This method checks if is applicable.
     * 
     * @param sess This method takes the paramater of type UamsSession.
     * @param ctx This method takes the paramater of type UamsPropertiesReader.
     * @return result The boolean result.
     * @throws UamsException UamsException.
     */
    public boolean isApplicableOn(UamsSession sess, UamsPropertiesReader ctx)
        throws UamsException {
        // The constraint applies to every session; apply itself returns early when there is
        // nothing to check.
        return true;
    }

    /**
     * This method performs an action on apply object.
     * 
     * @param sess This method takes the paramater of type UamsSession.
     * @param ctx This method takes the paramater of type UamsPropertiesReader.
     * @throws SessionConstraintViolationException SessionConstraintViolationException.
     * @throws UamsException UamsException.
     */
    public void apply(UamsSession sess, UamsPropertiesReader ctx) throws
        SessionConstraintViolationException, UamsException {
        // Sessions without an "Env" property are never time-restricted.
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
        // Only the text "true", in any letter case, enables the check; a missing property counts
        // as "false".
        boolean checkTime = ((String) env.getProperty(
            "TimeRestricted", "false")).equalsIgnoreCase("true");
        if (!checkTime) {
            // no time constraint is applied on
            // the environment
            return;
        }
        
        // Once the environment is time-restricted, a session without "WorkingHours" is rejected
        // rather than allowed.
        String info = (String) sess.getProperty("WorkingHours");
        if (info == null) {
            throw new SessionConstraintViolationException(this.getClass().getName(), null);
        }
        
        // Uses the server's default time zone. DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday)
        // and HOUR_OF_DAY from 0 to 23, so Monday 14:05 is checked as (2, 14, 5).
        Calendar cal = Calendar.getInstance();
        
        boolean rc = checker.isAllowed(
            info, cal.get(Calendar.DAY_OF_WEEK),
            cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)
        );
        
        if (!rc) {
            throw new SessionConstraintViolationException(this.getClass().getName(), null);
        }
    }

    protected UamsObjectManager leManager = null;

    protected UamsObjectManager envManager = null;

    TimePeriodsChecker checker = null;

} /* LoginTimeConstraint */

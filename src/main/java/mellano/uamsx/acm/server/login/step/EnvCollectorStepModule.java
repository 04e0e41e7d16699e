/*
 * Login step that loads the user named in the shared state and publishes that user's
 * environment-to-role pairs for later steps. init resolves the user object manager from
 * configuration and must run before any step executes, and terminate clears it. createService
 * returns either the plain step or a tracing subclass that logs entry and exit around the same
 * logic. The step reads "login.username", writes a two-row array under "login.envrole.arr", and
 * then hands control to the base step's login.
 */
package mellano.uamsx.acm.server.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This class is responsible to collect the user's envs with their roles into the login shared state.
 */
public class EnvCollectorStepModule extends AbstractStepModule {

    public static final String PN_USER_MANAGER = "user.manager";
    
    /**
     * Separates the environment name from the role name inside a role string. Roles without it are
     * skipped, and only its first occurrence splits, so "a&b&c" gives environment "a" and role
     * "b&c".
     */
    public static char ENV_TO_ROLE_DELIMITER = '&';
    
    protected UamsObjectManager userManager = null;
    
    /**
     * Owner object passed as the first argument of the user lookup in login.
     */
    protected Object m_session = null;
    
    public void init(UamsModuleManagmentContext mc, UamsConfigProperties sc) throws UamsOperationException {
        super.init(mc,sc);
        // A missing key and an unresolvable module name both fail initialization with a
        // configuration error, so the step cannot run without a user manager.
        String moduleName = sc.getString(PN_USER_MANAGER, null);
        if (moduleName == null) {
            throw new UamsConfigurationException(
                "User manager service not configured : " + PN_USER_MANAGER
            );
        }
        userManager = (UamsObjectManager) mc.lookup(moduleName);
        if (userManager == null) {
            throw new UamsConfigurationException(
                "User manager service " + moduleName + " was not found."
            );
        }
    }
    
    
    /**
     * Always called to terminate the service.
     *
     * @throws UamsOperationException UamsOperationException.
     */
    public void terminate()
        throws UamsOperationException {
        super.terminate();
        userManager = null;
    }
    
    
    /**
     * Chooses the tracing step only when tracing is enabled; apart from debug logging, both steps
     * behave the same.
     */
    protected UamsService createService() throws UamsOperationException {
        UamsService tp = null;
		if (toTrace) {
			tp = new TraceEnvCollectorStep();
		} else {
			tp = new EnvCollectorStep();
		}
        return tp;
    }
    
    protected class EnvCollectorStep extends AbstractStepModule.AbstractStep {
        
        public UamsLoginSPResponse login(StepLoginContext ctx,
            UamsLoginInputData data) {
            
            UamsException e = null;
            // The username must already be in the shared state under this key, put there by an
            // earlier step.
            String username = (String) getSharedState(ctx).get("login.username");
            UamsUser user;
            
            try {
                // A failed lookup is wrapped under error code 800010 and logged. The step then
                // ends with status 3 without writing the array or running the base login.
                user = (UamsUser) userManager.getObject(m_session, username);
            } catch (UamsException cause) {
                e = new UamsException(800010, cause);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
                return new SPResponse(setStatus(ctx, 3), e);
            }
            
            // The array is stored before delegating, so steps after this one can read it from the
            // shared state.
            String[][] userEnvRoleArr = getUserEnvRoleArray(user);
            getSharedState(ctx).put("login.envrole.arr", userEnvRoleArr);
            
            return super.login(ctx, data);
        }
        
        
        /**
         * 
         * @param user The input parameter of type UamsUser.
         * 
         * @return user role array.
         */
        protected String[][] getUserEnvRoleArray(UamsUser user) {
            // Only roles containing the delimiter are kept. The TreeSet sorts them and drops
            // duplicates, so the output columns follow the string order of the whole role text.
            Enumeration userRolesEn = user.getRoles();
            /** sorted set includes all the user envs with their roles*/
            Set userEnvRoleSet = new TreeSet();
            
            String role;
            /** for each user role extract the env name*/
            while(userRolesEn.hasMoreElements()) {
                role = (String)userRolesEn.nextElement();
                if (role.indexOf(ENV_TO_ROLE_DELIMITER) == -1) {
                    continue;
                }
                userEnvRoleSet.add(role);
            }
            
            // Row 0 holds environment names and row 1 the matching role names, column by column,
            // and with no matching roles both rows are empty. Example: roles "prod&viewer",
            // "guest" and "dev&admin" yield {"dev","prod"} and {"admin","viewer"}.
            String[][] userEnvRoleArr = new String[2][userEnvRoleSet.size()];
            /** build array with the info extracted from roles*/
            int ind = 0;
            int delimIndex = 0;
            for(Iterator en = userEnvRoleSet.iterator(); en.hasNext();) {
                role = (String)en.next();
                delimIndex = role.indexOf(ENV_TO_ROLE_DELIMITER);
                //delimiter wasn't found
                if (delimIndex == -1) {
                    userEnvRoleArr[0][ind] = "";
                    userEnvRoleArr[1][ind] = "";
                } else {
                    userEnvRoleArr[0][ind] = role.substring(0, delimIndex);
                    userEnvRoleArr[1][ind] = role.substring(delimIndex+1, role.length());
                }
                ind++;
            }
            
            return userEnvRoleArr;
        }
    }
    
    protected class TraceEnvCollectorStep extends EnvCollectorStep {
        
        public UamsLoginSPResponse login(StepLoginContext ctx,
            UamsLoginInputData data) {
            
            // enter
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable args = new Hashtable();
                // Hashtable rejects null values, so null arguments are logged as the string
                // "null".
                args.put("ctx", ctx == null ? "null" : ctx);
                args.put("data", data == null ? "null" : data);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", args);
            }
            // Delegates to the plain step, so the exit log shows whatever response it produced,
            // including the status 3 failure response.
            UamsLoginSPResponse returnObject =super.login(ctx, data);
            // exit
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable args = new Hashtable();
                args.put("returnObject", returnObject == null ? "null" : returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", args);
            }
            return returnObject;
            
        }
        
        
        /**
         * 
         * @param user user input parameter.
         * 
         * @return user role array.
         */
        protected String[][] getUserEnvRoleArray(UamsUser user) {
            // enter
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable args = new Hashtable();
                args.put("user", user == null ? "null" : user);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", args);
            }
            // Returns the same array the plain step builds; the logging around it does not change
            // it.
            String[][] returnObject =super.getUserEnvRoleArray(user);
            // exit
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable args = new Hashtable();
                args.put("returnObject", returnObject == null ? "null" : returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", args);
            }
            return returnObject;
            
        }
        
    }
    
} /* EnvCollectorStepModule */

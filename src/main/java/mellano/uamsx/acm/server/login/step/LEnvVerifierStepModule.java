/*
 * Login step that checks that the logical environment the user selected exists before letting the
 * login continue. init resolves the logical environment manager and reads whether an unknown
 * environment should fail the login, and terminate clears the manager. createService picks a
 * tracing variant when tracing is on, which wraps the same check with entry and exit debug logs.
 */
package mellano.uamsx.acm.server.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.login.InvalidEnvReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * Does verification of env value returned by Logic Env Selection page
 */
public class LEnvVerifierStepModule extends AbstractStepModule {

    public static final String PN_LENV_MANAGER = "lenv.manager";
    protected UamsObjectManager lenvManager = null;
    protected Object m_session = null;

    protected boolean failOnNoEnv;

    public void init(UamsModuleManagmentContext mc, UamsConfigProperties sc) throws UamsOperationException {
        super.init(mc, sc);
        String moduleName = sc.getString(PN_LENV_MANAGER, null);
        if (moduleName == null) {
            throw new UamsConfigurationException("Logical environment manager service not configured : " + PN_LENV_MANAGER);
        }
        lenvManager = (UamsObjectManager) mc.lookup(moduleName);
        if (lenvManager == null) {
            throw new UamsConfigurationException("Logical environment manager service " + moduleName + " was not found.");
        }
        // Defaults to true, so an unknown environment fails the login unless "failon.noenv" is
        // configured as false.
        failOnNoEnv = sc.getBoolean("failon.noenv", true);
    }


    /**
     * Always called to terminate the service.
     *
     * @throws UamsOperationException UamsOperationException.
     */
    public void terminate() throws UamsOperationException {
        super.terminate();
        lenvManager = null;

    }


    protected UamsService createService() throws UamsOperationException {
        UamsService tp = null;
        if (toTrace) {
            tp = new TraceLEnvVerifierStep();
        } else {
            tp = new LEnvVerifierStep();
        }
        return tp;
    }


    protected class LEnvVerifierStep extends AbstractStepModule.AbstractStep {

        public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data) {

            // The selected environment name comes from the login input data, not from the shared
            // state.
            String env = (String) data.getIndata().get(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY);

            try {
                // The returned object is not used; the call only finds out whether the name
                // resolves.
                lenvManager.getObject(m_session, env);
            } catch (UamsNotFoundException e) {
                if (toTrace) {
                    DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Invalid Logical Environment:" + env);
                }
                // When the flag is set, the step ends with status 4 and an InvalidEnvReason
                // carrying the name. When it is false, the step falls through to the base login as
                // if no check had run.
                if (failOnNoEnv) {

                    return new SPResponse(setStatus(ctx, 4),
                            new InvalidEnvReason(env));
                }
                // so we behave as if the verifier is not applied
            } catch (UamsException ex) {
                // Any other lookup failure is wrapped under code 100002 with a short description
                // of the action and logged as an error. The step then ends with status 3.
                String params[] = { "get logical environment" };
                UamsException e = new UamsException(100002, params, ex);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
                return new SPResponse(setStatus(ctx, 3), e);

            }
            return super.login(ctx, data);

        }


        protected LEnvVerifierStep() {
            super();
        }
    }

    protected class TraceLEnvVerifierStep extends LEnvVerifierStep {

        public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data) {
            // enter
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable args = new Hashtable();
                // Nulls are replaced by the string "null" because Hashtable does not accept null
                // values.
                args.put("ctx", ctx == null ? "null" : ctx);
                args.put("data", data == null ? "null" : data);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", args);
            }
            UamsLoginSPResponse returnObject = super.login(ctx, data);
            // exit
            if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
                Hashtable args = new Hashtable();
                args.put("returnObject", returnObject == null ? "null" : returnObject);
                DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", args);
            }
            return returnObject;

        }


        protected TraceLEnvVerifierStep() {
            super();
        }
    }

} /* LEnvVerifierStepModule */

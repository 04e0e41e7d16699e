/*
 * Runs a login step that fetches the applications the user may access. It borrows a Jolt session
 * from a pool and calls the configured gnGtApplic service with the market code, profile id and
 * logical date already stored on the session. It then saves the returned application ids, together
 * with a fixed access type and id, as session properties. init must run first to look up the
 * session-control service and the pool. Errors reported by the service and call failures become
 * UamsExceptions, which give the step status 3.
 */
package mellano.uamsimpl.server.login.step.sum.init;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

import java.util.Hashtable;

public class SumExtStepModule extends AbstractStepModule {
    /**
     * Configuration key for the service name; the service name defaults to "gnGtApplic00".
     */
    public static final String PN_GETAPPLICATION_SERVICE_NAME = "gnGtApplic.servicename";
    public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";

    /**
     * Session keys written by callGtApplic: a Hashtable of allowed application ids, the access
     * type and the access id.
     */
    public static final String KEY_SUM_APPLICATION_ACCESS = "sum.application.access";
    public static final String KEY_SUM_ACCESS_TYPE        = "sum.access.type";
    public static final String KEY_SUM_ACCESS_ID          = "sum.access.id";


    protected UamsSessionCtrlService sessCtrService = null;
    protected Object m_secret = null;
    protected boolean includeEnvCode;
    protected String gnGtApplic = null;
    /**
     * Pool supplying the JoltSession for each call; set by init and cleared by terminate.
     */
    protected JoltConnectionPool jPoolSec;
    protected String prefix = "";

    protected int operatorId;
    protected String applicationId;
    protected byte transactionMode;
    protected boolean callGtApplic = false;


    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException {
        super.init(context, properties);
        // Sent as APPLICATION_ID and defaults to "UAMS".
        applicationId = properties.getString("appid", "UAMS");

        String serviceName;
        serviceName = properties.getString(PN_SESSCTRL_SERVICE, null);
        if (serviceName == null) {
            throw new UamsConfigurationException("not configured: " + PN_SESSCTRL_SERVICE);
        }
        sessCtrService = (UamsSessionCtrlService) context.lookup(serviceName);
        if (sessCtrService == null) {
            throw new UamsOperationException("session_ctrl service not found: " + serviceName);
        }
        prefix = properties.getString("fieldprefix", "");
        includeEnvCode = properties.getBoolean("include.envcode", true);
        transactionMode = Byte.parseByte(properties.getString("transactionMode", "79"));
        operatorId = properties.getInt("operatorid", 8267);

        gnGtApplic = properties.getString(PN_GETAPPLICATION_SERVICE_NAME, "gnGtApplic00");

        // init throws unless the "jolt.pool.service" name resolves to a pool.
        jPoolSec = (JoltConnectionPool) context.lookup(properties.getString("jolt.pool.service", null));
        if (jPoolSec == null) {
            throw new UamsConfigurationException("Failed to intialialize JOLT pool object");
        }
    }

    protected UamsService createService() {
        return new SumExtStep();
    }

    public void terminate() throws UamsOperationException {
        super.terminate();
        jPoolSec = null;
    }

    protected class SumExtStep extends AbstractStep {

        /**
         * The environment code comes from the session property "sum.login.env", not from shared
         * state; failures are logged against the user name before status 3 is returned.
         */
        public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData data) {
            Hashtable sharedState = getSharedState(context);
            String userName = (String)sharedState.get("login.username");
            UamsSession sess = null;

            try {
                sess = sessCtrService.getSession(m_secret, context.getTicket());

                String env = (String) sess.getProperty("sum.login.env");

                callGtApplic(sess, env, userName);
                sessCtrService.setSession(m_secret, sess);
            } catch (UamsException ex) {
                DebugLog.log(userName, ex);
                return new SPResponse(setStatus(context, 3), ex);
            }
            return new SPResponse(setStatus(context, 1), null);
        }
    }

    protected void callGtApplic(UamsSession sess, String env, String userName)
        throws UamsException
    {
        // Every call stores access type 'A' and access id 0, whatever the service returns.
        Byte access_type = new Byte((byte)'A');
        Integer access_id = new Integer(0);
        String mrktCd = null;
        String prflId = null;
        String lgcDate = null;
        JoltRemoteService in = null;
        Hashtable application_access = new Hashtable();

        boolean poolOk = true;
        JoltSession sec = null;
        try {
            // A failure to borrow a session is wrapped in a UamsException before any field is set.
            sec = (JoltSession)jPoolSec.getIndividualResource();
        } catch (Exception ex) {
            String message = "Failed to get Jolt session: " + ex.getMessage();
            UamsException e = new UamsException(UamsException.getNestedMessage(message , ex));
            throw e;
        }

        try {
            try {
                in = new JoltRemoteService(gnGtApplic, sec);
            } catch (Exception ex) {
                String message = "Security " + gnGtApplic + " service not avaliable : " + ex.getMessage();
                UamsException e = new UamsException(UamsException.getNestedMessage(message , ex));
                throw e;
            }

            try {
                try {
                    in.addInt(prefix + "OPERATOR_ID", operatorId);
                    in.addString(prefix + "APPLICATION_ID", applicationId);
                    in.addByte(prefix + "TRANSACTION_MODE", transactionMode);
                    prflId = (String) sess.getProperty("sum.profile.id");
                    mrktCd = (String) sess.getProperty("sum.market.code");
                    lgcDate = (String) sess.getProperty("sum.logical.date");
                    if (lgcDate != null) {
                        in.addString(prefix + "RUN_DATE", lgcDate);
                    }
                    in.addString(prefix + "MARKET_CODE", mrktCd);
                    in.addString(prefix + "PROFILEID", prflId);
                    if (includeEnvCode) {
                        in.addString(prefix + "ENV_CODE", env);
                    }
                } catch (NoSuchFieldError ex) {
                    poolOk = false;
                    throw new UamsOperationException(UamsException.getNestedMessage(ex));
                }
                in.call(null);
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                String message = "Tuxedo service gnChkUsrHst failed : " + ex.getMessage();
                UamsOperationException e = new UamsOperationException(UamsException.getNestedMessage(message , ex));
                throw e;
            }

            // From here the flag given to releaseResource is false; it stays true only when
            // building the service or the call itself threw.
            poolOk = false;
            checkError(in);

        } finally {
            // Runs on every path once a session was borrowed, so the session goes back to the pool
            // even when the call or checkError throws.
            jPoolSec.releaseResource(sec, poolOk);
        }

        // Walks SP_APP_ID occurrences from last to first, skipping empty ids; for ["A","","B","A"]
        // the table ends as {A=allowed, B=allowed}, since a repeated id just replaces its entry.
        int i = in.getOccurrenceCount("SP_APP_ID");
        while (i-- > 0) {
            String app = in.getStringItemDef("SP_APP_ID", i, "");
            if (!app.equals("")) {
                application_access.put(app, "allowed");
            }
        }

        sess.setProperty(KEY_SUM_APPLICATION_ACCESS, application_access);
        sess.setProperty(KEY_SUM_ACCESS_TYPE,        access_type);
        sess.setProperty(KEY_SUM_ACCESS_ID,          access_id);
    }

    /**
     * Throws when ERR_COUNTER is above zero, joining every ERR_TEXT occurrence; with a count of 2
     * and texts "x" and "y" the message ends " error #0 : x error #1 : y". A missing counter
     * counts as 0.
     */
    private void checkError(JoltRemoteService in) throws UamsException {
        int errcount = in.getIntDef("ERR_COUNTER", 0);
        if (errcount > 0) {
            StringBuffer err = new StringBuffer();
            for (int i= 0; i<errcount; i++) {
                err.append(" error #").append(i).append(" : ").append(in.getStringItemDef("ERR_TEXT", i, ""));
            }

            String errMsg = err.toString();

            throw
                new UamsOperationException("Unexpected Tuxedo error executing "
                        + in.getName() + " service. " + errMsg);
        }
    }
}

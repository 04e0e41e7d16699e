/*
 * Runs a login step that reads the user, password and environment tables from the shared login
 * state, picks the market code and profile id for the login environment, and stores them on the
 * session. It then optionally calls up to three configured Jolt services, whose results become
 * more session properties. init loads the settings and looks up the session-control and Jolt
 * access services the step needs. The logical-date call runs first because callLoginChk sends the
 * stored "sum.logical.date" as RUN_DATE. A UamsException yields status 3; otherwise the session is
 * written back and status 1 is returned.
 */
package mellano.uamsimpl.server.login.step.sum.init;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

public class JoltInitStepModule extends AbstractStepModule {
    /**
     * Configuration key naming the session-control service that init looks up; init throws when
     * the key is absent or the service is not found.
     */
    public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";

    /**
     * Configuration key naming the JoltAccessService that every service call below goes through.
     */
    public static final String PN_JOLT_ACCESS     = "jolt.access";

    /**
     * Set by init and cleared by terminate, so the service calls need init to have run and
     * terminate not to have run yet.
     */
    protected JoltAccessService joltAccess;

    protected UamsSessionCtrlService sessCtrService = null;
    protected Object m_secret = null;
    protected boolean includeEnvCode;
    protected String gnLoginChk = null;
    protected String gnGtLgclDt = null;
    protected String gnGtUsrDet = null;
    /**
     * Prepended to every Jolt field name sent and read; for example, prefix "X_" turns OPERATOR_ID
     * into X_OPERATOR_ID.
     */
    protected String prefix = "";
    /**
     * Selects which identifier callLoginChk sends; init sets it to 'Y'.
     */
    protected Byte useId = null;
    protected boolean includeUseId = true;

    /**
     * Configured operator id sent as OPERATOR_ID in every call, separate from the per-user id that
     * login reads from the user's properties.
     */
    protected int operatorId;
    protected byte transactionMode;
    protected boolean callLoginChk = false;
    protected boolean callLgcDt = false;
    protected boolean callUsrDet = false;
    protected boolean useEncr = false;

    /**
     * Fully qualified class names of optional JoltServiceExtReader implementations; null means no
     * extra properties are read.
     */
    protected String loginChkExtReader = null;
    protected String usrDetExtReader = null;

    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException {
        super.init(context, properties);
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
        useId = new Byte((byte) 'Y');
        includeUseId = properties.getBoolean("include.useid", true);
        includeEnvCode = properties.getBoolean("include.envcode", true);
        // Byte.parseByte accepts only decimal values from -128 to 127, so any other
        // transactionMode setting makes init throw NumberFormatException.
        transactionMode = Byte.parseByte(properties.getString("transactionMode", "79"));
        operatorId = properties.getInt("operatorid", 8267);

        gnLoginChk = properties.getString("loginchk.servicename", "seLoginChk00");
        if (gnLoginChk == null) {
            throw new UamsOperationException("LoginChk Tuxedo Service Name not defined");
        }
        callLoginChk = properties.getBoolean("call.loginchk", true);
        loginChkExtReader = properties.getString("loginchk.extreader", null);

        gnGtLgclDt = properties.getString("gtlgcdt.servicename", "seGtLgclDt00");
        if (gnGtLgclDt == null) {
            throw new UamsOperationException("GtLgclDt Tuxedo Service Name not defined");
        }
        callLgcDt = properties.getBoolean("call.lgcdt", true);
        // When cryp.flag is true, as it is by default, login uses the password found under
        // "cryp.pwd" in the shared state instead of the user's credential.
        useEncr = properties.getBoolean("cryp.flag", true);
        gnGtUsrDet = properties.getString("gtusrdet.servicename", "seGtUsrDet00");
        if (gnGtUsrDet == null) {
            throw new UamsOperationException("GtUsrDe Tuxedo Service Name not defined");
        }
        // Unlike the logical-date and login-check calls, user details are fetched only when
        // enabled explicitly.
        callUsrDet = properties.getBoolean("call.usrdet", false);
        usrDetExtReader = properties.getString("gtusrdet.extreader", null);

        serviceName = properties.getString(PN_JOLT_ACCESS, null);
        if (serviceName == null) {
            throw new UamsConfigurationException("Service jolt.access was not configured.");
        }
        joltAccess = (JoltAccessService)context.lookup(serviceName);
        if (joltAccess == null) {
            throw new UamsConfigurationException("JoltAccessService " + serviceName + " was not found.");
        }
    }

    /**
     * Returns a new inner step that reads this module's fields, so the settings loaded by init
     * apply to it.
     */
    protected UamsService createService() {
        return new JoltInitStep();
    }

    public void terminate() throws UamsOperationException {
        super.terminate();
        joltAccess = null;
    }

    /**
     * Step created by createService; it shares the module's configuration and delegates each
     * service call to the enclosing module's methods.
     */
    protected class JoltInitStep extends AbstractStep {

        /**
         * Works on the session fetched by the context's ticket and returns an SPResponse with
         * status 1 and no error on success, or with status 3 carrying the UamsException that
         * stopped it.
         */
        public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData data) {
            UamsLoginSPResponse retType = null;

            Hashtable sharedState = getSharedState(context);
            String userName = (String)sharedState.get("login.username");
            String pwd = null;
            UamsSession sess = null;
            try {
                sess = sessCtrService.getSession(m_secret, context.getTicket());

                String env = (String)getSharedState(context).get("sum.login.env");
                String mrktCd = null;
                String prflId = null;

                UamsUser user = (UamsUser) getSharedState(context).get("login.user");

                if (user == null) {
                    throw new UamsOperationException("Failed to obtain user object");
                }

                // The user's "sum.operator.id" property must hold a decimal integer string; the
                // value becomes USERID in the login check and USER_ID in the user-details call.
                int operId = Integer.parseInt((String) user.getProperties().get("sum.operator.id"));

                // The cast needs getCredentials to return a UamsPasswordCredential, even when the
                // encrypted password then replaces it.
                pwd = ((UamsPasswordCredential) user.getCredentials()).getPassword();

                if (useEncr) {
                    pwd = (String)getSharedState(context).get("cryp.pwd");
                }

                // A null or blank password stops the step with error 100014, which is logged here
                // and turned into status 3 by the catch below.
                if (pwd == null || "".equals(pwd.trim())) {
                    String[] keyParam = {  this.getClass().getName() };
                    UamsOperationException ex = new UamsOperationException(100014, keyParam);
                    DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ex);
                    throw ex;
                }
                // Each table is read from sharedState and then removed, so it serves one login;
                // row 0 holds environment codes and row 1 the matching values, column by column.
                String [][] mc = (String [][])sharedState.get("sum.env.market.code");
                getSharedState(context).remove("sum.env.market.code");
                String [][] envrole = (String [][])sharedState.get("login.envrole.arr");
                getSharedState(context).remove("login.envrole.arr");

                // pick the market code and profile id configured for the login environment
                for (int i=0; i < mc[0].length; i++) {
                    String envCode = mc[0][i];
                    // With mc = {{"E1","E2"},{"M1","M2"}} and env "E2", the loop stops at i = 1
                    // and mrktCd becomes "M2"; if env matches no column, mrktCd stays null and
                    // null is stored on the session.
                    if (envCode.equals(env)) {
                        mrktCd = mc[1][i];
                        break;
                    }
                }

                // The same matching over the environment-role table gives the profile id, and the
                // first matching column wins.
                for (int i=0; i < envrole[0].length; i++) {
                    String envCode = envrole[0][i];
                    if (envCode.equals(env)) {
                        prflId = envrole[1][i];
                        break;
                    }
                }

                sess.setProperty("sum.user.login.name", userName);

                sess.setProperty("sum.user.host", data.getClientHost());

                sess.setProperty("sum.market.code", mrktCd);
                sess.setProperty("sum.profile.id", prflId);
                sess.setProperty("sum.transaction.mode", new Byte(transactionMode));

                // This order matters because callLoginChk reads the logical date that callLgcDt
                // stores on the session.
                if (callLgcDt) {
                    callLgcDt(sess, env, userName, pwd, mrktCd);
                }

                if (callLoginChk) {
                    callLoginChk(sess, env, userName, pwd, mrktCd, operId);
                }

                if (callUsrDet) {
                    callUsrDet(sess, env, userName, pwd, mrktCd, operId);
                }

                // Reached only when every step above succeeded, so a failed login does not write
                // the session back here.
                sessCtrService.setSession(m_secret, sess);
            } catch (UamsException ex) {
                return new SPResponse(setStatus(context, 3), ex);
            }
            retType = new SPResponse(setStatus(context, 1), null);
            return retType;
        }
    }

    /**
     * Decodes str with NonRFCBase64; malformed input becomes UamsOperationException 100015, which
     * is logged before it is thrown.
     */
    protected byte[] decodeCredString(String str) throws UamsOperationException {
        try {
            return NonRFCBase64.decode(str);
        } catch (UamsIllegalArgumentException ex) {
            UamsOperationException iae = new UamsOperationException(100015, ex);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, iae);
            throw iae;
        }
    }

    /**
     * Calls the gnGtLgclDt service with the operator id, transaction mode, market code and, when
     * enabled, the environment code, then stores the returned DATE as "sum.logical.date"; userName
     * and pwd are not sent.
     */
    protected void callLgcDt(UamsSession sess, String env, String userName, String pwd, String mrktCd)
        throws UamsException
    {
        String logDate = null;
        JoltDataSet in = null;
        JoltResult out = null;

        in = new JoltDataSet(gnGtLgclDt);
        try {
            in.addInt(prefix + "OPERATOR_ID", operatorId);
            in.addByte(prefix + "TRANSACTION_MODE", transactionMode);
            in.addString(prefix + "MARKET_CODE", mrktCd);
            if (includeEnvCode) {
                in.addString(prefix + "ENV_CODE", env);
            }

            out = joltAccess.callService(gnGtLgclDt, in);
            // A missing DATE field gives "", which is still stored; callLoginChk skips RUN_DATE
            // only when the property is null, so in that case it sends an empty RUN_DATE.
            logDate = out.getStringDef(prefix + "DATE", "");
        } catch (UamsException e) {
            throw e;
        } catch (Exception ex) {
            String[] keyParam = { gnGtLgclDt };
            UamsOperationException e = new UamsOperationException(100016, keyParam, ex);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
            throw e;
        }

        sess.setProperty("sum.logical.date", logDate);

    }


    /**
     * Sends the user's identity and password to the gnLoginChk service, copies the work position,
     * department and function codes from the result onto the session, then lets an optional
     * extension reader add more properties.
     */
    protected void callLoginChk(UamsSession sess, String env, String userName, String pwd, String mrktCd, int operId)
        throws UamsException
    {
        JoltResult out = null;

        try {
            JoltDataSet in = new JoltDataSet(userName);

            in.addInt(prefix + "OPERATOR_ID", operatorId);
            in.addByte(prefix + "TRANSACTION_MODE", transactionMode);
            // Non-null when callLgcDt ran earlier in the same login or the session already carried
            // a date.
            String lgcDt = (String) sess.getProperty("sum.logical.date");
            if (lgcDt != null) {
                in.addString(prefix + "RUN_DATE", lgcDt);
            }

            // With useId as set in init ('Y'), the numeric id from the user's properties is sent;
            // any other value sends the login name instead.
            if (useId.byteValue() == (byte) 'Y') {
              in.addInt(prefix + "USERID", operId);
            } else {
                in.addString(prefix + "USER_SHORT_NAME", userName);
            }
            in.addString(prefix + "PASSWORD", pwd);
            in.addString(prefix + "MARKET_CODE", mrktCd);
            if (includeEnvCode) {
                in.addString(prefix + "ENV_CODE", env);
            }

            out = joltAccess.callService(gnLoginChk, in);

        } catch (UamsException ex) {
            throw ex;
        } catch (Exception ex) {
            String[] keyParam = { gnLoginChk };
            UamsOperationException e = new UamsOperationException(100016, keyParam, ex);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
            throw e;
        }

        // Fields missing from the result are stored as empty strings, not null.
        sess.setProperty("sum.work.position.code", out.getStringDef(prefix + "WP_WORK_POSITION_CODE","") );
        sess.setProperty("sum.department.code",    out.getStringDef(prefix + "FUNC_DEPARTMENT_CODE","") );
        sess.setProperty("sum.function.code",      out.getStringDef(prefix + "FUNC_FUNCTION_CODE","") );

        if (loginChkExtReader != null) {
            try {
                // The reader class is loaded and instantiated on every call, so it needs a public
                // no-argument constructor and must implement JoltServiceExtReader.
                JoltServiceExtReader extReader = (JoltServiceExtReader) Class.forName(loginChkExtReader).newInstance();
                UamsProperties props = new UamsProperties();
                extReader.fillProperties(props, out, userName, pwd, env, mrktCd);

                sess.getProperties().putAll(props);
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                String[] keyParam = { "LoginChk" };
                UamsOperationException e = new UamsOperationException(100017, keyParam, ex);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
                throw e;
            }
        }

    }

    /**
     * Calls the gnGtUsrDet service with the per-user id, stores the returned USER_SHORT_NAME (or
     * "" when absent) as "sum.user.short.name", then applies the optional user-details extension
     * reader the same way callLoginChk does.
     */
    protected void callUsrDet(UamsSession sess, String env, String userName, String pwd, String mrktCd, int operId)
        throws UamsException
    {
        JoltResult out = null;

        try {
            JoltDataSet in = new JoltDataSet(userName);

            in.addInt(prefix + "OPERATOR_ID", operatorId);
            in.addByte(prefix + "TRANSACTION_MODE", transactionMode);
            in.addString(prefix + "MARKET_CODE", mrktCd);
            if (includeEnvCode) {
                in.addString(prefix + "ENV_CODE", env);
            }
            in.addInt(prefix + "USER_ID", operId);
            // USEID is added as 'Y' whenever include.useid is true, independently of the useId
            // field.
            if (includeUseId) {
                 in.addByte(prefix + "USEID",(byte) 'Y');
            }
            out = joltAccess.callService(gnGtUsrDet, in);

        } catch (UamsException ex) {
            throw ex;
        } catch (Exception ex) {
            String[] keyParam = { gnGtUsrDet };
            UamsOperationException e = new UamsOperationException(100016, keyParam, ex);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
            throw e;
        }

        sess.setProperty("sum.user.short.name",      out.getStringDef(prefix + "USER_SHORT_NAME", ""));

        if (usrDetExtReader != null) {
            try {
                JoltServiceExtReader extReader = (JoltServiceExtReader) Class.forName(usrDetExtReader).newInstance();
                UamsProperties props = new UamsProperties();
                extReader.fillProperties(props, out, userName, pwd, env, mrktCd);

                sess.getProperties().putAll(props);
            } catch (UamsException ex) {
                throw ex;
            } catch (Exception ex) {
                String[] keyParam = { gnGtUsrDet };
                UamsOperationException e = new UamsOperationException(100017, keyParam, ex);
                DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
                throw e;
            }
        }

    }

}

/*
 * Runs an initial login step that reads the user, password and environment tables from the shared
 * login state, fills the session controller's session with user and market properties, and then
 * calls up to three Tuxedo services over Jolt. init reads all settings and looks up the session
 * controller and Jolt pool, so it must run before the step from createService handles a login.
 * login calls callLgcDt, callLoginChk and callUsrDet in that order, as the flags allow. Each call
 * borrows a Jolt session from the pool, sends prefixed input fields, checks the reply with
 * checkError and copies output fields into the session, which is written back only after every
 * enabled call succeeds.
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
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

import java.util.Hashtable;

/**
 * Init login step:
 * - retrieves the session from the session controller
 * - calls the configured Tuxedo services and stores their results in the session
 */


public class SumInitStepModule extends AbstractStepModule {

    /**
     * Name of module's property which must define the service name
     * under which we can access SessionController (String).
     */
    public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";

    /**
     * Found in init by the name configured under PN_SESSCTRL_SERVICE; login reads the session
     * through it and saves it back at the end.
     */
    protected UamsSessionCtrlService sessCtrService = null;


    /**
     * Passed as the first argument to both getSession and setSession.
     */
    protected Object m_secret = null;

    /**
     * When true, every service call also sends the environment code as prefix + ENV_CODE.
     */
    protected boolean includeEnvCode;
    /**
     * Tuxedo service names for the login check, logical date and user detail calls, read in init
     * with defaults.
     */
    protected String gnLoginChk = null;
    protected String gnGtLgclDt = null;
    protected String gnGtUsrDet = null;
    /**
     * Pool looked up in init under the "jolt.pool.service" name; each service call borrows one
     * Jolt session from it and returns it in a finally block.
     */
    protected JoltConnectionPool jPoolSec;
    /**
     * Prepended to most input field names; for example, prefix "X_" makes the operator field
     * "X_OPERATOR_ID". USER_ID and USEID in callUsrDet are sent without it.
     */
    protected String prefix = "";
    /**
     * Chooses how callLoginChk identifies the user: 0x59 sends the numeric USERID and any other
     * value sends USER_SHORT_NAME. init sets it to 0x59.
     */
    protected Byte useId = null;
    protected boolean includeUseId = true;
    /**
     * Configured operator sent as OPERATOR_ID to every service. The local operatorId in login is a
     * separate value taken from the user and passed on as userId.
     */
    protected int operatorId;
    protected byte transactionMode;

    /**
     * Choose which of the three services login calls; useEncr makes login take the password from
     * the shared state key "cryp.pwd".
     */
    protected boolean callLoginChk = false;
    protected boolean callLgcDt = false;
    protected boolean callUsrDet = false;
    protected boolean useEncr = false;

    /**
     * Optional class names of SumJoltServiceExtReader implementations, run after the login check
     * and user detail calls.
     */
    protected String loginChkExtReader = null;
    protected String usrDetExtReader = null;


    @Override
    public void init(UamsModuleManagmentContext mcx, UamsConfigProperties props)
            throws UamsOperationException {
        // The base init runs first, so the base module is set up before this module reads its own
        // settings.
        super.init(mcx, props);

        String sessCtrlName = props.getString(PN_SESSCTRL_SERVICE, null);
        // A missing controller name or a failed lookup makes init throw, so no step is ever
        // created without a session controller.
        if (sessCtrlName == null) {
            throw new UamsConfigurationException("not configured: " + PN_SESSCTRL_SERVICE);
        }
        sessCtrService = (UamsSessionCtrlService) mcx.lookup(sessCtrlName);
        if (sessCtrService == null) {
            throw new UamsOperationException("session_ctrl service not found: " + sessCtrlName);
        }

        prefix = props.getString("fieldprefix", "");
        useId = new Byte((byte) 0x59);
        includeUseId = props.getBoolean("include.useid", true);
        includeEnvCode = props.getBoolean("include.envcode", true);
        // Parsed as a signed byte, so the default "79" gives 79, while a value outside -128..127
        // makes Byte.parseByte throw NumberFormatException out of init.
        transactionMode = Byte.parseByte(props.getString("transactionMode", "79"));
        operatorId = props.getInt("operatorid", 8267);

        gnLoginChk = props.getString("loginchk.servicename", "seLoginChk00");
        if (gnLoginChk == null)
            throw new UamsOperationException("LoginChk Tuxedo Service Name not defined");
        callLoginChk = props.getBoolean("call.loginchk", true);
        loginChkExtReader = props.getString("loginchk.extreader", null);

        gnGtLgclDt = props.getString("gtlgcdt.servicename", "seGtLgclDt00");
        if (gnGtLgclDt == null)
            throw new UamsOperationException("GtLgclDt Tuxedo Service Name not defined");
        callLgcDt = props.getBoolean("call.lgcdt", true);
        useEncr = props.getBoolean("cryp.flag", true);

        gnGtUsrDet = props.getString("gtusrdet.servicename", "seGtUsrDet00");
        if (gnGtUsrDet == null)
            throw new UamsOperationException("GtUsrDe Tuxedo Service Name not defined");
        callUsrDet = props.getBoolean("call.usrdet", false);
        usrDetExtReader = props.getString("gtusrdet.extreader", null);



        String jPoolServiceName = props.getString("jolt.pool.service", null);
        // The service calls cannot run without the pool, so a null lookup result aborts init with
        // a configuration error.
        jPoolSec = (JoltConnectionPool) mcx.lookup(jPoolServiceName);
        if (jPoolSec == null) {
            throw new UamsConfigurationException("Failed to intialialize JOLT pool object");
        }
    }


    @Override
    protected UamsService createService() {
        return new SumInitStep();
    }


    @Override
    public void terminate() throws UamsOperationException {
        super.terminate();
        // Cleared after the base terminate; a service call made after this point would fail on the
        // null pool.
        jPoolSec = null;
    }


    protected class SumInitStep extends AbstractStep {

        protected SumInitStep() {
            super();
        }


        @Override
        public UamsLoginSPResponse login(StepLoginContext lx, UamsLoginInputData inData) {

            // Reads the login name from the shared state before the try block, so the catch
            // handler can log against it.
            Hashtable commonSt = getSharedState(lx);
            String login = (String) commonSt.get("login.username");
            String password = null;
            try {
                // The session is fetched by the login ticket. Every property set below goes on
                // this object and reaches the controller only through setSession at the end.
                UamsSession session = sessCtrService.getSession(m_secret, lx.getTicket());

                String envCode = (String) (getSharedState(lx)).get("sum.login.env");
                String marketCode = null;
                String profile = null;
                UamsUser user = (UamsUser) (getSharedState(lx)).get("login.user");

                if (user == null)
                    return new SPResponse(setStatus(lx, 3),
                            new UamsOperationException("Failed to obtain user object"));

                // Parsed from the user's "sum.operator.id" property. A missing or non-numeric
                // value throws NumberFormatException, which the UamsException handler does not
                // catch, so it leaves login.
                int operatorId = Integer.parseInt((String) user.getProperties().get("sum.operator.id"));


                // The credential must be a UamsPasswordCredential. With useEncr, this value is
                // then replaced by "cryp.pwd".
                password = ((UamsPasswordCredential) user.getCredentials()).getPassword();

                if (useEncr)
                    password = (String) getSharedState(lx).get("cryp.pwd");

                // Rejects null and whitespace-only passwords: "  " trims to "" and ends in a
                // status-3 response through the catch below.
                if (password == null || "".equals(password.trim())) {
                    throw new UamsOperationException("Failed to obtain password string for "
                            + this.getClass().getName());
                }


                // Both tables hold environment codes in row 0 and the matching value at the same
                // index in row 1. For example, envCode "E2" with Langs {{"E1","E2"},{"M1","M2"}}
                // gives marketCode "M2".
                String[][] Langs = (String[][]) commonSt.get("sum.env.market.code");
                // Removes the market table from the shared state after reading it, so later steps
                // no longer find it there.
                getSharedState(lx).remove("sum.env.market.code");

                String[][] envs = (String[][]) commonSt.get("login.envrole.arr");

                // The first match wins. With no match, marketCode or profile stays null and is
                // stored in the session as is.
                for (int i = 0; i < Langs[0].length; i++)
                    if (Langs[0][i].equals(envCode)) {
                        marketCode = Langs[1][i];
                        break;
                    }
                for (int i = 0; i < envs[0].length; i++)
                    if (envs[0][i].equals(envCode)) {
                        profile = envs[1][i];
                        break;
                    }

                session.setProperty("sum.user.login.name", login);
                session.setProperty("sum.user.host", inData.getClientHost());
                session.setProperty("sum.market.code", marketCode);
                session.setProperty("sum.profile.id", profile);
                session.setProperty("sum.transaction.mode", new Byte(transactionMode));

                // The logical-date call runs first because it stores "sum.logical.date", which
                // callLoginChk then sends as RUN_DATE.
                if (callLgcDt)
                    callLgcDt(session, envCode, login, password, marketCode);

                if (callLoginChk)
                    callLoginChk(session, envCode, login, password, marketCode, operatorId);

                if (callUsrDet)
                    callUsrDet(session, envCode, login, password, marketCode, operatorId);

                // Reached only when every enabled service call returned without an exception.
                sessCtrService.setSession(m_secret, session);
            } catch (UamsException e) {
                // Every UamsException from the session lookup or the service calls is logged and
                // returned as a status-3 response rather than thrown.
                DebugLog.log(login, e);
                return new SPResponse(
                        setStatus(lx, 3), e);
            }
            return new SPResponse(
                    setStatus(lx, 1),
                    null);
        }
    }


    /**
     * Decodes with NonRFCBase64 and rethrows a decoding failure as a UamsOperationException that
     * carries the nested message.
     */
    protected byte[] decodeCredString(String credString)
            throws UamsOperationException {
        try {
            return NonRFCBase64.decode(credString);
        } catch (UamsIllegalArgumentException e) {
            throw new UamsOperationException(UamsException.getNestedMessage(
                    "Failed to decode credential string", e));
        }
    }


    /**
     * Sends operator, transaction mode, market code (lang) and, if enabled, env code to the
     * logical-date service, then stores its DATE output as "sum.logical.date". The login and
     * password arguments are not sent.
     */
    protected void callLgcDt(UamsSession session, String envCode,
                             String login, String password, String lang) throws UamsException {


        JoltSession jSession = null;
        JoltRemoteService jService = null;
        // Passed to releaseResource. It becomes false after a NoSuchFieldError while adding
        // fields, or once call returns and before checkError runs. It stays true if creating the
        // service or the call itself throws.
        boolean pooled = true;
        String logical_date = null;

        String errText;

        try {
            // A pool failure is thrown before the try/finally, so no release is attempted for a
            // session that was never obtained.
            jSession = (JoltSession) jPoolSec.getIndividualResource();
        } catch (Exception e) {
            errText = "Failed to get Jolt session: " + e.getMessage();
            throw new UamsException(UamsException.getNestedMessage(errText, e));
        }
        try {
            try {
                jService = new JoltRemoteService(gnGtLgclDt, jSession);
            } catch (Exception ee) {
                errText = "Security " + gnGtLgclDt + " service not avaliable : " + ee.getMessage();
                throw new UamsException(UamsException.getNestedMessage(errText, ee));
            }
            try {
                try {
                    jService.addInt(prefix + "OPERATOR_ID", operatorId);
                    jService.addByte(prefix + "TRANSACTION_MODE", transactionMode);


                    jService.addString(prefix + "MARKET_CODE", lang);
                    if (includeEnvCode)
                        jService.addString(prefix + "ENV_CODE", envCode);


                } catch (NoSuchFieldError e) {
                    // NoSuchFieldError is an Error and would pass the Exception handler below, so
                    // it is wrapped here as a UamsOperationException.
                    pooled = false;
                    throw new UamsOperationException(UamsException.getNestedMessage(e));
                }

                jService.call(null);
                // A missing DATE field yields "" rather than null.
                logical_date = jService.getStringDef("DATE", "");
            } catch (UamsException ee) {
                // Rethrown unchanged so that only other exceptions get the service-failure
                // wrapping below.
                throw ee;
            } catch (Exception ee) {
                errText = "Tuxedo service gnChkUsrHst failed : " + ee.getMessage();
                throw new UamsException(UamsException.getNestedMessage(errText, ee));
            }


            pooled = false;
            checkError(jService);

        } finally {
            jPoolSec.releaseResource(jSession, pooled);
        }
        // Stored only after checkError passes, so an error reply leaves the logical date unset.
        session.setProperty("sum.logical.date", logical_date);
    }


    /**
     * Sends operator, transaction mode, optional RUN_DATE, user identity, password, market code
     * and optional env code to the login check service. It then copies the work position,
     * department and function codes into the session and runs the optional extension reader.
     */
    protected void callLoginChk(UamsSession session,
                                String envCode,
                                String login,
                                String password,
                                String lang,
                                int userId) throws UamsException {

        JoltSession jSession = null;
        JoltRemoteService jService = null;
        boolean pooled = true;
        String run_date = null;


        String errText;

        try {
            jSession = (JoltSession) jPoolSec.getIndividualResource();
        } catch (Exception e) {
            errText = "Failed to get Jolt session: " + e.getMessage();
            throw new UamsException(UamsException.getNestedMessage(errText, e));
        }
        try {
            try {
                jService = new JoltRemoteService(gnLoginChk, jSession);
            } catch (Exception ee) {
                errText = "Security " + gnLoginChk + " service not avaliable : " + ee.getMessage();
                throw new UamsException(UamsException.getNestedMessage(errText, ee));
            }
            try {
                try {
                    jService.addInt(prefix + "OPERATOR_ID", operatorId);
                    jService.addByte(prefix + "TRANSACTION_MODE", transactionMode);


                    // RUN_DATE is sent only when callLgcDt stored a date earlier or the session
                    // already held one.
                    run_date = (String) session.getProperty("sum.logical.date");
                    if (run_date != null)
                        jService.addString(prefix + "RUN_DATE", run_date);

                    // With useId as set by init, the numeric userId from "sum.operator.id" is
                    // sent.
                    if (useId.byteValue() == 0x59)
                        jService.addInt(prefix + "USERID", userId);

                    else
                        jService.addString(prefix + "USER_SHORT_NAME", login);

                    jService.addString(prefix + "PASSWORD", password);
                    jService.addString(prefix + "MARKET_CODE", lang);
                    if (includeEnvCode)
                        jService.addString(prefix + "ENV_CODE", envCode);


                } catch (NoSuchFieldError e) {
                    pooled = false;
                    throw new UamsOperationException(UamsException.getNestedMessage(e));
                }
                jService.call(null);
            } catch (UamsException ee) {
                throw ee;
            } catch (Exception ee) {
                errText = "Tuxedo service gnLoginChk failed : " + ee.getMessage();
                throw new UamsOperationException(UamsException.getNestedMessage(errText, ee));
            }


            pooled = false;
            checkError(jService);

        } finally {
            jPoolSec.releaseResource(jSession, pooled);
        }


        // Output fields are read from jService after its Jolt session has been released. An absent
        // field stores "".
        session.setProperty("sum.work.position.code", jService.getStringDef("WP_WORK_POSITION_CODE", ""));
        session.setProperty("sum.department.code", jService.getStringDef("FUNC_DEPARTMENT_CODE", ""));
        session.setProperty("sum.function.code", jService.getStringDef("FUNC_FUNCTION_CODE", ""));


        // The reader class is loaded by name and must have a no-argument constructor and implement
        // SumJoltServiceExtReader. Any failure, such as a missing class or a bad cast, fails the
        // login.
        if (loginChkExtReader != null) {
            try {
                Class tmpclassLoginChk = Class.forName(loginChkExtReader);
                SumJoltServiceExtReader extReader = (SumJoltServiceExtReader) tmpclassLoginChk.newInstance();
                UamsProperties props = new UamsProperties();
                extReader.fillProperties(props, jService,
                        login, password, envCode, lang);
                // The reader's properties are copied into the session only after fillProperties
                // returns.
                session.getProperties().putAll(props);
            } catch (UamsException ee) {
                throw ee;
            } catch (Exception ee) {
                DebugLog.log(login, "Failed to create the LoginChk extention reader: "
                        + UamsException.getNestedMessage(ee));
                throw new UamsOperationException(100017, new String[] { "LoginChk" }, ee);
            }
        }
    }


    /**
     * Sends operator, transaction mode, market code, optional env code, USER_ID and optional USEID
     * to the user detail service, then stores USER_SHORT_NAME and runs the optional extension
     * reader.
     */
    protected void callUsrDet(UamsSession session, String envCode,
                              String login, String password, String lang,
                              int userId) throws UamsException {

        JoltSession jSession = null;
        JoltRemoteService jService = null;
        boolean pooled = true;


        String errText;

        try {
            jSession = (JoltSession) jPoolSec.getIndividualResource();
        } catch (Exception e) {
            errText = "Failed to get Jolt session: " + e.getMessage();
            throw new UamsException(UamsException.getNestedMessage(errText, e));
        }
        try {
            try {
                jService = new JoltRemoteService(gnGtUsrDet, jSession);
            } catch (Exception ee) {
                errText = "Security " + gnGtUsrDet + " service not avaliable : " + ee.getMessage();
                throw new UamsException(UamsException.getNestedMessage(errText, ee));
            }
            try {
                try {

                    jService.addInt(prefix + "OPERATOR_ID", operatorId);
                    jService.addByte(prefix + "TRANSACTION_MODE", transactionMode);

                    jService.addString(prefix + "MARKET_CODE", lang);
                    if (includeEnvCode) jService.addString(prefix + "ENV_CODE", envCode);
                    // USER_ID and USEID are sent without the prefix. USEID is sent only when
                    // includeUseId is set.
                    jService.addInt("USER_ID", userId);
                    if (includeUseId) jService.addByte("USEID", (byte) 0x59);


                } catch (NoSuchFieldError e) {
                    pooled = false;
                    throw new UamsOperationException(UamsException.getNestedMessage(e));
                }
                jService.call(null);
            } catch (UamsException ee) {
                throw ee;
            } catch (Exception ee) {
                errText = "Tuxedo service gnChkUsrHst failed : " + ee.getMessage();
                throw new UamsOperationException(UamsException.getNestedMessage(errText, ee));
            }
            pooled = false;
            checkError(jService);

        } finally {
            jPoolSec.releaseResource(jSession, pooled);
        }


        // A missing USER_SHORT_NAME field stores "" in the session.
        session.setProperty("sum.user.short.name", jService.getStringDef("USER_SHORT_NAME", ""));


        if (usrDetExtReader != null) {
            try {
                Class tmpclassUsrDet = Class.forName(usrDetExtReader);
                // The reader class is loaded in the same way as in callLoginChk. Any failure other
                // than a UamsException is logged and rethrown with gnGtUsrDet as the message
                // parameter.
                SumJoltServiceExtReader extReader = (SumJoltServiceExtReader) tmpclassUsrDet.newInstance();
                UamsProperties props = new UamsProperties();
                extReader.fillProperties(props, jService,
                        login, password, envCode, lang);
                session.getProperties().putAll(props);
            } catch (UamsException ee) {
                throw ee;
            } catch (Exception ee) {
                DebugLog.log(login, "Failed to create theUsrDet extention reader: "
                        + UamsException.getNestedMessage(ee));
                throw new UamsOperationException(100017, new String[] { gnGtUsrDet }, ee);
            }
        }
    }


    /**
     * Reads ERR_COUNTER, defaulting to 0, and throws when it is positive, joining one ERR_TEXT
     * item per index. For example, a count of 2 gives " error #0 : A error #1 : B".
     */
    private void checkError(JoltRemoteService rs) throws UamsException {
        int errCounter = rs.getIntDef("ERR_COUNTER", 0);
        if (errCounter > 0) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < errCounter; i++) {
                buf.append(" error #").append(i).append(" : ")
                        .append(rs.getStringItemDef("ERR_TEXT", i, ""));
            }
            String msg = buf.toString();
            throw new UamsOperationException("Unexpected Tuxedo error executing " + rs.getName() + " service. " + msg);
        }
    }
}

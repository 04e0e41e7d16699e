/*
 * Defines string keys (KEY_ names), configuration names (PN_ names) and default values as
 * interface constants, so every field is implicitly public, static and final and needs no
 * instance. Most PN_ names have a DEFAULT_ constant with the same suffix next to them. A few have
 * none: PN_JOLT_POOL_CLASS, PN_FIELD_PREFIX and the two extreader names. There are no methods and
 * no state, so no call order applies.
 */
package mellano.uamsimpl.shared.constant;

/**
 * A list of SUM constants
 */
public interface SumConstants {

    // SUM Key names
    static String KEY_ENV_MARKET_ARR = "sum.env.market.code";
    /**
     * Most keys in this group start with "sum.", but the last three start with "cryp." and "sec."
     * instead.
     */
    static String KEY_SUM_SESSION_ID = "sum.sess.id";
    static String KEY_SUM_WORK_POSITION_CODE = "sum.work.position.code";
    static String KEY_SUM_DEPARTMENT_CODE = "sum.department.code";
    static String KEY_SUM_FUNCTION_CODE = "sum.function.code";
    static String KEY_SUM_USER_HOST = "sum.user.host";
    static String KEY_SUM_LOGIN_ENV = "sum.login.env";
    static String KEY_SUM_USER_PASSWORD = "sum.user.password";
    static String KEY_SUM_USER_SHORT_NAME = "sum.user.short.name";
    static String KEY_SUM_USER_FULL_NAME = "sum.user.full.name";
    static String KEY_SUM_USER_LOGIN_NAME = "sum.user.login.name";
    static String KEY_SUM_LOGICAL_DATE = "sum.logical.date";
    static String KEY_SUM_MARKET_CODE = "sum.market.code";
    static String KEY_SUM_PROFILE_ID = "sum.profile.id";
    static String KEY_SUM_TRANSACTION_MODE = "sum.transaction.mode";
    static String KEY_SUM_OPERATOR_ID = "sum.operator.id";
    /**
     * KEY_SUM_USER_ID holds the same string as KEY_SUM_OPERATOR_ID, so both constants address one
     * entry in any map or property set keyed by these strings, and a value stored under one is
     * read back under the other.
     */
    static String KEY_SUM_USER_ID = "sum.operator.id";
    static String KEY_CRYP_PWD = "cryp.pwd";
    static String KEY_NEW_CRYP_PWD = "cryp.new.pwd";
    static String KEY_USE_USER_ID_VALUE = "sec.use.user.id";

    // PN names
    static String PN_TRANSACTION_MODE = "transactionMode";
    /**
     * DEFAULT_TRANSACTION_MODE is a String, while DEFAULT_OPERATOR_ID below is an int, so each one
     * has to be compared or converted according to its own type.
     */
    static String DEFAULT_TRANSACTION_MODE = "79";
    static String PN_OPERATOR_ID = "operatorid";
    static int DEFAULT_OPERATOR_ID = 8267;
    /**
     * PN_APPLICATION_ID is all lower case, "appid", while UamsConstants.APPLICATION_ID_KEY is
     * "appId", so the two are distinct keys wherever lookups are case-sensitive.
     */
    static String PN_APPLICATION_ID = "appid";
    static String DEFAULT_APPLICATION_ID = "UAMS";
    static String PN_JOLT_POOL_CLASS = "jolt.pool.service";

    // Jolt service name PNs
    static String PN_VERUSER_SERVICE_NAME = "veruser.servicename";
    static String PN_GTSYSDT_SERVICE_NAME = "gtsystdt.servicename";
    static String PN_GTENCPWD_SERVICE_NAME = "gtencpwd.servicename";
    static String PN_CHGPASS_SERVICE_NAME = "chgpass.servicename";
    static String PN_CHKUSRHOST_SERVICE_NAME = "chkusrhost.servicename";
    static String PN_INSRTLOG_SERVICE_NAME = "insrtlog.servicename";
    static String PN_CRUSRSESS_SERVICE_NAME = "crusrsess.servicename";
    /**
     * The value starts with "se" although the constant name does not, so any matching entry must
     * use the value as written.
     */
    static String PN_SNDSTAMP_SERVICE_NAME = "sesndstamp.servicename";
    static String PN_CLOSESESS_SERVICE_NAME = "closesess.servicename";
    static String PN_LOGINCHK_SERVICE_NAME = "loginchk.servicename";
    static String PN_LOGINBACK_SERVICE_NAME = "loginback.servicename";
    static String PN_GTLGCDT_SERVICE_NAME = "gtlgcdt.servicename";
    static String PN_GTUSRDET_SERVICE_NAME = "gtusrdet.servicename";
    static String PN_SEGTSECPRM_SERVICE_NAME = "segtsecprm.servicename";
    static String PN_SETCRM_USER_SERVICE_NAME = "setcrmuser.servicename";

    /**
     * Each DEFAULT_ service name pairs with the PN_ service name of the same suffix. Several of
     * them, such as SNDSTAMP, CHKUSRHOST and CRUSRSESS, sit at different positions in the two
     * groups, so match them by name, not by order.
     */
    static String DEFAULT_VERUSER_SERVICE_NAME = "seVerUser00";
    static String DEFAULT_GTSYSDT_SERVICE_NAME = "seGtSystDt00";
    static String DEFAULT_GTENCPWD_SERVICE_NAME = "gnGtEncPwd00";
    static String DEFAULT_CHGPASS_SERVICE_NAME = "seChgPass00";
    static String DEFAULT_SNDSTAMP_SERVICE_NAME = "gnSndStamp00";
    static String DEFAULT_CHKUSRHOST_SERVICE_NAME = "seChkUsrHost00";
    static String DEFAULT_INSRTLOG_SERVICE_NAME = "gnInsrtLog00";
    static String DEFAULT_CLOSESESS_SERVICE_NAME = "seCloseSess00";
    static String DEFAULT_CRUSRSESS_SERVICE_NAME = "seCrUsrSess00";
    static String DEFAULT_LOGINCHK_SERVICE_NAME = "seLoginChk00";
    static String DEFAULT_LOGINBACK_SERVICE_NAME = "seLoginBack00";
    static String DEFAULT_GTLGCDT_SERVICE_NAME = "seGtLgclDt00";
    static String DEFAULT_GTUSRDET_SERVICE_NAME = "seGtUsrDet00";
    static String DEFAULT_SEGTSECPRM_SERVICE_NAME = "seGtSecPrm00";
    static String DEFAULT_SETCRM_USER_SERVICE_NAME = "seSetCrmUser00";

    /**
     * These two names have no DEFAULT_ partner.
     */
    static String PN_LOGINCHK_EXTREADER_NAME = "loginchk.extreader";
    static String PN_GTUSRDET_EXTREADER_NAME = "gtusrdet.extreader";

    static String PN_SUM_USEID = "useid";
    /**
     * Of the boolean defaults in this file, only DEFAULT_READ_SEC_PARAM_IND, DEFAULT_CALL_USRDET,
     * DEFAULT_CHECK_MORE_SESS and DEFAULT_PAGINATION are false; every other one is true.
     */
    static boolean DEFAULT_SUM_USEID = true;
    static String PN_INCLUDE_USEID = "include.useid";
    static boolean DEFAULT_INCLUDE_USEID = true;
    static String PN_INCLUDE_ENV_CODE = "include.envcode";
    static boolean DEFAULT_INCLUDE_ENV_CODE = true;

    static String PN_READ_SEC_PARAM_IND = "segtsecprm.for.each.user";
    static boolean DEFAULT_READ_SEC_PARAM_IND = false;

    /**
     * PN_PARAM_LOCKIND has a String default and PN_CHECK_PARAM_LOCKIND has a boolean one, so they
     * are separate settings despite the shared stem.
     */
    static String PN_PARAM_LOCKIND = "param.lockind";
    static String DEFAULT_PARAM_LOCKIND = "LOCKIND";
    static String PN_CHECK_PARAM_LOCKIND = "check.param.lockind";
    static boolean DEFAULT_CHECK_PARAM_LOCKIND = true;

    static String PN_CALL_LOGINCHK = "call.loginchk";
    static boolean DEFAULT_CALL_LOGINCHK = true;

    static String PN_CALL_USRDET = "call.usrdet";
    static boolean DEFAULT_CALL_USRDET = false;

    static String PN_CALL_LGCDT = "call.lgcdt";
    static boolean DEFAULT_CALL_LGCDT = true;

    // Field Name Prefix
    static String PN_FIELD_PREFIX="fieldprefix";

    //Session
    static String PN_SUM_CRYP_FLAG="cryp.flag";
    static boolean DEFAULT_SUM_CRYP_FLAG=true;

    //More Sessions
    static String PN_CHECK_MORE_SESS = "check.more.sess";
    static boolean DEFAULT_CHECK_MORE_SESS = false;
    static String PN_MORESESS_PARAMNAME = "more.sess.paramname";
    static String DEFAULT_MORESESS_PARAMNAME = "MORESESSIND";

    // Pagination
    static String PN_PAGINATION = "pagination";
    static boolean DEFAULT_PAGINATION = false;



}

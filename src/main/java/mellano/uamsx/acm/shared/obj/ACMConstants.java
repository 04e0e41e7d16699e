/*
 * Collects shared string keys for session and property entries, the logical-environment name
 * prefix and query filter names, plus a default effective date; interface fields are implicitly
 * public, static and final.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uamsimpl.shared.login.LoginConstants;

/**
 * <code>ACMConstants</code> interface 
 * 
 */
public interface ACMConstants extends LoginConstants
{
	final String ENV_ROLE_SEPARATOR = "&";
	/**
	 * Must hold the same character as ENV_ROLE_SEPARATOR.
	 */
	final char ENV_ROLE_SEPARATOR_CH = '&';
    final String APPLICATION_ID_KEY = "appId";
	final String CURR_LENV_KEY = "Env";
	final String ORIG_BE_KEY = "origBE";
	final String BE_KEY = "BE";
	/**
	 * Shares the value Env with CURR_LENV_KEY, so both keys address the same map entry.
	 */
	final String ENV_KEY = "Env";
	final String ENV_PROP_ITEMS_KEY = "ENV_ITEMS";
	/**
	 * ACMLenvPolicyImpl requires a logical environment's object name to be this prefix plus its
	 * environment's object name.
	 */
	final String LENV_PREFIX = "LE_";
	final String LE_LIST_KEY = "LE_LIST";
	final String SECURITY_ITEMS_KEY = "SECURITY_ITEMS";
    final String ACCOUNT_EXPIRATION_TIME = "accExpiration";
    final String CREDENTIAL_EXPIRATION_TIME = "credExpiration";
	final String PROPERTY_ITEMS = "PropItems";
	final String OPERATOR_ID = "OperatorID";
	final String USER_ID = "userId";
	final String FULL_NAME = "FullName";
	final String USER_BATCH_IND = "USER_BATCH_IND";
    final String WORKPOSITION = "Workposition";
    final String WORKING_HOURS = "WorkingHours";

    //Query Filters
    final String OID_FILTER_KEY = "OID";
    final String NS_OID_FILTER_KEY = "NS_OID";
    final String NAME_FILTER_KEY = "NAME";
    final String PATH_FILTER_KEY = "PATH";
    final String SCOPE_ID_FILTER_KEY = "SCOPE_ID";
    final String TYPE_FILTER_KEY = "TYPE";
    final String ENV_OID_FILTER_KEY = "ENVIRONMENT_OID";
    final String BEID_FILTER_KEY = "BEID";
    static final String DISPL_NAME_FILTER_KEY = "DISPLAYABLE_NAME";
    final String ACCNT_LOCKED_FILTER_KEY = "ACCOUNT_LOCKED";
    final String ACCNT_DISABLED_FILTER_KEY= "ACCOUNT_DISABLED";
    final String ACCNT_ACTIVE_FILTER_KEY= "ACCOUNT_ACTIVE";
    final String EXPIRATION_DATE_FILTER_KEY= "EXPIRATION_DATE";
    final String EFFECTIVE_DATE_FILTER_KEY= "EFFECTIVE_DATE";
    final String LAST_LOGIN_FILTER_KEY= "LAST_LOGIN_DATE";
    final String USER_OPERATOR_ID_FILTER_KEY = "USER_OPERATOR_ID";
    final String FULL_NAME_FILTER_KEY = "FULL_NAME";
    final String WORKPOSITION_FILTER_KEY = "WORKPOSITION";
    
    /**
     * Computed in int arithmetic as -7,200,000 milliseconds, which is minus two hours; this fits
     * in an int before widening to long.
     */
    final long DEFAULT_EFFECTIVE_DATE = -2*60*60*1000;

}

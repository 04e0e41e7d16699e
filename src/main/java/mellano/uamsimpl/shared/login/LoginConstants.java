/*
 * String keys for optional login data and for additional login input values. As interface fields,
 * all are implicitly public, static and final, whatever modifiers are written.
 */
package mellano.uamsimpl.shared.login;

public interface LoginConstants {

	
	// Storing the keys values for login optional data list 
    final static String LOGIN_INPUT_KEY            = "InDataKey";
    final static String AUTHN_CTX_KEY			   = "AuthCtxKey";
	final static String AUTHN_LEVEL_KEY			   = "AuthLevelKey";
	final static String CONSTRS_COMM_AREA_KEY      = "ComArea";
	final static String MAX_SESSIONS           	   = "MaxSessions";
	   final static String INACTIVE_TIME          = "InactiveTime";

    
   

	   
	    final static String LOGIN_ACCUMULATED_DATA  = "AccumulatedLoginData";

		
	// keys for additional login input variables
	final static String LOCALE           = "Locale";
	/**
	 * Same value as LOCALE, so in one map keyed by these strings both keys address a single entry.
	 */
	final static String LOCALES_LIST     = "Locale";
	final static String TIME_ZONE        = "TimeZone";
	public final static String USERNAME          = "Username";
    public final static String CREDENTIALS       = "Credentials";
	
	final static String INTEROPERABILITY_MODE        = "InteroperabilityMode";
}

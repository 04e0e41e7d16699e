package mellano.uamsimpl.shared.authz;

/**
 * Keys read from the policy operational context when a replaced decision is logged.
 */
public class UamsAuthorizationConstants {

	/** policy action attributes */
	public static final String 	AUTHZ_OWNER_RULE 								= "authz.owner.rule";	
	
	/** Audit action attributes */
	public static final String	AUTHZ_FIRED_RULE								= "authz.fired.rule";


}

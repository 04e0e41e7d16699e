package mellano.uamsx.sum.login.steps;

import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.login.AdditionalLoginDataImpl;
import mellano.uamsx.external.login.AdditionalLoginParameter;
import mellano.uamsx.external.login.LoginCallback;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.external.login.StringAdditionalLoginParameter;
import mellano.uamsx.sum.utils.SumConfig;

import java.util.Map;

/**
 * This component selects the login environment of the user.<p>
 * It checks if an environment/role array was set for the user and if so if one of the environments
 * matches the environment specified by the user.<p>
 * May be configured using the following properties:<br>
 * <tt>
 *    failon.noenv=true					// mark if to fail when environment is not found or to continue to the next step
 *	  use.default=true					// mark if to use the default environement if no environment was specified by the user
 * 	  default.sec.profile=mysecurityprofile 	// the default security profile to use in case no profile was specified in the
 *									login request
 * 	  clean.roles=true					// mark if to clean the roles if no environment was used so it won't hold the
 *									previous role set
 * </tt> <br>
 * all of them are optional.<p>
 * After selecting the environment, it can be accessed via the "sum.login.env" key from
 * the login context properties and via {@link #ENV_KEY} from the user profile.
 */
public class SumEnvLoginCallback implements LoginCallback {

	//boolean property marked if to fail if no environment is available or the chosen one is not found
	public static final String PN_FAIL_ON_NOENV = "failon.noenv";
	
	//the default value of the PN_FAIL_ON_NOENV
	public static final boolean DEFAULT_FAIL_ON_NOENV = true;
	
	/**
	 * The key to the environment chosen by the user in the login input data properties.<br> 
	 * The returned type is of <tt>java.lang.String</tt>.
	 */
	public static final String KEY_LOGIN_ENVIRONMENT = "environment";
	
	//boolean property marked if to use a default environment in case no environment was chosen by the user
	public static final String PN_USE_DEFAULT_ENV = "use.default";
	
	//the default value of the PN_USE_DEFAULT_ENV
	public static final boolean DEFAULT_USE_DEFAULT_ENV = true;
		
	//the name of the property that holds the default SEC security profile to configure
	public static final String PN_DEFAULT_ENV = "default.sec.profile";
	
	/**
	 * a boolean configuration property, stating if when no environment was selected to clean the
	 * roll list from roles used by previous login's operation, or to leave it alone.
	 */
	public static final String PN_CLEAN_ROLES = "clean.roles";
	public static final boolean DEFAULT_CLEAN_ROLES = true;

	//the key of the environment in the user profile
	public static final String ENV_KEY = "Env";
	
	/**
	 * Row 0 of the "login.envrole.arr" array holds environment names, and row 1 holds the role at
	 * the same index. Row 1 must be at least as long as row 0, because it is read at the index
	 * where row 0 matched.
	 */
	@Override
	public SecurityLoginResponse login( SecurityLoginContext context, SecurityLoginInputData input ) throws ActivityNotSupportedException
    {
		//get the envrole array from the context
		String[][] envRoles = (String[][])
			context.getProperties().get( "login.envrole.arr" );
		
		// This clearing runs before the fail-or-continue check. With clean.roles on, a missing
		// array leaves an empty roles list even when the step then fails.
		if ( ( envRoles == null ) && SumConfig.getBoolean( PN_CLEAN_ROLES, DEFAULT_CLEAN_ROLES ) ) {
			context.setRolesList( new String[]{ } );
		}
		//if no environment is available and we don't want to fail go home
		boolean failOnNoEnv = SumConfig.getBoolean( PN_FAIL_ON_NOENV, DEFAULT_FAIL_ON_NOENV );
		// A null or empty first row counts the same as having no array at all. Only row 0 is
		// checked here.
		if ( ( ( envRoles == null ) || 
			   ( envRoles[ 0 ] == null ) || 
			   ( envRoles[ 0 ].length == 0  ) ) ) {

			// Status 4 with a message stops here. Otherwise the array is dropped so no later step
			// sees it, and the response keeps whatever status the context already had.
			if ( failOnNoEnv ) {
				context.setStatus( SecurityLoginContext.REJECTED );
				context.setErrorMessage
					( "No environments available" );
			} else {
				//need to remove the already set roles, if any
				context.getProperties().remove( "login.envrole.arr" );
			}
			return new SecurityLoginResponse( context );
		}
		

        //if we got here, we have environments
        //get the environment from the input data
        String env = null;
        //get the input data ( if any )
        Map userData = input.getProperties();
        // With no input properties the environment stays null, so the default or the selection
        // prompt below decides.
        if ( userData != null ) {
            //get the environment from the user data
            env = (String)userData.get( KEY_LOGIN_ENVIRONMENT );
        }
        //check if to use default environment
        boolean useDefault = SumConfig.getBoolean( PN_USE_DEFAULT_ENV, DEFAULT_USE_DEFAULT_ENV );
        String defEnv = SumConfig.getString( PN_DEFAULT_ENV, null );
        // The default replaces only a missing value. A blank string is not null, so it skips the
        // default and leads to the selection prompt.
        if ( ( env == null ) &&
             useDefault &&
             ( defEnv != null ) ) {

            env = defEnv;
            //set it in the data, so other components can know about it...
            if ( userData != null ) {

                // The default is written back only when the input has a properties map; otherwise
                // it applies to this call alone.
                userData.put( KEY_LOGIN_ENVIRONMENT,
                              env );
            }
        }
        // A blank or whitespace-only name sends back every row 0 name as a choice, with status 2
        // and the additional data.
        if ( ( env == null ) ||
             ( env.trim().equals( "" ) ) ) {
            
            //no environment specified
            //we need to add additional data
            String[] envArray = new String[ envRoles[ 0 ].length ];
            // A copy of row 0 goes into the parameter, so it does not share the context's array.
            for ( int i = 0; i < envRoles[ 0 ].length; i++ ) {
                
                envArray[ i ] = envRoles[ 0 ][ i ];
            }
            //now build the additional login data ( 6 is the selection type )
            AdditionalLoginParameter[] params = new AdditionalLoginParameter[ 1 ];
            params[ 0 ] = 
                new StringAdditionalLoginParameter
                    ( KEY_LOGIN_ENVIRONMENT, 
                      6, 
                      envArray );
            AdditionalLoginDataImpl data =
                new AdditionalLoginDataImpl
                    ( "Login environment should be chosen.",
                      params );
            //set the status to additional data
            context.setStatus( SecurityLoginContext.CONTINUE_NEEDED );
            return new SecurityLoginResponse( context,
                                              data );
        
        }
        //if we got here we know the environment
        String onlyRoll = null;
        for ( int i = 0; i < envRoles[ 0 ].length; i++ ) {
            
            // Matching is exact and case-sensitive and the name is not trimmed, so " X" does not
            // match "X". With duplicate names the first index wins.
            if ( env.equals( envRoles[ 0 ][ i ] ) ) {
                
                //found the matching environment
                onlyRoll = envRoles[ 1 ][ i ];
                break;
            }
        }
        // An unknown name with failOnNoEnv off returns without setting a status, a role, or the
        // Env profile entry.
        if ( onlyRoll == null ) {
            
            //the environment was not found
            if ( failOnNoEnv ) {

                context.setStatus
                    ( 4 );
                context.setErrorMessage
                    ( "Invalid environment : " + env );
            } 
            return new SecurityLoginResponse( context );
        }    
        else {
            
            context.setRolesList
                ( new String[] { onlyRoll } );
        }
        //save the environment
        context.getUserProfile().put
            ( ENV_KEY , env );
        // SumProfileLoginCallback reads "sum.login.env" and "login.envrole.arr" back out, so both
        // must be written before it runs.
        context.getProperties().put
            ( "sum.login.env",
              env );
        //put the array in the context
        context.getProperties().put
            ( "login.envrole.arr", envRoles );

        context.setStatus( SecurityLoginContext.COMPLETE );
        return new SecurityLoginResponse( context );
        
    }
    
    @Override
    public boolean logout( String token ) throws ActivityNotSupportedException {
        
        //no one to log out
        return true;
    }
}

/*
 * Command-line entry point for the administration console: it reads a login name, a password, an
 * optional server URL and extra key=value options from the arguments, then authenticates with the
 * UAMS authentication service. On success it puts the server URL in a system property, uses the
 * returned ticket as the principal for a new UAMS session, runs CmdLoop until quit, and closes the
 * session. The static user, password and url fields are shared with getInitialContext, which
 * builds a JNDI context from them.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Command line administrator client for uams.
 *
 */
public class OldAdmin {

    /**
     * Printed when fewer than two arguments are given.
     */
    static final String USAGE = "Usage: java <package>.Admin user password [{url} [(key=value)*] ]";
    /**
     * Option keys recognised in key=value arguments from the fourth argument on.
     */
    public static final String NEW_CREDENTIAL_KEY   = "new_credential";
    public static final String TARGET_NAME_KEY      = "target_name";
    public static final String REQ_FLAGS_KEY        = "req_flags";
    public static final String REQ_TIME_KEY         = "req_time";

    // ticket & url
    static String user = null;
    static String password = null;
    /**
     * Server URL used unless a third argument is given.
     */
    static String url = "t3://localhost:7001";

    /**
     *  main method.
     */ 
    public static void main(String[] args) {

        System.out.println(UamsSystem.getVersionString()+"\n");

        // check arguments
        try {
            if (args.length < 2) {
                System.out.println(USAGE);
                return;
            }
            user = args[0];
            password = args[1];
            if (args.length > 2) {
                // The third argument, when present, replaces the default server URL.
                if (args[2] != null) url = args[2];
            }

            // determine other parameters
            Hashtable InParams = null;
            // Default request flags and time for authenticate, replaced by req_flags= and
            // req_time= options.
            long reqFlags = 2L;
            long reqTime = 0L;
            String targetName = null;
            if (args.length > 3) {
                for (int i = 3; i < args.length; i++) {
                    int j = args[i].indexOf('=');
                    String key = "";
                    String value = "";
                    // An argument must contain '=' after at least one character, so req_time=500
                    // gives key req_time and value 500, while =x or a bare word leaves the key
                    // empty and is ignored.
                    if ((j > 0) && (j < args[i].length())) {
                        key = args[i].substring(0,j);
                        value = args[i].substring(j + 1,args[i].length());
                    }
                    if (key.equals(TARGET_NAME_KEY)) {
                        targetName = value;
                        continue;
                    } else if (key.equals(REQ_FLAGS_KEY)) {
                        try {
                            reqFlags = Long.parseLong(value);
                        } catch (NumberFormatException e) {
                            System.out.println("Warning: illegal req_flags. Use default.");
                        }
                        continue;
                    } else if (key.equals(REQ_TIME_KEY)) {
                        try {
                            reqTime = Long.parseLong(value);
                        } catch (NumberFormatException e) {
                            System.out.println("Warning: illegal req_time. Use default.");
                        }
                        continue;
                    } else if (key.equals(NEW_CREDENTIAL_KEY)) {
                        if (InParams == null) InParams = new Hashtable();
                        // The new credential value is wrapped as a password credential before it
                        // goes into the input parameters.
                        InParams.put(NEW_CREDENTIAL_KEY,new UamsPasswordCredential(value));
                        continue;
                    } else if (!key.equals("")) {
                        if (InParams == null) InParams = new Hashtable();
                        // Any other key is passed through to authenticate as a plain string value.
                        InParams.put(key,value);
                    }
                }
            }

            // InParams stays null when no pass-through or new_credential option was given.
            UamsAuthenticationContext c = UamsAuthentication.getAuthenticationService(null).authenticate(null, user, new UamsPasswordCredential(password), targetName, reqFlags, reqTime, InParams);
            int retCode = c.getStatus();
            Object o = c.getOutData();
            // Only status 1 continues to the console; any other status prints the code, and the
            // message too when verbose output is enabled and the out data is an exception.
            if (retCode != 1) {
                System.out.println("Authentication failed.\n Code: " + retCode + "\n\n");
                if ((o instanceof UamsException) && Boolean.valueOf(UamsSystem.getProperty("client.authentication.verbose","false")).booleanValue()) {
                    System.out.println( ((UamsException)o).getMessage() );
                }
            } else {
                // The server URL is set as a system property before the manager is obtained.
                System.setProperty("weblogic.server.url",url);
                // From here on user holds the authentication ticket, not the login name, and the
                // session principal is built from it.
                user = c.getTicket();
                if (Boolean.valueOf(UamsSystem.getProperty("client.authentication.verbose","false")).booleanValue()) {
                    System.out.println("::verbose::> Ticket: " + user + " ::: \n\n");
                }
                UamsManager um = UamsSystem.getUamsManager();
                Object session;
		        session  = um.openUamsSession(new UamsPrincipalImpl(user));
                // start the loop
                CmdLoop loop = new CmdLoop(session, um );
                loop.loop();
                // Reached once loop() returns after a quit command or end of input.
                um.closeUamsSession(session);
            }
        } catch ( UamsException ex ) {
            System.out.println("Exception: "+ex) ;
            ex.printStackTrace() ;
        } catch ( Exception ex ) {
            System.out.println("Exception: "+ex) ;
            ex.printStackTrace() ;
        }
    }
    
    /**
     *  Return Weblogic bootstrap context
     *
     */
    public static Context getInitialContext()
        throws Exception
    {
        // Builds a JNDI environment from the static url and credentials; after a successful login
        // in main, user holds the ticket rather than the login name.
        Properties env = new Properties();
        env.put( "java.naming.factory.initial", "weblogic.jndi.TengahInitialContextFactory" );
        env.put( "java.naming.provider.url", url );
        if ( user  != null ) {
            env.put( "java.naming.security.principal", user );
            // A null password is replaced by an empty string so the credentials entry is always
            // set alongside the principal.
            if ( password == null )
                password = "";
            env.put( "java.naming.security.credentials", password );
        }
        return new InitialContext( env );
    } 

}

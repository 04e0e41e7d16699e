package mellano.uamsx.sum.login.steps;

import mellano.uams.UamsProperties;
import mellano.uamsimpl.server.login.step.sum.init.JoltServiceExtReader;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.login.LoginCallback;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.sum.utils.SumConfig;
import mellano.uamsx.sum.utils.SumDebugLog;

import java.util.Map;

/**
 * This login entry is responsible for adding the information about
 * the user/operator in the user profile of the login context.<br>
 * The following profile values are set:<br>
 * <li> the logical date of the user</li>
 * <li> the user login name</li>
 * <li> the user host</li>
 * <li> the work position code</li>
 * <li> the market code</li>
 * <li> the profile id</li>
 * <li> the department code</li>
 * <li> the user short name</li>
 * <li> the transaction mode</li>
 * <li> the function code</li>
 * <p>
 * The calls to the Tuxedo services are performed in this component
 */
public class SumProfileLoginCallback implements LoginCallback {

    /**
     * Market and profile come from arrays that earlier steps left in the context. The services
     * then run in the order logical date, login check, user details. If a service fails, the
     * profile entries already written are kept and the status is 3.
     */
    @Override
    public SecurityLoginResponse login( SecurityLoginContext context, SecurityLoginInputData input ) throws ActivityNotSupportedException {

        //get the username
        String username = input.getUsername();
        //get the user profile values
        try {
            
            //get the env code fron the environment
            String env = (String)context.getProperties().get( "sum.login.env" );
            //get the market code
            String market = "";
            //get the profile id
            String profile = "";
            //get the operator id: the user's SUM id
            int operid = Integer.parseInt( (String)context.getProperties().get( "login.userid" ) );
            //get the cryptography flag
            boolean cryptFlag = SumConfig.getBoolean( "cryp.flag", true );
            //get the password from the input data
            String passwd = new String( input.getPassword() );
            // With cryp.flag on (the default), the input password is replaced by the "cryp.pwd"
            // context value. The input password is used only when the flag is off.
            if ( cryptFlag ) {
                //get the encrypted password
                passwd = (String)context.getProperties().get( "cryp.pwd" );
            }
            // A null or blank password fails the step before any service is called.
            if ( ( passwd == null ) ||
                 ( "".equals( passwd.trim() ) ) ) {
                //no password available
                OperationException oex = 
                    new OperationException( "Failed to obtain a password string for "  + 
                                            this.getClass().getName() );
                SumDebugLog.log( username, oex );
                throw oex;
            }
            //fill the profile with other values as well
            //need to do so even if the call to the Tuxedo services are disabled by setting
            //the call.lgcdt or call.loginchk boolean parameter to false
            String[][] envMarketArr = 
                (String[][])context.getProperties().get
                    ( "sum.env.market.code" );
            // Both arrays are removed as soon as they are read, so a later step finds neither of
            // them.
            context.getProperties().remove
                ( "sum.env.market.code" );
            
            String[][] envRoleArr =
                (String[][])context.getProperties().get
                    ( "login.envrole.arr" );
            context.getProperties().remove
                ( "login.envrole.arr" );
            
            // Row 0 holds environment names and row 1 holds the value at the same index. With no
            // match, or a null env, the market stays "".
            if ( envMarketArr != null ) {

                for ( int i = 0; i < envMarketArr[ 0 ].length; i++ ) {

                    if ( envMarketArr[ 0 ][ i ].equals( env ) ) {
                        
                        //found the market
                        market = envMarketArr[ 1 ][ i ];
                        break;
                    }
                }
            }
            // This is the same lookup as for the market. With no match the profile id stays "".
            if ( envRoleArr != null ) {
            
                for ( int i = 0; i < envRoleArr[ 0 ].length; i++ ) {
            
                    if ( envRoleArr[ 0 ][ i ].equals( env ) ) {
                        
                        //found the environment
                        profile = envRoleArr[ 1 ][ i ];
                        break;
                    }
                }
            }
        
            Map up = context.getUserProfile();
            //put the user name
            up.put( "sum.user.login.name",
                    username );
            //put the host
            up.put( "sum.user.host",
                    (String)input.getProperty
                        ( "client.host" ) );
            //put the market code
            up.put( "sum.market.code",
                    market );
            //put the profile ID
            up.put( "sum.profile.id",
                    profile );
            //put the transaction modus
            up.put( "sum.transaction.mode",
                    new Byte( SumConfig.getTransactionMode() ) );

            //check if to call the Tuxedo services or not
            boolean call = true;
            // call.lgcdt and call.loginchk default to on, and call.usrdet defaults to off.
            call = SumConfig.getBoolean( "call.lgcdt", call );
            if ( call ) {
                
                //call the Tuxedo service
                callLgcDt( up, env, username, market );
            }
            call = true;
            call = SumConfig.getBoolean( "call.loginchk", call );
            // The order matters: callLoginChk reads the "sum.logical.date" that callLgcDt stores.
            // With call.lgcdt off, the date is missing and RUN_DATE is left out.
            if ( call ) {

                //call the login check Tuxedo service
                callLoginChk( up, env, username, passwd,
                              market, operid );
            }
            //check if call the user detail Tuxedo service
            call = false;
            call = SumConfig.getBoolean( "call.usrdet", call );
            if ( call ) {

                callUsrDet( up, env, username, passwd,
                            market, operid );
            }
        }
        catch ( OperationException oex ) {
            
            //we failed
            SumDebugLog.log( username, oex );
            context.setStatus( SecurityLoginContext.FAILURE );
            return new SecurityLoginResponse( context,
                                              oex );
        }
            
        //the tuxedo services ran o.k.
        context.setStatus( SecurityLoginContext.COMPLETE );
        return new SecurityLoginResponse( context );
    }
    
    @Override
    public boolean logout( String token ) throws ActivityNotSupportedException {
        
        //nothing to clean here
        return true;
    }

    //calls the Tuxedo service for the logical date
    //may throw an OperationException
    protected void callLgcDt( Map up, String env, String username, String market ) throws OperationException 
    {

        JoltResult res = null;
        
        String service = SumConfig.getString( "gtlgcdt.servicename",
                                              "seGtLgclDt00" );
        JoltDataSet args = new JoltDataSet( service );
        try {
    
            String prefix = SumConfig.getPrefix();
            
            //populate the Tuxedo service's parameters
            args.addInt( prefix + "OPERATOR_ID",
                         SumConfig.getOperatorId() );
            args.addByte( prefix + "TRANSACTION_MODE",
                          SumConfig.getTransactionMode() );
            args.addString( prefix + "MARKET_CODE",
                            market );
            boolean includeEnv = true;
            includeEnv = 
                SumConfig.getBoolean( "include.envcode",
                                      includeEnv );
            // include.envcode defaults to on and is read the same way by all three service calls.
            if ( includeEnv ) {

                args.addString( prefix + "ENV_CODE",
                                env );
            }
            res = SumConfig.getJoltAccess().callService(service,args);
        }
        catch ( Exception ex ) {
    
            OperationException oex = 
                new OperationException( "SUM Tuxedo service " + service + 
                                        " thrown an exception: " + 
                                        ex.getClass().getName() + " : " +
                                        ex.getMessage() );
            SumDebugLog.log( username, ex );
            throw oex;
        }
        
        // A missing DATE is stored as "", so callLoginChk then sends an empty RUN_DATE instead of
        // leaving it out.
        String logical = res.getStringDef( SumConfig.getPrefix() + "DATE",
                                           "" );
        up.put( "sum.logical.date",
                logical );
    }

    /* calls the login check Tuxedo service
    */
    protected void callLoginChk( Map up, String env, String username,
                                 String password, String market, int operator_id ) throws OperationException 
    {
        JoltResult res = null;

        
        String service = SumConfig.getString( "loginchk.servicename",
                                              "seLoginChk00" );
        String prefix = SumConfig.getPrefix();
        
        try {
            JoltDataSet args = new JoltDataSet( username );
            //add the parameters
            args.addInt( prefix + "OPERATOR_ID",
                         SumConfig.getOperatorId() );
            args.addByte( prefix + "TRANSACTION_MODE",
                          SumConfig.getTransactionMode() );
            //get the date
            String date = (String)up.get( "sum.logical.date" );
            if ( date != null ) {

                args.addString( prefix + "RUN_DATE",
                                date  );
            }
            args.addInt( prefix + "USERID",
                         operator_id );
            args.addString( prefix + "PASSWORD",
                            password );
            args.addString( prefix + "MARKET_CODE",
                            market );
            boolean includeEnv = true;
            includeEnv = 
                SumConfig.getBoolean( "include.envcode",
                                      includeEnv );
            if ( includeEnv ) {

                args.addString( prefix + "ENV_CODE",
                                env );
            }
            res = SumConfig.getJoltAccess().callService(service,args);
        }
        catch ( Exception ex ) {
    
            OperationException oex = 
                new OperationException( "SUM Tuxedo service " + service + 
                                        " thrown an exception: " + 
                                        ex.getClass().getName() + " : " +
                                        ex.getMessage() );
            SumDebugLog.log( username, ex );
            throw oex;
        }
        
        //copy the data
        String wp = res.getStringDef( prefix + "WP_WORK_POSITION_CODE",
                                      "" );
        // Any missing output field is stored as "".
        up.put( "sum.work.position.code",
                wp );
        String dep = res.getStringDef( prefix + "FUNC_DEPARTMENT_CODE",
                                       "" );
        up.put( "sum.department.code",
                dep );
        String func = res.getStringDef( prefix + "FUNC_FUNCTION_CODE",
                                        "" );
        up.put( "sum.function.code",
                func );
        
        //see if there is an external reader extension
        String extclass = SumConfig.getString( "loginchk.extreader",
                                               null );
        if ( extclass != null ) {

            //try to instantiate the extension
            try {
                    
                // The class is loaded by name and must implement JoltServiceExtReader with a
                // no-argument constructor. Its properties are merged after the fixed entries, so
                // matching keys overwrite them. Any failure, including one inside fillProperties,
                // is reported as a creation failure.
                JoltServiceExtReader ext =
                    (JoltServiceExtReader)Class.forName( extclass ).newInstance();
                UamsProperties props = new UamsProperties();
                ext.fillProperties( props,
                                    res,
                                    username, password,
                                    env, market );
                
                //add all of the properties here
                up.putAll( props );
            }
            catch ( Exception ex ) {
                
                OperationException oex =
                    new OperationException( "Failed to create the " + extclass + " extension reader." );
                SumDebugLog.log( username, ex );
                throw oex;
            }
        }
    }

    protected void callUsrDet( Map up, String env, String username,
                               String password, String market, int operator_id ) throws OperationException 
    {
        JoltResult res = null;

        String service = SumConfig.getString( "gtusrdet.servicename",
                                              "seGtUsrDet00" );
        String prefix = SumConfig.getPrefix();
        
        try {
            JoltDataSet args = new JoltDataSet( username );
            //fill the arguments
            args.addInt( prefix + "OPERATOR_ID",
                         SumConfig.getOperatorId() );
            args.addByte( prefix + "TRANSACTION_MODE",
                          SumConfig.getTransactionMode() );
            args.addString( prefix + "MARKET_CODE",
                            market );
            boolean includeEnv = true;
            includeEnv = 
                SumConfig.getBoolean( "include.envcode",
                                      includeEnv );
            if ( includeEnv ) {

                args.addString( prefix + "ENV_CODE",
                                env );
            }
            args.addInt( prefix + "USER_ID",
                         operator_id );
            boolean useId = true;
            useId = SumConfig.getBoolean( "include.useid",
                                          useId );
            // When include.useid is on (the default), USEID is always sent as 'Y'.
            if ( useId ) {

                args.addByte( prefix + "USEID",
                              (byte)'Y' );
            }

            res = SumConfig.getJoltAccess().callService(service,args);
        }
        catch ( Exception ex ) {
    
            OperationException oex = 
                new OperationException( "SUM Tuxedo service " + service + 
                                        " thrown an exception: " + 
                                        ex.getClass().getName() + " : " +
                                        ex.getMessage() );
            SumDebugLog.log( username, ex );
            throw oex;
        }
        
        //copy the data
        String user = res.getStringDef( prefix + "USER_SHORT_NAME",
                                        "" );
        up.put( "sum.user.short.name",
                user );
        
        //see if there is an external reader extension
        String extclass = SumConfig.getString( "gtusrdet.extreader",
                                               null );
        if ( extclass != null ) {

            //try to instantiate the extension
            try {
                    
                // The same extension rules apply, with the class named by gtusrdet.extreader.
                JoltServiceExtReader ext =
                    (JoltServiceExtReader)Class.forName( extclass ).newInstance();
                UamsProperties props = new UamsProperties();
                ext.fillProperties( props,
                                    res,
                                    username, password,
                                    env, market );
                
                //add all of the properties here
                up.putAll( props );
            }
            catch ( Exception ex ) {
                
                OperationException oex =
                    new OperationException( "Failed to create the " + extclass + " extension reader." );
                SumDebugLog.log( username, ex );
                throw oex;
            }
        }
    }
}

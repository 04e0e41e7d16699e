/*
 * Reads the use_id security parameter for the logging-in user and stores its first byte in the
 * login context properties under "sec.use.user.id". login calls getUseIdValue, which has
 * callSeGtSecPrm invoke a Tuxedo service (name from "segtsecprm.servicename", default
 * seGtSecPrm00) through SumConfig's Jolt access, asking for parameters named use_id. getUseIdValue
 * then scans the returned rows for the first one in the "login" section. Any failure, including no
 * usable row, becomes an OperationException, which login turns into FAILURE status with the
 * exception attached to the response.
 */
package mellano.uamsx.sum.login.steps;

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

/**
 * This component reads the use_id login parameter from the security parameter table
 */
public class SumParamLoginCallbak implements LoginCallback {

    protected static final String SEC_PARAM_SECTION_LOGIN =
        "login";
    protected static final String SEC_PARAM_NAME_USE_ID =
        "use_id";
    
    @Override
    public SecurityLoginResponse login( SecurityLoginContext context, SecurityLoginInputData input ) throws ActivityNotSupportedException {

        //get the user name
        String name = input.getUsername();
        try {

            // Never 0 here, because getUseIdValue throws rather than return 0.
            byte param = getUseIdValue
                ( name );
            //put it in the context
            context.getProperties().put
                ( "sec.use.user.id", new Byte( param ) );
            context.setStatus( SecurityLoginContext.COMPLETE );
            return new SecurityLoginResponse( context );
        }
        catch ( OperationException oex ) {
            //failed to get the param
            SumDebugLog.log( name, oex );
            context.setStatus( SecurityLoginContext.FAILURE );
            return new SecurityLoginResponse( context,
                                              oex );
        }
    }
    
    @Override
    public boolean logout( String key ) throws ActivityNotSupportedException {
        
        //noting to clean up
        return true;
    }

    /**
     * Returns the first byte of SP_PARAM_VALUE from the first row whose SP_SECTION is "login". For
     * example, with ROWCOUNT 2, a first row in section "other" and a second row in "login" with
     * value "Y", the result is the byte for 'Y' (89).
     */
    protected byte getUseIdValue( String name ) throws OperationException {

        //call the method
        byte param = 0;
        try {
            
            JoltResult res = callSeGtSecPrm( name );
            //get the params
            int paramcount = 
                res.getIntDef( "ROWCOUNT",
                               0 );
            //traverse the params
            for ( int i = 0; i < paramcount; i++ ) {

                //check if this is the param we want
                if ( res.getStringItemDef( "SP_SECTION",
                                           i,
                                           "" ).equals( SumParamLoginCallbak.SEC_PARAM_SECTION_LOGIN ) ) {

                    String param_value = res.getStringItemDef( "SP_PARAM_VALUE",
                                                               i,
                                                               "" );
                    if ( param_value != null ) {

                        // If the value is empty, indexing the empty byte array throws, and the
                        // catch below rewraps that as an OperationException.
                        param = param_value.getBytes()[ 0 ];
                    }
                    // Only the first "login" row counts; later rows in that section are ignored.
                    break;
                }
            }
        }
        catch ( Exception ex ) {
            //failed to get the params list
            throw new OperationException( "seGtSecPrm Tuxedo Service failed: " + ex );
        }
        
        // Zero serves as the not-found marker. It covers ROWCOUNT 0, no "login" row, and a value
        // whose first byte is 0.
        if ( param == 0 ) {
            
            //failed to find the use_id param
            String srvc = SumConfig.getString( "segtsecprm.servicename",
                                               "seGtSecPrm00" );
            // Reads the service name with the same key and default as callSeGtSecPrm, so the
            // message names the service that was called.
            String mes = "Failed to get use_id parameter via " + srvc + " service";
            throw new OperationException( mes );
        }

        //got the param
        return param;
    }

    protected JoltResult callSeGtSecPrm( String username ) throws OperationException {

        JoltResult res = null;
        
        String service = SumConfig.getString( "segtsecprm.servicename",
                                              "seGtSecPrm00" );

        try {
            JoltDataSet args = new JoltDataSet( service );
            //populate the parameters
            args.addInt( "OPERATOR_ID",
                         SumConfig.getOperatorId() );
            args.addByte( "TRANSACTION_MODE",
                          SumConfig.getTransactionMode() );
            args.addString( "SEC_PARAM_SELECT_TYPE",
                            "name" );
            args.addString( "SP_PARAM_NAME",
                            SumParamLoginCallbak.SEC_PARAM_NAME_USE_ID );

            // Any exception from building the arguments or from the call is caught below, logged
            // under the username, and rethrown as an OperationException carrying the exception's
            // class name and message.
            res = SumConfig.getJoltAccess().callService(service,args);
        }
        catch ( Exception ex ) {
            //SUM Tuxedo service thrown an exception 
            //-- we will transform it to OperationException
            OperationException oex = 
                new OperationException( "SUM Tuxedo service " + service + 
                                        " thrown an exception: " + 
                                        ex.getClass().getName() + " : " +
                                        ex.getMessage() );
            SumDebugLog.log( username, ex );
            throw oex;
        }
        
        return res;    
    }
}

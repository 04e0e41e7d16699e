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
 * This login entry is responsible for checking if the host from which a user
 * tries to log in is valid.
 */
public class SumHostLoginCallback implements LoginCallback {

    /**
     * "login.userid" must hold a decimal integer string. It is parsed outside the try, so a
     * missing or non-numeric value throws out of login instead of giving status 3.
     */
    @Override
    public SecurityLoginResponse login( SecurityLoginContext context, SecurityLoginInputData input ) throws ActivityNotSupportedException {

        //get the host from the input data
        String host = (String)input.getProperty
            ( "client.host" );
        //get the username
        String user = input.getUsername();
        String userid = (String)context.getProperties().get( "login.userid" );
        int id = Integer.parseInt( userid );
        try {
            
            if ( checkHost( host,
                            user, id ) ) {
                    
                //valid host
                context.setStatus( SecurityLoginContext.COMPLETE );
                return new SecurityLoginResponse( context );
            }
            
            //invalid host
            context.setStatus( SecurityLoginContext.REJECTED );
            context.setErrorMessage
                ( "The host is not valid" );
            return new SecurityLoginResponse( context );
        }
        catch ( OperationException oex ) {
            
            //failed to perform the check operation
            SumDebugLog.log( user, oex );
            // A failed service call gives status 3 with the exception attached, which keeps it
            // apart from the status 4 used for a rejected host.
            context.setStatus( SecurityLoginContext.FAILURE );
            return new SecurityLoginResponse( context,
                                              oex );
        }
    }    
    
    @Override
    public boolean logout( String token ) throws ActivityNotSupportedException {
        
        //nothing to do here...
        return true;
    }

    
    //checks the host
    //returns true if the host is valid
    //returns false if the host is not valid
    protected boolean checkHost( String host, String name, int userid ) throws OperationException
    {
        String service = null;
        JoltResult res = null;

        // The service name can be set through chkusrhost.servicename.
        service = SumConfig.getString( "chkusrhost.servicename",
                                       "seChkUsrHost00" );
        
        try {
            JoltDataSet args = new JoltDataSet( name + host );

            String prefix = SumConfig.getPrefix();
            
            //populate the Tuxedo service's parameters
            args.addInt( prefix + "OPERATOR_ID",
                         SumConfig.getOperatorId() );
            args.addByte( prefix + "TRANSACTION_MODE",
                          SumConfig.getTransactionMode() );
            args.addInt( prefix + "USER_ID",
                         userid );
            args.addString( prefix + "USER_LOCATION",
                            host );
            // Any exception while building the arguments or calling the service becomes an
            // OperationException naming the service and the cause class. The original exception is
            // only logged.
            res = SumConfig.getJoltAccess().callService(service,args);
        }
        catch ( Exception ex ) {
    
            OperationException oex = 
                new OperationException( "SUM Tuxedo service " + service + 
                                        " thrown an exception: " + 
                                        ex.getClass().getName() + " : " +
                                        ex.getMessage() );
            SumDebugLog.log( name, ex );
            throw oex;
        }

        
       
        // Only an explicit 'N' rejects the host. A missing flag defaults to a space and, like any
        // other value, accepts it.
        byte validFlag = res.getByteDef ( SumConfig.getPrefix() + "HOSTVALIDIND" , (byte)' ');

        //if the flag is N the host is not valid, otherwise it is valid
        return (validFlag == (byte)'N') ? false : true;

    }
}

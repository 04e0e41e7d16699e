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
 * This component opens a session for the Tuxedo services that we use for the login process.<p>
 * The client receives a NativeToken which is the string representation of the session ID ( as returned from 
 * the session creation Tuxedo service, seCrUsrSess00 by default ). On logout the session is closed.
 */
public class SumSessionLoginCallback implements LoginCallback {

    /**
     * The session id goes into the profile as an Integer and into the native token as a decimal
     * string, and logout parses that token back.
     */
    @Override
    public SecurityLoginResponse login( SecurityLoginContext context, SecurityLoginInputData input ) throws ActivityNotSupportedException {

        //get the client host
        String host = (String)input.getProperty
            ( "client.host" );
        //get the user name
        String username = input.getUsername();
        //try to open the session
        int sessionId = 0;
        try {

            //get the user Id from the context
            String uid = (String)context.getProperties().get
                ( "login.userid" );
            // Only OperationException is caught, so a missing or non-numeric "login.userid" throws
            // out of login instead of giving status 3.
            int userId = Integer.parseInt( uid );

            // If the service returns no session id, the id defaults to 0 and the token becomes
            // "0".
            sessionId = openSession
                ( host, username, userId );
            //put the session ID in the user profile
            context.getUserProfile().put
                ( "sum.sess.id",
                  new Integer( sessionId ) );
        }
        catch ( OperationException oex ) {
        
            SumDebugLog.log( username, oex );
            context.setStatus( SecurityLoginContext.FAILURE );
            return new SecurityLoginResponse( context,
                                              oex );
        }
        context.setStatus( SecurityLoginContext.COMPLETE );
        //set the native token
        context.setNativeToken
            ( Integer.toString( sessionId ) );
        return new SecurityLoginResponse( context );
    }
    
    /**
     * The token must be the decimal string that login produced. Any failure, including a
     * non-numeric token, is logged and returns false instead of throwing.
     */
    @Override
    public boolean logout( String token ) throws ActivityNotSupportedException {
        
        //we assume that it we got here there should be a session ID
        //that we should get rid of
        try {

            int sessionId = Integer.parseInt( token );
            closeSess( sessionId );
        }
        catch ( Throwable t ) {

            SumDebugLog.log( token, "Sum Session Logout failed" );
            SumDebugLog.log( token, t );
            //dont cause it to force a system exception...
            return false;
        }
        return true;
    }

    protected int openSession( String host, String name, int userId ) throws OperationException 
    {
        String service = null;
        JoltResult res = null;
    
        service = SumConfig.getString( "crusrsess.servicename",
                                       "seCrUsrSess00" );

        String prefix = SumConfig.getPrefix();
        try {
            JoltDataSet args = new JoltDataSet( service );
            // Caching is turned off here and in closeSess, since each call opens or closes its own
            // session.
            args.setCacheable( false );
        
            //populate the fields
            args.addInt( prefix + "OPERATOR_ID",
                         SumConfig.getOperatorId() );
            args.addByte( prefix + "TRANSACTION_MODE",
                          SumConfig.getTransactionMode() );
            args.addInt( prefix + "US_USER_ID",
                         userId );    
            args.addString( prefix + "US_LOCATION",
                            host );
    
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
        
        //return the seession ID
        return res.getIntDef( prefix + "US_SESSION_ID",
                              0 );
    }

    //tries to close the session
    //if fails we throw the OperationException
    protected void closeSess( int sessionId ) throws OperationException
    {
        String service = null;
        service = SumConfig.getString( "closesess.servicename",
                                       "seCloseSess00" );

        try {

            JoltDataSet args = new JoltDataSet( service );
            args.setCacheable( false );

            String prefix = SumConfig.getPrefix();
            args.addInt( prefix + "OPERATOR_ID",
                         SumConfig.getOperatorId() );
            args.addByte( prefix + "TRANSACTION_MODE",
                          SumConfig.getTransactionMode() );
            args.addInt( prefix + "US_SESSION_ID",
                         sessionId );
        
            SumConfig.getJoltAccess().callService(service, args);
        }
        catch ( Exception ex ) {
    
            // Unlike openSession, this does not log, so the logout caller logs the failure.
            String mes = "Tuxedo service " + service + " failed : " + ex.getMessage();
            OperationException oex = new OperationException( mes );
            throw oex;
        }
    }
}

package mellano.uamsx.sum.login.steps;

import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.login.ChangePasswordAdditionalLoginData;
import mellano.uamsx.external.login.LoginCallback;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.sum.cred.SumCredentialsCallback;
import mellano.uamsx.sum.utils.SumConfig;

/**
 * This component checks the user's password in SUM (the user verification service, as the
 * password callback calls it) and rejects unknown users, wrong passwords and locked accounts;
 * an expired password must be changed.<p>
 * With cryp.flag on (the default) the password checked is the encrypted "cryp.pwd" of the
 * context. The user's id goes into the login context properties under "login.userid", the
 * environments with their profiles under "login.envrole.arr" and with their market codes under
 * "sum.env.market.code" (row 0 the environments, row 1 the values).
 */
public class SumAuthLoginCallback extends SumCredentialsCallback implements LoginCallback {

    @Override
    public SecurityLoginResponse login( SecurityLoginContext context, SecurityLoginInputData input ) throws ActivityNotSupportedException {

        String username = input.getUsername();
        String password = SumConfig.getBoolean( "cryp.flag", true ) ?
            (String)context.getProperties().get( "cryp.pwd" ) : new String( input.getPassword() );
        JoltResult res = null;
        try {
            res = getSumUser( password, username );
        }
        catch ( OperationException oex ) {
            context.setStatus( SecurityLoginContext.FAILURE );
            return new SecurityLoginResponse( context, oex );
        }
        String prefix = SumConfig.getPrefix();
        if ( res.getByteDef( prefix + "USERVALIDIND", (byte)' ' ) != (byte)'Y' ||
             res.getByteDef( prefix + "PASSVALIDIND", (byte)' ' ) != (byte)'Y' ||
             res.getByteDef( prefix + "LOCKIND", (byte)' ' ) != (byte)'N' ) {
            context.setStatus( SecurityLoginContext.REJECTED );
            context.setErrorMessage( "The SUM user is unknown or locked, or the password is wrong." );
            return new SecurityLoginResponse( context );
        }
        if ( res.getByteDef( prefix + "PASSEXPIREIND", (byte)' ' ) != (byte)'N' ) {
            context.setStatus( SecurityLoginContext.CONTINUE_NEEDED );
            return new SecurityLoginResponse( context, new ChangePasswordAdditionalLoginData() );
        }
        int count = res.getOccurrenceCount( prefix + "ENVARRAYENV_CODE" );
        String[][] envRoles = new String[ 2 ][ count ];
        String[][] envMarkets = new String[ 2 ][ count ];
        for ( int i = 0; i < count; i++ ) {
            envRoles[ 0 ][ i ] = envMarkets[ 0 ][ i ] = res.getStringItemDef( prefix + "ENVARRAYENV_CODE", i, "" );
            envRoles[ 1 ][ i ] = res.getStringItemDef( prefix + "PROFILE_ID", i, "" );
            envMarkets[ 1 ][ i ] = res.getStringItemDef( prefix + "ENV_MARKET_CODE", i, "" );
        }
        context.getProperties().put( "login.userid", SumConfig.getBoolean( "useid", true ) ?
            username : Integer.toString( res.getIntDef( prefix + "USERID", 0 ) ) );
        context.getProperties().put( "login.envrole.arr", envRoles );
        context.getProperties().put( "sum.env.market.code", envMarkets );
        context.setStatus( SecurityLoginContext.COMPLETE );
        return new SecurityLoginResponse( context );
    }

    @Override
    public boolean logout( String token ) throws ActivityNotSupportedException {

        //nothing to clean here
        return true;
    }
}

package mellano.uamsx.sum.login.steps;

import mellano.seccry.jni.SecCryptExc;
import mellano.seccry.jni.SecCryptUtl;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.login.LoginCallback;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.sum.utils.SumConfig;
import mellano.uamsx.sum.utils.SumDebugLog;

/**
 * This component encrypts the user's password the SUM way when cryp.flag is on (the default).<p>
 * The later steps find it in the login context properties under "cryp.pwd".
 */
public class SumCryptoLoginCallback implements LoginCallback {

    @Override
    public SecurityLoginResponse login( SecurityLoginContext context, SecurityLoginInputData input ) throws ActivityNotSupportedException {

        if ( SumConfig.getBoolean( "cryp.flag", true ) ) {
            try {
                context.getProperties().put( "cryp.pwd",
                                             SecCryptUtl.JSec3DesCryptApi( new String( input.getPassword() ) ) );
            }
            catch ( SecCryptExc e ) {
                SumDebugLog.log( input.getUsername(), e );
                context.setStatus( 3 );
                return new SecurityLoginResponse( context,
                                                  new OperationException( "SUM password encryption failed: " + e.getMessage() ) );
            }
        }
        context.setStatus( 1 );
        return new SecurityLoginResponse( context );
    }

    @Override
    public boolean logout( String token ) throws ActivityNotSupportedException {

        //nothing to clean here
        return true;
    }
}

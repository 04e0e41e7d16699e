package mellano.uamsx.sum.login.steps;

import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.OperationException;
import mellano.uamsx.external.login.LoginCallback;
import mellano.uamsx.external.login.SecurityLoginContext;
import mellano.uamsx.external.login.SecurityLoginInputData;
import mellano.uamsx.external.login.SecurityLoginResponse;
import mellano.uamsx.sum.cred.SumCredentialsCallback;

/**
 * This component puts the user's password as SUM keeps it (encrypted when cryp.flag is on, the
 * default) into the login context properties under "cryp.pwd".
 */
public class SumCryptoLoginCallback extends SumCredentialsCallback implements LoginCallback {

    @Override
    public SecurityLoginResponse login( SecurityLoginContext context, SecurityLoginInputData input ) throws ActivityNotSupportedException {

        try {
            context.getProperties().put( "cryp.pwd", crypt( new String( input.getPassword() ), input.getUsername() ) );
        }
        catch ( OperationException oex ) {
            context.setStatus( SecurityLoginContext.FAILURE );
            return new SecurityLoginResponse( context, oex );
        }
        context.setStatus( SecurityLoginContext.COMPLETE );
        return new SecurityLoginResponse( context );
    }

    @Override
    public boolean logout( String token ) throws ActivityNotSupportedException {

        //nothing to clean here
        return true;
    }
}

package mellano.uamsimpl.server.login.step.sum.pbcrypt;

import mellano.seccry.jni.SecCryptExc;
import mellano.seccry.jni.SecCryptUtl;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.sum.storage.SumCredential;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;

import java.util.Hashtable;

/** Encrypts the user's credential before passing it on to Sum.
 * <p> This is a simple module (with one step) that encrypts the credential using
 * Sum's way of encryption.
 * <p> After this step the password can be found in the shared state under the key
 * <code>cryp.pwd</code> and, in case of new password, also under the key <code>cryp.new.pwd</code>.
 * */
public class SumCryptStepModule extends AbstractStepModule {
    
    protected boolean useEncr = false; //True when using encryption.
    
    /**
     * Configuration parameters are
     * <ul>
     * <li> cryp.flag - if "false" then the credential is not encrypted; defaults to "true"
     * </ul>
     * @throws UamsOperationException
     */
    @Override
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException
             {
        super.init(context, config);
        useEncr = config.getBoolean("cryp.flag", true);
    }

    @Override
    protected UamsService createService() {
        return new SumCryptStep();
    }
    
    @Override
    public void terminate() throws UamsOperationException {
        super.terminate();
    }

    /**
     * Step implementation.
     */
    protected class SumCryptStep extends AbstractStep {
        protected SumCryptStep() { 
        }

        /**
         * Encrypts the supplied credential and, when a credential change is requested,
         * the new credential too, and stores them in the shared state.
         *
         * @param ctx Login context.
         * @param inData Incoming data.
         * @return Login status.
         */
       
        public UamsLoginSPResponse login (final StepLoginContext ctx,
                                          final UamsLoginInputData inData) {

        String crypPwd;
        if (useEncr){

        UamsCredential userCrd = inData.getCredential();
        UamsCredential newUserCrd=null; //if password change is required this will be the new password
        try {
            crypPwd = getCrypCred(userCrd);
            getSharedState(ctx).put("cryp.pwd", crypPwd);
        } catch (UamsException f) {
            return new SPResponse(setStatus(ctx, 3), f);    
        }

        if((inData.getRequestedFlags() & UamsLoginInputData.SET_CREDENTIALS) != 0L){

        //If a password change was requested crypt this new password too.
            Hashtable inp = inData.getIndata();
            if (inp instanceof UamsCredential) newUserCrd = (UamsCredential)inp;
            if (inp instanceof Hashtable) newUserCrd = (UamsCredential)inp.get("new_credential");
            if (newUserCrd == null)
                return new SPResponse(setStatus(ctx, 3),
                new UamsVerificationException("Credential flag was set but no new credential supplied."));

            try {
                crypPwd = getCrypCred(newUserCrd);
               getSharedState(ctx).put("cryp.new.pwd", crypPwd);
            } catch (UamsException f) {
                return new SPResponse(setStatus(ctx, 3), f);    
            }

        }
        }

        return new SPResponse(setStatus(ctx, 1), null);
        
        }

        /*
         * Does the actual encryption of the password.     
        */
        private String getCrypCred(UamsCredential creds) throws UamsException{
            String passToEncrypt = null; //password to encrypt
            if (creds instanceof UamsPasswordCredential)
                passToEncrypt = ((UamsPasswordCredential) creds).getPassword();
            else passToEncrypt = ((SumCredential) creds).getCredentialString();
            
            new SecCryptUtl();
            
            try {
                passToEncrypt = SecCryptUtl.JSec3DesCryptApi(passToEncrypt);
            } catch (SecCryptExc f) {    
                throw new UamsException(f.getMessage());    
            }
    
            return passToEncrypt;
        }
    } //end of inner class
    
}//end of class

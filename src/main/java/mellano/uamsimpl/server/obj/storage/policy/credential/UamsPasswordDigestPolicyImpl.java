/*
 * Turns a user's plain password credential into a digest credential before it is stored. init must
 * run first: it finds the encryption service and chooses the resource name for the digest. verify
 * then runs the password bytes through that service and swaps in a UamsDigestCredential that keeps
 * the original expiration. Credentials of any other type pass through unchanged.
 */
package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.shared.credentials.UamsDigestCredential;

public class UamsPasswordDigestPolicyImpl implements InitializableObjectPolicy {

    //the name of crypto service to be used for password encryption
    public static final String UAMS_DIGEST_SERVICE = "digest.service";
    //the resource to use for encryption for password saving
    public static final String PN_DIGEST_RESOURCE = "password.digest.resource";
    public static final String DEFAULT_DIGEST_RESOURCE = "MD5";
    
    protected UamsEncryptionService ues = null;
    protected String cryptoResourceName = null; 

    public UamsPasswordDigestPolicyImpl () {
    }

    public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) throws UamsOperationException {
        // Without this service, verify could not work, so a missing service fails configuration at
        // once.
        if ( null==(ues = (UamsEncryptionService)context.lookup(UAMS_DIGEST_SERVICE)) ) {
            throw new UamsConfigurationException("Service " + UAMS_DIGEST_SERVICE + " was not found.");
        }
        // The current time serves as a sentinel default, so an absent property can be told apart
        // from any configured value. Only when the sentinel comes back does the lookup fall back
        // to the system property, and then to MD5.
        String defDum=String.valueOf(System.currentTimeMillis());
        String tmpCrypt=properties.getString(PN_DIGEST_RESOURCE, defDum);
        if (defDum.equals(tmpCrypt)){
            //if not found in properties, try system properties
            tmpCrypt= UamsSystem.getProperty(PN_DIGEST_RESOURCE,DEFAULT_DIGEST_RESOURCE);
        }
        cryptoResourceName = tmpCrypt;
    }

    public int getPolicyEvents() {
        return 6;
    }
    
    // change password to digest type
    public UamsObject verify(Object pc, UamsObject uobj, UamsObject cuobj, int event)
        throws UamsVerificationException, UamsOperationException{
            UamsUser uuser = (UamsUser) uobj;
            UamsCredential cred = uuser.getCredentials();
            if ( cred == null )
                throw new UamsVerificationException ("Credential is null");
            // Users whose credential is not a password credential are returned as is, so this
            // policy only acts on passwords.
            if ( !(cred instanceof UamsPasswordCredential)) return uobj; //not interested in this type
            
            UamsPasswordCredential pcred = (UamsPasswordCredential)cred;
            try {
             
                String pp = ues.encryptMsg(pc, cryptoResourceName, pcred.getPassword().getBytes());
                uuser.setCredentials(new UamsDigestCredential(pp
                            , cryptoResourceName, pcred.getExpiration()));

            } catch (Exception ex) {
                // Any failure while building the digest, including one from the service, is
                // wrapped as an operation exception.
                throw new UamsOperationException ("Problem during password setting", ex);
            }
            return uuser;
    }
}

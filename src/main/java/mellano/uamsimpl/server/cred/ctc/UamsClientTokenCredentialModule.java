package mellano.uamsimpl.server.cred.ctc;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsClientTokenCredentialService;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.credentials.CTCFileHelper;
import mellano.uamsimpl.shared.credentials.ClientTokenCredential;
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.File;

/**
 * This module is implementation of the client token credential service. 
 */
public class UamsClientTokenCredentialModule extends UamsAbstractModule {
	/**
	 * Name of configuration property for specifying the ENC SERVICE NAME,
	 * to be used in signing the CTC
	 */
	public static final String PN_MAC_CRYPTO_SERVICE = "mac.crypto.service";

	/**
	 * Name of configuration property for specifying the location of user client
	 * token credentials input/output file
	 */
	public static final String PN_CTC_FILE = "ctc.file";
    
    /**
     * The client token credential expiration time in days.
     */
    public static final String PN_CTC_EXPIRATION = "ctc.expiration";
    
    /** The default CTC expiration in days. */
    public static final int DEFAULT_CTC_EXPIRATION = 365;
    /**
     * Whether the CTC file is resolved using mellano.security.root instead of
     * mellano.security.home. Ignored when mellano.security.root is not set.
     */
    public static final String PN_USE_SEC_ROOT = "use.sec.root";
    
    public static final boolean DEFAULT_USE_SEC_ROOT = false;
    /**
     * Name of configuration property for specifying the name of the resource,
     * holding the crypto data for CTC encryption.
     */
    public static final String PN_CTC_CRYPTO_RES = "ctc.crypto.res";
    /**
     * Name of the default crypto resource, to be used for CTC encryption
     * when no resource name is configured
     */
    public static final String DEFAULT_CTC_CRYPTO_RES = "uams.ctc.encryption";
	
	private UamsEncryptionService signer = null;

	/**
	 * Name of the file which stores CTC data
	 */
	private File ctcFile = null;
    
    /**
     * The client token expiration time in days. 
     */
    private long ctcExpiration = 0;
    
    /**
     * The name of the crypro resourcea which is used for 
     * signing CTC data
     */
    private String ctcCryptoRes = null;
    
    /**
     * Load the crypto service
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties configProperties) throws UamsOperationException {
        String signerServiceName = configProperties.getString(PN_MAC_CRYPTO_SERVICE, null);

		if (signerServiceName == null)
			throw new UamsConfigurationException("Service " + PN_MAC_CRYPTO_SERVICE + " was not configured.");
		signer = (UamsEncryptionService) context.lookup(signerServiceName);
		if (signer == null)
			throw new UamsConfigurationException("Service " + signerServiceName + " was not found.");
        
        
        UamsEnvironmentLoader properties = (UamsEnvironmentLoader) context.lookup("system.properties");
        if (properties == null)
            throw new UamsConfigurationException("Service system.properties was not found.");
        
		String confCTCFile = configProperties.getString(PN_CTC_FILE, null);
		
        String SECURITY_ROOT = properties.getProperty("mellano.security.root");
        
        String SECURITY_HOME = properties.getProperty("mellano.security.home");
        
        // The security root can only be used when it is set
        boolean useSecRoot = configProperties.getBoolean(PN_USE_SEC_ROOT, DEFAULT_USE_SEC_ROOT);
        if (useSecRoot && (SECURITY_ROOT==null || SECURITY_ROOT.trim().length()==0))
        	useSecRoot = false;
        ctcFile = CTCFileHelper.getCtcFile(confCTCFile,SECURITY_HOME,SECURITY_ROOT,useSecRoot);
        
        ctcExpiration =  configProperties.getLong(PN_CTC_EXPIRATION, DEFAULT_CTC_EXPIRATION);
        
        ctcCryptoRes = configProperties.getString(PN_CTC_CRYPTO_RES, DEFAULT_CTC_CRYPTO_RES); 
        
        super.init(context, configProperties);
        
    }
    
	@Override
	public void activate() throws UamsOperationException {
		super.activate(); 
		
		// Warn when the default, not secured crypto resource is used
		if(ctcCryptoRes.equals(DEFAULT_CTC_CRYPTO_RES))
		  DebugLog.log(UamsLog.S_UAMS_WARNING, UamsLog.F_UAMS_ENCRYPTION_SERVICE, "ATTENTION! Client Token Credentials(CTC) signing algoritm is NOT SECURED!!! " +
		  		"Apply the following property in uams.properties CTC_CRYPTO_RESOURCE=uams.ctc.sha2.crypto " +
		  		"and recreate all CTC users to overcome this security bridge");
	}

	protected UamsService createService() throws UamsOperationException {
		return new ClientTokenCredentialServiceImpl();
	}

	protected class ClientTokenCredentialServiceImpl implements UamsClientTokenCredentialService {

		public ClientTokenCredential createClientTokenCredential(
                Object session,
				String userName, 
				long effectiveDate) 
			throws 
				UamsSecurityException, 
				UamsVerificationException,
				UamsOperationException {
            
			long creationDate = System.currentTimeMillis();
            ClientTokenCredential ctc = new ClientTokenCredential(userName,creationDate);
            if(ctcExpiration != 0)
                ctc.setExpiration(creationDate + ctcExpiration * 24l * 60l * 60l * 1000l);
            else
                ctc.setExpiration(0);
            
            ctc.setEffectiveDate(effectiveDate);

			String password = signer.encryptMsg(session, ctcCryptoRes, ctc.getSignedData());
			ctc.signData(ctcCryptoRes, password.getBytes());
			return ctc;
		}

		/**
		 * Delete the client token credential
		 */
		public void removeClientTokenCredential(Object session, String userName)
			throws UamsSecurityException, UamsVerificationException, UamsOperationException {
				CTCFileHelper.deleteCTC(userName, ctcFile);

		}

		/**
		 * Store the new client token credential of the user.
		 * @param session the session reference (known only between the client and UAMS)
		 * @param userName the user name
		 * @param newCredential the new user credential
		 *  
		 * @throws UamsSecurityException wrong credential or session
		 * @throws UamsVerificationException Not verified credentials
		 * @throws UamsOperationException the new credential is not a client token credential, or any other errors
		 */
		public void changeCredentials(Object session, String userName, UamsCredential oldCredential, UamsCredential newCredential)
			throws UamsSecurityException, 
                   UamsNotFoundException, 
					UamsVerificationException, 
					UamsOperationException {
			if(!(newCredential instanceof ClientTokenCredential)) {
				String[] args = new String[] {
					(newCredential == null ? "null" : newCredential.getClass().getName()),
					ClientTokenCredential.class.getName()
				};
			  	throw new UamsOperationException(700001,args);
			}
			CTCFileHelper.writeCTC(userName, (ClientTokenCredential)newCredential, ctcFile);
		}
	}//ClientTokenCredentialServiceImpl
	


}//UamsClientTokenCredentialModule

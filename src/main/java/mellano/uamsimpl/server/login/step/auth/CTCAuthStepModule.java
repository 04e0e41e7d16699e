package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.credentials.ClientTokenCredential;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * This class wraps the basic implementation and adds the validation of the CTC received as the
 * login credential.
 */
public class CTCAuthStepModule extends AuthStepModule {

  /**
   * Name of the configuration property holding the crypto resource used to
   * validate the mac value of a given ctc.
   */
  public static final String PN_CTC_CRYPTO_RES = "ctc.crypto.res";
  public static final String DEFAULT_CTC_CRYPTO_RES = "uams.ctc.encryption";
  public static final String PN_SIGNER_SERVICE = "mac.crypto.service";
  protected UamsEncryptionService signer = null;
  protected String cryptoResource = null;


  /**
   * Initializes the service. Overrides method of the superclass to read from configuration
   * and sets up instance fields.
   *
   * @param mgmtCtx - a reference to programmatic context of the container (factory).
   * @param props - configuration properties for the service to be created.
   * @exception UamsOperationException.
   */
  public void init(UamsModuleManagmentContext mgmtCtx, UamsConfigProperties props)
       throws UamsOperationException {

    super.init(mgmtCtx, props);

    // The signer service is required. Without it no CTC signature can be checked.
    String signerName = props.getString(PN_SIGNER_SERVICE, null);
    if (signerName == null) {
      throw new UamsConfigurationException("Service " + PN_SIGNER_SERVICE + " was not configured.");
    }
    signer = (UamsEncryptionService)mgmtCtx.lookup(signerName);
    if (signer == null) {
      throw new UamsConfigurationException("Service " + signerName + " was not found.");
    }

    // Falls back to DEFAULT_CTC_CRYPTO_RES when not configured.
    cryptoResource = props.getString(PN_CTC_CRYPTO_RES, DEFAULT_CTC_CRYPTO_RES);
  } // init

  /**
   * Terminates the service.
   *
   * @exception UamsOperationException.
   */
  public void terminate() throws UamsOperationException {


    super.terminate();

    signer = null;
  } // terminate

  /**
   * Creates service instance to be used by the framework.
   *
   * @return created service instance.
   * @exception UamsOperationException.
   */
  protected UamsService createService() throws UamsOperationException {

    if (toTrace)
      return new TraceCTCAuthStep();

    return new CTCAuthStep();
  } // createService

  // -----------------------------------------------------------------------------------

  /**
   * CTC authentication step main class.
   */
  protected class CTCAuthStep extends AuthStepModule.AuthStep {

    /**
     * Default constructor.
     */
    protected CTCAuthStep() {
      super();
    }

    /**
     * Method to check user credentials
     * Implementation of the method verifies the CTC when the superclass check did not succeed.
     * @param loginData information for login operation to be completed.
     * @param displayName the user name to be checked.
     * @param user the user object for the given user name.
     * @return the credential check result.
     */
    protected int checkCredentials(UamsLoginInputData loginData, String displayName,
    UamsUser user, boolean isImpersonation) throws UamsException {

      // Whatever the base check accepts is accepted at once. The CTC is examined only when that
      // check did not return 0, which includes the 16 the base returns for a ClientTokenCredential
      // against stored password credentials.
      int superRes = super.checkCredentials(loginData, displayName, user, isImpersonation);
      if (superRes == 0) {
        return 0;
      }

      int credentialsChecked;

      // CTC verification only applies in case the credential is ClientTokenCredential
      if (loginData.getCredential() instanceof ClientTokenCredential) {
        ClientTokenCredential ctc = (ClientTokenCredential) loginData.getCredential();
        // Check that ctc user name matches the displayName given.
        String dn = ctc.getDN();
        // The name inside the CTC must equal the login user name exactly. A mismatch is treated as
        // wrong credentials.
        if (!dn.equals(displayName)) {
          if (toTrace) {
            DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE,
            "Mismatch between user name received at login and user name in ctc. Name in ctc: " + dn);
          }
          return 2;
        }

        // The ctc must be signed; an unsigned ctc is rejected with an exception.
        byte[] signature = ctc.getSignature();
        // An unsigned CTC throws instead of returning 2. AuthStep.login then ends with status 3
        // and no reject delay, unlike the other failed checks here.
        if (signature == null) {
          String[] errArgs = {displayName};
          UamsOperationException e =
            new UamsOperationException(100026, errArgs);
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
          throw e;
        }


        byte[] data = ctc.getSignedData();
        String encRetval = signer.encryptMsg(m_secret,
                                              cryptoResource,
                                              data);
        // The signature must equal the bytes of the MAC string computed by the signer over the
        // signed data with the configured crypto resource.
        if (!MessageDigest.isEqual(signature, encRetval.getBytes())) {
          if (toTrace) {
            DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE,
            "Ctc has the wrong signature. Signature in ctc is: " + ctc.getSignature().toString());
          }
          return 2;
        }

        // Check timing: the ctc must not be expired and must already be effective
        if (ctc.isExpired()) {
          if (toTrace) {
            DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE,
            "Ctc is expired. Ctc expiration: " + ctc.getExpiration());
          }
          // Expiry is tested before the effective date, so a CTC that is both expired and not yet
          // effective yields 1. login then asks for new credentials with status 2.
          return 1;
        }

        if (!ctc.isEffective()) {
          if (toTrace) {
            DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE,
            "Ctc is not effective. Ctc will be effective starting: " + ctc.getEffectiveDate());
          }
          // Code 4 makes login reject with CredReason(4) after the reject delay.
          return 4;
        }
        if (toTrace) {
          DebugLog.log(UamsLog.S_UAMS_TRACE, UamsLog.F_UAMS_LOGIN_SERVICE, "Ctc is valid.");
        }
        // A valid CTC returns 0 without the stored-flag expiry check the base applies to
        // passwords.
        credentialsChecked = 0;
        return credentialsChecked;
      } else {
        // For any other credential type the base result stands unchanged.
        return superRes;
      }
    } // checkCredentials

  } // CTCAuthStep

  // -----------------------------------------------------------------------------------

  /**
   * Inner override class with trace facilities.
   */
  protected class TraceCTCAuthStep extends CTCAuthStep {

    /**
     * Default constructor.
     */
    protected TraceCTCAuthStep() {
      super();
    }

   /**
    * This sigle login access point
    * Implementation of the method performs tracing of the incoming arguments (login context and data).
    * @param ctx - a reference to programmatic context of the container (factory).
    * @param loginData login input data.
    * @return success login result as UaMSPResponse object.
    */
    public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData loginData) {

      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable argsTab = new Hashtable();
        argsTab.put("ctx", (ctx == null) ? "null" : ctx);
        argsTab.put("data", (loginData == null) ? "null" : loginData);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", argsTab);
      }

      UamsLoginSPResponse returnObject = super.login(ctx, loginData);

      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable argsTab = new Hashtable();
        argsTab.put("returnObject", (returnObject == null) ? "null" : returnObject);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", argsTab);
      }

      return returnObject;
    }

    /**
     * Method to check user credentials
     * Implementation of the method performs tracing of the incoming arguments (displayName and user object)
     * and returned value after the credentials verification.
     * @param loginData information for login operation to be completed.
     * @param displayName the user name to be checked.
     * @param user the user object for the given user name.
     * @return the credential check result.
     */
    protected int checkCredentials(UamsLoginInputData loginData, String displayName,
    UamsUser user, boolean isImpersonation) throws UamsException {

      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable argsTab = new Hashtable();
        argsTab.put("data", (loginData == null) ? "null" : loginData);
        argsTab.put("username", (displayName == null) ? "null" : displayName);
        argsTab.put("user", (user == null) ? "null" : user);
        argsTab.put("impersonation", new Boolean(isImpersonation));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", argsTab);
      }

      // The traced call covers the base check plus the CTC validation above.
      int returnObject = super.checkCredentials(loginData, displayName, user, isImpersonation);

      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable argsTab = new Hashtable();
        argsTab.put("returnObject", new Integer(returnObject));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", argsTab);
      }

      return returnObject;
    } // checkCredentials

  } // TraceCTCAuthStep

} // CTCAuthStepModule

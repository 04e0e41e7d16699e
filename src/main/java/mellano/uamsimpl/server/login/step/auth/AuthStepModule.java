package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsOptimisticLockException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.credentials.ClientTokenCredential;
import mellano.uamsimpl.shared.credentials.DigestCredential;
import mellano.uamsimpl.shared.credentials.UamsDigestCredential;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.login.CredReason;
import mellano.uamsimpl.shared.login.ImpersonationCheckReason;
import mellano.uamsimpl.shared.login.OptimisticLockReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Map;

/**
 * The service will be called by UAMS Login Service as an authentication Service Provider. The service
 * authenticates an Application User according to the login input data.
 * On success authentication it will add the login context with the next fields:<br/>
 * <ul>
 * <li>userStatus - the user's status fetched from user object's flags.
 * See {@link mellano.uams.UamsUserRepository} description;</li>
 * <li>"auth.impersonation" - {@link Boolean} value that signifies whether the login operation is
 * the impersonation one or not.
 * </ul>
 */
public class AuthStepModule extends AbstractStepModule {

  /**
   * Property Names.
   */

  /**
   * Name of the configuration property of the service's default authN level (the definition of an
   * authN
   * level can be found {@link mellano.uams.login.Constants here}).
   */
  public static final String PN_DEFAULT_AUTHN_LEVEL = "authentication.level";

  /**
   * Name of the configuration property that should contain the name of the default
   * users repository reading manager service. Also can be used as an obligatory name.
   */
  public static final String USERS_MANAGER_READ = "users.manager.read";

  /**
   * Name of the configuration property that should contain the name of the default
   * users repository writing manager service.
   */
  public static final String USERS_MANAGER_WRITE = "users.manager.write";

  /**
   * Name of the configuration property that should contain the name of the ticket
   * helper object service to be used.
   *
   * @see mellano.uams.auth.UamsTicketHelper
   */
  public static final String PN_TICKET_HELPER = "ticket.helper";

  /**
   * Name of the configuration property containing the login operations work mode.
   */
  public static final String PN_READONLY = "readonly";

  /**
   * Name of the configuration property containing the delay value in seconds that
   * should be to be undergone by login op. in case of credentials rejection.
   */
  public static final String PN_REJECT_DELAY = "rejectDelay";

  /**
   * Name of the configuration property in service parameters of the UAMS
   * Crypto Service used to calculate digest value of a given credentials.
   */
  public static final String UAMS_DIGEST_SERVICE = "digest.service";

  // Variables with default values
  protected boolean DEFAULT_READONLY = false;
  /**
   * In seconds. init multiplies the configured value by 1000 for Thread.sleep, so this default of
   * 1 becomes a 1000 ms pause and a setting of 3 becomes 3000 ms.
   */
  protected int DEFAULT_REJECT_DELAY = 1;
  protected int DEFAULT_AUTH_LEVEL = 0;

  // Variables
  protected UamsObjectManager defaultReadManager = null;
  protected UamsObjectManager defaultWriteManager = null;
  protected UamsEncryptionService digestService = null;
  protected boolean readOnly;
  /**
   * Milliseconds, already multiplied by 1000 in init. Every rejection path that sleeps uses it
   * before returning.
   */
  protected int rejectDelay;
  protected Object m_secret;
  protected int authLevel;

  protected UamsTicketHelper ticketHelper = null;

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

    String rManagerName = props.getString(USERS_MANAGER_READ, null);

    // Default reading manager setting
    if (rManagerName == null) {
      throw new UamsConfigurationException("Not configured: users.manager.read");
    }
    // The read manager is required, and a configured name that does not resolve fails init. The
    // write manager below is optional.
    defaultReadManager = (UamsObjectManager)mgmtCtx.lookup(rManagerName);
    if (defaultReadManager == null) {
      throw new UamsOperationException("Default read users manager not found: " + rManagerName);
    }

    // Default writing manager setting
    String wManagerName = props.getString(USERS_MANAGER_WRITE, null);
    if (wManagerName != null) {
      defaultWriteManager = (UamsObjectManager)mgmtCtx.lookup(wManagerName);
      if (defaultWriteManager == null) {
        throw new UamsOperationException("Writing users manager service not found: " +
          wManagerName);
      }
    } else {
      // Pick default read manager by default
      defaultWriteManager = defaultReadManager;
    }

    // A ticket helper is required, because ticket and impersonation logins are validated through
    // it.
    String tickHelper = props.getString(PN_TICKET_HELPER, null);
    if (tickHelper == null) {
      throw new UamsConfigurationException("Service " + PN_TICKET_HELPER + " was not configured.");
    }
    ticketHelper = (UamsTicketHelper)mgmtCtx.lookup(tickHelper);
    if (ticketHelper == null) {
      throw new UamsConfigurationException("Service " + tickHelper + " was not found.");
    }

    // Negative login result delay in seconds
    rejectDelay = 1000 * props.getInt(PN_REJECT_DELAY, DEFAULT_REJECT_DELAY);
    readOnly = props.getBoolean(PN_READONLY, DEFAULT_READONLY);
    authLevel = props.getInt(PN_DEFAULT_AUTHN_LEVEL, DEFAULT_AUTH_LEVEL);

    // Obtaining a reference to the UamsEncryptionService
    digestService = (UamsEncryptionService) mgmtCtx.lookup(
        props.getString(UAMS_DIGEST_SERVICE, UAMS_DIGEST_SERVICE));
    if (digestService == null) {
      throw new UamsOperationException("Not configured: " + UAMS_DIGEST_SERVICE);
    }
  } // init

  /**
   * Terminates the service.
   *
   * @exception UamsOperationException.
   */
  public void terminate() throws UamsOperationException {

    super.terminate();

    defaultReadManager = null;
    defaultWriteManager = null;

    ticketHelper = null;

  } // terminate


  /**
   * Creates service instance to be used by the framework.
   *
   * @return created service instance.
   * @exception UamsOperationException.
   */
  protected UamsService createService() throws UamsOperationException {

    // When tracing is on, the subclass that logs method entry and exit is handed out instead.
    if (toTrace)
      return new TraceAuthStep();

    return new AuthStep();
  } // createService

  // -----------------------------------------------------------------------------------

  /**
   * The AuthStep class of the AuthStepModule class.
   */
  protected class AuthStep extends AbstractStep {

    // Flag name for "impersonation" value in login context
    private String impersonationFlag = "auth.impersonation";

    /**
     * Default constructor.
     */
    protected AuthStep() {
      super();
    }

    /**
     * This sigle login access point
     * @param ctx - a reference to programmatic context of the container (factory).
     * @param loginData login input data.
     * @return success login result as UaMSPResponse object.
     */
    public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData loginData) {

      // Used variables
      String userName = (String) getSharedState(ctx).get("login.username");
      // Bit 4 of the requested flags marks impersonation. It blocks the credential change below,
      // and it makes checkCredentials verify a ticket instead of the stored credentials.
      boolean isImpersonation = (loginData.getRequestedFlags() & UamsLoginInputData.IMPERSONATE) != 0;
      UamsCredential newCred = null; // user's new credentials to be applied
      UamsUser user;

      // firstly, if needed, let's pick new credentials from login data
      {
        if ((loginData.getRequestedFlags() & UamsLoginInputData.SET_CREDENTIALS) != 0
            && !isImpersonation) { // Changing credentials is not allowed in impersonation mode
          // The new credential is either the input data itself or, for a Hashtable, its
          // "new_credential" entry.
          Object inData = loginData.getIndata(); // the new credentials received from login service
          if (inData instanceof UamsCredential) {
            newCred = (UamsCredential)inData;
          }
          if (inData instanceof Hashtable) {
            newCred = (UamsCredential)((Hashtable)inData).get("new_credential");
          }

          // A credential change was requested but nothing usable was supplied. This fails with
          // status 3 before the user is read, so no reject delay applies.
          if (newCred == null) {
            UamsVerificationException vex =
              new UamsVerificationException(100004);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, vex);
            return new SPResponse(setStatus(ctx, 3), vex);
          }
        }
      }

      UamsObjectManager uor = defaultReadManager;
      UamsObjectManager uor2write = defaultWriteManager;

      // Let's get the user for the given user name
      try {
        // Only UamsNotFoundException gets the reject delay and status 4. Any other failure while
        // reading the user ends immediately with status 3.
        user = getUser(userName, loginData, ctx);
      } catch (UamsNotFoundException e) {
        // On failed login operation we should pause the thread for some time
        try {
          Thread.sleep(rejectDelay);
        } catch (InterruptedException ie) {
          String[] msgArgs = {"Sleeping thread interrupted"};
          DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
            new UamsOperationException(100002,
                                         msgArgs, ie));
        }
        // Set login status to fail and return new response object used as reason
        setUserStatus(ctx, 0L);
        if (toTrace)
          DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, e.getMessage());
        return new SPResponse(setStatus(ctx, 4),
          new AuthReason(0L));
      } catch (UamsException e) {
        String[] msgArgs = {"get user " + userName};
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE,
          new UamsOperationException(100031, msgArgs, e));
        return new SPResponse(setStatus(ctx, 3), e);
      } catch (Exception e) {
        String[] msgArgs = {"get user " + userName};
        UamsOperationException ue = new UamsOperationException(100031,
          msgArgs, e);
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ue);
        return new SPResponse(setStatus(ctx, 3), ue);
      }

      long userFlags = user.flagsToLong();

      int credentialsChecked;

      // Reject the login if the user's account carries flag 2.
      if (user.getFlags(UamsUser.ACCOUNT_LOCKED)) {
        // On failed login operation we should pause the thread for some time
        setStatus(ctx, 4);
        setUserStatus(ctx, 2L);

        getSharedState(ctx).put(impersonationFlag, isImpersonation);

        getSharedState(ctx).put("login.user.status", new Long(userFlags));

        try {
          Thread.sleep(rejectDelay);
        } catch (InterruptedException e) {
          String[] msgArgs = {"Sleeping thread interrupted"};
          DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
            new UamsOperationException(100002,
                              msgArgs, e));
        }
        // Set login status to fail and return new response object used as reason
        AuthReason reason = new AuthReason(2L);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
          "Account of user " + userName + ": " + reason.getMessage());
        return new SPResponse(ctx, reason);
      }

      // Check credentials
      try {
        // Result codes: 0 accepted, 1 credentials expiring, 2 wrong credentials, 4 and 8 rejected
        // with a CredReason, 16 credential type mismatch. Any other value falls into the generic
        // rejection below.
        credentialsChecked = checkCredentials(loginData, userName, user, isImpersonation);
      } catch (UamsException e) {
        String[] msgArgs = {"user " + userName};
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE,
          new UamsOperationException(700017, msgArgs, e));
        return new SPResponse(setStatus(ctx, 3), e);
      }

      // Check results 4 and 8 reject the login with the credential reason.
      if (credentialsChecked == 4 || credentialsChecked == 8) {
        // On failed login operation we should pause the thread for some time
        setStatus(ctx, 4);
        setUserStatus(ctx, 0L);

        getSharedState(ctx).put(impersonationFlag, new Boolean(isImpersonation));
        // For codes 4 and 8 the stored flags are reported with bit 0x200 added.
        getSharedState(ctx).put("login.user.status", new Long(userFlags | 0x200L));

        try {
          Thread.sleep(rejectDelay);
        } catch (InterruptedException e) {
          String[] msgArgs = {"Sleeping thread interrupted"};
          DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
            new UamsOperationException(100002,
                              msgArgs, e));
        }
        // Set login status to fail and return new response object used as reason
        CredReason reason = new CredReason(credentialsChecked);
        if (toTrace)
          DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
            "User " + userName + ": " + reason.getMessage());
        return new SPResponse(ctx, reason);
      }

      // If credentials are not consisted then reject the login.
      if (credentialsChecked != 0 && credentialsChecked != 1) {
        // On failed login operation we should pause the thread for some time
        setStatus(ctx, 4);
        setUserStatus(ctx, 0L);

        getSharedState(ctx).put(impersonationFlag, new Boolean(isImpersonation));

        // Code 16 is reported through bit 0x80 on the stored flags. Every other rejected code is
        // reported as a wrong password value instead.
        if (credentialsChecked == 16) {
          // Credential type mismatch
          getSharedState(ctx).put("login.user.status", new Long(userFlags | 0x80L));
        } else {
          getSharedState(ctx).put("login.user.status", new Long(userFlags));
          getSharedState(ctx).put("login.wrong.password.value", new Boolean(true));
        }

        try {
          Thread.sleep(rejectDelay);
        } catch (InterruptedException e) {
          String[] msgArgs = {"Sleeping thread interrupted"};
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE,
            new UamsOperationException(100002,
                              msgArgs, e));
        }
        // Set login status to fail and return new response object used as reason
        if (toTrace)
          DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
            "Credentials of user " + userName + ": " + new CredReason(credentialsChecked).getMessage());
        return new SPResponse(ctx, new AuthReason(ctx.getUserStatus()));
      }

      // Credentials are expiring: new credentials not provided and are needed for future
      // succeeded login, set corresponding flag in the user status and inform client
      if (credentialsChecked == 1 && newCred == null) {
        setUserStatus(ctx, userFlags | 0x200L);
        if (toTrace)
          DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Credentials of user " + userName +
            ": continue needed ," +
            (new CredReason(credentialsChecked)).getMessage());
        return new SPResponse(setStatus(ctx, 2),
          new CredExpiredRespAdditionalData());
      }

      if (newCred != null) {
        user.setCredentials(newCred);

        // Applying credentials is the last thing to make it comletely operable
        user.clearFlags(2048L);

        user.flagsToLong();

        try {
          // Writes go through the write manager, which is the read manager unless
          // users.manager.write is configured.
          uor2write.setObject(m_secret, user);
        } catch (UamsOptimisticLockException ole) {
          // Set login status to fail and return new response object used as reason
          setUserStatus(ctx, 0L);
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, "User " + userName
            + ": " + (new OptimisticLockReason()).getDefaultMessage());
          // An optimistic-lock conflict on the write fails with status 3 and no reject delay.
          return new SPResponse(setStatus(ctx, 3),
                                  new OptimisticLockReason());
        } catch (UamsVerificationException uve) {
          // A verification failure is not a rejection: status 2 asks the client to continue, with
          // bit 0x100 added to the user status.
          setUserStatus(ctx, userFlags | 0x100L);
          if (toTrace)
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "User " + userName +
                         " did not pass a consistency verification: continue needed");
          return new SPResponse(setStatus(ctx, 2),
                                  new CredChangeNotVerifiedAdditionalData());
        } catch (UamsException e) {
          String[] msgArgs = {"set user object"};
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE,
            new UamsOperationException(100002, msgArgs, e));
          return new SPResponse(setStatus(ctx, 3), e);
        } catch (Exception e) {
          String[] msgArgs = {"set user object"};
          UamsOperationException ue = new UamsOperationException(100002,
            msgArgs, e);
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, ue);
          return new SPResponse(setStatus(ctx, 3), ue);
        }

        // the status reported below is the one after the change
        userFlags = user.flagsToLong();
      }

      // If an impersonation mode then perform an access check
      // If the access check fails reject the login
      if (isImpersonation && !checkImpersonationAccess(ctx, loginData)) {
        try {
          Thread.sleep(rejectDelay);
        } catch (InterruptedException e) {
          String[] msgArgs = {"Sleeping thread interrupted"};
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE,
            new UamsOperationException(100002,
                        msgArgs, e));
        }
        String[] msgArgs = {user.getName()};
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE,
          new UamsSecurityException(100003, msgArgs));
        return new SPResponse(setStatus(ctx, 4),
                                new ImpersonationCheckReason());

      }

      // Success: status 1, the configured authentication level, and the impersonation mode are all
      // recorded in the context.
      setStatus(ctx, 1);
      // Save the user status to the login context
      // And set user as authenticated
      setAuthLevel(ctx, authLevel);
      // userFlags holds the flags as fetched, or as they are after a credential change above, and
      // replaces any user status set earlier in this call.
      setUserStatus(ctx, userFlags);

      // Save the login mode as impersonation to the login context
      getSharedState(ctx).put(impersonationFlag, new Boolean(isImpersonation));
      return new SPResponse(ctx, null);
    } // login

    /**
     * Checks the login credentials of the given user.
     * @param loginData information for login operation to be completed.
     * @param userName user name to be checked
     * @param user the user object for the given user name.
     * @param isImpersonation whether the login operation is the impersonation one.
     * @return the credential check result.
     */
    protected int checkCredentials (UamsLoginInputData loginData, String userName,
    UamsUser user, boolean isImpersonation) throws UamsException {
      int credentialsChecked;

      // Checking user's credentials obtained from outside
      if (isImpersonation || (loginData.getRequestedFlags() & UamsLoginInputData.TICKET_VERIFY) != 0) {
        // User ticket obtained from outside is to be verified instead of the
        // credentials stored in the repository
        if (!(loginData.getCredential() instanceof UamsTicketCredential)) {
          if (toTrace)
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "No ticket credential given for user " + userName);
          return 2;
        }
        UamsTicketCredential ticketCredential = (UamsTicketCredential)loginData.getCredential();
        String ticket = ticketCredential.getTicket();
        if (!ticketHelper.isValid(m_secret, ticket)) {
          if (toTrace)
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, new UamsSecurityException(1700004, new String[] {ticket}));
          return 2;
        }
        // Verify that the ticket's principal matches the given user name
        if (!isImpersonation) {
          // With impersonation the ticket principal is not compared with the requested user name.
          if (!ticketHelper.getPrincipalName(m_secret, ticket).equals(userName)) {
            if (toTrace)
              DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, new UamsSecurityException(800002));
            return 2;
          }
        }
        // The ticket path returns 0 here directly, so it never reaches the 0x200/0x800 expiry
        // check at the end: code 1 cannot come from a ticket login.
        return 0;
      } else {
        UamsCredential crs = user.getCredentials();
        UamsCredential ldc = loginData.getCredential();

        // A password given at login is rejected with 16 when the stored credential is of neither
        // password nor digest type. Other given types fall through to user.checkCredentials.
        if (!(crs instanceof UamsPasswordCredential)
            && !(crs instanceof UamsDigestCredential)
            && !(crs instanceof DigestCredential)) {
          // A password given at login cannot be checked against stored
          // credentials of another type
          if (ldc instanceof UamsPasswordCredential) {
            if (toTrace)
              DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Credential type of user " + userName +
                                                  " is " + UamsPasswordCredential.class.getName());

            return 16;
          }
        } else if (ldc instanceof ClientTokenCredential) {
          // The stored credential is of password type, but the credential given
          // to login is of client-token type
          if (toTrace)
            DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Credential type of user " + userName +
                                               " is " + ClientTokenCredential.class.getName());

          return 16;
        }

        // The stored value is a digest, so the clear-text password is encrypted with the stored
        // crypto resource and the result compared as a string. getBytes() uses the platform
        // default charset, so the result matches only under the charset the stored digest was
        // built with.
        if ((crs instanceof UamsDigestCredential)
            && (ldc instanceof UamsPasswordCredential))
        {
          // Digest case: here the clear-text password
          // is to be encripted with the uams encription
          // service, and the result must be
          // equal to the previously stored digest value
          UamsEncryptionService srv = digestService;
          byte[] mdata = ((UamsPasswordCredential)ldc).getPassword().getBytes();
          String rid = ((UamsDigestCredential)crs).getCryptoResource();
          String digest = ((UamsDigestCredential)crs).getDigest();
          if (!srv.encryptMsg(m_secret, rid, mdata).equals(digest))
          {
            if (toTrace)
              DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Digest form of credentials for user " + userName +
                                                  " is not equal to the stored in repository");

            return 2;
          }
          credentialsChecked = 0;
        } else {
          if (!user.checkCredentials(loginData.getCredential())) {
            if (toTrace)
              DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "Wrong credentials for user " + userName);

            return 2;
          }
          credentialsChecked = 0;
        }
      }

      // Reached only after a password, digest or other stored-credential check succeeded. Either
      // bit 0x200 or 0x800 turns the result into 1.
      long userFlags = user.flagsToLong();

      // Here we are acting so if the user's password is expired.
      if (((userFlags & 0x200L) != 0)
          || ((userFlags & 0x800L) != 0)) {
        if (toTrace)
          DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE,
                   "Credentials expired for user " + userName);
        return 1;
      }
      return credentialsChecked;
    } // checkCredentials


    protected boolean checkImpersonationAccess(StepLoginContext ctx,
                                               UamsLoginInputData loginData) {
      return false;
    }

    public boolean logout(String ticket, Map state) {
      // Nothing is held per login, so logout always reports success.
      return true;
    }

    /**
     * Gets the user for the provided user name from the default reading manager.
     * @param userName user name to be looked up
     * @param loginData information for login operation to be completed.
     * @return user object for the given user name.
     */
    protected UamsUser getUser(String userName, UamsLoginInputData loginData,
                                  StepLoginContext ctx) throws UamsException {
      // Only the user name is used here. The other arguments are available to overriding steps.
      return (UamsUser)defaultReadManager.getObject(m_secret, userName);
    } // getUser

  } // AuthStep

  // -----------------------------------------------------------------------------------

  /**
   * Inner override class with trace facilities.
   */
  protected class TraceAuthStep extends AuthStep {

    /**
     * Default constructor.
     */
    protected TraceAuthStep() {
      super();
    }

    /**
     * Gets the user for the provided user name.
     * Implementation of the method performs tracing of the user object obtained from the repository.
     * @param userName user name to be looked up
     * @param loginData information for login operation to be completed.
     * @return user object for the given user name.
     */
    protected UamsUser getUser(String userName, UamsLoginInputData loginData,
                                  StepLoginContext ctx) throws UamsException {
      // The exit trace is skipped when super.getUser throws, because the exception propagates
      // before it.
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable argsTab = new Hashtable();
        argsTab.put("userName", (userName == null) ? "null" : userName);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", argsTab);
      }

      UamsUser returnObject = super.getUser(userName, loginData, ctx);

      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable argsTab = new Hashtable();
        argsTab.put("returnObject", (returnObject == null) ? "null" : returnObject);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", argsTab);
      }

      return returnObject;

    } // getUser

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

      // All login logic runs in AuthStep. This wrapper only logs the arguments and the result.
      UamsLoginSPResponse returnObject = super.login(ctx, loginData);

      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable argsTab = new Hashtable();
        argsTab.put("returnObject", (returnObject == null) ? "null" : returnObject);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", argsTab);
      }

      return returnObject;
    }

    /**
     * The logout access point. All the login modules should "logout".
     * Implementation of the method performs tracing of the incoming arguments (ticket and login context)
     * and returned values.
     * @param ticket user ticket
     * @param shared Map of the parameters to register logging.
     * @return status of the success logout operation.
     */
    public boolean logout(String ticket, Map shared) {
      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable argsTab = new Hashtable();
        argsTab.put("ticket", (ticket == null) ? "null" : ticket);
        argsTab.put("state", (shared == null) ? "null" : shared);
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method entry", argsTab);
      }

      // Delegates to AuthStep.logout, which always returns true.
      boolean returnObject = super.logout(ticket, shared);

      if (DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE)) {
        Hashtable argsTab = new Hashtable();
        argsTab.put("returnObject", new Boolean(returnObject));
        DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_LOGIN_SERVICE, "method exit", argsTab);
      }
      return returnObject;
    } // logout

  } // TraceAuthStep

} // AuthStepModule

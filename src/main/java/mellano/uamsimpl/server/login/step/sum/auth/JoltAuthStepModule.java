/*
 * Authenticates one login step against JOLT services: init reads the module settings and looks up
 * an object factory and a JoltAccessService in the management context, and createService hands out
 * a new JoltAuthStep that reads those settings through its enclosing module. In login, when a new
 * credential is supplied, the step first verifies the old password and calls the change-password
 * service. It then verifies the user, reading a system date and then calling the verify-user
 * service with it. The step reads indicator bytes from the result, builds a UamsUser and collects
 * environment arrays, paging through further results when enabled, and stores everything in the
 * shared state. init must run before any step logs in, and terminate drops the JOLT reference.
 */
package mellano.uamsimpl.server.login.step.sum.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.server.sum.storage.SumCredential;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.login.sum.SumCngPwdReason;
import mellano.uamsimpl.shared.login.sum.SumNoMoreSessReason;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

/**
 * Authentication step module using JOLT services.
 */
public class JoltAuthStepModule extends AbstractStepModule
{
  /**
   * Configuration keys read by init; the jolt.access and object.factory values are names looked up
   * in the management context, and init throws a configuration exception when a name is absent or
   * its lookup returns null.
   */
  public static final String PN_JOLT_ACCESS         = "jolt.access";
  public static final String PN_DEFAULT_AUTHN_LEVEL = "authentication.level";
  public static final String PN_OBJECT_FACTORY      = "object.factory";
  /**
   * configuration parameter, read-only mode flag.
   * Default to false.
   */
  public static final String PN_READONLY            = "readonly";

  /**
   * configuration parameter, an integer parameter indicting the number of
   * seconds to delay upon failed login attempt.
   * The default value is 1 second.
   */
  public static final String PN_REJECT_DELAY        = "rejectDelay";

  /**
   * When this flag is true, getSumUser adds PAGE and PAGESIZE fields, without the field prefix,
   * and login requests further pages of environment data.
   */
  public static final String PN_USE_PAGINATION      = "use.pagination";


  /**
   * Fallback values passed to the config getters in init; they are instance fields, so a subclass
   * can assign other values before init reads them. PAGE_SIZE is sent with every verify request
   * and is the divisor for the page count.
   */
  protected boolean   DEFAULT_PAGINATION    = true;
  protected boolean   DEFAULT_READONLY      = false;
  protected int       DEFAULT_REJECT_DELAY  = 1;
  protected int       DEFAULT_AUTH_LEVEL    = 0;
  protected int       PAGE_SIZE             = 50;

  /**
   * Settings filled by init and read by every JoltAuthStep, which as an inner class shares this
   * module's fields.
   */
  protected boolean   readOnly;
  /**
   * Held in milliseconds: init multiplies the configured seconds by 1000, so the default of 1
   * gives a 1000 ms sleep on each rejection.
   */
  protected int       rejectDelay;
  protected Object    m_secret;
  protected int       authLevel;
  protected UamsObjectFactory  factory = null;

  // various configuration parameters.
  protected boolean  usePagination;
  /**
   * Prepended to nearly every JOLT field name, e.g. with prefix "X_" the operator field becomes
   * "X_OPERATOR_ID".
   */
  protected String   prefix = "";
  /**
   * After init this holds the byte 'Y' or 'N' from the "useid" flag; setNewCred sends it as USEID,
   * and getUseUserId uses it as its final fallback.
   */
  protected Byte     useId  = null;
  protected boolean  includeUseId = true;
  /**
   * Field name, before the prefix, of the lock indicator read from the verify result; it is read
   * only while checkLockind is true and defaults to "LOCKIND".
   */
  protected String   lockind = null;
  protected boolean  checkLockind = true;
  /**
   * When true, passwords come from the shared-state keys "cryp.pwd" and "cryp.new.pwd" instead of
   * the credential objects; init reads "cryp.flag" with a default of true, which replaces this
   * field's initial false.
   */
  protected boolean  useEncr = false;
  /**
   * When checkMoreSess is true, an 'N' in the field named by moreSessInd ends the login with a
   * SumNoMoreSessReason.
   */
  protected boolean  checkMoreSess = false;
  protected String   moreSessInd   = null;

  /**
   * Parsed by Byte.parseByte in init, so a non-numeric value or one outside -128..127 makes init
   * throw NumberFormatException.
   */
  protected byte     transactionMode;

  /**
   * Sent as OPERATOR_ID in every JOLT request made by the step.
   */
  protected int       operatorId;
  protected String    applicationId;

  // GetSystemDateService constants
  protected String   gnGtSystDtName = null;

  // VerifyUserService constants
  protected String   gnVerUserName = null;

  // ChangePasswordService constants
  protected String   gnChgPassName = null;

  /**
   * Set by init and cleared by terminate; every service call in the step goes through it, so login
   * needs init to have run and terminate not yet.
   */
  protected JoltAccessService joltAccess;

  /**
   * Overridden method; no module descriptor is provided.
   */
  public UamsModuleDescriptor introduce()
  {
    // Callers receive null rather than a descriptor.
    return null;
  }

  /**
   * Initializes the module. This method initializes internal modules
   * state in response to the configuration and the server managment
   * context.
   *
   * @param context               the server managment context.
   * @param config                the module configuration.
   * @throws UamsConfigurationException if the configuration has
   *                                   wrong values.
   */
  public void init(UamsModuleManagmentContext context,
                   UamsConfigProperties config)
         throws UamsOperationException
  {
    // The base module is initialized before any of this module's own settings are read.
    super.init(context, config);

    // The factory name has no default, so a missing entry stops init at once.
    String factory_name = config.getString(PN_OBJECT_FACTORY, null);
    if (factory_name == null)
      throw new UamsConfigurationException("Object factory is not configured: " +
                                           PN_OBJECT_FACTORY);

    // The cast is unchecked, so a context entry of another type fails with ClassCastException
    // rather than a configuration exception.
    factory = (UamsObjectFactory)context.lookup(factory_name);
    if (factory == null)
      throw new UamsConfigurationException("Object factory was not found: " +
                                           factory_name);


    // For example, a rejectDelay setting of 3 gives 3000 ms.
    rejectDelay = 1000 * config.getInt(PN_REJECT_DELAY,
                                    DEFAULT_REJECT_DELAY);

    readOnly = config.getBoolean(PN_READONLY,
                                 DEFAULT_READONLY);

    authLevel = config.getInt(PN_DEFAULT_AUTHN_LEVEL,
                              DEFAULT_AUTH_LEVEL);

    usePagination = config.getBoolean(PN_USE_PAGINATION,
                                            DEFAULT_PAGINATION);


    // The transaction mode, operator id and application id each fall back to a built-in default
    // when not configured.
    transactionMode = Byte.parseByte (config.getString ("transactionMode", "79"));
    operatorId = config.getInt ("operatorid", 8267);
    applicationId = config.getString ("appid", "UAMS");

    prefix = config.getString("fieldprefix", "");
    // The boolean setting is stored as the byte 'Y' or 'N', the form the JOLT USEID field takes.
    if (config.getBoolean ("useid", false) == true )
      useId = new Byte ((byte)'Y');
    else
      useId = new Byte ((byte)'N');

    // When include.useid is false, the USEID field is left out of both the verify and the
    // change-password requests.
    includeUseId = config.getBoolean("include.useid", true);
    lockind = config.getString("param.lockind", "LOCKIND");
    checkLockind = config.getBoolean("check.param.lockind", true);
    useEncr      = config.getBoolean("cryp.flag", true);
    checkMoreSess = config.getBoolean("check.more.sess", false);
    moreSessInd   = config.getString ("more.sess.paramname", "MORESESSIND");
    // Service names for the system-date, verify-user and change-password calls, each with a
    // default name.
    gnGtSystDtName = config.getString ("gtsystdt.servicename", "seGtSystDt00");
    if (gnGtSystDtName == null)
      throw new UamsOperationException("GtSystDtName Tuxedo Service Name not defined");
    gnVerUserName = config.getString ("veruser.servicename", "seVerUser00");
    if (gnVerUserName == null)
      throw new UamsOperationException("VerUserName Tuxedo Service Name not defined");
    gnChgPassName = config.getString ("chgpass.servicename", "seChgPass00");
    if (gnChgPassName == null)
      throw new UamsOperationException("ChgPassName Tuxedo Service Name not defined");

    // look up the JOLT access service
    String nsName_Jolt = config.getString(PN_JOLT_ACCESS, null);
    if (nsName_Jolt == null)
      throw new UamsConfigurationException ("Service " +
                                            PN_JOLT_ACCESS + " was not configured.");
    // As with the factory, the cast is unchecked and a null lookup result is reported as a
    // configuration error.
    joltAccess = (JoltAccessService)context.lookup(nsName_Jolt);
    if (joltAccess == null)
      throw new UamsConfigurationException ("JoltAccessService " +
                                            nsName_Jolt + " was not found.");
  }

  /**
   * Creates new, unique service instance, to be used for particular
   * step. The default implementation always create new service.
   *
   * @return a new service instance for managed step.
   */
  protected UamsService createService ()
  {
    // Each call yields a fresh step bound to this module instance, so all steps share its
    // configuration and JOLT access.
    return new JoltAuthStep();
  }

  /**
   * Overridden method to release the JOLT access service.
   */
  public void terminate()
    throws UamsOperationException
  {
    // The base class terminates first; afterwards the step can no longer make JOLT calls.
    super.terminate();

    joltAccess = null;
  }

  /**
   * An extension for the authentication step.
   */
  protected class JoltAuthStep extends AbstractStep
  {
    /**
     * Shared-state key under which login records whether impersonation was requested, on success
     * and on the blocked, expired and no-more-session outcomes.
     */
    private String     impersonationFlag = "auth.impersonation";

    protected JoltAuthStep()
    {
      super();
    }

    /**
     * Encode password for storage.
     */
    protected String encodePassword(String password)
              throws UamsOperationException
    {
      // Encodes the password's bytes in the platform default charset with NonRFCBase64; login
      // stores the result under "sum.user.password". A null password throws NullPointerException.
      return NonRFCBase64.encode(password.getBytes());
    }

    /**
     * Makes two JOLT calls in order: the system-date service supplies SYSTEM_DATE, which is then
     * sent as RUN_DATE to the verify-user service, whose result is returned for login to read
     * indicators from.
     */
    public JoltResult getSumUser (String password, String username, boolean useUserId,
                                  int pageNumber, int pageSize) throws UamsException
    {
      JoltDataSet inData;
      JoltResult outData;
      JoltResult result = null;

      JoltDataSet joltDataSet_VerifyUser = null;

      // A reply without SYSTEM_DATE yields an empty run date rather than an error.
      inData = new JoltDataSet (gnGtSystDtName);
      inData.addInt (prefix + "OPERATOR_ID", operatorId);
      inData.addByte (prefix + "TRANSACTION_MODE", transactionMode);

      outData = joltAccess.callService (gnGtSystDtName, inData);
      String runDate = outData.getStringDef (prefix + "SYSTEM_DATE", "");

      //validate the user
      try
      {
        joltDataSet_VerifyUser = new JoltDataSet (username + password);
        joltDataSet_VerifyUser.addInt (prefix + "OPERATOR_ID", operatorId);
        joltDataSet_VerifyUser.addByte (prefix + "TRANSACTION_MODE", transactionMode);
        joltDataSet_VerifyUser.addString (prefix + "RUN_DATE", runDate);
        // Here USEID reflects the per-login useUserId argument, whereas setNewCred sends the
        // configured useId.
        if (includeUseId == true)
        {
          if (useUserId == true)
            joltDataSet_VerifyUser.addByte (prefix + "USEID", (byte)'Y');
          else
            joltDataSet_VerifyUser.addByte (prefix + "USEID", (byte)'N');
        }
        joltDataSet_VerifyUser.addString (prefix + "USERPASSWORD", password);
        // A non-numeric username such as "abc" throws NumberFormatException, which the catch below
        // turns into BadUserIdException; login treats that as a rejection and applies the delay.
        if (useUserId == true)
          joltDataSet_VerifyUser.addInt (prefix + "USERID", Integer.parseInt(username));
        else
          joltDataSet_VerifyUser.addString (prefix + "USER_SHORT_NAME", username);
        // PAGE and PAGESIZE are added without the field prefix, unlike the other fields.
        if (usePagination == true) {
          joltDataSet_VerifyUser.addInt("PAGE", pageNumber);
          joltDataSet_VerifyUser.addInt("PAGESIZE", pageSize);
        }
        result = joltAccess.callService
                                        (gnVerUserName, joltDataSet_VerifyUser);

      }
      catch (NumberFormatException nfe)
      {
        // bad user id
        String[] args = {username, gnVerUserName};
        // The exception carries the username and the verify service name, and it is logged before
        // being thrown.
        BadUserIdException e = new BadUserIdException(100018,
                                                      args);
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
        throw e;
      }

      return result;
    }

    /**
     * Calls the change-password service with the new password for the numeric user id given in
     * value. The password comes from the "cryp.new.pwd" entry of in_data when encryption is on, or
     * otherwise from the credential.
     */
    public JoltResult setNewCred (UamsCredential cred, String username,
                                  Hashtable in_data, int value)
      throws UamsVerificationException, UamsException
    {
      String credstr = null;

      // Login passes its shared state as in_data, so the encrypted new password must already be in
      // the shared state under "cryp.new.pwd".
      if (useEncr == true)
        credstr = (String)in_data.get("cryp.new.pwd");
      else
        {
          UamsPasswordCredential ref = (UamsPasswordCredential)cred;
          if ( (ref instanceof UamsPasswordCredential) == false )
          {
            // no credential object provided.
            String[] args = {username, gnVerUserName};
            UamsVerificationException e =
               new UamsVerificationException(100005,
                                             args);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
            throw e;
          }

          // Without encryption, the plain new password is read from the password credential.
          credstr = ref.getPassword();
        }

      JoltDataSet joltDataSet_ChangePasswords = null;
      joltDataSet_ChangePasswords = new JoltDataSet (gnChgPassName);
      // This request is marked non-cacheable, while the other requests here keep the data set's
      // default.
      joltDataSet_ChangePasswords.setCacheable(false);
      joltDataSet_ChangePasswords.addInt (prefix + "OPERATOR_ID", operatorId);
      joltDataSet_ChangePasswords.addByte (prefix + "TRANSACTION_MODE", transactionMode);
      // Sends the configured useId, not the per-login choice made by getUseUserId.
      if (includeUseId == true)
        joltDataSet_ChangePasswords.addByte (prefix + "USEID", useId.byteValue());
      joltDataSet_ChangePasswords.addString (prefix + "USERPASSWORD", credstr);
      // The value is computed by login, either from the username or from the USERID field of the
      // verify result.
      joltDataSet_ChangePasswords.addInt (prefix + "USERID", value);

      return joltAccess.callService (gnChgPassName,
                                                  joltDataSet_ChangePasswords);
    }

    /**
     * Overridden method to perform the authentication. When a new
     * credential is requested, the password is changed first; the user
     * is then verified against the JOLT service and the user object,
     * environment arrays and status are stored in the shared state.
     *
     * @param context the authentication data context.
     * @param input   the supplied input data.
     * @return the login step server response.
     */
    public UamsLoginSPResponse login(StepLoginContext context,
                                     UamsLoginInputData input)
    {
      String            username;
      Hashtable         in_data;
      Hashtable         sharedState;
      boolean           impersonation;
      JoltResult        sumUser;
      JoltResult        result;
      UamsProperties   properties;

      // The username must already be in the shared state under "login.username"; this step does
      // not take it from the input.
      username = (String)getSharedState(context).get("login.username");

      in_data = null;
      sumUser = null;
      result = null;

      //to hold the new credential object for a password change
      UamsCredential cred = null;

      // A credential that is not a UamsPasswordCredential is cast to SumCredential below, so login
      // needs one of these two types.
      UamsCredential req_cred = input.getCredential();

      sharedState = getSharedState(context);

      // Decides whether the username is sent as a numeric USERID or as USER_SHORT_NAME; see
      // getUseUserId for the order of precedence.
      boolean use = getUseUserId(sharedState, input);

      //to hold sum user password string
      String credstr;
      String sum_user_pwd = null;
      // Page 0 is the first request; authreason stays 0 in every rejection response built below.
      int pageNumber = 0;
      long authreason = 0;

      if ( req_cred instanceof UamsPasswordCredential )
        credstr = ((UamsPasswordCredential)req_cred).getPassword();
      else
        credstr = ((SumCredential)req_cred).getCredentialString();

      // With encryption on, verification uses the shared-state "cryp.pwd" value rather than the
      // typed password. credstr, or the new password after a change, is what gets stored under
      // "sum.user.password" at the end.
      if (useEncr == true)
        sum_user_pwd = (String)sharedState.get ("cryp.pwd");
      else
        sum_user_pwd = credstr;

      /*
       * impersonation requested?
       */
      impersonation = (input.getRequestedFlags() & UamsLoginInputData.IMPERSONATE) != 0;
      /*
       * Get the additional input data.
       */
      in_data = input.getIndata();

      /*
       * Do we have a usable new credential to change the old one?
       */
      if ((input.getRequestedFlags() & UamsLoginInputData.SET_CREDENTIALS) != 0 &&
          !impersonation)
      {
        // The new credential is read from the "new_credential" key of the input data, and a null
        // in_data leaves cred null.
        if (in_data instanceof UamsCredential)
          cred = (UamsCredential)in_data;
        if (in_data instanceof Hashtable)
          cred = (UamsCredential)(in_data.get(
                                          "new_credential"));

        // With no new credential the request ends with status 3 and a verification exception,
        // before any JOLT call is made.
        if (cred == null)
        {
          // we are not provisioned with new credential value!
          UamsVerificationException e =
            new UamsVerificationException(100004);
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
          return new SPResponse(
                        setStatus(context, 3),
                        e);
        } //END: new credentials provided
      } // END: basic

      /*
       * Requested impersonation is allowed?
       */
      if (impersonation && !checkImpersonationAccess(input))
      {
        // request for impersonation has been refused.
        String[] args = { username };
        // The default checkImpersonationAccess returns false, so any impersonation request ends
        // with status 4 unless a subclass overrides that check.
        UamsSecurityException e =
           new UamsSecurityException(100003, args);
        DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
        return new SPResponse(
                      setStatus(context, 4),
                      e);
      }//end impersonation

      /*
       * Change the password first, if a new credential was supplied.
       */
      if (cred != null)
      {
        try
        {
          // A password change first verifies the current password in sum_user_pwd; only a user who
          // passes every check below reaches the change service.
          sumUser = getSumUser (sum_user_pwd, username, use, pageNumber, PAGE_SIZE);
        }
        catch (BadUserIdException e)
        {
          // invalid sum user id. treat the situation as rejection and apply
          // the delay.
          try
          {
            // Interruption is ignored, so the delay can end early; the rejection response is
            // returned afterwards either way.
            Thread.currentThread().sleep(rejectDelay);
          }
          catch (InterruptedException _ex) { }

          // An unparsable user id gives user status 0 and step status 4.
          context = setUserStatus(context, (long)0);
          return new SPResponse(
                      setStatus(context, 4),
                      new AuthReason(authreason));

        }
        catch (UamsException ie)
        {
          return new SPResponse(
                      setStatus(context, 3),
                      ie);
        }

        // Missing indicators default to a space, which fails the 'Y' tests below, so a reply
        // without USERVALIDIND or PASSVALIDIND is rejected.
        byte userValid = sumUser.getByteDef (prefix + "USERVALIDIND", (byte)' ');
        byte passValid = sumUser.getByteDef (prefix + "PASSVALIDIND", (byte)' ');
        sumUser.getByteDef (prefix + "PASSEXPIREIND", (byte)' ');
        byte lockVal = 'N';
        if (checkLockind == true)
             lockVal = sumUser.getByteDef (prefix + lockind, (byte)' ');

        boolean isPassValid = (passValid == (byte)'Y' ? true : false);
        byte moreSessVal = 'Y';
        if (checkMoreSess == true)
          moreSessVal = sumUser.getByteDef (prefix + moreSessInd, (byte)' ');

        // Example: USERVALIDIND 'Y' with PASSVALIDIND 'N' is rejected after the delay, with user
        // status 2 when the lock value is neither 'N' nor '\0' and 0 otherwise.
        if (userValid != (byte)'Y' || !isPassValid )
        {
          try
          {
            Thread.currentThread().sleep(rejectDelay);
          }
          catch (InterruptedException _ex) { }

          if ((lockVal != 'N') && (lockVal != '\0'))
            // locked out user
            context = setUserStatus(context, 2L);
          else
            context = setUserStatus(context, (long)0);

          return new SPResponse(
                      setStatus(context, 4),
                      new AuthReason(authreason));
        }

        // return lock-out reason
        if (lockVal != 'N')
        {
          // Any lock value other than 'N', including '\0', blocks the change even with a valid
          // password; the response carries user status 2 as its reason.
          setStatus (context, 4);
          setUserStatus (context, 2L);
          getSharedState (context).put(impersonationFlag,
                                       new Boolean(impersonation));
          return new SPResponse (context,
                                 new AuthReason(context.getUserStatus()));
        }

        // This check only runs when checkMoreSess is set; otherwise moreSessVal keeps its initial
        // 'Y'.
        if ( (checkMoreSess == true) && (moreSessVal == 'N') )
        {
          setStatus (context, 4);
          setUserStatus (context, (long)0);
          getSharedState (context).put (impersonationFlag,
                                        new Boolean(impersonation));
          return new SPResponse
            (context, new SumNoMoreSessReason(username));
        }

        // attempt the change of password--
        try
        {
          // When use is true the username already parsed in getSumUser; otherwise USERID comes
          // from the verify result and is 0 when the field is missing.
          int   value = 0;

          if (use == true)
            value = Integer.parseInt (username);
          else
            value = sumUser.getIntDef (prefix + "USERID", 0);

          // The shared state is passed as in_data, so the encrypted new password is read from
          // there.
          result = setNewCred (cred, username, sharedState, value);

          // PASSSUCCIND defaults to 'Y', so only an explicit 'N' counts as a failed change.
          byte pass_succ = result.getByteDef (prefix + "PASSSUCCIND", (byte)'Y');
          if (pass_succ == 'N')
          {
            String failmsg = result.getStringDef (prefix + "ERRMSG", "");

            byte passExists = result.getByteDef (prefix + "PASSEXSTIND", (byte)'Y');
            byte passRule = result.getByteDef (prefix + "PASSRULEIND", (byte)'Y');
            byte passPeriod = result.getByteDef (prefix + "PASSPERIODIND", (byte)'Y');

            // If any of the three indicators is 'Y', and each defaults to 'Y' when missing, the
            // response is status 4 with ERRMSG wrapped in a SumCngPwdReason; status 3 follows only
            // when all three are present and not 'Y'.
            if (passExists == 'Y'|| passRule == 'Y' || passPeriod == 'Y')
            {
              // reset the user status.
              authreason = 0;
              setUserStatus (context, authreason);
              return new SPResponse
                (setStatus(context, 4),
                 new SumCngPwdReason (failmsg + ""));
            }
            else
              return new SPResponse
               ( setStatus(context, 3),
                 new UamsException("Uknown error from CngPass Service"));
          }
          else
            if (useEncr == true)
            {
              // The new encrypted password replaces "cryp.pwd" in the shared state and becomes
              // sum_user_pwd, so the verification that follows uses the new password.
              sum_user_pwd = (String)sharedState.get("cryp.new.pwd");
              getSharedState (context).remove ("cryp.new.pwd");
              getSharedState (context).put ("cryp.pwd", sum_user_pwd);
            }
            else
            {
              // Without encryption, the new credential's password becomes sum_user_pwd for the
              // verification that follows.
              if (cred instanceof UamsPasswordCredential)
                sum_user_pwd = ((UamsPasswordCredential)cred).getPassword();
              else
                sum_user_pwd = ((SumCredential)cred).getCredentialString();
            }
        }
        catch (UamsVerificationException e)
        {
          // Catch order matters here: verification failures give status 4 with
          // CredChangeNotVerifiedAdditionalData, other UamsExceptions give status 3, and any other
          // exception is wrapped in a logged UamsOperationException with status 3.
          authreason = 0;
          setUserStatus(context, authreason);
          return new SPResponse(
                      setStatus(context, 4),
                      new CredChangeNotVerifiedAdditionalData());
        }
        catch (UamsException ie)
        {
          return new SPResponse(
                      setStatus(context, 3),
                      ie);
        }
        catch (Exception e)
        {
          String[] args = { "set user object" };
          UamsOperationException oe =
             new UamsOperationException(100002,
                                        args,
                                        e);
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, oe);
          return new SPResponse(
                      setStatus(context, 3),
                      oe);
        }

      }//end password change

      try
      {
        // After a change this verifies the new password; without a change it is the only
        // verification.
        sumUser = getSumUser (sum_user_pwd, username, use,
                              pageNumber, PAGE_SIZE);
      }
      catch (BadUserIdException e)
      {
        // bad sum user id. treat the situation as rejection and apply
        // delay.
        try
        {
          Thread.currentThread().sleep(rejectDelay);
        }
        catch (InterruptedException _ex) { }

        context = setUserStatus(context, (long)0);
        return new SPResponse(
                    setStatus(context, 4),
                    new AuthReason(authreason));
      }
      catch (UamsException ie)
      {
        return new SPResponse(
                    setStatus(context, 3),
                    ie);
      }

      // check for tokens validity and others.
      byte userValid = sumUser.getByteDef (prefix + "USERVALIDIND", (byte)' ');
      byte passValid = sumUser.getByteDef (prefix + "PASSVALIDIND", (byte)' ');
      // Unlike the change path, the expiry indicator is kept here and feeds the user flags.
      byte passExpired = sumUser.getByteDef (prefix + "PASSEXPIREIND", (byte)' ');
      byte lockVal = 'N';
      if (checkLockind == true)
           lockVal = sumUser.getByteDef (prefix + lockind, (byte) ' ');

      boolean isPassValid = (passValid == (byte)'Y' ? true : false) ;
      byte moreSessVal = 'Y';
      if (checkMoreSess == true)
        moreSessVal = sumUser.getByteDef (prefix + moreSessInd, (byte)' ');

      // The same rejection rule as the change path: the delay, then user status 2 or 0 from the
      // lock value, then status 4.
      if (userValid !=  (byte)'Y' || !isPassValid)
      {
        try
        {
          Thread.currentThread().sleep(rejectDelay);
        }
        catch (InterruptedException _ex) { }

        if ((lockVal != 'N') && (lockVal != '\0'))
          // locked out user
          context = setUserStatus(context, 2L);
        else
          context = setUserStatus(context, (long)0);

        return new SPResponse(
                    setStatus(context, 4),
                    new AuthReason(authreason));
      }

      // build the user flags: 0x200 for an expired password, 2 for a locked user
      long userFlags = 32L;
      // Example: PASSEXPIREIND 'Y' with lock value 'N' gives 32 | 0x200 = 0x220; a missing expiry
      // field reads as a space and also counts as expired.
      if (passExpired != 'N')
        userFlags |= 0x200L;
      if (lockVal != 'N')
        userFlags |= 2L;

      // Blocked is tested before expired, so a locked user whose password has also expired gets
      // the blocked response.
      boolean blocked = (userFlags & 2L) != 0;
      boolean expired = (userFlags & 0x200L) != 0;

      UamsUser user;
      try
      {
        // The user object is created through the configured factory by type id, and a factory
        // failure gives status 3.
        int typeId = factory.getTypeId(UamsUser.class.getName());
        user = (UamsUser)factory.newObject(m_secret, username, typeId);
      }
      catch (UamsException ue)
      {
        return new SPResponse(
                    setStatus(context, 3),
                    ue);
      }
      user.setFlags(userFlags);
      // With encryption on, the stored credential is the shared-state value rather than the typed
      // password.
      user.setCredentials(new UamsPasswordCredential(sum_user_pwd));

      // build user property list
      String fullName = sumUser.getStringDef (prefix + "USERFULLNAME", "");
      properties = new UamsProperties();
      properties.put("sum.user.full.name", fullName);

      // The operator id is the username itself when use is true, or else USERID from the result,
      // which is 0 if missing; it is written to "login.userid" even when the blocked or expired
      // path returns below.
      String operatorIdStr;
      if (use == true)
        operatorIdStr = username;
      else
        operatorIdStr = Integer.toString(sumUser.getIntDef (prefix + "USERID", 0));
      properties.put("sum.operator.id", operatorIdStr);
      getSharedState (context).put ("login.userid", operatorIdStr);
      user.setProperties(properties);

      // A blocked user gets status 4, and the response reason carries the full user flags.
      if (blocked)
      {
        setStatus (context, 4);
        setUserStatus (context, userFlags);
        getSharedState (context).put(impersonationFlag,
                                     new Boolean(impersonation));
        return new SPResponse (context,
                               new AuthReason(context.getUserStatus()));
      }

      if (expired)
      {
        // An expired password gives status 2 with CredExpiredRespAdditionalData; the user object
        // is not put into the shared state on this path.
        setStatus (context, 2);
        setUserStatus (context, userFlags);
        getSharedState (context).put(impersonationFlag,
                                     new Boolean(impersonation));
        return new SPResponse (context,
                               new CredExpiredRespAdditionalData());
      }

      if ( (checkMoreSess == true) && (moreSessVal == 'N') )
      {
        setStatus (context, 4);
        setUserStatus (context, (long)0);
        getSharedState (context).put (impersonationFlag,
                                      new Boolean(impersonation));
        return new SPResponse
          (context, new SumNoMoreSessReason(username));
      }

      /*
        Collect the environment code, profile id and market code arrays.
      */
      int noOcc = sumUser.getOccurrenceCount(prefix + "ENVARRAYENV_CODE");
      // Arrays are sized to the larger of the first page's occurrences and TOTALCOUNT; e.g. 50
      // items with TOTALCOUNT 120 gives 120 columns. Any exception while reading the count keeps
      // noOcc.
      int tt = noOcc;
      // keep the occurrence count if the total count cannot be read
      try
      {
        tt = Math.max (noOcc, sumUser.getIntDef (prefix + "TOTALCOUNT", noOcc));
      }
      catch (Exception e){}

      int ind = 0;
      // Row 0 holds the environment code and row 1 the profile id or market code; ind advances one
      // column per entry and carries on across pages.
      String envRoleArray [][] = new String[2][tt];
      String envMarketArray [][] = new String[2][tt];



      // get detail on the particular users.
      for (int i = 0; i < noOcc; i ++)
      {
        // Missing items default to an empty string.
        String  rstCode = sumUser.getStringItemDef (prefix + "ENVARRAYENV_CODE", i, "");
        String  profileID = sumUser.getStringItemDef (prefix + "PROFILE_ID", i, "");
        String  envMarket = sumUser.getStringItemDef (prefix + "ENV_MARKET_CODE", i, "");
        envRoleArray[0][ind] = rstCode;
        envRoleArray[1][ind++] = profileID;
        envMarketArray[0][ind - 1] = rstCode;
        envMarketArray[1][ind - 1] = envMarket;
      }

      // This if supports the case of using Pagination.
      if (usePagination == true && tt > PAGE_SIZE)
      {
        // Integer division gives the number of further pages, requested as pages 1 to pages after
        // page 0; e.g. tt 120 with PAGE_SIZE 50 gives pages 1 and 2, covering entries 50..119.
        int pages = tt / PAGE_SIZE;
        for (int i = 1; i <= pages ; i++)
        {
          JoltResult pageUser;
          try
           {
              pageUser = getSumUser (sum_user_pwd, username, use, i,
                                PAGE_SIZE);
           }
          catch (BadUserIdException e)
            {
          // bad sum user id. treat the situation as rejection and apply
          // delay.
              try
              {
                Thread.currentThread().sleep(rejectDelay);
              }
              catch (InterruptedException _ex) { }

              // A failure on a later page rejects or errors the whole login exactly as on the
              // first request.
              context = setUserStatus(context, (long)0);
              return new SPResponse(
                      setStatus(context, 4),
                      new AuthReason(authreason));
            }
          catch (UamsException ie)
               {
                 return new SPResponse(
                      setStatus(context, 3),
                      ie);
               }
         // Get one page at the time
          int pageOcc = pageUser.getOccurrenceCount(prefix + "ENVARRAYENV_CODE");
          // Entries from each page are appended after those already stored, using the running ind.
          for (int j = 0; j < pageOcc; j ++)
          {
            String  rstCode = pageUser.getStringItemDef (prefix + "ENVARRAYENV_CODE", j, "");
            String  profileID = pageUser.getStringItemDef (prefix + "PROFILE_ID", j, "");
            String  envMarket = pageUser.getStringItemDef (prefix + "ENV_MARKET_CODE", j, "");
            envRoleArray[0][ind] = rstCode;
            envRoleArray[1][ind++] = profileID;
            envMarketArray[0][ind - 1] = rstCode;
            envMarketArray[1][ind - 1] = envMarket;
          }
         }
      }

      // Only this path sets status 1 and the configured auth level and stores the user and both
      // arrays in the shared state.
      setStatus (context, 1);
      setAuthLevel (context, authLevel);
      setUserStatus (context, userFlags);
      getSharedState (context).put(impersonationFlag,
                                       new Boolean(impersonation));
      getSharedState (context).put ("login.user", user);
      getSharedState (context).put ("login.envrole.arr", envRoleArray);
      getSharedState (context).put ("sum.env.market.code", envMarketArray);

      // "sum.user.password" is written only with encryption on; an encoding failure returns status
      // 3 after the entries above have already been stored.
      if (useEncr == true)
      {
        String pwdstr = "";
        //encode password and put it into sharing state
        try
        {
           if (cred instanceof UamsPasswordCredential)
             credstr = ((UamsPasswordCredential)cred).getPassword();
           else if (cred != null)
             credstr = ((SumCredential)cred).getCredentialString();
           pwdstr = encodePassword(credstr);
        }
        catch (UamsOperationException oe)
        {
           return new SPResponse(
                      setStatus(context, 3),
                      oe);
        }
        getSharedState (context).put ("sum.user.password", pwdstr);
      }
      // return response - successfully authenticated/authorized.
      return new SPResponse(context, null);

    }

    /**
     * Overridable method to check the right to impersonate the user.
     *
     * @param input the login operation input data.
     *
     * @return <code>true</code> if the impersonation is allowed.
     */
    protected boolean checkImpersonationAccess(UamsLoginInputData input)
    {
      // by default, impersonation is not allowed.
      return false;
    }

    /**
     * Precedence: "sec.use.user.id" in the input data first, then in the shared state, then the
     * configured useId; a value stored under that key must be a Byte, e.g. an input Byte 'N' gives
     * false even when "useid" is configured true.
     */
    private boolean getUseUserId (Hashtable sharedState,
                                  UamsLoginInputData in_data)
    {
      Object     uid_obj = null;

      Hashtable inDataHash = in_data.getIndata();

      if (inDataHash != null)
        {
          uid_obj = inDataHash.get("sec.use.user.id");

          if (uid_obj != null)
            if ( ((Byte)uid_obj).byteValue() == (byte)'Y')
              return true;
            else
              return false;
         }

      // The shared state is consulted only when the input data is null or lacks the key.
      uid_obj = sharedState.get ("sec.use.user.id");
      if (uid_obj != null)
      {
        if ( ((Byte)uid_obj).byteValue() == (byte)'Y')
          return true;
        else
          return false;
      }
      // The module setting decides only when neither map holds a value.
      if (useId.byteValue() == (byte)'Y')
        return true;

      return false;
    }
  }

}

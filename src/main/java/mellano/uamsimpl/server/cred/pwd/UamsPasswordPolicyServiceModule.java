/*
 * Verifies and generates passwords against a password policy. The default policy is read from the
 * configuration in init; a caller may give another policy per call. check runs the rules in a
 * fixed order: the rules that need no user first, then the rules that need a user. Those are the
 * user id rule, the user's listed properties and the password history, which is either checked
 * only or checked and written back. generate draws candidates from a PwdGenerator and returns the
 * first one that check accepts, giving up after GENERATION_ATTEMPTS tries.
 */
package mellano.uamsimpl.server.cred.pwd;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsPasswordGenerationService;
import mellano.uams.cred.UamsPasswordPolicyInfo;
import mellano.uams.cred.UamsPasswordVerificationService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.credentials.pwd.PasswordHistory;
import mellano.uamsimpl.shared.credentials.pwd.PwdGenerator;
import mellano.uamsimpl.shared.credentials.pwd.PwdVerifier;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.BitSet;
import java.util.HashMap;

/**
 * Password policy UAMS Module: verifies and generates passwords by a password policy, the
 * configured one or the one the caller gives. A user's password history is kept in its
 * "password_history" property.
 */
public class UamsPasswordPolicyServiceModule extends UamsAbstractModule
{
  /**
   * Configuration keys read by init; each one fills one field of the default policy.
   */
  public static final String PN_MIN_LENGTH = "min.length";
  public static final String PN_MAX_LENGTH = "max.length";
  public static final String PN_LOWER_CASE_MIN = "lower.case.min";
  public static final String PN_UPPER_CASE_MIN = "upper.case.min";
  public static final String PN_NUMERIC_MIN = "numeric.min";
  public static final String PN_NON_ALPHA_MIN = "non.alpha.min";
  public static final String PN_CONSEC_CHARS = "consec.chars.num";
  public static final String PN_ASCEND_CHARS = "ascend.chars.num";
  public static final String PN_CHECK_USER_ID = "check.user.id";
  public static final String PN_BAD_PATTERNS_FILE = "bad.patterns.file";
  public static final String PN_REGEXP = "regexp.pattern";
  public static final String PN_HISTORY_SIZE = "cred.history.size";
  public static final String PN_PROPS_FOR_CHECK = "props.for.check";

  /**
   * User property that holds the PasswordHistory object.
   */
  public static final String PASSWORD_HISTORY = "password_history";

  /**
   * Attempts to generate a password that the whole policy accepts.
   */
  protected static final int GENERATION_ATTEMPTS = 100;

  /**
   * Used whenever a caller passes a null policy; set in init and cleared in terminate.
   */
  protected UamsPasswordPolicyInfo policy = null;

  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config) throws UamsOperationException
  {
    // The two lengths default to those of a fresh UamsPasswordPolicyInfo. The counts default to 0,
    // which the ascending rule, the consecutive rule and the history step treat as switched off.
    policy = new UamsPasswordPolicyInfo();
    policy.setMinimalLength(config.getInt(PN_MIN_LENGTH, policy.getMinimalLength()));
    policy.setMaximalLength(config.getInt(PN_MAX_LENGTH, policy.getMaximalLength()));
    policy.setLowerCaseMin(config.getInt(PN_LOWER_CASE_MIN, 0));
    policy.setUpperCaseMin(config.getInt(PN_UPPER_CASE_MIN, 0));
    policy.setNumericMin(config.getInt(PN_NUMERIC_MIN, 0));
    policy.setNonAlphaNumMin(config.getInt(PN_NON_ALPHA_MIN, 0));
    policy.setConsecCharsNum(config.getInt(PN_CONSEC_CHARS, 0));
    policy.setAscendCharsNum(config.getInt(PN_ASCEND_CHARS, 0));
    policy.setCheckUserId(config.getBoolean(PN_CHECK_USER_ID, false));
    policy.setBadPatternsFile(config.getString(PN_BAD_PATTERNS_FILE, null));
    policy.setRegExpPattern(config.getString(PN_REGEXP, null));
    policy.setCredHistorySize(config.getInt(PN_HISTORY_SIZE, 0));
    policy.setPropsForCheck(config.getStringArray(PN_PROPS_FOR_CHECK, null));
    // The policy is complete before the base class's init runs.
    super.init(ctx, config);
  }

  public void terminate() throws UamsOperationException
  {
    super.terminate();
    policy = null;
  }

  protected UamsService createService()
  {
    return new PasswordPolicyService();
  }

  protected class PasswordPolicyService implements UamsPasswordVerificationService, UamsPasswordGenerationService
  {
    protected PasswordPolicyService()
    {
    }

    /**
     * @return the user of the id, by the system's user manager
     */
    protected UamsUser getUser(Object sesid, String usrid) throws UamsSecurityException, UamsOperationException
    {
      try {
        UamsManager manager = UamsSystem.getUamsManager();
        // The user is read through a session of its own, opened with a null principal; the sesid
        // argument is not passed on.
        Object session = manager.openUamsSession(null);
        try {
          return manager.getUser(session, usrid);
        } finally {
          manager.closeUamsSession(session);
        }
      } catch (UamsSecurityException e) {
        throw e;
      } catch (UamsOperationException e) {
        throw e;
      } catch (UamsException e) {
        // Security and operation failures pass through unchanged. Any other UamsException, such as
        // not found, becomes an operation exception with a "User <id> was not found" prefix.
        throw new UamsOperationException(UamsException.getNestedMessage("User " + usrid + " was not found: ", e));
      }
    }

    /**
     * The password history of the user is checked and the password is added to it.
     */
    public boolean verify(Object caller, char[] password, UamsUser user, UamsPasswordPolicyInfo policyInfo)
      throws UamsSecurityException, UamsVerificationException, UamsOperationException
    {
      // The only verify form that writes the history: the user object is changed in memory and is
      // not saved here.
      check(password, user, policyInfo, true);
      return true;
    }

    /**
     * The password history of the user is checked only.
     */
    public boolean verify(Object caller, char[] password, String userId, UamsPasswordPolicyInfo policyInfo)
      throws UamsSecurityException, UamsVerificationException, UamsOperationException
    {
      // The user is looked up by id, so the user-dependent rules and a history check apply.
      check(password, getUser(caller, userId), policyInfo, false);
      return true;
    }

    public boolean verify(Object caller, char[] password, UamsPasswordPolicyInfo policyInfo)
      throws UamsSecurityException, UamsVerificationException, UamsOperationException
    {
      // With no user, check stops after the rules that need no user.
      check(password, null, policyInfo, false);
      return true;
    }

    public char[] generatePassword(Object caller) throws UamsSecurityException, UamsOperationException
    {
      return generate(null, null);
    }

    public char[] generatePassword(Object caller, String userId) throws UamsSecurityException, UamsOperationException
    {
      return generate(getUser(caller, userId), null);
    }

    public char[] generatePassword(Object caller, String userId, UamsPasswordPolicyInfo ppInfo)
      throws UamsSecurityException, UamsOperationException
    {
      // A null userId skips the lookup, so only the user-free rules judge the result.
      return generate(userId == null ? null : getUser(caller, userId), ppInfo);
    }

    /**
     * Generates passwords by the policy's verifier until one passes the whole policy.
     */
    protected char[] generate(UamsUser user, UamsPasswordPolicyInfo policyInfo) throws UamsOperationException
    {
      // The generator is driven by a verifier of the same policy. Each candidate still goes
      // through the full check, which also covers the ascending rule and the history, without
      // adding to the history.
      UamsPasswordPolicyInfo info = policyInfo == null ? policy : policyInfo;
      PwdGenerator generator = new PwdGenerator(createVerifier(info, user != null));
      for (int i = 0; i < GENERATION_ATTEMPTS; i++) {
        char[] password = generator.GeneratePassword(user).toCharArray();
        try {
          check(password, user, info, false);
          return password;
        } catch (UamsVerificationException e) {
          // try another one
        }
      }
      // Reached after 100 candidates were all refused.
      throw new UamsOperationException("No password was found that the password policy accepts.");
    }

    /**
     * Runs every rule of the policy; the first one broken throws its reason.
     */
    protected void check(char[] pwd, UamsUser user, UamsPasswordPolicyInfo policyInfo, boolean addToHistory)
      throws UamsVerificationException, UamsOperationException
    {
      UamsPasswordPolicyInfo info = policyInfo == null ? policy : policyInfo;
      if (pwd == null)
        throw new UamsVerificationException("Password verification error: No password.");
      String password = new String(pwd);
      // A new verifier is built on each call, so the bad patterns file is read again every time.
      PwdVerifier verifier = createVerifier(info, user != null);
      verifier.checkLength(password);
      verifier.countCharTypes(password);
      verifier.checkConsecutiveChars(password);
      // The ascending rule is checked here rather than by PwdVerifier.
      checkAscendingChars(password, info.getAscendCharsNum());
      verifier.checkBadPatterns(password);
      verifier.checkRegexpPatterns(password);
      if (user == null)
        return;
      verifier.checkUserId(password, user);
      String[] props = info.getPropsForCheck();
      for (int i = 0; props != null && i < props.length; i++) {
        Object value = user.getProperty(props[i]);
        if (value != null && password.equalsIgnoreCase(value.toString()))
          throw new UamsVerificationException("Password verification error: Password should not be equal to the user's " + props[i] + ".");
      }
      if (info.getCredHistorySize() <= 0)
        return;
      Object history = user.getProperty(PASSWORD_HISTORY);
      // A missing property or one of another type starts an empty history of the policy's size; a
      // stored history of a different size is resized to the policy's size.
      PasswordHistory ph = history instanceof PasswordHistory ? (PasswordHistory) history : new PasswordHistory(info.getCredHistorySize());
      if (ph.getSize() != info.getCredHistorySize())
        ph.updateSize(info.getCredHistorySize());
      UamsPasswordCredential cred = new UamsPasswordCredential(password);
      if (addToHistory) {
        verifier.checkPasswordHistory(ph, cred, user);
        // The history, as the verifier's check leaves it, is stored back in the user's property.
        user.setProperty(PASSWORD_HISTORY, ph);
      } else {
        // Check only, keyed by the hash code of the user's name; the stored history is not
        // replaced.
        ph.checkPassword(cred, user.getName().hashCode());
      }
    }

    /**
     * A run of characters whose codes rise by one, longer than the limit, breaks the rule.
     */
    protected void checkAscendingChars(String password, int limit) throws UamsVerificationException
    {
      // A limit of 0 or below switches the rule off.
      if (limit <= 0)
        return;
      int run = 1;
      for (int i = 1; i < password.length(); i++) {
        // For "xabcd" with limit 3 the run goes 1, 2, 3, 4 at 'b', 'c', 'd', and 4 > 3 throws.
        // Only rising runs count: "dcba" keeps the run at 1.
        run = (password.charAt(i) == password.charAt(i - 1) + 1) ? run + 1 : 1;
        if (run > limit)
          throw new UamsVerificationException("Password verification error: Password should not contain more than "
                                              + limit + " ascending contiguous characters.");
      }
    }

    /**
     * The policy's consecutive characters number is the longest run allowed; the verifier's is
     * the shortest run refused.
     */
    protected PwdVerifier createVerifier(UamsPasswordPolicyInfo info, boolean withUser) throws UamsOperationException
    {
      // Each pattern maps to itself. The BitSet marks every pattern length present, so for "abc"
      // and "qwerty" bits 3 and 6 are set.
      HashMap patterns = new HashMap();
      BitSet lengths = new BitSet();
      String file = info.getBadPatternsFile();
      if (file != null) {
        try {
          // Read with the platform's default charset; lines are trimmed and lower-cased, and blank
          // lines are skipped.
          BufferedReader in = new BufferedReader(new FileReader(file));
          try {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
              String pattern = line.trim().toLowerCase();
              if (pattern.length() > 0) {
                patterns.put(pattern, pattern);
                lengths.set(pattern.length());
              }
            }
          } finally {
            in.close();
          }
        } catch (IOException e) {
          throw new UamsOperationException("Failed to read the bad patterns file " + file + ": " + e);
        }
      }
      // A policy allowing runs of 3 gives the verifier 4, its shortest refused run; 0 stays 0,
      // which keeps the rule off.
      int consec = info.getConsecCharsNum() > 0 ? info.getConsecCharsNum() + 1 : 0;
      // The user id rule is on only when a user is present and the policy asks for it.
      return new PwdVerifier(info.getMinimalLength(), info.getMaximalLength(), info.getLowerCaseMin(),
                             info.getUpperCaseMin(), info.getNumericMin(), info.getNonAlphaNumMin(),
                             withUser && info.getCheckUserId(), consec, lengths, patterns, info.getRegExpPattern());
    }
  }
}

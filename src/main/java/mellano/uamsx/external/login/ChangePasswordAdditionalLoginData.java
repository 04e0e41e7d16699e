package mellano.uamsx.external.login;

import java.util.Locale;

/**
 *
 * A common instance of the <code>AdditionalLoginData</code>, which represent Change Password data.
 */
public final class ChangePasswordAdditionalLoginData implements AdditionalLoginData{

  /* (non-Javadoc)
   * @see mellano.uamsx.external.login.AdditionalLoginData#getMessage()
   */
  public String getMessage() {
    // Fixed English text; the locale overload returns the same string.
    return "Password must be changed.";
  }

  /* (non-Javadoc)
   * @see mellano.uamsx.external.login.AdditionalLoginData#getMessage(java.util.Locale)
   */
  public String getMessage(Locale locale) {
    return "Password must be changed.";
  }

  /* (non-Javadoc)
   * @see mellano.uamsx.external.login.AdditionalLoginData#getParameters()
   */
  public AdditionalLoginParameter[] getParameters() {
    // Returns null, not an empty array, so callers must test for null before iterating the
    // parameters.
    return null;
  }

  /* (non-Javadoc)
   * @see mellano.uamsx.external.login.AdditionalLoginData#getParameters(java.util.Locale)
   */
  public AdditionalLoginParameter[] getParameters(Locale locale) {
    return null;
  }

}

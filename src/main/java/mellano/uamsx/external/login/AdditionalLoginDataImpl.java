/*
 * Holds a message and an array of extra login parameters given at construction, and returns them
 * unchanged. Each locale-taking getter ignores its locale and returns the same value as its plain
 * counterpart. The array reference is stored and returned as is, so callers share it with this
 * object.
 */
package mellano.uamsx.external.login;

import java.util.Locale;

/**
 *
 * This class is an implementation for <code>AdditionalLoginData</code> interface.
 */
public class AdditionalLoginDataImpl implements AdditionalLoginData{

  /**
   * Fixed serialization version id, so instances written by one side can be read by the other
   * while the class stays compatible.
   */
  static final long serialVersionUID = 7459781647873859084L;

  protected String m_message;
	protected AdditionalLoginParameter[] m_additionalLoginParams;
	
  public AdditionalLoginDataImpl(String message, AdditionalLoginParameter[] additionalLoginParams){
	  m_message = message;
	  m_additionalLoginParams = additionalLoginParams;
  }
  
  
  /* (non-Javadoc)
   * @see mellano.uamsx.external.login.AdditionalLoginData#getMessage()
   */
  public String getMessage() {
    return m_message;
  }

  /* (non-Javadoc)
   * @see mellano.uamsx.external.login.AdditionalLoginData#getMessage(java.util.Locale)
   */
  public String getMessage(Locale locale) {
    // The locale is ignored; the stored message is returned for every locale.
    return m_message;
  }

  /* (non-Javadoc)
   * @see mellano.uamsx.external.login.AdditionalLoginData#getParameters()
   */
  public AdditionalLoginParameter[] getParameters() {
    return m_additionalLoginParams;
  }

  /* (non-Javadoc)
   * @see mellano.uamsx.external.login.AdditionalLoginData#getParameters(java.util.Locale)
   */
  public AdditionalLoginParameter[] getParameters(Locale locale) {
    // The locale is ignored; the same stored array is returned.
    return m_additionalLoginParams;
  }

}

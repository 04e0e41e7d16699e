package mellano.uamsx.external.login;

import mellano.uamsx.external.io.SecuritySerializable;

import java.io.Serializable;
import java.util.Locale;

/**
 * An instance of this interface may be attached as an additional data for the 
 * <code>SecurityLoginResponse</code> when the client wants the caller 
 * (the layer above it) to receive some addition data or manipulate the
 * input data to successfully do the login (like some random number)
 */
public interface AdditionalLoginData extends Serializable, SecuritySerializable{

  public String getMessage();
  
  /**
   * The Locale overloads let an implementation localise its text. AdditionalLoginDataImpl ignores
   * the locale and returns the same values.
   */
  public String getMessage(Locale locale);
  
  /**
   * Returns array of parameters as defined in the AdditionalLoginParameter
   */
  public AdditionalLoginParameter[] getParameters();
  
  public AdditionalLoginParameter[] getParameters(Locale locale);
  
}
